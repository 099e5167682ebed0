/*
 * Lets a user write a news post with a title, a description, one category and any number of picked
 * files, then posts it with the UserSession user as author. Categories load once at creation
 * through CallAPI and fill the spinner, while categoryKeys keeps their keys at the same positions.
 * Pressing post chains startUploadingNews and uploadFile. Each file goes up through Retrofit and
 * its response is kept in responses. After the last file, createNews sends the JSON with those
 * responses as "Files". Any failure on the way goes through stopPosting, which resets the shared
 * upload state so the next press starts over.
 */
package com.jalrato.qnews.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.Filepath;
import com.jalrato.qnews.adapter.SelectedFilesAdapter;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.CategoriesResponse;
import com.jalrato.qnews.response.CreateNewsResponse;
import com.jalrato.qnews.response.ImageUploadResponse;
import com.jalrato.qnews.retrofit.ApiClient;
import com.jalrato.qnews.retrofit.ApiInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Composes a news post: title, description, category and attachments. The attachments are
 * uploaded one by one, then the news is sent with the uploaded files, as in NeedHelpFragment.
 */
public class ComposeNews extends QmediaAppCompatActivity implements SelectedFilesAdapter.SelectedFileListner, QmediaHttpResponse {

    EditText title, description;
    Spinner category;
    TextView attachments;
    Button btn_post;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * The request code the picker is started with, and the one onActivityResult checks before
     * taking a result.
     */
    int fileRequestCode = 200;
    SelectedFilesAdapter adapter;
    /**
     * Category keys in the spinner's order, so a spinner position indexes its key directly.
     */
    List<String> categoryKeys = new ArrayList<>();
    /**
     * selectedFiles and fileNames are parallel lists: index i of each is the same file, and both
     * change together in onActivityResult and clearFile.
     */
    List<Uri> selectedFiles = new ArrayList<>();
    List<String> fileNames = new ArrayList<>();
    /**
     * Upload results in upload order; stopPosting clears them, so a retried post never carries
     * results from the failed one.
     */
    List<ImageUploadResponse> responses = new ArrayList<>();
    private ApiInterface apiInterface;
    /**
     * The number of files taken in the current post; it is 0 before a post and after stopPosting.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_news);
        getSupportActionBar().setTitle(R.string.compose_news);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        category = findViewById(R.id.category);
        attachments = findViewById(R.id.attachment);
        btn_post = findViewById(R.id.post);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);
        // This Retrofit client is used only for the file uploads; categories and the news itself
        // go through CallAPI over Volley.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        // The adapter holds fileNames itself, so changing that list and notifying updates the
        // attachment list, and this activity receives its clear callbacks.
        adapter = new SelectedFilesAdapter(fileNames, this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input counts as empty; nothing is sent
                // and the button stays enabled.
                if (title.getText().toString().trim().length() <= 0 || description.getText().toString().trim().length() <= 0) {
                    Toast.makeText(ComposeNews.this, "Title and description are mandatory", Toast.LENGTH_LONG).show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Disabled until the chain ends, as in NeedHelpFragment.
                btn_post.setEnabled(false);
                startUploadingNews();
            }
        });

        attachments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user pick one openable local file of any MIME type; the result comes
                // back in onActivityResult under fileRequestCode.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, fileRequestCode);
            }
        });

        // The answer arrives in onResponse as a CategoriesResponse; until then the spinner is
        // empty.
        CallAPI.getCategories(this, ServiceType.VOLLEY, CategoriesResponse.class);
    }

    /**
     * Uploads the next file, and from its callback the one after; createNews runs after the last.
     * count moves first, so it is the number of files taken when an upload fails.
     */
    private void startUploadingNews() {
        // With two files, count 0 uploads file 0. Its success makes count 1 and uploads file 1.
        // That success finds 2 not above 2 and calls createNews. With no files, createNews runs at
        // once.
        if (selectedFiles.size() > count) {
            count = count + 1;
            uploadFile(selectedFiles.get(count - 1));
        } else {
            createNews();
        }
    }

    private void uploadFile(Uri uri) {
        try {
            File file = new File(Filepath.getPath(this, uri));
            // The part's content type is the resolver's MIME type for the Uri, and its bytes are
            // read from the resolved file path.
            RequestBody requestFile = RequestBody.create(MediaType.parse(getContentResolver().getType(uri)), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            // Retrofit delivers these callbacks on the main thread on Android, so the next upload,
            // the toasts and the view changes run there.
            apiInterface.uplaodProfile(body).enqueue(new retrofit2.Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    // Retrofit gives a null body for a non-2xx status, which fails the same way as
                    // success false.
                    ImageUploadResponse uploadResponse = response.body();
                    Log.e("upload_response", "" + uploadResponse);
                    if (uploadResponse != null && uploadResponse.success) {
                        responses.add(uploadResponse);
                        startUploadingNews();
                    } else {
                        uploadFailed();
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    Log.e("upload_error", "" + t.getMessage());
                    uploadFailed();
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, such as a path or type that cannot be
            // resolved, ends the post like a failed upload.
            e.printStackTrace();
            uploadFailed();
        }
    }

    private void uploadFailed() {
        // count was raised before this upload, so count - 1 is its index in fileNames. For
        // example, the second of three files failing gives count 2 and fileNames.get(1).
        Toast.makeText(this, "Failed to upload" + fileNames.get(count - 1), Toast.LENGTH_LONG).show();
        stopPosting();
    }

    /**
     * Ends a failed post with the form kept; the next post uploads the files again from the first.
     */
    private void stopPosting() {
        responses.clear();
        count = 0;
        progressBar.setVisibility(View.GONE);
        btn_post.setEnabled(true);
    }

    private void createNews() {
        try {
            JsonObject news = new JsonObject();
            news.addProperty("Title", title.getText().toString());
            news.addProperty("Description", description.getText().toString());
            JsonArray categories = new JsonArray();
            // With no categories loaded the spinner reports position -1, so get throws and the
            // catch below ends the post through onError.
            categories.add(categoryKeys.get(category.getSelectedItemPosition()));
            news.add("Category", categories);
            // Gson serialises each ImageUploadResponse's fields as they are, in upload order.
            news.add("Files", new Gson().toJsonTree(responses));
            JsonObject user = new JsonObject();
            // The author fields come from the static UserSession.
            user.addProperty("_id", UserSession.id);
            user.addProperty("firstName", UserSession.firstName);
            user.addProperty("lastName", UserSession.lastName);
            user.addProperty("imagePath", UserSession.imagePath);
            news.add("User", user);
            CallAPI.createNews(this, news.toString(), ServiceType.VOLLEY, CreateNewsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Reuses the error path: stopPosting plus the generic message.
            onError(null, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == fileRequestCode) {
            try {
                Uri uri = data.getData();
                // Uri equality keeps the same pick from being listed twice.
                if (!selectedFiles.contains(uri)) {
                    selectedFiles.add(uri);
                    fileNames.add(new File(Filepath.getPath(this, uri)).getName());
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearFile(int position) {
        // Removes the same index from both lists so they stay parallel.
        fileNames.remove(position);
        selectedFiles.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String error, int errorCode) {
        stopPosting();
        Toast.makeText(this, R.string.somwthing_went_wrong, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object response) {
        try {
            if (response instanceof CategoriesResponse) {
                CategoriesResponse categoriesResponse = (CategoriesResponse) response;
                // Only statuscode 1 with data fills the spinner. Names and keys are added in one
                // loop, so their positions match.
                if (categoriesResponse.statuscode == 1 && categoriesResponse.data != null) {
                    List<String> names = new ArrayList<>();
                    for (CategoriesResponse.Data data : categoriesResponse.data) {
                        names.add(data.getText());
                        categoryKeys.add(data.getKey());
                    }
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    category.setAdapter(spinnerAdapter);
                }
            } else if (response instanceof CreateNewsResponse) {
                CreateNewsResponse newsResponse = (CreateNewsResponse) response;
                Toast.makeText(this, "" + newsResponse.message, Toast.LENGTH_LONG).show();
                // The server's message is shown either way. Success needs both status true and
                // statuscode 1; any other answer keeps the form for another try.
                if (newsResponse.status && newsResponse.statuscode == 1) {
                    finish();
                } else {
                    stopPosting();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
