/*
 * Lists one user's news as cards. onCreate builds the adapter over newsList and calls getNews,
 * which asks newsUserId for the user, reads the saved language and sends one request through
 * CallAPI. onResponse then fills newsList or shows the empty label. Subclasses change whose news
 * is listed by overriding newsUserId, as Dashboard does. Card actions arrive through the
 * NewsAdapterChildListener methods, which open comments, a video or another user's list, share, or
 * toggle a card's expansion.
 */
package com.jalrato.qnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.R;
import com.jalrato.qnews.adapter.NewsAdpter;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.NewsResponse;
import com.jalrato.qnews.response.User;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The news posted by one user, who comes in the extra "user". The cards offer the same actions as
 * the home feed.
 */
public class UserNews extends QmediaAppCompatActivity implements QmediaHttpResponse, NewsAdpter.NewsAdapterChildListener {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView noNews;
    /**
     * The adapter shows this same list instance, so adding to it and notifying redraws the cards.
     */
    List<NewsResponse.Data> newsList;
    NewsAdpter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_news);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);
        noNews = findViewById(R.id.no_news);
        newsList = new ArrayList<>();
        adapter = new NewsAdpter(newsList, this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        getNews();
    }

    /**
     * The user whose news is listed, whose name becomes the screen's title. Dashboard gives the
     * signed-in user instead.
     */
    protected String newsUserId() {
        // Expects a User in the "user" extra, as posterNews puts there.
        User user = (User) getIntent().getSerializableExtra("user");
        getSupportActionBar().setTitle(user.getFirstName() + " " + user.getLastName());
        return user.get_id();
    }

    private void getNews() {
        try {
            JSONObject jsonObject = new JSONObject();
            // newsUserId runs inside this try, so an exception there, such as one from a missing
            // extra, is printed and no request is sent.
            jsonObject.put("userId", newsUserId());
            // The language goes to CallAPI beside the body and falls back to
            // AppConfigs.LANGUAGE_TELUGU when none is saved.
            String language = getSharedPreferences("USER_DETAILS", MODE_PRIVATE).getString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU);
            progressBar.setVisibility(View.VISIBLE);
            CallAPI.getNewsByUserId(this, jsonObject.toString(), language, ServiceType.VOLLEY, NewsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object response) {
        try {
            progressBar.setVisibility(View.GONE);
            if (response instanceof NewsResponse) {
                NewsResponse newsResponse = (NewsResponse) response;
                // A refused answer, null data or an empty array all show the no-news label.
                if (newsResponse.statuscode == 1 && newsResponse.data != null && newsResponse.data.length > 0) {
                    newsList.addAll(Arrays.asList(newsResponse.data));
                    adapter.notifyDataSetChanged();
                } else {
                    noNews.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showComments(String newsId) {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("id", newsId);
        startActivity(intent);
        // The comments screen slides up while this one stays in place.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @Override
    public void shareNews(String newsId, String newsTitle, String sharePath, boolean isYotubeLink) {
        // Delegates to the inherited shareNes.
        shareNes(newsId, newsTitle, sharePath, isYotubeLink);
    }

    @Override
    public void openVideoScreen(String videoUrl, String newsTitle) {
        // Passes the two extras that VideoActivity reads.
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("title", newsTitle);
        startActivity(intent);
    }

    @Override
    public void showMoreListenre(int position) {
        NewsResponse.Data data = newsList.get(position);
        // Toggles between "1" and "0"; null or any other value becomes "1".
        data.expandStatus = "1".equals(data.expandStatus) ? "0" : "1";
        adapter.notifyDataSetChanged();
    }

    @Override
    public void posterNews(User poster) {
        // Opens a new instance over this one, so back returns to this list.
        Intent intent = new Intent(this, UserNews.class);
        intent.putExtra("user", poster);
        startActivity(intent);
    }
}
