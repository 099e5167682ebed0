/*
 * Covers the Live tab: the live thumbnail built from the server's live info, the YouTube live and
 * channel pages inside the tab, their player intents and share text, and the empty or failing
 * cases. openLiveTab starts the app and clicks the bottom Live item; channelTab then selects the
 * second inner tab. Tests wait for views to become visible or images to load, then check the
 * intents started. Tests change server fields such as live and videos beforehand to choose each
 * case.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.jalrato.qnews.ui.MainActivity;
import com.jalrato.qnews.ui.SplashScreen;
import com.jalrato.qnews.ui.YoutubePlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LiveTest extends AppTestBase {

    private MainActivity openLiveTab() {
        return reopenLiveTab(startApp(launcherIntent()));
    }

    private MainActivity reopenLiveTab(MainActivity main) {
        main.findViewById(R.id.live).performClick();
        // Idling lets the tab's fragments attach and send their requests.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MainActivity channelTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void waitVisible(View view, String what) {
        waitFor(what, () -> view.getVisibility() == View.VISIBLE);
    }

    private Intent assertPlays(String videoId) {
        Intent play = started(YoutubePlayerActivity.class);
        // The video_id extra names which video the player was asked to play.
        assertEquals(videoId, play.getStringExtra("video_id"));
        return play;
    }

    @Test
    public void liveThumbnailPlaysTheLiveVideoInTheYoutubePlayer() {
        MainActivity main = openLiveTab();
        ImageView thumbnail = main.findViewById(R.id.thumbnail);
        waitVisible(thumbnail, "the live thumbnail");
        waitFor("the thumbnail image", () -> thumbnail.getDrawable() != null);
        // The Glide model is the base URL plus the live info's thumbnail path.
        assertEquals(server.baseUrl() + "files/live.png", glideModel(thumbnail));
        assertEquals(View.GONE, main.findViewById(R.id.no_live_tv).getVisibility());

        thumbnail.performClick();
        View player = next(YoutubePlayerActivity.class).getWindow().getDecorView();
        // The player view shows the requested video id.
        assertEquals("YouTube video live123", text(player, R.id.player_view));
        assertEquals("Qnews Live", text(player, R.id.title));
    }

    @Test
    public void youtubeLiveTabShowsTheLiveVideoPlaysAndSharesItsLink() {
        View live = openLiveTab().findViewById(R.id.live_layout);
        waitVisible(live, "the YouTube live video");
        assertEquals("Qnews Live", text(live, R.id.title));
        // The time line is the channel name followed by the published timestamp as received.
        assertEquals("Qnews 2026-12-17T06:00:00Z", text(live, R.id.time));
        ImageView image = live.findViewById(R.id.img);
        // Volley's ImageLoader hands out its responses in 100 ms batches.
        waitFor("the live video's thumbnail", () -> {
            // Each poll advances the main looper by one batch period before checking the image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });

        image.performClick();
        assertPlays("live123");

        live.findViewById(R.id.share).performClick();
        // The shared text is a fixed message, a blank line and the short link for the live-video
        // path.
        assertEquals("Qnews is going live, to watch it click below link \n\n" + shortLink("api/v1/news/live/liveYoutubeVideo"),
                shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void channelTabListsVideosNewestFirstAndPlaysTheTappedOne() {
        RecyclerView list = channelTab(openLiveTab()).findViewById(R.id.recycler);
        waitFor("the channel's videos", () -> list.getChildCount() > 1);
        // Every server video gets a row, and row 0 is the newest, the live video.
        assertEquals(server.videos.size(), list.getAdapter().getItemCount());
        assertEquals("Qnews Live", text(list.getChildAt(0), R.id.title));
        View second = list.getChildAt(1);
        assertEquals("Assembly highlights", text(second, R.id.title));
        assertEquals("Qnews 2026-12-16T10:00:00Z", text(second, R.id.time));
        waitFor("the video's thumbnail", () -> ((ImageView) second.findViewById(R.id.thumbnail)).getDrawable() != null);

        second.performClick();
        // The tapped row's title is passed along with its id.
        assertEquals("Assembly highlights", assertPlays("vid002").getStringExtra("title"));
    }

    @Test
    public void channelVideosShowAgainWhenTheirViewIsMadeAgain() {
        MainActivity main = channelTab(openLiveTab());
        waitFor("the channel's videos", () -> ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter() != null);
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("LiveFragment").getChildFragmentManager();
        // The fragment is found by its pager tag, built from the view-pager id and position 1.
        Fragment channel = pages.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        // Detaching and attaching again rebuilds the fragment's view, so the new view must be
        // given its adapter again.
        pages.beginTransaction().detach(channel).commitNow();
        pages.beginTransaction().attach(channel).commitNow();
        RecyclerView list = channel.getView().findViewById(R.id.recycler);
        waitFor("the videos again", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == server.videos.size());
    }

    @Test
    public void eachReturnToTheLiveTabChecksAgainWithoutNewRequestThreads() {
        Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        // MainActivity is built from the intent the splash screen started, wrapped in a controller
        // so it can be paused and resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        reopenLiveTab(main.get());
        waitFor("the first searches", () -> server.received("youtube/v3/search").size() == 2);
        // Counts Volley NetworkDispatcher threads after the first searches.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        main.pause().resume().pause().resume();
        // Each resume repeats the live check, giving two more searches for two resumes.
        waitFor("two more live checks", () -> server.received("youtube/v3/search").size() == 4);
        // The dispatcher count must not grow, so the checks reuse one request queue.
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void liveTabShowsTheLogoWithoutThumbnailAndTheNoLiveTextWhenOffOrFailing() {
        // Without a thumbnail field, the app's logo drawable is shown in its place.
        server.live.remove("thumbnail");
        MainActivity main = openLiveTab();
        ImageView thumbnail = main.findViewById(R.id.thumbnail);
        waitVisible(thumbnail, "the live thumbnail");
        assertEquals(R.drawable.qnews_logo, glideModel(thumbnail));

        // liveStatus 0 shows the no-live text and hides the thumbnail and the spinner.
        server.live.addProperty("liveStatus", 0);
        assertNoLive(reopenLiveTab(main));
        // The stand-in fails (HTTP 500) without live info.
        server.live = null;
        assertNoLive(reopenLiveTab(main));
    }

    private void assertNoLive(MainActivity main) {
        waitVisible(main.findViewById(R.id.no_live_tv), "the no-live text");
        assertEquals(View.GONE, main.findViewById(R.id.thumbnail_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void withoutVideosBothYoutubeTabsShowTheirEmptyLayouts() {
        // An empty video array leaves both YouTube pages on their empty layouts, and the channel
        // list gets no adapter.
        server.videos = new JsonArray();
        MainActivity main = openLiveTab();
        waitVisible(main.findViewById(R.id.no_live), "the no-live layout");
        assertEquals(View.GONE, main.findViewById(R.id.live_layout).getVisibility());

        waitVisible(channelTab(main).findViewById(R.id.no_video_layout), "the no-video layout");
        assertNull(((RecyclerView) main.findViewById(R.id.recycler)).getAdapter());
    }

    @Test
    public void liveShareOfflineOnlyAsksForAConnection() {
        View live = openLiveTab().findViewById(R.id.live_layout);
        waitVisible(live, "the YouTube live video");
        // A null active network makes the app treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        live.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, the share only shows the toast and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
