/*
 * Builds and posts system notifications, either as text or, when an image URL is given, as a big
 * picture after downloading the image through the app's shared Volley queue.
 * showNotificationMessage is the entry point: it wraps the intent in a PendingIntent and picks the
 * path. Both builders create the notification channel on Android O and newer, then post under the
 * caller's cancellation id, which clearNotifications can later remove. The static helpers check
 * whether the app has a foreground process and turn a payload timestamp into epoch milliseconds
 * for the notification time.
 */
package com.jalrato.qnews.Utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalrato.qnews.R;
import com.jalrato.qnews.application.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

public class NotificationUtils {
    private static String TAG = "NotificationUtils";
    /**
     * Used for system services, resources and the PendingIntent; FirebaseMessageService passes the
     * application context.
     */
    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, int cancellationId) {
        // Passing a null imageUrl makes the other overload take the text-only path.
        showNotificationMessage(title, message, timeStamp, intent, null, cancellationId);
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl, int cancellationId) {
        // An empty or null message shows nothing, even when a title or image is present.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A random request code from 1000 to 9998 keeps PendingIntents for different notifications
        // apart; with FLAG_UPDATE_CURRENT, a repeated code would overwrite the earlier intent's
        // extras.
        int requestCode = new Random().nextInt(8999) + 1000;
        // setFlags replaces any flags the caller set, so the tap launches with CLEAR_TOP and
        // SINGLE_TOP only.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder is created without a channel id; the id is set later through setChannelId.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.mContext);
        if (!TextUtils.isEmpty(imageUrl)) {
            // An image value that is present but is 4 characters or fewer, or not a web URL,
            // returns with no notification at all instead of falling back to text.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                showNotification(imageUrl, builder, R.mipmap.ic_launcher, title, message, timeStamp, pendingIntent, cancellationId, intent);
                return;
            }
            return;
        }
        showSmallNotification(builder, R.mipmap.ic_launcher, title, message, timeStamp, pendingIntent, cancellationId, intent);
    }

    @SuppressLint({"WrongConstant"})
    @TargetApi(Build.VERSION_CODES.O)
    private void showSmallNotification(NotificationCompat.Builder builder, int icon, String title, String message, String timeStamp, PendingIntent pendingIntent, int cancellationId, Intent intent) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        NotificationManager notificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel before each post works because creating a channel whose id already
        // exists keeps that channel's current settings.
        String channelId = this.mContext.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, this.mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Later setters override earlier ones in this chain: setWhen(0) gives way to the parsed
        // timestamp, and the app-name content text gives way to the message. BigTextStyle shows
        // the full message when the notification is expanded.
        builder.setSmallIcon(icon).setTicker(title).setWhen(0L).setAutoCancel(true).setChannelId(channelId).setContentTitle(title).setContentText(this.mContext.getString(R.string.app_name)).setContentIntent(pendingIntent).setDefaults(NotificationCompat.DEFAULT_SOUND).setStyle(bigTextStyle).setWhen(getTimeMilliSec(timeStamp)).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(this.mContext.getResources(), icon)).setContentText(message).setLights(Color.BLUE, 1000, 500);
        // Posting under an id that is already showing replaces that notification.
        notificationManager.notify(cancellationId, builder.build());
    }

    @SuppressLint({"WrongConstant"})
    @TargetApi(Build.VERSION_CODES.O)
    private void showBigNotification(Bitmap bitmap, NotificationCompat.Builder builder, int icon, String title, String message, String timeStamp, PendingIntent pendingIntent, int cancellationId, Intent intent) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml removes markup for the expanded summary, while the collapsed content text
        // shows the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        NotificationManager notificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = this.mContext.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, this.mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Log.e("BuildingNotification", title + " " + message);
        builder.setSmallIcon(icon).setTicker(title).setWhen(0L).setAutoCancel(true).setChannelId(channelId).setContentTitle(title).setContentIntent(pendingIntent).setDefaults(NotificationCompat.DEFAULT_SOUND).setStyle(bigPictureStyle).setWhen(getTimeMilliSec(timeStamp)).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(this.mContext.getResources(), icon)).setContentText(message).setLights(Color.BLUE, 1000, 500).build();
        notificationManager.notify(cancellationId, builder.build());
    }

    /** Downloads the image and then shows it as a big-picture notification. */
    public void showNotification(String imageUrl, final NotificationCompat.Builder builder, final int icon, final String title, final String message, final String timeStamp, final PendingIntent pendingIntent, final int cancellationId, final Intent intent) {
        // The request is capped at the screen width and a third of its height, so Volley scales
        // the bitmap down to fit; ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        Integer[] screenResolution = CommonServices.getScreenResolution(this.mContext);
        final int width = screenResolution[0].intValue();
        final int height = screenResolution[1].intValue();
        // The request runs asynchronously, and the notification is posted only from the success
        // callback, so a failed download shows nothing.
        AppController.getInstance().addToRequestQueue(new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                NotificationUtils.this.showBigNotification(bitmap, builder, icon, title, message, timeStamp, pendingIntent, cancellationId, intent);
            }
        }, width, height, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }), "");
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = true;
        // On API 21 and newer this scans the running processes for a foreground one whose package
        // list holds this app; below API 21 it always reports background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String packageName : runningAppProcessInfo.pkgList) {
                        // The loop keeps going after a match; the result can only move from true
                        // to false.
                        if (packageName.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
            return isInBackground;
        }
        return true;
    }

    public static void clearNotifications(Context context, Integer cancellationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, "noticancelid :" + cancellationId);
        // Unboxing a null cancellationId throws NullPointerException.
        notificationManager.cancel(cancellationId.intValue());
    }

    /**
     * Empty input gives the current time. Otherwise the text is read as yyyy-MM-dd HH:mm:ss in the
     * device's default time zone, and unparseable text gives 0. parse reads from the start and
     * ignores any text after a valid date-time.
     */
    public static long getTimeMilliSec(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return System.currentTimeMillis();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }
}
