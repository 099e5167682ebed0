/*
 * Shows the "title" extra and plays the "video_id" extra in a YouTubePlayerView with the action
 * bar hidden. onCreate stores the id and starts initialisation. The player arrives in
 * onInitializationSuccess, which loads the video; a failure only shows a toast.
 */
package com.jalrato.qnews.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalrato.qnews.R;
import com.jalrato.qnews.application.QmediaAppCompatActivity;

/**
 * Plays a YouTube video. Extras: "video_id" and "title".
 */
public class YoutubePlayerActivity extends QmediaAppCompatActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Read in onCreate and used later in the callback, so it must be set before initialize is
     * called.
     */
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        getSupportActionBar().hide();
        videoId = getIntent().getStringExtra("video_id");
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        YouTubePlayerView playerView = findViewById(R.id.player_view);
        playerView.initialize("YOUR_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state; only a fresh one is given the video.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // The screen stays open with its title but no player.
        Toast.makeText(this, R.string.unable_to_load, Toast.LENGTH_SHORT).show();
    }
}
