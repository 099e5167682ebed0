/*
 * Asks the backend whether a live video is on and, if so, shows its thumbnail as a link to the
 * YouTube player, above a pager with two tabs. On creation it requests live status through CallAPI
 * with this fragment as the listener. onResponse shows the thumbnail only for a live reply that
 * carries a URL, and otherwise shows the no-live message. A tap on the thumbnail opens
 * YoutubePlayerActivity with the video id taken from the stored URL. When a YouTube player
 * initialises, it cues that same URL and attaches playback and state listeners that take no
 * action.
 */
package com.jalrato.qnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.Utils.OnClickRateLimitedDecoratedListener;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.LiveStatusReponse;
import com.jalrato.qnews.ui.YoutubePlayerActivity;

public class LiveFragment extends Fragment implements YouTubePlayer.OnInitializedListener, QmediaHttpResponse {

    YouTubePlayerView mYouTubePlayerView;

    TabLayout tabLayout;

    ViewPager viewPager;

    TextView noLive;

    /**
     * Title of the live video, passed to the player screen on a tap.
     */
    String title;

    ProgressBar progressBar;

    ImageView thumbnail;

    RelativeLayout relativeLayout;

    /**
     * Set only from a live reply with liveStatus 1 and null until then. While it is null,
     * intialiseYoutbePlayer returns early and the thumbnail stays hidden.
     */
    private String youtubeURL = null;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_fragment, container, false);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        noLive = view.findViewById(R.id.no_live_tv);
        progressBar = view.findViewById(R.id.progress_bar);
        thumbnail = view.findViewById(R.id.thumbnail);
        relativeLayout = view.findViewById(R.id.thumbnail_layout);

        // The pager's two tabs: the channel's current YouTube live video and its video list.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Builds a new fragment on each call. FragmentPagerAdapter calls getItem only for
                // a page that has no fragment yet, and with this behavior only the visible page is
                // resumed.
                return position == 0 ? new YoutubeLiveFragment() : new ChannelFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.youtube_live : R.string.channel_videos);
            }
        });
        // Creates one tab for each pager page, titled by getPageTitle, and keeps tab selection and
        // swipes in step.
        tabLayout.setupWithViewPager(viewPager);

        try {
            // Runs on every onCreateView, so a recreated view checks the live status again.
            checkLiveStatus();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The thumbnail is made visible only after youtubeURL has been set from a live response.
        thumbnail.setOnClickListener(new OnClickRateLimitedDecoratedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(getContext(), YoutubePlayerActivity.class);
                // The id is extracted from the full URL kept from the live reply, and the title is
                // the one stored with it.
                videoIntent.putExtra("video_id", CommonServices.extractYoutubeVideoID(youtubeURL));
                videoIntent.putExtra("title", title);
                startActivity(videoIntent);
            }
        }));
        return view;
    }

    /**
     * Shows the spinner until onResponse or onError hides it.
     */
    private void checkLiveStatus() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            CallAPI.getLiveStatus(this, ServiceType.VOLLEY, LiveStatusReponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        /** add listeners to YouTubePlayer instance **/
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        if (!wasRestored) {
            player.cueVideo(youtubeURL);
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    }

    /**
     * Attached to the player in onInitializationSuccess. None of its callbacks does anything.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onSeekTo(int newPositionMillis) {
        }
    };


    /**
     * Also attached in onInitializationSuccess, with callbacks that do nothing.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() {
            // Called when playback of an advertisement starts.
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // Called when an error occurs.
        }

        @Override
        public void onLoaded(String videoId) {

        }

        @Override
        public void onLoading() {
            // Called when the player is loading a video
            // At this point, it's not ready to accept commands affecting playback such as play() or pause()
        }

        @Override
        public void onVideoEnded() {
            // Called when the video reaches its end.
        }

        @Override
        public void onVideoStarted() {
            // Called when the player begins playing a video
            // At this point, it's acceptable to call play() to control playback, but
            // not pause() or
            // setPlaybackState()
        }
    };

    /**
     * Any failed status request shows the no-live message.
     */
    @Override
    public void onError(String errorString, int errorType) {
        noLiveVideo();
    }

    @Override
    public void onResponse(Object response) {

        try {
            if (response != null) {
                if (response instanceof LiveStatusReponse) {
                    LiveStatusReponse liveResp = (LiveStatusReponse) response;
                    // Each nested check that fails falls through to noLiveVideo: status false, no
                    // data, liveStatus other than 1, or no URL. A reply of another type or a null
                    // reply does the same. Only a live reply with a URL shows the thumbnail.
                    if (liveResp != null && liveResp.status) {
                        if (liveResp.data != null) {
                            if (liveResp.data.liveStatus == 1) {
                                this.youtubeURL = liveResp.data.youtubeURL;
                                // Without a URL the no-live message shows.
                                if (youtubeURL != null) {
                                    progressBar.setVisibility(View.GONE);
                                    this.title = liveResp.data.title;

                                    // The first thumbnail's filePath is appended to baseURL. A
                                    // missing array, an empty array, or an empty path loads the
                                    // app logo instead.
                                    if (liveResp.data.thumbnail != null && liveResp.data.thumbnail.length > 0 &&
                                            liveResp.data.thumbnail[0].filePath != null && liveResp.data.thumbnail[0].filePath.length() > 0) {
                                        Glide.with(getContext())
                                                .load(AppConfigs.baseURL + liveResp.data.thumbnail[0].filePath)
                                                .into(thumbnail);
                                    } else {
                                        Glide
                                                .with(getContext())
                                                .load(R.drawable.qnews_logo)
                                                .into(thumbnail);
                                    }
                                    // Making the thumbnail visible is what lets a tap reach the
                                    // click listener from onCreateView, which reads youtubeURL.
                                    thumbnail.setVisibility(View.VISIBLE);
                                    relativeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noLiveVideo();
                                }
                            } else {
                                noLiveVideo();
                            }
                        } else {
                            noLiveVideo();
                        }
                    } else {
                        noLiveVideo();
                    }
                } else {
                    noLiveVideo();
                }
            } else {
                noLiveVideo();
            }
        } catch (Exception ex) {
            // Any exception while handling the reply also ends in the no-live message.
            noLiveVideo();
            ex.printStackTrace();
        }


    }

    /**
     * Hides the spinner and shows the no-live text. Any exception is only printed.
     */
    private void noLiveVideo() {
        try {
            progressBar.setVisibility(View.GONE);
            noLive.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once while no live URL is known. Otherwise it swaps the spinner for the player
     * view.
     */
    private void intialiseYoutbePlayer() {
        try {
            if (youtubeURL == null) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            mYouTubePlayerView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
