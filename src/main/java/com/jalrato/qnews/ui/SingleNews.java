/*
 * Shows one news item, fetched by the id and language passed in the launching intent, and lets the
 * user open its comments or share it. onCreate binds the views and calls getNewsByID. The reply
 * reaches onResponse, which stores the first record in newsData and calls publishNews to fill the
 * header, the body and one media panel. publishNews also sets imageURL and shareYoutubeVideo,
 * which shareNews later reads to choose what to attach. Comments and sharing do nothing until
 * newsData is set. A Handler started by shareNews acts as a timeout, cleared when sharing ends or
 * the activity is destroyed.
 */
package com.jalrato.qnews.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.Files;
import com.jalrato.qnews.response.SingleNewsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements QmediaHttpResponse so the activity itself receives the outcome of its news request in
 * onResponse and onError.
 */
public class SingleNews extends QmediaAppCompatActivity implements QmediaHttpResponse {

    TextView newsBody;
    TextView showMore;
    TextView userHeader,
            userTime;
    ImageView imageView, fullScreen, replay, play, share;
    TextView newsHeder;
    ViewPager viewPager;
    TextView comments;
    ImageSlider imageSlider;


    /**
     * First record of the latest successful response. It stays null until then, and each action
     * that needs the news checks it first.
     */
    SingleNewsResponse.Data newsData;
    /**
     * URL of the first slide, set only when publishNews finds at least one image. A non-empty
     * value makes shareNews attach that picture.
     */
    String imageURL;
    ProgressBar progressBar;
    RelativeLayout relativeLayout;
    /**
     * Raw intent extra. getNewsByID replaces a missing id with an empty string before the request
     * is sent.
     */
    String newsId;
    WebView webView;
    VideoView videoView;
    String shareLanguageCode;
    CardView cardView;
    /**
     * Number of timeout ticks since the last startHandler call; the fifth one ends the wait.
     */
    int tickCount = 0;
    /**
     * Runs the share timeout. It stays null until a share reaches startHandler, which is why every
     * cancel site checks it first.
     */
    Handler handler;
    /**
     * Path of the last YouTube-type file seen by publishNews, kept even when images are shown.
     * shareNews uses it only when there is no image to attach.
     */
    String shareYoutubeVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_news);

        newsBody = findViewById(R.id.news_body);
        showMore = findViewById(R.id.tv_show_more);
        userHeader = findViewById(R.id.user_header);
        userTime = findViewById(R.id.user_time);
        imageView = findViewById(R.id.user_img);
        newsHeder = findViewById(R.id.news_header);
        viewPager = findViewById(R.id.view_pager);
        comments = findViewById(R.id.comments_tv);
        imageSlider = findViewById(R.id.image_slider);
        videoView = findViewById(R.id.video_view);
        webView = findViewById(R.id.webviewForYoutube);
        share = findViewById(R.id.share);
        replay = findViewById(R.id.replay);
        play = findViewById(R.id.play);
        fullScreen = findViewById(R.id.full_screen_img);
        progressBar = findViewById(R.id.progress_bar);
        relativeLayout = findViewById(R.id.local_video_layout);
        cardView = findViewById(R.id.card_view);
        // Both extras may be absent. The request goes out before the click listeners exist, which
        // is harmless because both handlers return early while newsData is null.
        newsId = getIntent().getStringExtra("news_id");
        shareLanguageCode = getIntent().getStringExtra("shareLanguageCode");
        getNewsByID();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNews();
            }
        });
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });

    }

    /**
     * Opens the comments screen for the loaded news, passing its _id as the id extra. A tap before
     * the response arrives is ignored. The new screen slides up while this one stays in place.
     */
    private void openComments() {
        try {
            if (newsData == null) {
                return;
            }
            Intent commentsIntent = new Intent(SingleNews.this, CommentsActivity.class);
            commentsIntent.putExtra("id", newsData.get_id());
            startActivity(commentsIntent);
            overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the fetch over Volley, passing this activity as the callback and SingleNewsResponse as
     * the class to parse into. The spinner shown here is hidden again by onResponse or
     * handdleError.
     */
    public void getNewsByID() {
        try {
            if (newsId == null) {
                newsId = "";
            }
            // A missing language falls back to English, and that same value later goes into the
            // shared link.
            if (shareLanguageCode == null) {
                shareLanguageCode = AppConfigs.LANGUAGE_ENGLISH;
            }
            progressBar.setVisibility(View.VISIBLE);
            CallAPI.getNewsById(this, newsId, shareLanguageCode, ServiceType.VOLLEY, SingleNewsResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fills the author card, title and body, then picks one media panel by priority. An image
     * slider is used when any image file exists, else the inline player for a video file, else a
     * YouTube embed, else no media. Every panel that is not chosen is set to GONE, so only one is
     * visible.
     */
    public void publishNews() {
        try {
            if (newsData != null) {
                cardView.setVisibility(View.VISIBLE);
                // Shows first and last name joined by a space. A null user throws here, the catch
                // at the end swallows it, and the rest of the card stays unfilled.
                userHeader.setText(newsData.getUser().getFirstName() + " " + newsData.getUser().getLastName());
                userTime.setText(newsData.getDateTime());
                newsHeder.setText(newsData.getTitle());
                newsBody.setText(newsData.getDescription());

                // The avatar path is relative, so it is prefixed with baseURL. The placeholder
                // shows both while loading and on error, and the image is center-cropped at 200 by
                // 200.
                Glide.with(this)
                        .load(AppConfigs.baseURL + newsData.getUser().getImagePath())
                        .placeholder(R.drawable.banner_placeholder)
                        .error(R.drawable.banner_placeholder)
                        .override(200, 200)
                        .centerCrop()
                        .into(imageView);
                ArrayList<Files> files = new ArrayList<>();
                String videoURL = null;
                String youtubeUrl = null;
                List<SlideModel> slideModels = new ArrayList<>();
                List<String> image_url = new ArrayList<>();
                // file types: 0 image, 1 video, 3 youtube video, 5 youtube image
                for (Files file : newsData.getFiles()) {

                    if (file.fileType == 0 || file.fileType == 5) {
                        files.add(file);
                        // Type 0 paths are relative to baseURL; type 5 paths are used as full URLs
                        // unchanged.
                        if (file.fileType == 0) {
                            slideModels.add(new SlideModel(AppConfigs.baseURL + file.getFilePath(), "", ScaleTypes.FIT));
                            image_url.add(AppConfigs.baseURL + file.getFilePath());
                        } else {
                            slideModels.add(new SlideModel(file.getFilePath(), "", ScaleTypes.FIT));
                            image_url.add(file.getFilePath());
                        }
                    }


                    if (file.fileType == 1) {

                        videoURL = AppConfigs.baseURL + file.getFilePath();
                    }

                    if (file.fileType == 3) {

                        // Assigned to both targets: the local is used for choosing the panel, and
                        // the field is used by shareNews.
                        shareYoutubeVideo = youtubeUrl = file.getFilePath();
                    }

                }

                // The list is set and sliding is started even when it is empty, with a 20000 ms
                // period. The branches below decide whether the slider is seen.
                imageSlider.setImageList(slideModels, ScaleTypes.FIT);
                imageSlider.startSliding(20000);
                if (slideModels.size() > 0) {
                    imageSlider.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // The first slide's URL becomes the image attached when sharing.
                    imageURL = slideModels.get(0).getImageUrl();
                    relativeLayout.setVisibility(View.GONE);
                } else if (videoURL != null && videoURL.length() > 0) {
                    imageSlider.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    if (videoURL != null && videoURL.length() > 0) {
                        MediaController mediaController = new MediaController(this);
                        mediaController.setPadding(0, 0, 0, 100);


                        // This URI is also captured by the full-screen listener, which hands the
                        // same address to VideoActivity.
                        Uri videoUri = Uri.parse(videoURL);
                        videoView.setVideoURI(videoUri);
                        videoView.requestFocus();
                        videoView.seekTo(1);
                        relativeLayout.setVisibility(View.VISIBLE);

                        // The shared progress bar now tracks video preparation. onPrepared hides
                        // it and reveals the play button, and buffering events toggle it
                        // afterwards.
                        progressBar.setVisibility(View.VISIBLE);

                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Playback completed
                                replay.setVisibility(View.VISIBLE);
                            }
                        });
                        // Returns true for the three events it reacts to and false for every other
                        // code, leaving those to default handling.
                        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    Log.e("VideoStatus", "Video Playing");
                                    return true;
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

                                    progressBar.setVisibility(View.VISIBLE);
                                    return true;
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

                                    progressBar.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        });

                        // Tapping the video itself toggles between pause and play.
                        videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (videoView.isPlaying()) {
                                    videoView.pause();
                                } else {
                                    videoView.start();
                                }
                            }
                        });
                        // The play button hides after its first use. When playback ends, the
                        // replay button appears instead.
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                play.setVisibility(View.GONE);
                                videoView.start();

                            }
                        });
                        fullScreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // newsData is read at tap time. It is non-null, because
                                // publishNews only reaches this branch after checking it.
                                Intent videoIntent = new Intent(SingleNews.this, VideoActivity.class);
                                videoIntent.putExtra("url", videoUri.toString());
                                videoIntent.putExtra("title", newsData.getTitle());
                                startActivity(videoIntent);
                            }
                        });
                        replay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Restarts only when the view is focusable. Calling start after
                                // completion plays the video from the beginning.
                                if (videoView.isFocusable()) {
                                    videoView.start();
                                    replay.setVisibility(View.GONE);
                                }

                            }
                        });
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                progressBar.setVisibility(View.GONE);
                                play.setVisibility(View.VISIBLE);
                            }
                        });
                        videoView.setVisibility(View.VISIBLE);

                    } else {
                        videoView.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);
                        imageSlider.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                    }
                } else if (youtubeUrl != null && youtubeUrl.length() > 0) {
                    // Embeds the video through an HTML iframe whose src holds the id extracted
                    // from the stored URL. The frame spans the full width and is 240 pixels tall.
                    String frameVideo = "<iframe width=\"100%\" height=\"240\" src=\"https://www.youtube.com/embed/" + CommonServices.extractYoutubeVideoID(youtubeUrl) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    webView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    imageSlider.setVisibility(View.GONE);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setAllowFileAccess(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setAllowContentAccess(true);
                    // A plain WebViewClient keeps page navigation inside this WebView instead of
                    // handing URLs to another app.
                    webView.setWebViewClient(new WebViewClient());
                    // JavaScript and DOM storage are enabled because the embedded player page runs
                    // scripts.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setSupportZoom(false);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAllowFileAccess(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);

                    // loadData renders the iframe markup directly as the page content; no URL is
                    // fetched for the outer page.
                    webView.loadData(frameVideo, "text/html", "utf-8");
                    webSettings.setAllowContentAccess(true);

                } else {
                    // No image, video or YouTube file: all media views are hidden and only the
                    // text card remains.
                    videoView.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    imageSlider.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shares the loaded news as a Firebase short link. It attaches the first image if there is
     * one, or adds the YouTube URL as extra text, or sends only the title and link. Checks run in
     * order: news loaded, storage permission granted, device online. Each failure returns before
     * the timer or dialog starts, so nothing needs undoing.
     */
    public void shareNews() {
        try {
            if (newsData == null) {
                return;
            }
            int permissionCheck = ContextCompat.checkSelfPermission(SingleNews.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

// If storage permission is not given then send the user to the app settings
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {

                Toast.makeText(SingleNews.this, "Please give storage permission to enable share feature", Toast.LENGTH_LONG).show();
                try {
                    // Opens this app's system details page so the user can grant the permission
                    // there; the share must then be tapped again.
                    Intent permissionIntent = new Intent()
                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(permissionIntent, 101);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            if (!CommonServices.isOnline(this)) {
                Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }
            // Starts the timeout before the short-link request, so a request that never completes
            // still dismisses the dialog. The first tick runs after 1 s and each later one 5 s
            // apart. The fifth tick, at 1 + 4 × 5 = 21 s, hides the dialog and shows a toast.
            // The chooser, a failed image load or short link, and leaving the screen each cancel
            // it with removeCallbacksAndMessages(null).
            startHandler();

            CommonServices.displayProgressDailogCustom(SingleNews.this, "", "Please Wait", null, true);

            // Builds the long dynamic link locally, using the domain prefix from the dynamic_link
            // string resource. The link path is "api/v1/news/news_id/<id>*<language>" under
            // baseURL, with shareLanguageCode, the language the news was fetched in.
            DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(AppConfigs.baseURL + "api/v1/news/news_id/" + newsData.get_id() + "*" + shareLanguageCode))
                    .setDomainUriPrefix(getString(R.string.dynamic_link))
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder().build())
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder("com.example.ios").build())
                    .buildDynamicLink();


            // Asks Firebase to shorten the long link. The listener is bound to this activity, so
            // the Tasks API drops it when the activity stops. The timeout only hides the dialog
            // and does not cancel this task, so a late success still opens the chooser.
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLongLink(dynamicLink.getUri())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(SingleNews.this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                // Short link created
                                String shortLink = task.getResult().getShortLink().toString();
                                try {
                                    final String sharelink = shortLink;

                                    // An image takes priority over a YouTube URL even when both
                                    // exist, since imageURL is checked first.
                                    if (imageURL != null && imageURL.length() > 0) {
                                        // Loads the first slide as a 250 by 250 bitmap with both
                                        // the memory and disk caches bypassed, so each share
                                        // fetches a fresh copy.
                                        Glide.with(getApplicationContext())
                                                .load("" + imageURL)
                                                .asBitmap()
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(new SimpleTarget<Bitmap>(250, 250) {
                                                    @Override
                                                    public void onLoadStarted(Drawable placeholder) {
                                                        super.onLoadStarted(placeholder);

                                                    }

                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey view/download this image");
                                                        // The bitmap is written to the shared media store to
                                                        // get a content URI that other apps can read. The
                                                        // returned string is that URI.
                                                        String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), resource, "", null);
                                                        Log.i("quoteswahttodo", "is onresoursereddy" + bitmapPath);
                                                        // null when the store refuses the image: handled as a failed load.
                                                        if (bitmapPath == null) {
                                                            onLoadFailed(null, null);
                                                            return;
                                                        }
                                                        Uri imageUri = Uri.parse(bitmapPath);

                                                        Log.i("quoteswahttodo", "is onresoursereddy" + imageUri);

                                                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, newsData.getTitle() + "\n\n" + sharelink);
                                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        sendIntent.putExtra(Intent.EXTRA_STREAM,
                                                                imageUri);
                                                        sendIntent.setType("image/*");
                                                        startActivity(Intent.createChooser(sendIntent, "Share " + getString(R.string.app_name)));
                                                        // The dialog and timeout are cleared right after the
                                                        // chooser opens; each successful path does the same.
                                                        CommonServices.hideProgressDialog();
                                                        if (handler != null) {
                                                            handler.removeCallbacksAndMessages(null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                                        super.onLoadFailed(e, errorDrawable);
                                                        CommonServices.hideProgressDialog();
                                                        if (handler != null) {
                                                            handler.removeCallbacksAndMessages(null);
                                                        }
                                                    }


                                                });
                                    } else if (shareYoutubeVideo != null && shareYoutubeVideo.length()>0) {
                                        // Plain-text share carrying the title, the short link and
                                        // the original YouTube URL.
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, newsData.getTitle() + "\n\n" + sharelink + " \n\n" + shareYoutubeVideo);
                                        startActivity(Intent.createChooser(sendIntent, "Share " + getString(R.string.app_name)));
                                        CommonServices.hideProgressDialog();
                                        if (handler != null) {
                                            handler.removeCallbacksAndMessages(null);
                                        }
                                    } else {
                                        // Used when the news has neither an image nor a YouTube
                                        // file: title and short link only.
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, newsData.getTitle() + "\n\n" + sharelink);
                                        startActivity(Intent.createChooser(sendIntent, "Share " + getString(R.string.app_name)));
                                        CommonServices.hideProgressDialog();
                                        if (handler != null) {
                                            handler.removeCallbacksAndMessages(null);
                                        }
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    progressBar.setVisibility(View.GONE);

                                    CommonServices.hideProgressDialog();

                                }
                            } else {
                                // A failed shortening ends the share at once instead of waiting
                                // for the timeout.
                                CommonServices.hideProgressDialog();
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                Toast.makeText(SingleNews.this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Gives up on the share after a few ticks and hides the progress dialog
    private void startHandler() {
        // Resetting the counter gives each share a full run of five ticks.
        tickCount = 0;
        // The no-argument Handler binds to the calling thread's looper. shareNews calls this from
        // a click, so the ticks run on the main thread.
        handler = new Handler();
        final Runnable run = new Runnable() {
            public void run() {

                tickCount++;
                // Ticks 1 to 4 only log and reschedule. The fifth skips the reschedule, so the
                // loop stops by itself.
                if (tickCount < 5) {
                    Log.e("Handler Time", "" + tickCount);
                    handler.postDelayed(this, 5000);
                } else {
                    // Ends the wait for the user; the pending short-link task is not touched here.
                    CommonServices.hideProgressDialog();
                    Toast.makeText(SingleNews.this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();

                }
            }
        };
        handler.postDelayed(run, 1000);
    }

    /**
     * Drops any pending timeout tick so it cannot show a toast or touch the dialog after this
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Transport errors take the same path as a bad response; the error text and code are not shown
     * to the user.
     */
    @Override
    public void onError(String error, int responseCode) {
        handdleError();

    }

    /**
     * Accepts only a SingleNewsResponse whose statuscode is 1. Any other status, another type,
     * null or a thrown exception goes to handdleError. A success with a null or empty data array
     * shows failed_to_fetch instead and leaves newsData unchanged.
     */
    @Override
    public void onResponse(Object response) {
        try {
            if (response != null) {
                // Hidden before publishNews runs, which may show it again while a video prepares.
                progressBar.setVisibility(View.GONE);

                if (response instanceof SingleNewsResponse) {
                    SingleNewsResponse newsResponse = (SingleNewsResponse) response;
                    if (newsResponse.statuscode == 1) {
                        if (newsResponse.data != null && newsResponse.data.length > 0) {
                            // Only the first record is used, even when the array holds more.
                            newsData = newsResponse.data[0];
                            publishNews();
                        } else {
                            Toast.makeText(this, R.string.failed_to_fetch, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        handdleError();
                    }
                } else {
                    handdleError();
                }
            } else {
                handdleError();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handdleError();
        }
    }

    /**
     * Hides the spinner and shows the unable_to_load toast.
     */
    public void handdleError() {
        progressBar.setVisibility(View.GONE);

        Toast.makeText(this, R.string.unable_to_load, Toast.LENGTH_SHORT).show();

    }

}
