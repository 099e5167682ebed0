package com.jalrato.qnews.constants;

import com.jalrato.qnews.BuildConfig;

/**
 * App-wide settings and the keys of the "USER_DETAILS" preferences.
 */
public class AppConfigs {
    /**
     * Server base URL, ending in "/". The system property qnews.baseURL points the app at another
     * server, such as the stand-in used by the tests; without it BuildConfig.SERVER_URL is used.
     */
    public static final String baseURL = System.getProperty("qnews.baseURL", BuildConfig.SERVER_URL);
    /**
     * YouTube Data API base URL, ending in "/"; the system property qnews.youtubeURL overrides it.
     */
    public static final String youtubeURL = System.getProperty("qnews.youtubeURL", "https://www.googleapis.com/");

    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_TELUGU = "te";

    // Keys in the "USER_DETAILS" preferences
    public static final String id = "id";
    public static final String firstName = "firstName";
    public static final String lastName = "lastName";
    public static final String email = "email";
    public static final String imagePath = "imagePath";
    public static final String phoneNumber = "phoneNumber";
    public static final String userType = "userType";
    public static final String MBwebToken = "MBwebToken";
    public static final String language_id = "language_id";
    public static final String SHOWREPORTERINFO = "showReporterInfo";
    public static final String ONLYTELUGU = "onlyTelugu";

    public static final boolean isLogMode = BuildConfig.IS_LOG_MODE;

    // Volley tags: requests under the NO_REPEAT tag cancel the pending ones with the same tag.
    public static final String VOLLEY_REQUEST_TAG = "qnews_request";
    public static final String VOLLEY_REQUEST_TAG_NO_REPEAT = "qnews_request_no_repeat";
}
