/*
 * Each row shows one name from the caller's list. Tapping the row's clear view calls clearFile
 * with the row's current position. The adapter never changes the list itself, so the listener has
 * to remove the entry and notify the adapter before the row goes away.
 */
package com.jalrato.qnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.R;

import java.util.List;

/**
 * Lists the names of the files picked as attachments. The remove control of a row reports its
 * position to the listener, which owns the list.
 */
public class SelectedFilesAdapter extends RecyclerView.Adapter<SelectedFilesAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. getItemCount reads its size on every call, so the owner's
     * changes show up once the owner notifies the adapter.
     */
    List<String> fileNames;
    Context context;
    SelectedFileListner listner;

    public SelectedFilesAdapter(List<String> fileNames, Context context, SelectedFileListner listner) {
        this.fileNames = fileNames;
        this.context = context;
        this.listner = listner;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_file_child, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.fileName.setText(fileNames.get(position));
        holder.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so the
                // index is still right after earlier rows were removed. It is
                // RecyclerView.NO_POSITION (-1) while the holder has no position, and that value
                // is passed on unchanged.
                listner.clearFile(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileName, clear;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            clear = itemView.findViewById(R.id.clear);
        }
    }

    public interface SelectedFileListner {
        void clearFile(int position);
    }
}
