/*
 * Checks the home feed: paging on scroll, category tabs, view counting, expanding and collapsing a
 * description, and the language prefix of API routes. home() returns the feed list for a language,
 * and chooseTab clicks a category tab. Recorded requests and their bodies are compared with
 * expected JSON. Paging is triggered by scrolling far past the end, and each tab starts counting
 * again.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.backend.BackendServer;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.NewsResponse;
import com.jalrato.qnews.ui.UserNews;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HomeFeedTest extends NewsTestBase {

    private void chooseTab(int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
    }

    private List<String> bodies(String path) {
        List<String> out = new ArrayList<>();
        for (BackendServer.Received r : server.received(path)) {
            out.add(r.body);
        }
        return out;
    }

    @Test
    public void scrollEndLoadsTheNextPageAndAnotherTabShowsItsNews() {
        RecyclerView news = home("en");
        // A scroll far larger than the list reaches its end, which asks for the next page.
        news.scrollBy(0, 100000);
        waitFor("the next page", () -> news.getAdapter().getItemCount() == 7);
        assertEquals(title("en7"), text(card(news, 6), R.id.news_header));

        chooseTab(1);
        waitFor("the politics news", () -> news.getAdapter().getItemCount() == 2);
        assertEquals(title("en8"), text(card(news, 0), R.id.news_header));
        assertEquals(title("en9"), text(card(news, 1), R.id.news_header));
        // en1's view count on the server is checked after its first showing.
        assertEquals("13", seed("en1").get("Views").getAsString());
    }

    @Test
    public void pagesSkipTheItemsFetchedSoFarAndAnotherTabStartsAgain() {
        RecyclerView news = home("en");
        news.scrollBy(0, 100000);
        waitFor("the second page", () -> news.getAdapter().getItemCount() == 7);
        news.scrollBy(0, 100000);
        // The third page adds no items, so the wait is on the request count instead of the item
        // count.
        waitFor("the empty third page", () -> server.received("gnbf").size() == 3);
        chooseTab(1);
        waitFor("the politics news", () -> news.getAdapter().getItemCount() == 2);
        news.scrollBy(0, 100000);
        waitFor("the politics next page", () -> server.received("gnbf").size() == 5);
        // skip equals the items fetched so far in the current tab: 0, 5, then 7 for news. Politics
        // starts again at 0 and then asks from 2.
        assertEquals(Arrays.asList("{\"skip\":0,\"category\":\"news\"}", "{\"skip\":5,\"category\":\"news\"}",
                "{\"skip\":7,\"category\":\"news\"}", "{\"skip\":0,\"category\":\"politics\"}",
                "{\"skip\":2,\"category\":\"politics\"}"), bodies("gnbf"));
        // The empty politics page leaves the list at its two items.
        assertEquals(2, news.getAdapter().getItemCount());
    }

    @Test
    public void aPageAskedForBeforeATabChangeStaysOutOfTheNewTab() {
        RecyclerView news = home("en");
        int[] pages = {0};
        ((AppController) app).getRequestQueue().addRequestFinishedListener(r -> pages[0] += r.getUrl().endsWith("gnbf") ? 1 : 0);
        // The news page is asked for and the tab changes before its answer arrives.
        news.scrollBy(0, 100000);
        chooseTab(1);
        waitFor("both pages", () -> pages[0] == 2);
        // Only the two politics items show; the late news page was left out.
        assertEquals(2, news.getAdapter().getItemCount());
        assertEquals(title("en8"), text(card(news, 0), R.id.news_header));
    }

    @Test
    public void anItemShownFirstAtTheTopIsCountedOnce() {
        RecyclerView news = home("en");
        for (int i = 0; i < 2; i++) {
            // Scrolling down and back twice brings the top items into view again.
            news.scrollBy(0, 600);
            news.scrollBy(0, -600);
        }
        waitFor("the views", () -> server.received("addView").size() == 2);
        // Only one addView per item, sent in display order.
        assertEquals(Arrays.asList("{\"RefId\":\"en1\"}", "{\"RefId\":\"en2\"}"), bodies("addView"));
        assertEquals("13", seed("en1").get("Views").getAsString());
        assertEquals("41", seed("en2").get("Views").getAsString());
    }

    @Test
    public void showMoreAndShowLessToggleTheDescription() {
        RecyclerView home = home("en");
        card(home, 1).findViewById(R.id.user_header).performClick();
        RecyclerView userNews = shown(next(UserNews.class).findViewById(R.id.recycler));
        for (RecyclerView list : new RecyclerView[]{home, userNews}) {
            assertEquals("Show more", text(card(list, 0), R.id.tv_show_more));
            for (String label : new String[]{"Show less", "Show more"}) {
                card(list, 0).findViewById(R.id.tv_show_more).performClick();
                assertEquals(label, text(card(list, 0), R.id.tv_show_more));
                TextView body = card(list, 0).findViewById(R.id.news_body);
                // Expanded bodies allow 9999 lines and collapsed ones 3, on both the home list and
                // the user news list.
                assertEquals(label.equals("Show less") ? 9999 : 3, body.getMaxLines());
            }
        }
    }

    private Set<String> languageRoutes() {
        Set<String> out = new TreeSet<>();
        for (BackendServer.Received r : server.received("")) {
            // Keeps paths carrying an en or te segment. The TreeSet drops repeats and sorts, so
            // request order and count do not matter.
            if (r.path.matches("/use/(en|te)/api/.*")) {
                out.add(r.path);
            }
        }
        return out;
    }

    private void openTrends() {
        bottomTab(R.id.trends);
        waitFor("the headlines request", () -> !server.received("getheadlinesfm").isEmpty());
    }

    @Test
    public void storedLanguagePicksTheRoutes() {
        home("en");
        openTrends();
        assertEquals(new TreeSet<>(Arrays.asList("/use/en/api/addView", "/use/en/api/getheadlinesfm", "/use/en/api/gnbf")),
                languageRoutes());

        // Resetting the recorded requests and clearing the preferences removes the stored
        // language, and the routes then use te.
        server.reset();
        app.getSharedPreferences("USER_DETAILS", 0).edit().clear().commit();
        home(null);
        openTrends();
        assertEquals(new TreeSet<>(Arrays.asList("/use/te/api/addView", "/use/te/api/getheadlinesfm", "/use/te/api/gnbf")),
                languageRoutes());

        server.reset();
        // The callbacks ignore results, since only the route each request takes is checked.
        QmediaHttpResponse ignored = new QmediaHttpResponse() {
            public void onError(String error, int code) {
            }

            public void onResponse(Object response) {
            }
        };
        // These direct CallAPI requests are expected on en routes at this point.
        CallAPI.getHeadlines(ignored, null, ServiceType.VOLLEY, NewsResponse.class);
        CallAPI.getNewsByUserId(ignored, "{\"userId\":\"u1\"}", null, ServiceType.VOLLEY, NewsResponse.class);
        waitFor("both requests", () -> languageRoutes().size() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("/use/en/api/getallnewsbyuserid", "/use/en/api/getheadlinesfm")),
                languageRoutes());
    }
}
