/*
 * Checks the plain launch: MainActivity shows one tab per server category with "News" first, and
 * the first news card has the title of the first Telugu seed item in the "news" category.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.jalrato.qnews.ui.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensHomeWithCategoryTabsAndFirstCategoryNews() {
        MainActivity main = startApp(launcherIntent());
        RecyclerView news = main.findViewById(R.id.news_recycler);
        waitFor("the first category's news", () -> news.getAdapter() != null && news.getChildCount() > 0);

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(server.categories.size(), tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText());
        // No language stored yet: the Telugu feed.
        List<String> expected = new ArrayList<>();
        for (JsonElement item : server.news.getAsJsonArray("te")) {
            // Searching the JSON text for the quoted word matches only an element equal to "news".
            if (item.getAsJsonObject().getAsJsonArray("Category").toString().contains("\"news\"")) {
                expected.add(item.getAsJsonObject().get("Title").getAsString());
            }
        }
        TextView firstTitle = news.getChildAt(0).findViewById(R.id.news_header);
        assertEquals(expected.get(0), firstTitle.getText().toString());
    }
}
