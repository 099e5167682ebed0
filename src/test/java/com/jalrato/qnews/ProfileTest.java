/*
 * Covers the profile tab: what it shows signed in and signed out, picture upload through the image
 * picker and its failure paths, logout, the language dialog, and the web pages behind About us and
 * Terms. Each test starts the app through profileTab, signed in as a fixture user id or not, and
 * drives views by id. It checks each place a change must reach: the server's recorded requests and
 * stored users, the "USER_DETAILS" shared preferences, the static UserSession fields and the
 * visible views. Toast texts and waitFor mark the end of steps that finish later than the click.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.ui.LoginActivity;
import com.jalrato.qnews.ui.MainActivity;
import com.jalrato.qnews.ui.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ProfileTestBase {

    /**
     * This is the same preferences file NewsTestBase.home writes the language into; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences details() {
        return app.getSharedPreferences("USER_DETAILS", 0);
    }

    private AlertDialog languageDialog(View page) {
        page.findViewById(R.id.change_language).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * True only when both the card background is colorPrimary and the label text is
     * text_shadow_white. A card with the right background but the wrong text colour counts as not
     * highlighted.
     */
    private boolean highlighted(AlertDialog dialog, int card, int label) {
        return ((CardView) dialog.findViewById(card)).getCardBackgroundColor().getDefaultColor() == app.getColor(R.color.colorPrimary)
                && ((TextView) dialog.findViewById(label)).getCurrentTextColor() == app.getColor(R.color.text_shadow_white);
    }

    @Test
    public void signedInProfileShowsTheUserAndUploadsANewPicture() throws Exception {
        View page = profileTab("u2");
        assertEquals("Sita Devi", text(page, R.id.name));
        assertEquals("9000000002", text(page, R.id.contact));
        assertEquals(View.GONE, page.findViewById(R.id.login_ll).getVisibility());
        // picture returns what Glide was last asked to load: the server base URL plus the user's
        // stored imagePath.
        assertEquals(server.baseUrl() + "files/avatar2.png", picture(page, R.id.user_img));

        page.findViewById(R.id.edit).performClick();
        // With storage permission in place, edit asks for a result from the external images
        // content URI; peek leaves that request queued for pick to answer.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(main).peekNextStartedActivityForResult().intent.getData());
        pick(main, Intent.ACTION_PICK, file("face.png", 0));
        // The upload and profile update finish later than the pick, so the test polls until
        // UserSession holds the new path before checking the rest of the chain.
        waitFor("the stored path", () -> UserSession.imagePath.equals("uploads/1-face.png"));
        assertArrayEquals(PICTURE, server.files.get("uploads/1-face.png"));
        assertEquals("{\"field\":\"imagePath\",\"data\":{\"imagePath\":\"uploads/1-face.png\",\"id\":\"u2\"}}",
                server.received("/use/api/updatemyprofile").get(0).body);
        assertEquals("uploads/1-face.png", user("u2").get("imagePath").getAsString());
        assertEquals("uploads/1-face.png", details().getString(AppConfigs.imagePath, null));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl() + "uploads/1-face.png", picture(page, R.id.user_img));
    }

    @Test
    public void signedOutProfileOffersOnlyLoginWithThePlaceholder() {
        View page = profileTab(null);
        for (int id : new int[]{R.id.edit, R.id.edit_profile_ll, R.id.dashboard_ll, R.id.logout_ll}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_ll).getVisibility());
        // Both fields are checked at once: the name may hold only whitespace and is trimmed, while
        // the contact must be truly empty.
        assertEquals("", text(page, R.id.name).trim() + text(page, R.id.contact));
        ImageView picture = page.findViewById(R.id.user_img);
        // The placeholder is checked by the resource it was inflated from, not by its pixels.
        assertEquals(R.drawable.banner_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.login).performClick();
        started(LoginActivity.class);
    }

    /**
     * Three rounds run on one page. First, denied permission sends the user to this app's settings
     * screen instead of the picker. Second, emptied server tokens lead to "Invalid session".
     * Third, a 500 on addprofilepiccc leads to "Failed to upload". After the second and third
     * rounds the old picture must remain in UserSession, the preferences and the image view.
     */
    @Test
    public void pictureEditNeedsStoragePermissionAndARejectedUpdateOrUploadKeepsTheStoredPicture() throws Exception {
        View page = profileTab("u2");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.edit).performClick();
        assertEquals("Please give storage permission to enable share feature", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // A cancelled result is delivered to the activity, as if the user came back from settings
        // without changing anything.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no tokens known to the server, a request that carries the app's session token is
        // refused.
        server.tokens.clear();
        page.findViewById(R.id.edit).performClick();
        pick(main, Intent.ACTION_PICK, file("face.png", 0));
        waitFor("the rejection", () -> "Invalid session".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("files/avatar2.png", UserSession.imagePath);
        assertEquals("files/avatar2.png", details().getString(AppConfigs.imagePath, null));
        assertEquals(server.baseUrl() + "files/avatar2.png", picture(page, R.id.user_img));

        // Tokens are still cleared here; the override makes the server answer requests to
        // addprofilepiccc with status 500 and an empty object.
        server.override("addprofilepiccc", 500, "{}");
        page.findViewById(R.id.edit).performClick();
        pick(main, Intent.ACTION_PICK, file("face.png", 0));
        waitFor("the failure", () -> "Failed to upload".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.baseUrl() + "files/avatar2.png", picture(page, R.id.user_img));
    }

    @Test
    public void logoutClearsTheSessionButKeepsOnlyTeluguAndShowsLogin() {
        server.settings.addProperty("onlyTelugu", true);
        profileTab("u1").findViewById(R.id.logout).performClick();
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        // All three fields must be empty strings. A null field would add the text "null" to the
        // concatenation and fail the check.
        assertEquals("", UserSession.id + UserSession.MBwebToken + UserSession.firstName);
        assertNull(details().getString(AppConfigs.id, null));
        assertNull(details().getString(AppConfigs.MBwebToken, null));
        // The onlyTelugu flag from the server settings survives logout in the preferences, and so
        // does language_id set to LANGUAGE_TELUGU.
        assertTrue(details().getBoolean(AppConfigs.ONLYTELUGU, false));
        assertEquals(AppConfigs.LANGUAGE_TELUGU, details().getString(AppConfigs.language_id, null));
        assertEquals(R.id.home, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        MainActivity restarted = next(MainActivity.class);
        assertEquals("Login", ((TextView) restarted.findViewById(R.id.user_name)).getText().toString());
    }

    /**
     * Starting in Telugu, the dialog highlights the Telugu card. Picking English stores it and
     * starts a new MainActivity, whose feed comes from the English path "/use/en/api/gnbf".
     */
    @Test
    public void choosingTheOtherLanguageStoresItAndRestartsInIt() {
        details().edit().putString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU).commit();
        AlertDialog dialog = languageDialog(profileTab(null));
        assertTrue(highlighted(dialog, R.id.telugu, R.id.telugu_tv));
        assertFalse(highlighted(dialog, R.id.english, R.id.english_tv));
        dialog.findViewById(R.id.english).performClick();
        assertEquals(AppConfigs.LANGUAGE_ENGLISH, details().getString(AppConfigs.language_id, null));
        shown(next(MainActivity.class).findViewById(R.id.news_recycler));
        assertFalse(server.received("/use/en/api/gnbf").isEmpty());
    }

    /**
     * With onlyTelugu, the English card is hidden, and tapping the current language just closes
     * the dialog. The preferences are then switched to English with ONLYTELUGU false and the
     * dialog is reopened on the same page. The choices follow the preferences as they stand when
     * the dialog opens. Tapping the current language again only closes the dialog: no activity
     * starts and the stored language stays.
     */
    @Test
    public void languageDialogClosesOnTheCurrentLanguageAndHidesEnglishWhenOnlyTelugu() {
        server.settings.addProperty("onlyTelugu", true);
        details().edit().putString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU).commit();
        View page = profileTab(null);
        AlertDialog dialog = languageDialog(page);
        assertEquals(View.GONE, dialog.findViewById(R.id.english).getVisibility());
        dialog.findViewById(R.id.telugu).performClick();
        assertFalse(dialog.isShowing());

        details().edit().putString(AppConfigs.language_id, AppConfigs.LANGUAGE_ENGLISH).putBoolean(AppConfigs.ONLYTELUGU, false).commit();
        dialog = languageDialog(page);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.english).getVisibility());
        assertTrue(highlighted(dialog, R.id.english, R.id.english_tv));
        assertFalse(highlighted(dialog, R.id.telugu, R.id.telugu_tv));
        dialog.findViewById(R.id.english).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(AppConfigs.LANGUAGE_ENGLISH, details().getString(AppConfigs.language_id, null));
    }

    /**
     * Each link opens a WebActivity whose WebView loads a page on the server's base URL.
     */
    @Test
    public void aboutUsAndTermsOpenTheStandInsPages() {
        View page = profileTab(null);
        page.findViewById(R.id.about_us).performClick();
        WebActivity web = next(WebActivity.class);
        assertEquals(server.baseUrl() + "about-us", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.findViewById(R.id.terms_conditions).performClick();
        web = next(WebActivity.class);
        assertEquals(server.baseUrl() + "terms-conditions", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
