/*
 * Supplies a ViewPager with one page per file, each page an inflated image view loaded through
 * Glide. Type 0 files get the base URL prepended to their path, type 5 paths load as given, and
 * other types leave the image view as inflated. Each page object is its view, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.jalrato.qnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalrato.qnews.R;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.response.Files;

import java.util.List;

public class NewsViewPageAdapter extends PagerAdapter {
    List<Files> list;
    Context context;
    LayoutInflater inflater;

    public NewsViewPageAdapter(List<Files> list, Context context) {
        this.list = list;
        this.context = context;
        // The inflater is fetched once from the context's system service and reused for every
        // page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.banner_new_pager_child, container, false);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

        if (list.get(position).fileType == 0){
            // The fallback placeholder shows if the load model is null. DiskCacheStrategy.RESULT
            // keeps the transformed result on disk instead of the source.
            Glide.with(context)
                    .load(AppConfigs.baseURL+list.get(position).getFilePath())
                    .placeholder(R.drawable.banner_placeholder)
                    .error(R.drawable.banner_placeholder)
                    .fallback(R.drawable.banner_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }else if (list.get(position).fileType == 5){
            Glide.with(context)
                    .load(list.get(position).getFilePath())
                    .placeholder(R.drawable.banner_placeholder)
                    .error(R.drawable.banner_placeholder)
                    .fallback(R.drawable.banner_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
        // The page must be added to the container and also returned, because ViewPager hands this
        // same object back to isViewFromObject and destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
