/*
 * Drives the home list's news cards through their click targets and checks which activity each one
 * starts and with which extras, which single media view each card shows, and the text the share
 * chooser offers. The tests rely on the server's seeded English news. en1 has a picture and poster
 * u1, en3 has a local clip, en4 has a YouTube link and en5 has no media. home and card come from
 * NewsTestBase.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.response.User;
import com.jalrato.qnews.ui.CommentsActivity;
import com.jalrato.qnews.ui.UserNews;
import com.jalrato.qnews.ui.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CardActionsTest extends NewsTestBase {

    @Test
    public void cardsOpenCommentsPosterNewsFullScreenVideoAndShare() {
        RecyclerView news = home("en");
        // Tapping the comment count starts CommentsActivity with the news id under the extra "id".
        card(news, 0).findViewById(R.id.comments_tv).performClick();
        assertEquals("en1", started(CommentsActivity.class).getStringExtra("id"));
        card(news, 0).findViewById(R.id.user_header).performClick();
        // The poster reaches UserNews as a serialized User, so the check reads its id back from
        // the extra.
        assertEquals("u1", ((User) started(UserNews.class).getSerializableExtra("user")).get_id());
        card(news, 2).findViewById(R.id.full_screen_img).performClick();
        Intent video = started(VideoActivity.class);
        // The expected clip URL is the server's base URL followed by the seeded file path.
        assertEquals(server.baseUrl() + "files/clip.mp4", video.getStringExtra("url"));
        assertEquals(title("en3"), video.getStringExtra("title"));

        card(news, 0).findViewById(R.id.share).performClick();
        Intent share = shared();
        assertEquals(title("en1") + "\n\n" + shortLink("en1", "en"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anImageShareThatTheMediaStoreRefusesEndsWithAMessage() {
        // Registers Picked under the media store's authority for this test only. Picked's insert
        // returns null, so any insert the share makes there yields no Uri.
        Robolectric.setupContentProvider(Picked.class, MediaStore.AUTHORITY);
        card(home("en"), 0).findViewById(R.id.share).performClick();
        // The failure shows only as a toast, and no chooser is started afterwards.
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The expected values are View visibility constants for the slider, the local video and the
     * YouTube view, in that order.
     */
    private void assertMedia(View card, int slider, int video, int youtube) {
        assertEquals(slider, card.findViewById(R.id.image_slider).getVisibility());
        assertEquals(video, card.findViewById(R.id.local_video_layout).getVisibility());
        assertEquals(youtube, card.findViewById(R.id.webviewForYoutube).getVisibility());
    }

    private String sharedText(View card) {
        card.findViewById(R.id.share).performClick();
        return shared().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aCardShowsOneMediaKindAndSharesItsLink() {
        RecyclerView news = home("en");
        assertMedia(card(news, 0), View.VISIBLE, View.GONE, View.GONE);
        assertMedia(card(news, 2), View.GONE, View.VISIBLE, View.GONE);
        View youtube = card(news, 3);
        assertMedia(youtube, View.GONE, View.GONE, View.VISIBLE);
        // The YouTube card loads HTML data into its WebView, and that data must embed the video by
        // its id.
        assertTrue(shadowOf((WebView) youtube.findViewById(R.id.webviewForYoutube)).getLastLoadData().data
                .contains("src=\"https://www.youtube.com/embed/abc123\""));
        // A YouTube share adds a space, a blank line and the watch URL after the short link. Card
        // 4, which has no media, ends at the link.
        assertEquals(title("en4") + "\n\n" + shortLink("en4", "en") + " \n\nhttps://www.youtube.com/watch?v=abc123",
                sharedText(youtube));
        View none = card(news, 4);
        assertMedia(none, View.GONE, View.GONE, View.GONE);
        assertEquals(title("en5") + "\n\n" + shortLink("en5", "en"), sharedText(none));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledCardShowsNothingOfItsEarlierItem() {
        // seed returns the server's stored objects, so these removals change what the list loads:
        // en4 comes without a title and en5 without a poster.
        seed("en4").remove("Title");
        seed("en5").remove("User");
        RecyclerView news = home("en");
        RecyclerView.Adapter adapter = news.getAdapter();
        RecyclerView.ViewHolder recycled = news.findViewHolderForAdapterPosition(0);
        // Rebinding the holder of card 0 (a titled picture card with a poster) to item 3 imitates
        // recycling. The title must be cleared to "" and the media must switch to YouTube.
        adapter.bindViewHolder(recycled, 3);
        assertEquals("", text(recycled.itemView, R.id.news_header));
        assertMedia(recycled.itemView, View.GONE, View.GONE, View.VISIBLE);
        // Without a User, the poster name is emptied, Glide is given the placeholder drawable, and
        // tapping the header starts nothing.
        adapter.bindViewHolder(recycled, 4);
        assertEquals("", text(recycled.itemView, R.id.user_header));
        assertEquals(R.drawable.banner_placeholder, glideModel(recycled.itemView.findViewById(R.id.user_img)));
        recycled.itemView.findViewById(R.id.user_header).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void youtubeIdComesFromEmbedWatchAndShortUrls() {
        // All three URL forms must yield the same id.
        assertEquals("abc123", CommonServices.extractYoutubeVideoID("https://www.youtube.com/embed/abc123"));
        assertEquals("abc123", CommonServices.extractYoutubeVideoID("https://www.youtube.com/watch?v=abc123"));
        assertEquals("abc123", CommonServices.extractYoutubeVideoID("https://youtu.be/abc123"));
    }
}
