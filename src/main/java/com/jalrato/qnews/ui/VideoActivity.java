/*
 * Plays one video from the "url" extra under the "title" extra with the action bar hidden, in a
 * VideoView with a MediaController anchored to it.
 */
package com.jalrato.qnews.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalrato.qnews.R;
import com.jalrato.qnews.application.QmediaAppCompatActivity;

/**
 * Plays an uploaded news video full screen. Extras: "url" of the video and "title" of the news.
 */
public class VideoActivity extends QmediaAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getSupportActionBar().hide();
        TextView title = findViewById(R.id.title);
        VideoView videoView = findViewById(R.id.video_view);
        title.setText(getIntent().getStringExtra("title"));
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Called before the video is prepared, start only marks it to play; VideoView begins once
        // preparation ends.
        videoView.start();
    }
}
