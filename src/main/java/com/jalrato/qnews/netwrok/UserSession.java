/*
 * Holds the signed-in user's details in static fields shared across the app. clearValues resets
 * them to empty strings and synchronously wipes the USER_DETAILS preferences.
 */
package com.jalrato.qnews.netwrok;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {
    /**
     * An empty string, not null, marks a missing value, so callers can use String methods without
     * null checks.
     */
    public static String id = "";
    public static String phoneNumber = "";
    public static String firstName = "";
    public static String lastName = "";
    public static String email = "";
    public static String imagePath = "";
    public static String userType = "";
    public static String MBwebToken = "";

    public static void clearValues(Context context) {
        id = "";
        phoneNumber = "";
        firstName = "";
        lastName = "";
        email = "";
        imagePath = "";
        userType = "";
        MBwebToken = "";

        // commit writes synchronously, so the stored details are gone when this method returns.
        SharedPreferences pref =context.getSharedPreferences("USER_DETAILS",Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
