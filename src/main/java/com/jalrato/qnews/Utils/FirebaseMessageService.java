/*
 * Receives push messages and turns their data payloads into system notifications.
 * onMessageReceived ignores messages with an empty data map, wakes the screen, and passes the map
 * to handleDataMessage. That method reads the payload keys into a NotificationList, puts it in an
 * Intent that opens SplashScreen, and hands it to NotificationUtils in text or big-image form.
 * Only payloads whose urltype is 0 produce a notification. Any parsing failure, such as a missing
 * or non-numeric urltype, is caught and logged, and no notification is shown.
 */
package com.jalrato.qnews.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrato.qnews.model.NotificationList;
import com.jalrato.qnews.ui.SplashScreen;

import java.util.Map;
import java.util.Random;

public class FirebaseMessageService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";
    /**
     * Replaced with a new NotificationUtils for each notification shown; nothing is carried over
     * between messages.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // Only records that a token arrived; the token itself is neither logged nor stored
            // here.
            Log.e("Firebase_Token", "Refreshed token received");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Firebse message", "From: " + remoteMessage.getFrom());
        // A message that has only a notification part and no data map is not handled here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("message load", "Message data payload: " + remoteMessage.getData());
            screenWakeUp();
            handleDataMessage(remoteMessage.getData());
        }
    }

    private void screenWakeUp() {
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Only while the screen is off, this acquires a wake lock that turns the screen on and
        // times out after 10000 ms; ON_AFTER_RELEASE keeps the screen on briefly after release.
        if (!powerManager.isScreenOn()) {
            powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock").acquire(10000L);
        }
    }

    private void handleDataMessage(Map<String, String> data) {
        String notificationId;
        try {
            String title = data.get("title");
            String message = data.get("message");
            String image = data.get("image");
            String timestamp = data.get("timestamp");
            String pageCode = data.get("page_code");
            String newsId = data.get("news_id");
            String languageCode = data.get("languageCode");
            // urltype is required: a missing key makes toString throw NullPointerException and a
            // non-number throws NumberFormatException, and both end in the catch below.
            Integer urlType = Integer.valueOf(Integer.parseInt(data.get("urltype").toString()));
            String basePackCode = data.get("basepackcode");
            String pageName = data.get("page_name");
            String webLink = data.get("weblink");
            String receivedNotificationId = data.get("notificationid");
            // Without a notificationid, an id is made from "NOTI" followed by the current time in
            // milliseconds.
            if (TextUtils.isEmpty(receivedNotificationId)) {
                notificationId = "NOTI" + System.currentTimeMillis();
            } else {
                notificationId = receivedNotificationId;
            }
            String typeId = data.get("type_id");
            // type_id defaults to 1 when absent; a non-numeric value throws NumberFormatException
            // and ends handling in the catch.
            Integer.valueOf(TextUtils.isEmpty(typeId) ? 1 : Integer.parseInt(typeId));
            String receivedCancelId = data.get("noticancelid");
            // This value becomes the id passed to notify, so a later message with the same
            // noticancelid replaces the shown notification. When absent, a random id from 1000 to
            // 9998 is used.
            Integer cancellationId = TextUtils.isEmpty(receivedCancelId) ? getCancellationId() : Integer.valueOf(Integer.parseInt(receivedCancelId));
            // Foreground and background both build the same extras and show the same notification;
            // the foreground branch only returns early and skips the log line.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                NotificationList notificationList = new NotificationList();
                notificationList.title = title;
                notificationList.notification = message;
                notificationList.timestamp = timestamp;
                notificationList.image = image;
                notificationList.notificationid = notificationId;
                notificationList.urltype = urlType;
                notificationList.noticancelid = cancellationId;
                notificationList.weblink = webLink;
                notificationList.basepackcode = basePackCode;
                notificationList.page_name = pageName;
                notificationList.page_code = pageCode;
                notificationList.languageCode = languageCode;
                notificationList.newsId = newsId;
                // These extras reach SplashScreen when the notification is tapped; putExtra
                // accepts NotificationList only as a Serializable or Parcelable.
                intent.putExtra("fcmFlag", true);
                intent.putExtra("notificationData", notificationList);
                // Any urltype other than 0 ends here without a notification; the image value picks
                // the plain text or big-picture form.
                if (urlType.intValue() == 0) {
                    if (TextUtils.isEmpty(image)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, intent, cancellationId.intValue());
                        return;
                    } else {
                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, intent, image, cancellationId.intValue());
                        return;
                    }
                }
                return;
            }
            Log.e("message load", "Message data payload: " + title);
            Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
            NotificationList notificationList = new NotificationList();
            notificationList.title = title;
            notificationList.notification = message;
            notificationList.timestamp = timestamp;
            notificationList.image = image;
            notificationList.notificationid = notificationId;
            notificationList.urltype = urlType;
            notificationList.noticancelid = cancellationId;
            notificationList.weblink = webLink;
            notificationList.basepackcode = basePackCode;
            notificationList.page_name = pageName;
            notificationList.page_code = pageCode;
            notificationList.languageCode = languageCode;
            notificationList.newsId = newsId;
            intent.putExtra("fcmFlag", true);
            intent.putExtra("notificationData", notificationList);
            if (urlType.intValue() == 0) {
                if (TextUtils.isEmpty(image)) {
                    showNotificationMessage(getApplicationContext(), title, message, timestamp, intent, cancellationId.intValue());
                } else {
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, intent, image, cancellationId.intValue());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, int cancellationId) {
        this.notificationUtils = new NotificationUtils(context);
        // NotificationUtils later calls setFlags on this same intent, which replaces these flags
        // before the PendingIntent is made.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.notificationUtils.showNotificationMessage(title, message, timeStamp, intent, cancellationId);
    }

    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl, int cancellationId) {
        this.notificationUtils = new NotificationUtils(context);
        Log.d("message load", "Message data payload: " + title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Uses the image-URL overload, which downloads the image before posting; an image value
        // that is not a web URL yields no notification.
        this.notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl, cancellationId);
    }

    private Integer getCancellationId() {
        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. Because the choice is
        // random, two messages can draw the same id, and then the second replaces the first.
        return Integer.valueOf(new Random().nextInt(8999) + 1000);
    }
}
