/*
 * Each row shows one search result: its title, its publishedAt text with a prefix, and its
 * high-resolution thumbnail loaded through Glide. The list is the caller's own list, read on every
 * bind. A tap hands the item's video id and title to the listener, which decides how to play it.
 * Binding errors are caught per row, so one bad item does not stop the others from binding.
 */
package com.jalrato.qnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrato.qnews.R;
import com.jalrato.qnews.response.YoutubeChannelVideoResponse;

import java.util.List;

/**
 * Binds the channel's videos from the YouTube search: thumbnail, title and time. A tap reports the
 * video id and title to the listener.
 */
public class YoutubeChannelVideoAdapter extends RecyclerView.Adapter<YoutubeChannelVideoAdapter.ViewHolder> {
    /**
     * Held by reference. getItemCount and onBindViewHolder read it directly, so the owner must
     * notify the adapter after changing it.
     */
    List<YoutubeChannelVideoResponse.Items> itemsList;
    Context context;
    YoutubeChannelVideosListener listener;

    public YoutubeChannelVideoAdapter(List<YoutubeChannelVideoResponse.Items> itemsList, Context context, YoutubeChannelVideosListener listener) {
        this.itemsList = itemsList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_video_child, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An exception here, such as one from a null snippet, is only printed. Views not yet set
        // in that bind keep whatever a recycled holder showed before.
        try {
            final YoutubeChannelVideoResponse.Items item = itemsList.get(position);
            holder.title.setText(item.snippet.title);
            // The publishedAt text is shown exactly as received, after the fixed prefix. For
            // example, "2020-01-01T10:00:00Z" is shown as "Qnews 2020-01-01T10:00:00Z".
            holder.time.setText("Qnews " + item.snippet.publishedAt);
            // Without a high thumbnail no load is started, so the image view keeps its previous
            // content.
            if (item.snippet.thumbnails != null && item.snippet.thumbnails.high != null) {
                // Glide.with(context) ties the load to the adapter's context. The banner
                // placeholder shows while loading and again if the load fails.
                Glide.with(context)
                        .load(item.snippet.thumbnails.high.url)
                        .placeholder(R.drawable.banner_placeholder)
                        .error(R.drawable.banner_placeholder)
                        .into(holder.thumbnail);
            }
            // A new listener is set on every bind and replaces the one from the holder's previous
            // item. It captures the final item, so the tap reports this row's video.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.playVideo(item.id.videoId, item.snippet.title);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
        }
    }

    public interface YoutubeChannelVideosListener {
        void playVideo(String videoId, String title);
    }
}
