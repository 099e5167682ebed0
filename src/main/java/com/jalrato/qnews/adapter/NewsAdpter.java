/*
 * Binds news records to feed cards in a RecyclerView: title, body, poster, relative age and one
 * media area chosen from the record's files. Each bind walks the file array once. It collects
 * image URLs for a slider, the last local video URL and the last YouTube link, then shows images
 * first, else a local video player, else an embedded YouTube frame, else no media. User actions go
 * outward through NewsAdapterChildListener, carrying the bind-time position or the news id. The
 * list's expandStatus values, read on every bind, decide whether the body is folded.
 */
package com.jalrato.qnews.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.Utils.OnClickRateLimitedDecoratedListener;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.response.Files;
import com.jalrato.qnews.response.NewsResponse;
import com.jalrato.qnews.response.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NewsAdpter extends RecyclerView.Adapter<NewsAdpter.ViewHolder> {
    Context context;
    List<NewsResponse.Data> newsList;
    /**
     * Click handlers call this listener without a null check, so it must be set for any card to
     * respond.
     */
    NewsAdapterChildListener listener;

    public NewsAdpter(List<NewsResponse.Data> newsList,NewsAdapterChildListener listener, Context context) {
        this.newsList = newsList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.news_card_child, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The whole bind runs inside one try. An exception part way is only printed and leaves the
        // rest of the card as the recycled view had it.
        try {
            // The handler captures the bind-time position; the listener is left to toggle
            // expandStatus and refresh the item.
            holder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showMoreListenre(position);
                }
            });
            // This list is created fresh on each bind and is also read later by the share handler,
            // so it is declared outside the files block.
            List<SlideModel> images = new ArrayList<>();
            // With a title, the time is parsed inside its own try, so a bad date clears only the
            // time text and does not skip the media setup.
            if (newsList.get(position).getTitle() != null){
                holder.newsHeder.setText(newsList.get(position).getTitle());
                Log.e("NewsID", ""+newsList.get(position).get_id());
                holder.tv.setText(newsList.get(position).getDescription());
                try {
                    // On a parse failure the time text is emptied, and the exception is only
                    // printed.
                    holder.userTime.setText(resultAgoTime(newsList.get(position).getDateTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.userTime.setText("");
                }
            }else{
                // Without a title, no text of an earlier item stays on a recycled card.
                holder.newsHeder.setText("");
                holder.tv.setText(newsList.get(position).getDescription());
                holder.userTime.setText("");
            }
            // This stays empty unless a type 3 file sets it. Both the media choice and the share
            // link test its length.
            String youTubeurl = "";
            if ("Morning news with Anand".equalsIgnoreCase(newsList.get(position).getTitle())){
                Log.e("Youtube", "Video");
            }
            // With no files, or none of a kind shown below, every media view is hidden.
            if (newsList.get(position).getFiles() != null && newsList.get(position).getFiles().length > 0){
                List<Files> fileList = new ArrayList<>();
                String videoUrl = null;
                List<String> imageUrl = new ArrayList<>();

                // Every type 0 and 5 file is kept in order, but later type 1 or type 3 files
                // overwrite earlier ones, so only the last video and the last YouTube link
                // survive.
                for (Files files: newsList.get(position).getFiles()){

                    // Types 0 and 5 both feed the slider. Type 0 paths get the base URL prepended,
                    // while type 5 paths are used exactly as given.
                    if (files.fileType == 0 || files.fileType == 5){
                        fileList.add(files);
                        if (files.fileType == 0){
                            images.add(new SlideModel(AppConfigs.baseURL+files.getFilePath(), "",ScaleTypes.FIT));
                            imageUrl.add(AppConfigs.baseURL+files.getFilePath());
                        }else{
                            images.add(new SlideModel(files.getFilePath(), "",ScaleTypes.FIT));
                            imageUrl.add(files.getFilePath());
                        }

                    }

                    // A type 1 path is a video relative to the base URL. A type 3 path is a
                    // YouTube link stored as given.
                    if (files.fileType == 1){
                        videoUrl = AppConfigs.baseURL+files.getFilePath();
                    }else if (files.fileType == 3){
                        youTubeurl = files.getFilePath();
                    }
                }

                // The slider is given the list even when it is empty and is started with a 20,000
                // ms interval. Only the visibility set below decides whether it is seen.
                holder.imageSlider.setImageList(images, ScaleTypes.FIT);
                holder.imageSlider.startSliding(20000);
                // Any image wins: a record with both an image and a video shows only the slider
                // and never prepares the video.
                if (images.size() > 0){
                    holder.imageSlider.setVisibility(View.VISIBLE);
                    holder.webview.setVisibility(View.GONE);
                    holder.relativeLayout.setVisibility(View.GONE);
                }else if (videoUrl != null && videoUrl.length() > 0) {
                    holder.imageSlider.setVisibility(View.GONE);
                    holder.webview.setVisibility(View.GONE);
                    if (videoUrl != null && videoUrl.length() > 0) {
                        MediaController mediaController = new MediaController(context);
                        mediaController.setPadding(0, 0, 0, 100);
                        Uri uri = Uri.parse(videoUrl);
                        holder.videoView.setVideoURI(uri);
                        holder.videoView.requestFocus();
                        // Seeking to 1 ms places the video at its start without playing it.
                        // Playback waits for the play button or a tap on the video.
                        holder.videoView.seekTo(1);

                        holder.relativeLayout.setVisibility(View.VISIBLE);
                        // The spinner stays visible until onPrepared hides it, and onInfo shows it
                        // again whenever buffering starts.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // When playback ends the replay icon appears; its own handler hides it
                        // again.
                        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.replay.setVisibility(View.VISIBLE);
                            }
                        });

                        // Returning true marks the three handled events as consumed; any other
                        // event returns false and is left to default handling.
                        holder.videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    Log.e("VideoStatus", "Video Playing");
                                    return true;
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    //buffering
                                    return true;
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        });

                        // A tap on the video pauses it if it is playing and starts it otherwise.
                        holder.videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (holder.videoView.isPlaying()) {
                                    holder.videoView.pause();
                                } else {
                                    holder.videoView.start();
                                }
                            }
                        });
                        holder.play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The play icon hides itself so that later pauses and resumes go
                                // through taps on the video.
                                holder.play.setVisibility(View.GONE);
                                holder.videoView.start();
                            }
                        });

                        // Copied into an effectively final local because the anonymous listener
                        // cannot capture videoUrl, which the loop reassigns.
                        String finalVideourl = videoUrl;
                        holder.fullScreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The title is looked up at click time by the captured position,
                                // so it reflects whatever the list holds at that index then.
                                listener.openVideoScreen(finalVideourl, newsList.get(position).getTitle());
                            }
                        });

                        holder.replay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Replay starts only when the VideoView is focusable, and the icon
                                // hides once playback restarts.
                                if (holder.videoView.isFocusable()){
                                    holder.videoView.start();
                                    holder.replay.setVisibility(View.GONE);
                                }
                            }
                        });

                        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Once prepared, the spinner is replaced by the play icon, which
                                // is the first point at which playback can start.
                                holder.progressBar.setVisibility(View.GONE);
                                holder.play.setVisibility(View.VISIBLE);
                            }
                        });
                        holder.videoView.setVisibility(View.VISIBLE);

                    } else {
                        holder.videoView.setVisibility(View.GONE);
                        holder.relativeLayout.setVisibility(View.GONE);
                        holder.imageSlider.setVisibility(View.GONE);
                    }
                }else if (youTubeurl != null && youTubeurl.length() > 0) {
                    // Builds an embed iframe, 100% wide and 240 px high, around the id returned by
                    // CommonServices.extractYoutubeVideoID.
                    String frameVideo = "<iframe width=\"100%\" height=\"240\" src=\"https://www.youtube.com/embed/" + CommonServices.extractYoutubeVideoID(youTubeurl) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    holder.webview.setVisibility(View.VISIBLE);
                    holder.videoView.setVisibility(View.GONE);
                    holder.relativeLayout.setVisibility(View.GONE);
                    holder.imageSlider.setVisibility(View.GONE);

                    // The embedded player is a web page, so JavaScript and DOM storage are turned
                    // on before loadData. A plain WebViewClient keeps page loads inside this
                    // WebView.
                    WebSettings webSettings = holder.webview.getSettings();
                    webSettings.setAllowFileAccess(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setAllowContentAccess(true);
                    holder.webview.setWebViewClient(new WebViewClient());
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setSupportZoom(false);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAllowFileAccess(true);
                    holder.webview.getSettings().setBuiltInZoomControls(true);
                    holder.webview.getSettings().setDisplayZoomControls(false);
                    // The frame is loaded as inline HTML in UTF-8 instead of from a URL.
                    holder.webview.loadData(frameVideo, "text/html", "utf-8");
                    webSettings.setAllowContentAccess(true);
                }else{
                    // Files exist but none produced an image, video or YouTube link, so every
                    // media view is hidden.
                    holder.videoView.setVisibility(View.GONE);
                    holder.relativeLayout.setVisibility(View.GONE);
                    holder.imageSlider.setVisibility(View.GONE);
                    holder.webview.setVisibility(View.GONE);
                }
            }else{
                holder.videoView.setVisibility(View.GONE);
                holder.relativeLayout.setVisibility(View.GONE);
                holder.imageSlider.setVisibility(View.GONE);
                holder.webview.setVisibility(View.GONE);
            }
            // Copied to a final local for the share handler; it is the empty string when the
            // record has no type 3 file.
            String finalShare_YotubeLink = youTubeurl;
            // Share order: the first slider image with false, else the YouTube link with true,
            // else a null path with false.
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (images != null && images.size() > 0){
                            // images.get(0) is the first type 0 or 5 file, with the base URL
                            // already prepended for type 0.
                            listener.shareNews(newsList.get(position).get_id(), newsList.get(position).getTitle(), images.get(0).getImageUrl(), false);
                        }else if (finalShare_YotubeLink != null && finalShare_YotubeLink.length() > 0){
                            listener.shareNews(newsList.get(position).get_id(), newsList.get(position).getTitle(), finalShare_YotubeLink, true);
                        }else{
                            listener.shareNews(newsList.get(position).get_id(), newsList.get(position).getTitle(), null, false);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // With a poster, the name and avatar come from the record's User, and tapping the name
            // passes that User outward.
            if (newsList.get(position).getUser() != null){
                holder.userHeader.setText(newsList.get(position).getUser().getFirstName()+ " "+ newsList.get(position).getUser().getLastName());
                Glide.with(context)
                        .load(AppConfigs.baseURL + newsList.get(position).getUser().getImagePath())
                        .placeholder(R.drawable.banner_placeholder)
                        .error(R.drawable.banner_placeholder)
                        .override(200, 200)
                        .centerCrop()
                        .into(holder.imageView);
                // The click goes through OnClickRateLimitedDecoratedListener before reaching the
                // poster callback.
                holder.userHeader.setOnClickListener(new OnClickRateLimitedDecoratedListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.posterNews(newsList.get(position).getUser());
                            }
                        }));
            }else{
                // Without a poster, nothing of an earlier poster stays on a recycled card.
                holder.userHeader.setText("");
                Glide.with(context).load(R.drawable.banner_placeholder).into(holder.imageView);
                // Clearing the listener stops a recycled card from opening the poster of an
                // earlier item.
                holder.userHeader.setOnClickListener(null);
            }

            // The comments action passes only the news id; the listener fetches or shows the
            // comments.
            holder.comments.setOnClickListener(new OnClickRateLimitedDecoratedListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.showComments(newsList.get(position).get_id());
                        }
                    }));


            if (newsList.get(position)!= null){
                // The show-more toggle is hidden when the description is null or empty, because
                // there is no body to fold.
                if (newsList.get(position).getDescription()!= null&& newsList.get(position).getDescription().length()!= 0)
                    holder.showMore.setVisibility(View.VISIBLE);
                else
                    holder.showMore.setVisibility(View.GONE);
                // expandStatus "1" expands the body, where 9999 lines acts as no limit, and shows
                // "show less". Any other value, null too, folds the body to 3 lines.
                if (newsList.get(position).expandStatus != null){
                    if (newsList.get(position).expandStatus.equalsIgnoreCase("1")){
                        holder.tv.setMaxLines(9999);
                        holder.showMore.setText(R.string.show_less);
                    }else{
                        holder.tv.setMaxLines(3);
                        holder.showMore.setText(R.string.show_more);
                    }
                }else{
                    holder.tv.setMaxLines(3);
                    holder.showMore.setText(R.string.show_more);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }


    /**
     * Holds every view a card needs, looked up once when the row is inflated and reused on each
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv, showMore , userHeader, userTime, newsHeder, comments;
        ImageSlider imageSlider;
        VideoView videoView;
        WebView webview;
        ImageView imageView, replay, play, fullScreen, share;
        ProgressBar progressBar;
        RelativeLayout relativeLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.news_body);
            showMore = itemView.findViewById(R.id.tv_show_more);
            userHeader = itemView.findViewById(R.id.user_header);
            userTime = itemView.findViewById(R.id.user_time);
            imageView = itemView.findViewById(R.id.user_img);
            newsHeder = itemView.findViewById(R.id.news_header);
            comments = itemView.findViewById(R.id.comments_tv);
            imageSlider = itemView.findViewById(R.id.image_slider);
            videoView = itemView.findViewById(R.id.video_view);
            webview = itemView.findViewById(R.id.webviewForYoutube);
            share = itemView.findViewById(R.id.share);
            progressBar = itemView.findViewById(R.id.progress_bar);
            relativeLayout = itemView.findViewById(R.id.local_video_layout);
            replay = itemView.findViewById(R.id.replay);
            play = itemView.findViewById(R.id.play);
            fullScreen = itemView.findViewById(R.id.full_screen_img);
        }
    }
    /**
     * Callbacks the host implements. showMoreListenre gets the bind-time position, shareNews may
     * get a null sharePath, and isYotubeLink is true only for the YouTube link.
     */
    public interface NewsAdapterChildListener {
        void showComments(String newsId);
        void shareNews(String newsId, String NewsTitle, String sharePath, boolean isYotubeLink);
        void openVideoScreen(String videoUrl, String newsTitle);
        void showMoreListenre(int position);
        void posterNews(User poster);
    }

    /**
     * The same constants as in CommentsAdapter: 60,000, 3,600,000 and 86,400,000 ms.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Uses the same buckets as CommentsAdapter.resultAgoTime but has no catch of its own. A
     * malformed or null string throws, and the title branch catches it and clears the time text.
     */
    public String resultAgoTime(String times) throws ParseException {
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(utcZone);
        Date d = sdf.parse(times);
        System.out.println("Given Time in milliseconds : "+d.getTime());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        long time = c.getTimeInMillis();
        long now = System.currentTimeMillis();
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
}
