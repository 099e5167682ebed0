package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected JsonObject seed(String newsId) {
        for (String language : server.news.keySet()) {
            for (JsonElement e : server.news.getAsJsonArray(language)) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(newsId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no news " + newsId);
    }

    protected String title(String newsId) {
        return seed(newsId).get("Title").getAsString();
    }

    protected Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the share chooser and returns the intent it offers. */
    protected Intent shared() {
        waitFor("the share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The short link the dynamic-links stand-in makes for the news' share URL. */
    protected String shortLink(String newsId, String language) {
        Uri link = Uri.parse(server.baseUrl() + "api/v1/news/news_id/" + newsId + "*" + language);
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(link)
                .setDomainUriPrefix(app.getString(R.string.dynamic_link))
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build())
                .buildShortDynamicLink().getResult().getShortLink().toString();
    }
}
