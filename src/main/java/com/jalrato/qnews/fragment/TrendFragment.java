/*
 * Loads headline news for the saved language once per view creation and shows it in a vertical
 * list. getNews shows the progress bar and starts the request. onResponse, as the
 * QmediaHttpResponse callback, appends the items to list, resets their expandStatus and builds the
 * adapter, while any failure goes to handdleError, which shows a toast and hides the bar. The
 * adapter reports item actions back through NewsAdapterChildListener: expand toggles are handled
 * here, video opens VideoActivity, and comments, sharing and poster taps go to the host activity,
 * which must implement TrendingFragmentListner.
 */
package com.jalrato.qnews.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.R;
import com.jalrato.qnews.adapter.NewsAdpter;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.NewsResponse;
import com.jalrato.qnews.response.User;
import com.jalrato.qnews.ui.VideoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
Trend Screen
 */
public class TrendFragment extends Fragment implements QmediaHttpResponse , NewsAdpter.NewsAdapterChildListener {


    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Backing list for the adapter; it is created in onCreateView, so each new view starts empty
     * and onResponse only appends to it.
     */
    List<NewsResponse.Data> list;
    NewsAdpter adapter;
    TrendingFragmentListner listner;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.trend_fragment,container,false);
        recyclerView= view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progress_bar);
        list= new ArrayList<>();
        getNews();
        return view;
    }

    private void getNews()
    {
        try
        {
            progressBar.setVisibility(View.VISIBLE);
            // Uses the saved language, or Telugu when none is saved.
            CallAPI.getHeadlines(this, getContext().getSharedPreferences("USER_DETAILS",Context.MODE_PRIVATE).getString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU), ServiceType.VOLLEY, NewsResponse.class);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements TrendingFragmentListner.
        listner=(TrendingFragmentListner) context;
    }


    @Override
    public void onError(String error, int type) {
        handdleError(null);
    }

    private void handdleError(String message)
    {
        try
        {
            // A null message means a generic failure and uses the string resource; otherwise the
            // given text is shown.
            if (message==null)
            {
                Toast.makeText(getContext(), getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getContext(), ""+message, Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(Object response) {
        try
        {

            if (response!=null)
            {
                if (response instanceof NewsResponse)
                {
                    NewsResponse newsResponse= (NewsResponse)response;
                    if (newsResponse.statuscode==1 && newsResponse.status)
                    {
                        if (newsResponse.data!=null && newsResponse.data.length>0)
                        {
                            list.addAll(Arrays.asList(newsResponse.data));
                            // Sets expandStatus to "0" on every item in the list, the value
                            // showMoreListenre swaps with "1".
                            for (NewsResponse.Data data:list)
                            {
                                data.expandStatus = "0";
                            }
                            updateRecyclerView();
                        }
                        else
                        {

                            // A successful reply with no items gets its own message instead of the
                            // generic one.
                            handdleError("No Headlines Found");
                        }
                    }
                    else
                    {
                        handdleError(null);
                    }
                }
                else
                {
                    handdleError(null);
                }
            }
            else
            {
                handdleError(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateRecyclerView()
    {
        try
        {

            // A new adapter and layout manager are set on each call; the progress bar is hidden
            // only here or in handdleError.
            if (list!=null && list.size()>0)
            {
                adapter= new NewsAdpter(list,this,getContext());
                LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showMoreListenre(int childposition) {
        try
        {
            if (list!=null && list.size()>0)
            {
                if (list.get(childposition).expandStatus.equalsIgnoreCase("1"))
                {
                    list.get(childposition).expandStatus = "0";
                }
                else
                {
                    list.get(childposition).expandStatus = "1";
                }

            }
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showComments(String newsId) {
        try
        {
            // Comment, share and poster taps are not handled here but passed unchanged to the host
            // activity.
            listner.openTrendsComments(newsId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void shareNews(String newsId, String title, String sharePath, boolean isYoutubeLink) {
        try
        {
            listner.trendShare(newsId,title,sharePath,isYoutubeLink);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void posterNews(User user) {
        try
        {
            listner.showUserNews(user);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void openVideoScreen(String url,String title) {
        try
        {
            Intent intent =new Intent(getContext(), VideoActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Callbacks the host activity provides for the comment, share and poster actions from trend
     * items.
     */
    public  interface TrendingFragmentListner
    {
        void openTrendsComments(String newsId);
        void trendShare(String newsId, String title, String sharePath,boolean isYoutubeLink);
        void showUserNews(User user);
    }
}
