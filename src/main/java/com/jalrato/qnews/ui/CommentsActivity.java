/*
 * onCreate reads the news id, builds the list it shares with the adapter and starts a single fetch
 * of comments. postComment sends the typed text and at once appends it as a local row. Both calls
 * go through CallAPI with this activity as the callback. onResponse tells the fetch reply from the
 * post reply by their response class: CommentResponse or CreateNewsResponse.
 */
package com.jalrato.qnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.adapter.CommentsAdapter;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.netwrok.requestData.CommentsRequestData;
import com.jalrato.qnews.response.CommentResponse;
import com.jalrato.qnews.response.CreateNewsResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comments of one news item, whose id comes in the extra "id". A signed-in user can post one; it
 * is shown at once as a local row.
 */
public class CommentsActivity extends QmediaAppCompatActivity implements QmediaHttpResponse {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    EditText commentEt;
    Button send;
    String newsId;
    /**
     * Shared with the adapter. Fetched comments are inserted at the front and posted ones are
     * appended at the end.
     */
    List<CommentResponse.Data> comments;
    CommentsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);
        commentEt = findViewById(R.id.comment_et);
        send = findViewById(R.id.send);
        // Used as RefId by both the fetch and the post.
        newsId = getIntent().getStringExtra("id");

        comments = new ArrayList<>();
        adapter = new CommentsAdapter(comments, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        getComments();
    }

    private void getComments() {
        try {
            CommentsRequestData requestData = new CommentsRequestData();
            // skip is 0, so only the first batch the server returns is asked for. This class never
            // requests a later batch.
            requestData.skip = 0;
            // Data is an inner class, so it has to be created through the requestData instance.
            requestData.filter = requestData.new Data();
            requestData.filter.RefId = newsId;
            // Hidden again by onError or onResponse, whichever comes back.
            progressBar.setVisibility(View.VISIBLE);
            CallAPI.getComments(this, new Gson().toJson(requestData), ServiceType.VOLLEY, CommentResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signed-out users are sent to the login screen. An empty comment is not sent.
     */
    private void postComment() {
        try {
            // Both the session id and the token must be non-blank. If either one is blank, the
            // user is sent to the login screen and nothing is posted.
            if (UserSession.id.trim().length() == 0 || UserSession.MBwebToken.trim().length() == 0) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            String text = commentEt.getText().toString().trim();
            if (text.length() == 0) {
                Toast.makeText(this, "Please enter a comment", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RefId", newsId);
            jsonObject.put("Comment", text);
            // The reply arrives in onResponse as a CreateNewsResponse.
            CallAPI.postComment(this, jsonObject.toString(), ServiceType.VOLLEY, CreateNewsResponse.class);

            // Shown at once with the session's name and picture, without waiting for the reply.
            CommentResponse.Data local = new CommentResponse().new Data();
            local.Comment = text;
            // The row is added before the server replies. It is not removed if the post later
            // fails.
            local.local = 1;
            comments.add(local);
            adapter.notifyDataSetChanged();
            // Scrolls to the row just added. For example, with three rows this is position 2.
            recyclerView.scrollToPosition(comments.size() - 1);
            commentEt.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        // Used for both the fetch and the post. A failed post still leaves its local row in the
        // list.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object response) {
        try {
            progressBar.setVisibility(View.GONE);
            if (response instanceof CommentResponse) {
                CommentResponse commentResponse = (CommentResponse) response;
                // Local rows posted before the list arrived stay after the fetched ones.
                if (commentResponse.statuscode == 1 && commentResponse.data != null) {
                    // For example, local rows [L1] and fetched [A, B] give [A, B, L1]. A reply
                    // with another statuscode or no data leaves the list as it is.
                    comments.addAll(0, Arrays.asList(commentResponse.data));
                    adapter.notifyDataSetChanged();
                }
            } else if (response instanceof CreateNewsResponse) {
                CreateNewsResponse postResponse = (CreateNewsResponse) response;
                // A toast shows only when status is false or statuscode is not 1. Nothing is shown
                // on success.
                if (!(postResponse.status && postResponse.statuscode == 1)) {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to makeText.
                    Toast.makeText(this, "" + postResponse.message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
