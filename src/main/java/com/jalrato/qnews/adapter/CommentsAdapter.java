/*
 * Binds comment records to RecyclerView rows, each row showing the author's name, avatar, comment
 * text and how long ago it was posted. A record with local == 1 takes its author from the static
 * UserSession fields and shows a fixed "Just Now" label. Any other record takes its name and
 * avatar from its own CommetPoster and its age from resultAgoTime. The list is kept by reference,
 * so the caller must notify the adapter after changing it.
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
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.response.CommentResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    Context context;
    /**
     * This is the caller's list, not a copy: getItemCount reads its size on every call.
     */
    List<CommentResponse.Data> dataList;

    public CommentsAdapter(List<CommentResponse.Data> list, Context context)
    {
        this.dataList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public CommentsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.comments_child_layout, parent, false);
        return new CommentsAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentsAdapter.ViewHolder holder, int position) {
        // Any exception while binding is only printed, so a row that fails part way keeps whatever
        // an earlier item left on the recycled views.
        try {
            // A null entry is skipped, which leaves the recycled row unchanged.
            if (dataList.get(position)!= null){
                // local == 1 takes the author from UserSession instead of the record and shows a
                // fixed label instead of parsing DateTime.
                if (dataList.get(position).local ==1){
                    // Concatenating with an empty string turns a null Comment into the text "null"
                    // instead of throwing.
                    holder.comment.setText(""+dataList.get(position).Comment);
                    holder.time.setText("Just Now");
                    holder.userName.setText(UserSession.firstName + " "+UserSession.lastName);
                    // The avatar URL is the base URL plus the session's relative image path. The
                    // placeholder shows while it loads and on error, and the image is scaled to
                    // 200 by 200 and cropped to fill.
                    Glide.with(context)
                            .load(AppConfigs.baseURL + UserSession.imagePath)
                            .placeholder(R.drawable.banner_placeholder)
                            .error(R.drawable.banner_placeholder)
                            .override(200, 200)
                            .centerCrop()
                            .into(holder.user);
                }else{
                    // resultAgoTime catches its own failures, so a bad DateTime shows "invalid
                    // time stamp" here and does not reach the outer catch.
                    holder.time.setText(resultAgoTime(dataList.get(position).DateTime));
                    holder.comment.setText(""+dataList.get(position).Comment);
                    // Without a poster, the name is emptied and the avatar shows the placeholder.
                    if (dataList.get(position).CommetPoster != null){
                        holder.userName.setText(dataList.get(position).CommetPoster.firstName+ " " + dataList.get(position).CommetPoster.lastName);
                        Glide.with(context)
                                .load(AppConfigs.baseURL + dataList.get(position).CommetPoster.imagePath)
                                .placeholder(R.drawable.banner_placeholder)
                                .error(R.drawable.banner_placeholder)
                                .override(200, 200)
                                .centerCrop()
                                .into(holder.user);
                    }else{
                        holder.userName.setText("");
                        Glide.with(context).load(R.drawable.banner_placeholder).into(holder.user);
                    }
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Views are looked up once for each inflated row and reused on every bind of that row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView userName, comment, time;
        ImageView user;
        public ViewHolder(@NonNull View itemView) {
                super(itemView);
                user = itemView.findViewById(R.id.user_img);
                userName = itemView.findViewById(R.id.user_name);
                comment = itemView.findViewById(R.id.comment);
                time = itemView.findViewById(R.id.time);
            }
    }

//Time

    private static final int SECOND_MILLIS = 1000;
    /**
     * Derived values: 60,000 ms a minute, 3,600,000 ms an hour and 86,400,000 ms a day, all within
     * int range.
     */
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Parses a UTC timestamp such as 2020-01-01T10:00:00.000Z and sorts the time elapsed since now
     * into a phrase, using integer division for the counts.
     */
    public String resultAgoTime(String times) throws ParseException {
        try {
            TimeZone utcZone = TimeZone.getTimeZone("UTC");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The trailing Z is matched only as a literal, so the parser must be set to UTC here.
            // Without this the string would be read in the device's zone.
            sdf.setTimeZone(utcZone);
            Date d = sdf.parse(times);
            System.out.println("Given Time in milliseconds : " + d.getTime());
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            long time = c.getTimeInMillis();
            long now = System.currentTimeMillis();
            // A timestamp in the future gives a negative diff, which is below MINUTE_MILLIS and so
            // reads "just now".
            final long diff = now - time;
            if (diff < MINUTE_MILLIS) {
                return "just now";
            } else if (diff < 2 * MINUTE_MILLIS) {
                return "a minute ago";
            } else if (diff < 50 * MINUTE_MILLIS) {
                return diff / MINUTE_MILLIS + " minutes ago";
            } else if (diff < 90 * MINUTE_MILLIS) {
                return "an hour ago";
            } else if (diff < 24 * HOUR_MILLIS) {
                return diff / HOUR_MILLIS + " hours ago";
            } else if (diff < 48 * HOUR_MILLIS) {
                return "yesterday";
            } else {
                return diff / DAY_MILLIS + " days ago";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "invalid time stamp";
        }
    }
}
