/*
 * Checks that tapping the full-screen icon on the first home card opens the video player on that
 * news' file. Before the app starts, the test gives the first entry of the server's "te" news list
 * a Files entry of fileType 1. It expects that entry to be the first card of the default feed. It
 * then reads the VideoView in the started VideoActivity through its Robolectric shadow and checks
 * the title view against the entry's Title.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrato.qnews.ui.VideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends AppTestBase {

    @Test
    public void fullScreenPlaysTheNewsVideoWithControlsAndItsTitle() {
        JsonObject first = server.news.getAsJsonArray("te").get(0).getAsJsonObject();
        first.add("Files", JsonParser.parseString("[{\"fileType\": 1, \"filePath\": \"files/clip.mp4\"}]"));
        RecyclerView news = startApp(launcherIntent()).findViewById(R.id.news_recycler);
        waitFor("the first news", () -> news.getChildCount() > 0);
        news.getChildAt(0).findViewById(R.id.full_screen_img).performClick();

        VideoActivity video = next(VideoActivity.class);
        VideoView view = video.findViewById(R.id.video_view);
        // The player gets an absolute address: the server's base URL joined with the relative
        // filePath from the Files entry.
        assertEquals(server.baseUrl() + "files/clip.mp4", shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // The attached controller is read from VideoView's private mMediaController field by
        // reflection.
        assertTrue(ReflectionHelpers.getField(view, "mMediaController") instanceof MediaController);
        assertEquals(first.get("Title").getAsString(), ((TextView) video.findViewById(R.id.title)).getText().toString());
    }
}
