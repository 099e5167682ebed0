/*
 * Fetches the newest videos of one YouTube channel from the YouTube Data API search endpoint on
 * the shared Volley queue, parses the JSON with Gson, and lists the items in a vertical
 * RecyclerView, or shows an empty layout when nothing usable comes back. onCreate starts the first
 * fetch, and onCreateView builds the view and a fresh item list. The response callback hands
 * parsed items to updateRecyclerView, which creates the adapter only once. Item taps come back
 * through playVideo, which opens the player screen with that video's id and title.
 */
package com.jalrato.qnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.adapter.YoutubeChannelVideoAdapter;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.response.YoutubeChannelVideoResponse;
import com.jalrato.qnews.ui.YoutubePlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the adapter's listener, so taps on a video reach playVideo.
 */
public class ChannelFragment extends Fragment implements YoutubeChannelVideoAdapter.YoutubeChannelVideosListener {
    RecyclerView recyclerView;

    /**
     * Backing list shared with the adapter. It is created in onCreateView, so updateRecyclerView
     * relies on the view having been built before a response is handled.
     */
    List<YoutubeChannelVideoResponse.Items> itemsList;

    /**
     * Null until the first non-empty response. Once set, it makes onCreateView fetch again and
     * makes updateRecyclerView only notify.
     */
    YoutubeChannelVideoAdapter adapter;

    /**
     * Sent as the request's pageToken query parameter.
     */
    String pageToken = "";

    /**
     * Shown on an error or an empty result. The callbacks null-check it because a reply can be
     * handled when no view has been built.
     */
    RelativeLayout noVideoLayout;

    public ChannelFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts before any view exists, so the request runs while the layout is being
        // inflated.
        getChannelVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);

        recyclerView = view.findViewById(R.id.recycler);

        noVideoLayout = view.findViewById(R.id.no_video_layout);

        // Each view gets its own list, which updateRecyclerView fills and the adapter then shares.
        itemsList = new ArrayList<>();
        // A view made again, as when the fragment comes back from the back stack, gets its own
        // adapter over this list from a new fetch.
        if (adapter != null) {
            adapter = null;
            getChannelVideos();
        }
        return view;
    }

    private void getChannelVideos() {
        try {

            // Asks for snippets of the channel's videos ordered by date, at most 50 in one page.
            String urlString = AppConfigs.youtubeURL + "youtube/v3/search?order=date&part=snippet&channelId=UCI-7hequY2IuQjpuj6g9BlA&maxResults=50&key=YOUR_YOUTUBE_API_KEY&pageToken="+pageToken;
            // Requests go on the app-wide queue from AppController, and Volley delivers both
            // listeners on the main thread.
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        Gson gson = new Gson();
                        // Gson fills YoutubeChannelVideoResponse by matching JSON field names.
                        YoutubeChannelVideoResponse videoResponse = gson.fromJson(response, YoutubeChannelVideoResponse.class);

                        Log.e("videoResponse", "" + videoResponse);

                        // A null result, missing items or zero items show the empty layout instead
                        // of the list, as an error does. The null check covers a response that
                        // arrives with no view.
                        if (videoResponse != null && videoResponse.items != null && videoResponse.items.length > 0) {
                            updateRecyclerView(videoResponse);
                        } else {
                            if (noVideoLayout != null) {
                                noVideoLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure, network or HTTP status, is logged and then shown the same way
                    // as an empty result.
                    Log.e("channel_error", error.toString());
                    if (noVideoLayout != null) {
                        noVideoLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Adding the request to the queue sends it asynchronously, so the method returns at
            // once.
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On the first call, copies the items into itemsList, then sets a vertical LinearLayoutManager
     * and the new adapter on the RecyclerView. On later calls it only notifies the existing
     * adapter, and the items passed in are not added.
     */
    private void updateRecyclerView(YoutubeChannelVideoResponse videos) {

        if (adapter == null) {
            itemsList.addAll(Arrays.asList(videos.items));
            adapter = new YoutubeChannelVideoAdapter(itemsList, getContext(), this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void playVideo(String videoId, String title) {
        try {

            // Starts YoutubePlayerActivity with the extras video_id and title. A failure to start,
            // such as when the fragment is no longer attached, is only printed.
            Intent videoIntent = new Intent(getContext(), YoutubePlayerActivity.class);
            videoIntent.putExtra("video_id",videoId);
            videoIntent.putExtra("title", title);
            startActivity(videoIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
