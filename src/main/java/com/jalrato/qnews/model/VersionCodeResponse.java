package com.jalrato.qnews.model;

/**
 * Reply of use/api/checkversion: the latest app version and the feature flags the app stores.
 */
public class VersionCodeResponse {
    private int messageCode;
    private int versionCode;
    private boolean showReporterInfo;
    private boolean onlyTelugu;

    public int getMessageCode() {
        return messageCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isShowReporterInfo() {
        return showReporterInfo;
    }

    public boolean isOnlyTelugu() {
        return onlyTelugu;
    }
}
