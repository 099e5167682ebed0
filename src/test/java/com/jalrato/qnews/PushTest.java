/*
 * Feeds data messages straight into FirebaseMessageService.onMessageReceived and inspects what
 * Robolectric's NotificationManager shadow records: channel, title, text, big picture and the tap
 * intent. That tap intent is then started to check it leads to the news. The file also checks that
 * MainActivity subscribes to the topic "all" and how NotificationUtils.getTimeMilliSec turns a
 * string into epoch milliseconds.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrato.qnews.Utils.FirebaseMessageService;
import com.jalrato.qnews.Utils.NotificationUtils;
import com.jalrato.qnews.model.NotificationList;
import com.jalrato.qnews.ui.SingleNews;
import com.jalrato.qnews.ui.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

public class PushTest extends AppTestBase {

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key. A fresh service is built and created for every message.
     */
    private void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * The tap goes to SplashScreen with fcmFlag set and a serialized NotificationList holding the
     * news id. Starting it must reach SingleNews showing the header of news en2.
     */
    @Test
    public void dataMessagePostsNotificationWhoseTapOpensTheNews() {
        receive("title", "Rain alert", "message", "Heavy rain this weekend", "urltype", "0",
                "page_code", "2", "news_id", "en2", "languageCode", "en");
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Rain alert", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Heavy rain this weekend", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fcmFlag", false));
        assertEquals("en2", ((NotificationList) tap.getSerializableExtra("notificationData")).newsId);
        startApp(tap);
        TextView header = next(SingleNews.class).findViewById(R.id.news_header);
        waitFor("news en2", () -> "Heavy rain expected this weekend".equals(header.getText().toString()));
    }

    @Test
    public void imageMessagePostsBigPictureFetchedFromTheServer() {
        // An "image" value makes the service fetch the picture from the server before posting, so
        // the test waits for the notification. The server must have seen exactly one request for
        // the file.
        receive("title", "Metro", "message", "Late-night service", "urltype", "0", "image", server.baseUrl() + "files/news1.png");
        waitFor("the picture notification", () -> !posted().isEmpty());
        assertNotNull(posted().get(0).extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Metro", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, server.received("files/news1.png").size());
    }

    /**
     * Neither urltype "1" nor an empty message with urltype "0" posts a notification.
     */
    @Test
    public void otherUrlTypeOrEmptyMessagePostsNothing() {
        receive("title", "Web", "message", "Open the site", "urltype", "1");
        receive("title", "Empty", "message", "", "urltype", "0");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void mainActivitySubscribesToTopicAll() {
        FirebaseMessaging.clearSubscriptions();
        startApp(launcherIntent());
        assertTrue(FirebaseMessaging.subscribedTopics().contains("all"));
    }

    /**
     * An empty string gives the current time, so the result must fall between clock readings taken
     * before and after the call. A year-month-day hour:minute:second string must equal a Calendar
     * built from the same fields in the default time zone; clear() zeroes the milliseconds so the
     * two match exactly. Any other format gives 0.
     */
    @Test
    public void timeStampIsNowWhenEmptyParsedWhenValidElseZero() {
        long before = System.currentTimeMillis();
        long now = NotificationUtils.getTimeMilliSec("");
        assertTrue(now >= before && now <= System.currentTimeMillis());
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2026, Calendar.DECEMBER, 16, 8, 30, 5);
        assertEquals(time.getTimeInMillis(), NotificationUtils.getTimeMilliSec("2026-12-16 08:30:05"));
        assertEquals(0L, NotificationUtils.getTimeMilliSec("16/12/2026"));
    }
}
