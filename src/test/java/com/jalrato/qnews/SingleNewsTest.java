/*
 * Opens SingleNews in two ways: through a shared link passed to startApp, or directly with
 * "news_id" and "shareLanguageCode" extras. It checks the header, the image slider, the video and
 * YouTube players, the comments and share intents, and the toasts for failures.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.jalrato.qnews.ui.CommentsActivity;
import com.jalrato.qnews.ui.SingleNews;
import com.jalrato.qnews.ui.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SingleNewsTest extends NewsTestBase {

    /**
     * The wait also ends on any toast. A fetch that fails then ends the test's wait instead of
     * running it out.
     */
    private SingleNews shown(SingleNews news) {
        waitFor("the news", () -> news.findViewById(R.id.card_view).getVisibility() == View.VISIBLE
                || ShadowToast.getLatestToast() != null);
        return news;
    }

    private SingleNews open(String id) {
        Intent intent = new Intent(app, SingleNews.class).putExtra("news_id", id).putExtra("shareLanguageCode", "en");
        return shown(Robolectric.buildActivity(SingleNews.class, intent).setup().get());
    }

    @Test
    public void sharedLinkOpensTheNewsWithItsImagesCommentsAndShare() {
        startApp(link("api/v1/news/news_id/en1*en"));
        SingleNews news = shown(next(SingleNews.class));
        // For the link ending "en1*en", the app fetches the news from the "/use/en/" path with
        // only its id in the body.
        assertEquals("{\"id\":\"en1\"}", server.received("/use/en/api/gnbi").get(0).body);
        assertEquals(title("en1"), text(news.getWindow().getDecorView(), R.id.news_header));
        assertEquals(View.VISIBLE, news.findViewById(R.id.image_slider).getVisibility());

        news.findViewById(R.id.comments_tv).performClick();
        assertEquals("en1", started(CommentsActivity.class).getStringExtra("id"));
        news.findViewById(R.id.share).performClick();
        Intent share = shared();
        assertEquals(title("en1") + "\n\n" + shortLink("en1", "en"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
    }

    /**
     * en3 shows the video view instead of the slider, and its full-screen icon passes the absolute
     * file URL and the title to VideoActivity. en4 loads an embed page into the YouTube WebView.
     * An id the server lacks ends in the failed_to_fetch toast.
     */
    @Test
    public void videoAndYoutubeNewsShowTheirPlayerAndAnUnknownIdFails() {
        SingleNews video = open("en3");
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.image_slider).getVisibility());
        video.findViewById(R.id.full_screen_img).performClick();
        Intent player = started(VideoActivity.class);
        assertEquals(server.baseUrl() + "files/clip.mp4", player.getStringExtra("url"));
        assertEquals(title("en3"), player.getStringExtra("title"));
        WebView youtube = open("en4").findViewById(R.id.webviewForYoutube);
        assertEquals(View.VISIBLE, youtube.getVisibility());
        assertTrue(shadowOf(youtube).getLastLoadData().data.contains("src=\"https://www.youtube.com/embed/abc123\""));
        open("none");
        assertEquals(app.getString(R.string.failed_to_fetch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageShareThatTheMediaStoreRefusesEndsWithAMessage() {
        // With Picked registered under MediaStore's authority, sharing ends in the
        // somwthing_went_wrong toast and no share activity is started.
        Robolectric.setupContentProvider(Picked.class, MediaStore.AUTHORITY);
        open("en1").findViewById(R.id.share).performClick();
        waitFor("the failure", () -> app.getString(R.string.somwthing_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
