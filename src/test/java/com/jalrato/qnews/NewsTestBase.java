package com.jalrato.qnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.ui.MainActivity;

import org.robolectric.annotation.Config;

/** News screens on a phone-sized display, where a whole card fits on the screen. */
@Config(qualifiers = "w411dp-h891dp")
public abstract class NewsTestBase extends AppTestBase {
    protected MainActivity main;

    /** Stores the language (none when null), starts the app and returns the home feed once it shows news. */
    protected RecyclerView home(String language) {
        if (language != null) {
            app.getSharedPreferences("USER_DETAILS", 0).edit().putString(AppConfigs.language_id, language).commit();
        }
        main = startApp(launcherIntent());
        return shown(main.findViewById(R.id.news_recycler));
    }

    protected void bottomTab(int itemId) {
        main.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected RecyclerView shown(RecyclerView list) {
        waitFor("the news", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    protected View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The short link the dynamic-links stand-in makes for the news' share URL. */
    protected String shortLink(String newsId, String language) {
        return shortLink("api/v1/news/news_id/" + newsId + "*" + language);
    }
}
