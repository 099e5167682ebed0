/*
 * Shows whether a YouTube channel is streaming live right now. Each resume sends a Volley search
 * request. The response either fills the live card with the title, publish time and thumbnail and
 * stores the video id, or shows the no-live layout. Tapping the thumbnail opens
 * YoutubePlayerActivity with the stored id. Tapping share goes to the host activity through the
 * listener that onAttach takes from the context. Views are bound in onCreateView before onResume
 * sends the request, so the response always has views to fill.
 */
package com.jalrato.qnews.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.response.YoutubeChannelVideoResponse;
import com.jalrato.qnews.ui.YoutubePlayerActivity;

public class YoutubeLiveFragment extends Fragment {

    ImageView channelImage;
    NetworkImageView image;
    TextView title, time, comments, share;
    LinearLayout liveLayout, noLiveLayout;
    /**
     * Id of the first live search result. It stays null until a response with a snippet arrives,
     * and while it is null or empty a tap on the thumbnail does nothing.
     */
    String videoId;
    YoutubeLiveFragmentListener listner;
    YoutubeChannelVideoResponse items;

    public YoutubeLiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_youtube_live, container, false);

        image = (NetworkImageView) view.findViewById(R.id.img);
        channelImage = (ImageView) view.findViewById(R.id.channel_img);
        title = (TextView) view.findViewById(R.id.title);
        time = (TextView) view.findViewById(R.id.time);
        comments = (TextView) view.findViewById(R.id.comment);
        share = (TextView) view.findViewById(R.id.share);

        liveLayout = (LinearLayout) view.findViewById(R.id.live_layout);
        noLiveLayout = (LinearLayout) view.findViewById(R.id.no_live);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoId != null && videoId.length() > 0){
                    try {
                        // Only the video id gives the player something to play; the title extra is
                        // passed as an empty string.
                        Intent videoIntent = new Intent(getContext(), YoutubePlayerActivity.class);
                        videoIntent.putExtra("video_id", videoId);
                        videoIntent.putExtra("title", "");
                        startActivity(videoIntent);
                    }
                    catch (Exception e){
                        // Any exception while building or starting the intent is only printed, so
                        // a tap on the thumbnail cannot crash the screen.
                        e.printStackTrace();
                    }
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is left to the host activity; the fragment only reports the tap.
                if (listner != null){
                    listner.shareLiveVideo();
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs again on every resume, so coming back to the screen refreshes the live
        // state, and each resume queues a new request.
        checkLiveVideo();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement YoutubeLiveFragmentListener, or this cast throws
        // ClassCastException and attaching fails.
        listner = (YoutubeLiveFragmentListener) context;

    }

    /**
     * Asks the search endpoint for live videos and updates the views when Volley delivers the
     * response, which by default happens on the main thread.
     */
    private void checkLiveVideo() {
        try {
            // The query limits results to live video events of a single channel and includes
            // snippet data; the host part comes from AppConfigs.youtubeURL.
            String url = AppConfigs.youtubeURL + "youtube/v3/search?part=snippet&channelId=UCI-7hequY2IuQjpuj6g9BlA&eventType=live&type=video&key=YOUR_API_KEY";
            // Each check goes through the app-wide request queue.
            RequestQueue queue = AppController.getInstance().getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {

                            if (responseString != null){

                                Gson gson= new Gson();
                                YoutubeChannelVideoResponse videoResponse = gson.fromJson(responseString, YoutubeChannelVideoResponse.class);
                                Log.e("videoResponse", "" + videoResponse);
                                // Only the first result is shown: with two live streams, the card
                                // shows items[0] and ignores the second.
                                if (videoResponse != null && videoResponse.items != null && videoResponse.items.length > 0){

                                    if (videoResponse.items[0] != null && videoResponse.items[0].snippet != null){
                                        title.setText(videoResponse.items[0].snippet.title);
                                        time.setText("Qnews " + videoResponse.items[0].snippet.publishedAt);

                                        // The high thumbnail is optional; without it, the image
                                        // view keeps whatever it showed before.
                                        if (videoResponse.items[0].snippet.thumbnails != null && videoResponse.items[0].snippet.thumbnails.high != null) {
                                            image.setImageUrl(videoResponse.items[0].snippet.thumbnails.high.url, AppController.getInstance().getImageLoader());
                                        }

                                        liveLayout.setVisibility(View.VISIBLE);
                                        noLiveLayout.setVisibility(View.GONE);
                                        // The id is set after the card is filled, so the thumbnail
                                        // responds to taps only once the card shows this video.
                                        videoId = videoResponse.items[0].id.videoId;

                                    }

                                } else {
                                    // A missing or empty items array hides the live card. A first
                                    // item without a snippet changes neither layout.
                                    noLiveLayout.setVisibility(View.VISIBLE);
                                    liveLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Request failures are only logged, and both layouts keep their current
                    // visibility.
                    Log.e("channel_error", error.toString());
                }
            });
            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity, which carries out the share when the fragment reports a
     * tap.
     */
    public interface YoutubeLiveFragmentListener{
        void shareLiveVideo();
    }
}
