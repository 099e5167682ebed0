/*
 * Shows a news feed split into category tabs. getCategories loads the categories and one tab is
 * added for each, and selecting a tab requests that category's first page through CallAPI. Pages
 * are appended to newsList, which NewsAdpter renders. When the last item becomes fully visible,
 * the next page is requested using the running item count as the skip offset, and the item at the
 * top of the screen is reported once as viewed. The fragment is itself the listener for category
 * and view replies, while news pages pass through a wrapper that drops stale replies. Share,
 * comment and poster taps go to the host activity, and video taps open VideoActivity.
 */
package com.jalrato.qnews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalrato.qnews.R;
import com.jalrato.qnews.adapter.NewsAdpter;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.AddViewResponse;
import com.jalrato.qnews.response.CategoriesResponse;
import com.jalrato.qnews.response.NewsResponse;
import com.jalrato.qnews.response.User;
import com.jalrato.qnews.ui.VideoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements NewsAdpter.NewsAdapterChildListener, QmediaHttpResponse {

    ProgressBar progressBar;

    RecyclerView recyclerView;
    TabLayout tabLayout;

    /**
     * The host activity, cast in onAttach. Adapter callbacks that leave this screen are forwarded
     * through it.
     */
    HomeFragmentLsitener listner;

    List<NewsResponse.Data> newsList;

    List<CategoriesResponse.Data> categoriesData;

    NewsAdpter adpter;

    /**
     * True while a scroll-triggered page request is outstanding. onResponse or onError clears it,
     * so reaching the end again can ask for another page.
     */
    boolean isLoading;

    /**
     * Number of items loaded for the current category, sent as skip. For example, after two pages
     * of 20 it is 40, so the next request asks for items from 40 on. A tab change resets it to 0.
     */
    int resultCount = 0;

    /**
     * Category key of the selected tab, taken from the tab's tag.
     */
    String currentCategory = "news";

    /**
     * Set on a tab change, so the next news page replaces the list instead of joining it.
     */
    boolean categoryChanged = false;

    /**
     * Must be implemented by the host activity, or the cast in onAttach throws ClassCastException.
     */
    public interface HomeFragmentLsitener {
        public void openNews(User user);

        public void shareNes(String newsId, String shareText, String shareURL, boolean isVideo);

        public void openComments(String newsId);
    }


    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.news_recycler);
        categoriesData = new ArrayList<>();
        newsList = new ArrayList<>();
        // ColorStateList tries states in order, so selected must come first. Every tab is enabled,
        // so with the order swapped the selected tab would also get the lighter colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled}

        };

        int[] colors = new int[]{

                Color.parseColor("#4d4d4d"),

                Color.parseColor("#999999")

        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        tabLayout.setTabTextColors(colorStateList);
        // TabLayout selects the first tab added to it. Adding tabs in onResponse therefore fires
        // onTabSelected and loads the first category without a tap.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the old list and shows the spinner until the new category's first page
                // arrives.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                currentCategory = String.valueOf(tab.getTag());

                // A new category starts at skip 0, and categoryChanged makes its first page clear
                // the old items.
                resultCount = 0;
                categoryChanged = true;
                getNews(currentCategory);

                if (currentCategory.equalsIgnoreCase(String.valueOf(tab.getTag()))) {

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Reports a view for whichever item is at the top while the list scrolls.
                // addView's per-item flag limits this to one report per item.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstItem = manager.findFirstVisibleItemPosition();

                // No visible item (e.g. an empty category) yields NO_POSITION
                if (firstItem < 0 || firstItem >= newsList.size()) {
                    return;
                }

                Log.e("TV_HEADER", newsList.get(firstItem).getTitle() + "News Id" + newsList.get(firstItem).get_id());

                addView(firstItem);
            }
        });
        getCategories();
        return view;
    }

    /**
     * Posts a view for the item's id under the stored language, at most once per loaded item. The
     * item's addView flag goes from 0 to 1 as soon as the call is made, whatever the reply. The
     * reply reaches onResponse as an AddViewResponse and changes nothing.
     */
    private void addView(int firstItem) {
        try {
            if (newsList.get(firstItem).addView == 0) {
                JSONObject requestObject = new JSONObject();
                requestObject.put("RefId", newsList.get(firstItem).get_id());

                // The language comes from the USER_DETAILS preferences and falls back to
                // AppConfigs.LANGUAGE_TELUGU when none is stored.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("USER_DETAILS", Activity.MODE_PRIVATE);
                String language = sharedPreferences.getString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU);

                CallAPI.addView(this, requestObject.toString(), language, ServiceType.VOLLEY, AddViewResponse.class);

                newsList.get(firstItem).addView = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        listner = (HomeFragmentLsitener) context;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from setNewsData after each page is shown. It requests the next page when the last
     * item is fully visible and no scroll-triggered request is outstanding. isLoading is set just
     * after the call and is cleared only when a response or an error arrives.
     */
    public void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null &&
                        linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsList.size() - 1) {
                    if (!isLoading) {
                        getNews(currentCategory);
                        isLoading = true;
                    }

                }
            }
        });
    }

    /**
     * The first page after a reset builds a new adapter and layout manager over newsList. Later
     * pages only notify the existing adapter, which already shares the list. In both cases the
     * list is shown and the spinner hidden.
     */
    public void setNewsData() {
        try {
            if (adpter == null) {
                adpter = new NewsAdpter(newsList, this, getContext());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adpter);
            } else {
                adpter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            initScrollListener();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showMoreListenre(int postion) {
        try {
            if (newsList != null && newsList.size() > 0) {
                if (newsList.get(postion).expandStatus.equalsIgnoreCase("1")) {
                    newsList.get(postion).expandStatus = "0";
                } else {
                    newsList.get(postion).expandStatus = "1";
                }
            }
            adpter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Comment, share and poster taps are each passed unchanged to the host activity.
     */
    @Override
    public void showComments(String newsId) {
        listner.openComments(newsId);
    }

    @Override
    public void shareNews(String id, String shareText, String shareURL, boolean isVideo) {
        try {

            listner.shareNes(id, shareText, shareURL, isVideo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void posterNews(User user) {
        try {
            listner.openNews(user);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens VideoActivity with the extras url and title.
     */
    @Override
    public void openVideoScreen(String url, String title) {
        try {
            Intent videoIntent = new Intent(getContext(), VideoActivity.class);
            videoIntent.putExtra("url", url);
            videoIntent.putExtra("title", title);
            startActivity(videoIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a JSON body holding the current skip offset and category. The reply is wrapped in a
     * listener that forwards it only while both values are unchanged. The request is sent with the
     * language code EN for English and TE for anything else.
     */
    public void getNews(final String category) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject requestObject = new JSONObject();
            requestObject.put("skip", resultCount);
            requestObject.put("category", category);
            // A page that comes back after another tab was chosen, or after its tab was chosen
            // again, is dropped, so it neither replaces nor joins the list on screen.
            final int skip = resultCount;
            QmediaHttpResponse page = new QmediaHttpResponse() {
                @Override
                public void onError(String errorString, int code) {
                    // Both checks are needed because choosing a tab again keeps the category but
                    // resets the offset. For example, a page requested at skip 20 is dropped once
                    // resultCount returns to 0.
                    if (category.equals(currentCategory) && skip == resultCount) {
                        HomeFragment.this.onError(errorString, code);
                    }
                }

                @Override
                public void onResponse(Object response) {
                    if (category.equals(currentCategory) && skip == resultCount) {
                        HomeFragment.this.onResponse(response);
                    }
                }
            };

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("USER_DETAILS", Activity.MODE_PRIVATE);
            String language = sharedPreferences.getString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU);

            // Any stored language other than English, including the fallback, sends TE.
            if (language.equalsIgnoreCase(AppConfigs.LANGUAGE_ENGLISH)) {
                CallAPI.getNews(page, requestObject.toString(), "EN", ServiceType.VOLLEY, NewsResponse.class);
            } else {
                CallAPI.getNews(page, requestObject.toString(), "TE", ServiceType.VOLLEY, NewsResponse.class);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reply comes to this fragment's onResponse, which turns each category into a tab.
     */
    public void getCategories() {
        try {
            CallAPI.getCategories(this, ServiceType.VOLLEY, CategoriesResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shared by failed category, view and news requests. It only hides the spinner and allows
     * another scroll-triggered load.
     */
    @Override
    public void onError(String errorString, int code) {
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            try {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                if (response instanceof NewsResponse) {
                    NewsResponse newsResponse = (NewsResponse) response;
                    if (newsResponse.statuscode == 1) {
                        // Advances the offset by the page size, so 40 plus a page of 10 gives 50.
                        // An empty page leaves it unchanged.
                        resultCount = resultCount + newsResponse.data.length;

                        // Dropping the adapter here makes setNewsData build a fresh one over the
                        // cleared list.
                        if (categoryChanged) {
                            adpter = null;
                            newsList.clear();
                            categoryChanged = false;
                        }
                        newsList.addAll(Arrays.asList(newsResponse.data));
                        // Every item, old and new, is collapsed again, so loading a page closes
                        // any expanded item.
                        for (NewsResponse.Data data : newsList) {
                            data.expandStatus = "0";
                        }
                        setNewsData();
                    }

                } else if (response instanceof CategoriesResponse) {
                    CategoriesResponse categoriesResponse = (CategoriesResponse) response;

                    // A category reply with no data adds no tabs, so no news is requested.
                    if (categoriesResponse.statuscode == 1 && categoriesResponse.data != null && categoriesResponse.data.length > 0) {
                        categoriesData = Arrays.asList(categoriesResponse.data);
                        for (CategoriesResponse.Data data : categoriesData) {


                            // The tag holds the category key that onTabSelected sends as category,
                            // and the text is the label shown.
                            tabLayout.addTab(
                                    tabLayout.newTab()
                                            .setText(data.getText())
                                            .setTag(data.getKey())
                            );
                        }
                    }
                } else if (response instanceof AddViewResponse) {
                    // View reports need no further handling.
                    AddViewResponse viewResponse = (AddViewResponse) response;
                }

            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                ex.printStackTrace();
            }

        }
    }
}
