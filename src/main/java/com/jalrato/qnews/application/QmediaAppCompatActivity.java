/*
 * Shares a news item as a short dynamic link, with its picture attached when there is one.
 * shareNes checks the storage permission and the connection, shows a progress dialog, builds a
 * long link to the item's server URL and asks Firebase to shorten it. When the short link arrives,
 * the item is offered through a share chooser in one of three forms: image, text with the image
 * URL, or plain text. startShareHandler runs beside this as a timer that hides the dialog if no
 * share path does. Each path that finishes a share hides the dialog and cancels the timer through
 * the shared handler field.
 */
package com.jalrato.qnews.application;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.constants.AppConfigs;

/**
 * Base class of every activity of the app. Holds the news share that MainActivity and UserNews
 * offer on their news cards.
 */
public class QmediaAppCompatActivity extends AppCompatActivity {
    /**
     * Number of fallback ticks counted since the latest startShareHandler call.
     */
    protected int tickCount = 0;
    /**
     * Created anew by each startShareHandler call and null before the first one, hence the null
     * checks before cancelling its callbacks.
     */
    protected Handler handler;

    /**
     * The image form is used only when newsMetaImageURL is non-empty and newsContentType is false.
     * When newsContentType is true, the URL is sent as text instead, even if it is empty or null.
     */
    public void shareNes(final String newsObjectId, final String newsTitle, final String newsMetaImageURL, final boolean newsContentType) {
        try {
            int writeStoragePermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without the permission no share starts. The user is sent to this app's system
            // settings page to grant it, and must tap share again afterwards.
            if (writeStoragePermissionStatus == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Please give storage permission to enable share feature", Toast.LENGTH_LONG).show();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    // Request code 101 is sent with the settings screen; its result is not read in
                    // this class.
                    startActivityForResult(intent, 101);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Offline, only a toast is shown and neither the dialog nor the timer starts.
                if (CommonServices.isOnline(this)) {
                    // Started before the dialog appears, so a dialog left open by a stalled link
                    // request or image load is still closed.
                    startShareHandler();
                    SharedPreferences sharedPreferences = this.getSharedPreferences("USER_DETAILS", MODE_PRIVATE);
                    // With no stored language, the Telugu code is used, so it becomes part of
                    // every share link.
                    String languageID = sharedPreferences.getString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU);
                    CommonServices.displayProgressDailogCustom(this, "", "Please Wait", null, true);
                    // The link joins the news id and language code with "*". For example, id "abc"
                    // in Telugu gives baseURL + "api/v1/news/news_id/abc*te".
                    Uri shareurl = Uri.parse(AppConfigs.baseURL + "api/v1/news/news_id/" + newsObjectId + "*" + languageID);
                    // Only the long link is built here. The domain prefix comes from the
                    // dynamic_link string resource, and iOS parameters are set alongside the
                    // default Android ones.
                    DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(shareurl).setDomainUriPrefix(getString(R.string.dynamic_link)).setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build()).setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build()).buildDynamicLink();
                    // The listener is scoped to this activity, so Play Services drops it when the
                    // activity stops and the share is then not offered.
                    FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(dynamicLink.getUri()).buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {

                            // On failure the dialog is hidden but the timer is left to run out on
                            // its own.
                            if (task.isSuccessful()) {
                                String shortLink = task.getResult().getShortLink().toString();
                                try {
                                    String imageURL = newsMetaImageURL;
                                    if (imageURL != null && imageURL.length() > 0 && !newsContentType) {
                                        // The application context keeps the load independent of
                                        // this activity's Glide lifecycle. Both caches are skipped
                                        // so each share fetches the picture afresh.
                                        Glide
                                                .with(getApplicationContext())
                                                .load("" + imageURL)
                                                .asBitmap()
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(new SimpleTarget<Bitmap>(250, 250) {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                                        Intent i = new Intent(Intent.ACTION_SEND);
                                                        i.putExtra(Intent.EXTRA_TEXT, "Hey view/download this image");
                                                        // The picture is saved to the shared media store so
                                                        // another app can receive it through a content Uri.
                                                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), resource, "", null);
                                                        Log.i("quoteswahttodo", "is onresoursereddy" + path);
                                                        // null when the store refuses the image: handled as a failed load.
                                                        if (path == null) {
                                                            // Calling the failure callback directly reuses its
                                                            // toast, dialog hiding and timer cancelling.
                                                            onLoadFailed(null, null);
                                                            return;
                                                        }
                                                        Uri screenshotUri = Uri.parse(path);
                                                        Log.i("quoteswahttodo", "is onresoursereddy" + screenshotUri);
                                                        i.putExtra(Intent.EXTRA_TEXT, newsTitle + "\n\n" + shortLink);
                                                        // Lets the receiving app read the media Uri passed
                                                        // in EXTRA_STREAM.
                                                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        i.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                                        i.setType("image/*");
                                                        startActivity(Intent.createChooser(i, "Share " + getString(R.string.app_name)));
                                                        CommonServices.hideProgressDialog();
                                                        if (handler != null)
                                                            handler.removeCallbacksAndMessages(null);

                                                    }

                                                    @Override
                                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                        // Reached on a Glide load error or when the media
                                                        // store returns no path. No share is offered in
                                                        // either case.
                                                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                                        super.onLoadFailed(e, errorDrawable);
                                                        CommonServices.hideProgressDialog();
                                                        if (handler != null)
                                                            handler.removeCallbacksAndMessages(null);

                                                    }

                                                    @Override
                                                    public void onLoadStarted(Drawable placeholder) {
                                                        super.onLoadStarted(placeholder);
                                                    }
                                                });
                                    } else if (newsContentType) {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, newsTitle + "\n\n" + shortLink + " \n\n" + imageURL);
                                        Intent shareIntent1 = Intent.createChooser(sendIntent, "Share " + getString(R.string.app_name));
                                        // The outer activity is named because this code runs
                                        // inside the anonymous listener.
                                        QmediaAppCompatActivity.this.startActivity(shareIntent1);
                                        CommonServices.hideProgressDialog();
                                        if (handler != null)
                                            handler.removeCallbacksAndMessages(null);
                                    } else {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, newsTitle + "\n\n" + shortLink);
                                        startActivity(Intent.createChooser(shareIntent, "Share " + getString(R.string.app_name)));
                                        CommonServices.hideProgressDialog();
                                        if (handler != null)
                                            handler.removeCallbacksAndMessages(null);
                                    }
                                } catch (Exception e) {
                                    // Any exception while building an intent ends the share
                                    // silently after the dialog is hidden; the timer is not
                                    // cancelled here.
                                    CommonServices.hideProgressDialog();
                                    e.printStackTrace();
                                }
                            } else {
                                CommonServices.hideProgressDialog();
                            }
                        }
                    });
                } else
                    Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Catches failures in the permission check and link building. The dialog may already
            // be showing and is left to the timer.
            e.printStackTrace();
        }
    }

    // Fallback that hides the progress dialog if sharing does not finish after a few ticks.
    protected void startShareHandler() {
        // The counter lives in a field shared with earlier shares, so it is reset for each new
        // timer.
        tickCount = 0;
        // Bound to the calling thread's looper, which is the main thread when called from a click.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ticks run at 1, 6, 11, 16 and 21 seconds. The fifth tick, about 21 seconds after
                // the share began, hides the dialog and posts nothing more.
                tickCount = tickCount + 1;
                if (tickCount < 5) {
                    Log.e("Handler Time", tickCount + "");
                    // this is the Runnable itself, reposted every five seconds until the count
                    // reaches five.
                    handler.postDelayed(this, 5000);
                } else {
                    CommonServices.hideProgressDialog();
                }
            }
        }, 1000);
    }
}
