/*
 * Checks how the splash screen acts at start-up against the local backend. A newer server version
 * gives a blocking update dialog. No network, or a failed or unreadable version reply, shows the
 * retry button. A stored session is loaded into UserSession and refreshed from the server. Deep
 * links and notification extras open a news item or the live tab. Each test first changes the
 * server's state or the device's connectivity, then builds the activity and asserts on views,
 * shared preferences and the requests the server recorded.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.fragment.LiveFragment;
import com.jalrato.qnews.model.NotificationList;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.ui.MainActivity;
import com.jalrato.qnews.ui.SingleNews;
import com.jalrato.qnews.ui.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartRulesTest extends AppTestBase {

    /**
     * Mode 0 is MODE_PRIVATE; the flags and session fields the app stores are read back from this
     * file.
     */
    private SharedPreferences details() {
        return app.getSharedPreferences("USER_DETAILS", 0);
    }

    @Test
    public void newerServerVersionShowsBlockingUpdateDialogAndStoresFlags() {
        server.settings.addProperty("versionCode", 8);
        // Both flags are set opposite to the defaults passed to getBoolean below, so the
        // assertions pass only if the splash screen stored the server's values.
        server.settings.addProperty("showReporterInfo", false);
        server.settings.addProperty("onlyTelugu", true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        // The dialog appears only once the version reply has come back, so the test polls for it
        // instead of checking right after setup.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Not cancelable means the back key and outside touches cannot dismiss it, so the user
        // must pick Update or Exit.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(details().getBoolean(AppConfigs.SHOWREPORTERINFO, true));
        assertTrue(details().getBoolean(AppConfigs.ONLYTELUGU, false));
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update", update.getText().toString());
        update.performClick();
        // Dialog button clicks reach their listener through a handler message, so the main looper
        // must be idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.jalrato.qnews", store.getDataString());

        Button exit = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Reading from the application's shadow checks that Exit started no activity at all, not
        // even MainActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineShowsRetryWithToastAndRetryChecksAgain() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored later; setting null makes
        // getActiveNetworkInfo report no network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        Button retry = splash.findViewById(R.id.retry_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // While offline, no version request may reach the server.
        assertTrue(server.received("checkversion").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        next(MainActivity.class);
        // Exactly one request proves the offline start sent none and the retry sent one.
        assertEquals(1, server.received("checkversion").size());
    }

    @Test
    public void failedRefusedOrUnreadableVersionReplyOffersRetry() {
        // Three failure kinds: HTTP 500, a 200 whose messageCode is 503, and a 200 body that is
        // not JSON.
        String[][] replies = {{"500", "{}"}, {"200", "{\"messageCode\":503}"}, {"200", "<html>busy</html>"}};
        for (String[] reply : replies) {
            // An override for the same path suffix replaces the previous one, so each pass tests
            // only its own reply.
            server.override("checkversion", Integer.parseInt(reply[0]), reply[1]);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
            waitFor("retry after " + reply[1], () -> splash.findViewById(R.id.retry_btn).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void storedSessionIsLoadedAndRefreshedFromTheServersRecord() {
        // The token is issued without a login, so the server accepts it in the authorization
        // header.
        String token = server.issueToken("u2");
        // The stored first name "Old" differs from the server's record, so the refresh can be
        // seen; commit writes before the app starts.
        details().edit().putString(AppConfigs.id, "u2").putString(AppConfigs.firstName, "Old")
                .putString(AppConfigs.MBwebToken, token).commit();
        startApp(launcherIntent());
        assertEquals("u2", UserSession.id);
        assertEquals(token, UserSession.MBwebToken);

        waitFor("the refreshed profile", () -> "Sita".equals(UserSession.firstName));
        // The profile check must send the stored token in the form "MBwebToken <token>".
        assertEquals("MBwebToken " + token, server.received("checkIsProfileChanged").get(0).headers.get("authorization"));
        assertEquals("Sita", details().getString(AppConfigs.firstName, null));
        assertEquals("9000000002", details().getString(AppConfigs.phoneNumber, null));
    }

    @Test
    public void deepLinksOpenTheNewsInItsLanguageOrTheLiveTab() {
        // The part after "*" gives the language, here "en".
        assertOpensNews(link("api/v1/news/news_id/en3*en"), "en", "en3");
        // Without "*" the language is not "en", so the Telugu news with that id.
        assertOpensNews(link("api/v1/news/news_id/te3"), "te", "te3");
        assertOnLiveTab(startApp(link("api/v1/news/live/liveYoutubeVideo")));
        // Both link kinds must resolve, as browsable VIEW intents, to SplashScreen, so links
        // opened from a browser reach this routing.
        for (String path : new String[]{"api/v1/news/news_id/en3*en", "api/v1/news/live/liveYoutubeVideo"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.SERVER_URL + path)).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
    }

    @Test
    public void notificationExtrasRouteLikeDeepLinks() {
        NotificationList live = new NotificationList();
        // A notification whose page_code is "3" must land on the live tab, as the live deep link
        // does.
        live.page_code = "3";
        assertOnLiveTab(startApp(launcherIntent().putExtra("fcmFlag", true).putExtra("notificationData", live)));
        assertOpensNews(launcherIntent().putExtra("page_code", "2").putExtra("news_id", "te1")
                .putExtra("languageCode", "te"), "te", "te1");
    }

    private void assertOpensNews(Intent launch, String language, String id) {
        // The title is looked up before starting, and the header is polled because the news text
        // arrives from the server.
        String title = title(id);
        startApp(launch);
        TextView header = next(SingleNews.class).findViewById(R.id.news_header);
        waitFor("news " + id, () -> title.equals(header.getText().toString()));
    }

    private void assertOnLiveTab(MainActivity main) {
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The selected bottom item is checked at once; the fragment swap is polled.
        assertEquals(R.id.live, navigation.getSelectedItemId());
        waitFor("the live tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LiveFragment);
    }
}
