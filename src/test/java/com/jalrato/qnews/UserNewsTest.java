/*
 * Checks the two screens that list one user's news. Tapping the poster's name on a home card opens
 * UserNews for that user. The test checks that screen's request body, title, list and share text.
 * The profile tab's dashboard lists the signed-in user's own news from the Telugu route.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.ui.Dashboard;
import com.jalrato.qnews.ui.UserNews;

import org.junit.Test;

public class UserNewsTest extends NewsTestBase {

    @Test
    public void posterNameOpensThatUsersNewsWhichCanBeShared() {
        RecyclerView home = home("en");
        card(home, 1).findViewById(R.id.user_header).performClick();
        UserNews userNews = next(UserNews.class);
        RecyclerView news = shown(userNews.findViewById(R.id.recycler));
        assertEquals("Sita Devi", userNews.getSupportActionBar().getTitle());
        // The route carries the home language, en, and the body carries only the poster's id.
        assertEquals("{\"userId\":\"u2\"}", server.received("/use/en/api/getallnewsbyuserid").get(0).body);
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals(title("en2"), text(card(news, 0), R.id.news_header));
        assertEquals(title("en9"), text(card(news, 3), R.id.news_header));

        card(news, 1).findViewById(R.id.share).performClick();
        // Share text is the title, a blank line, then the English short link for en5.
        assertEquals(title("en5") + "\n\n" + shortLink("en5", "en"), shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dashboardListsTheSignedInUsersOwnNews() {
        signIn("u1");
        main = startApp(launcherIntent());
        bottomTab(R.id.profile);
        main.findViewById(R.id.dashboard).performClick();
        Dashboard dashboard = next(Dashboard.class);
        RecyclerView news = shown(dashboard.findViewById(R.id.recycler));
        assertEquals("Dashboard", dashboard.getSupportActionBar().getTitle());
        assertEquals("{\"userId\":\"u1\"}", server.received("/use/te/api/getallnewsbyuserid").get(0).body);
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals(title("te1"), text(card(news, 0), R.id.news_header));
    }
}
