/*
 * Checks the trends tab: with Telugu stored it lists the two headline items te1 then te4, and with
 * every English headline flag removed it shows a toast.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrendsTest extends NewsTestBase {

    @Test
    public void trendsTabShowsTheHeadlinesInTheStoredLanguage() {
        home("te");
        bottomTab(R.id.trends);
        RecyclerView headlines = shown(main.findViewById(R.id.recycler));
        assertEquals(2, headlines.getAdapter().getItemCount());
        assertEquals(title("te1"), text(card(headlines, 0), R.id.news_header));
        assertEquals(title("te4"), text(card(headlines, 1), R.id.news_header));
    }

    @Test
    public void noHeadlinesShowsAToast() {
        // Without the flag, no English item counts as a headline.
        for (JsonElement news : server.news.getAsJsonArray("en")) {
            news.getAsJsonObject().remove("headline");
        }
        home("en");
        bottomTab(R.id.trends);
        waitFor("the toast", () -> "No Headlines Found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
