/*
 * A form screen for raising a help request: it collects a title, a description and what-to-do
 * text, lets the user attach files, uploads those files one at a time through Retrofit, and then
 * posts the request as JSON through CallAPI. A picked file's Uri and name go into two parallel
 * lists shown by the adapter. The post button starts a chain in which each upload callback starts
 * the next upload, and the last one sends the request. The request's outcome comes back through
 * onResponse or onError. The file lists, the collected upload responses and the upload index are
 * shared by every step, and each step that ends the chain hides the progress bar and re-enables
 * the button.
 */
package com.jalrato.qnews.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.Filepath;
import com.jalrato.qnews.Utils.OnClickRateLimitedDecoratedListener;
import com.jalrato.qnews.adapter.SelectedFilesAdapter;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.CreateNewsResponse;
import com.jalrato.qnews.response.ImageUploadResponse;
import com.jalrato.qnews.response.NewUploadData;
import com.jalrato.qnews.retrofit.ApiClient;
import com.jalrato.qnews.retrofit.ApiInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives row-removal callbacks from SelectedFilesAdapter through clearFile, and the help-request
 * result from CallAPI through the QmediaHttpResponse methods.
 */
public class NeedHelpFragment extends Fragment implements SelectedFilesAdapter.SelectedFileListner, QmediaHttpResponse {


    EditText title, description, whatToDo;
    TextView attachments;
    Button btn_post;
    RecyclerView recyclerView;
    /**
     * The request code passed with the picker intent; onActivityResult handles only results that
     * carry this same code.
     */
    int imageRequestCode = 200;
    ImageView imageView;
    ProgressBar progressBar;
    SelectedFilesAdapter adapter;
    /**
     * selectedFiles and fileNames are parallel: index i of one belongs to index i of the other,
     * which clearFile and the upload error toasts rely on.
     */
    List<Uri> selectedFiles;
    List<String> fileNames;
    /**
     * Filled in upload order, which is the order of selectedFiles, because each upload starts only
     * after the previous one succeeded.
     */
    List<ImageUploadResponse> responses;
    private ApiInterface apiInterface;
    /**
     * Index of the next file to upload. startUploadingNews increments it right after uploadFiles
     * enqueues a request, so inside the Retrofit callbacks it is one past the file being handled.
     */
    private int count = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.need_help_fragment, container, false);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        whatToDo = view.findViewById(R.id.what_to_do);
        attachments = view.findViewById(R.id.attachment);
        btn_post = view.findViewById(R.id.post);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progress_bar);
        imageView = view.findViewById(R.id.info);

        selectedFiles = new ArrayList<>();
        fileNames = new ArrayList<>();
        responses = new ArrayList<>();
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that is null or only whitespace rejects the post before any upload
                // starts, and the button stays enabled.
                if (title.getText() == null || title.getText().toString().trim().length() <= 0 || description.getText() == null || description.getText().toString().trim().length() <= 0 || whatToDo.getText() == null || whatToDo.getText().toString().trim().length() <= 0) {
                    Toast.makeText(getContext(), "Title, description and what to do  are mandatory", Toast.LENGTH_LONG).show();
                    return;
                }
                // The button stays disabled while the chain runs, so a second tap cannot start a
                // parallel upload that would share count and responses.
                progressBar.setVisibility(View.VISIBLE);
                btn_post.setEnabled(false);
                // Files are uploaded first, and uploadNews is reached from the last upload
                // callback. With nothing selected the request is sent at once. Each post, a retry
                // after a failed upload too, uploads every file again from the first.
                count = 0;
                responses.clear();
                if (selectedFiles != null && selectedFiles.size() > 0) {
                    startUploadingNews();
                } else {
                    uploadNews();
                }
            }
        });

        attachments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                // The chosen file arrives in onActivityResult under request code 200.
                startActivityForResult(intent, imageRequestCode);
            }
        });

        imageView.setOnClickListener(new OnClickRateLimitedDecoratedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInfoDialog();
            }
        }));

        return view;
    }


    private void openInfoDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The content view is used only as the parent for layout parameters; the inflated
            // dialog view is not attached to it.
            ViewGroup viewGroup = getView().findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.info_dialog, viewGroup, false);
            TextView text = dialogView.findViewById(R.id.body);
            text.setText(getString(R.string.help_instructions_text));
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            // Cancelling is turned off, so the close button is the only way to dismiss the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            Button close = dialogView.findViewById(R.id.close);
            close.setOnClickListener(new OnClickRateLimitedDecoratedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            }));

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Uploads the attached files one by one; the news itself is sent once all files are uploaded.
    private void startUploadingNews() {
        try {
            // Example with two files: the post sets count to 0, file 0 is enqueued and count
            // becomes 1; its success enqueues file 1 and count becomes 2; that success finds 2 not
            // above 2 and calls uploadNews.
            if (selectedFiles != null && selectedFiles.size() > count) {
                uploadFiles();
                count = count + 1;
            } else {
                uploadNews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadNews() {
        try {
            // With no attachments both sizes are 0, so the request is sent. Any other mismatch
            // means some upload result is missing, and the form is reset for another try.
            if (selectedFiles.size() == responses.size()) {
                ImageUploadResponse[] files = new ImageUploadResponse[responses.size()];
                for (int i = 0; i < responses.size(); i++) {
                    files[i] = responses.get(i);
                }
                NewUploadData data = new NewUploadData();
                data.Title = title.getText().toString();
                data.Description = description.getText().toString();
                data.Files = files;
                data.WhatToDo = whatToDo.getText().toString();
                // The author block is added only when the session has an id and a first name;
                // otherwise data.User is not set here.
                if (UserSession.id != null && UserSession.firstName != null) {
                    data.User = data.new UserData();
                    data.User.imagePath = UserSession.imagePath;
                    data.User.firstName = UserSession.firstName;
                    data.User.lastName = UserSession.lastName;
                    data.User._id = UserSession.id;
                }
                // The object is serialized with Gson; the reply is parsed as CreateNewsResponse
                // and arrives in onResponse or onError.
                CallAPI.raiseHelpRequest(this, new Gson().toJson(data), ServiceType.VOLLEY, CreateNewsResponse.class);
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Responses Failed" + getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_LONG).show();
                btn_post.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadFiles() {
        try {
            if(apiInterface==null){
                return;
            }
            if (selectedFiles != null && selectedFiles.size() > count) {
                // Filepath turns the content Uri into a file path, and the content resolver
                // supplies the MIME type for the request body.
                File file = new File(Filepath.getPath(getContext(), selectedFiles.get(count)));
                RequestBody requestFile = RequestBody.create(MediaType.parse(getContext().getContentResolver().getType(selectedFiles.get(count))), file);
                // The part is sent under the form field name "file" with the file's own name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                // The upload runs asynchronously; on Android, Retrofit delivers these callbacks on
                // the main thread, where the views are updated.
                apiInterface.uplaodProfile(body).enqueue(new retrofit2.Callback<ImageUploadResponse>() {
                    @Override
                    public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                        ImageUploadResponse uploadResponse = response.body();
                        Log.e("upload_response", "" + uploadResponse);
                        // An error HTTP status gives a null body, so it takes the failure branch
                        // just like a body whose success flag is false.
                        if (uploadResponse != null && uploadResponse.success) {
                            responses.add(uploadResponse);
                            // Re-enters the chain to upload the next file, or to send the request
                            // once all files are done.
                            startUploadingNews();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            // count has already moved past the file of this request
                            Toast.makeText(getContext(), "Failed to upload" + fileNames.get(count - 1), Toast.LENGTH_LONG).show();
                            btn_post.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                        Log.e("upload_error", "" + t.getMessage());
                        // The chain stops here; tapping post again starts over with count 0 and an
                        // empty responses list.
                        Toast.makeText(getContext(), "Failed to upload" + fileNames.get(count - 1), Toast.LENGTH_LONG).show();
                        btn_post.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A file without a type or a path ends the chain like a failed upload.
            progressBar.setVisibility(View.GONE);
            btn_post.setEnabled(true);
            // Here count has not been incremented yet, because the exception ended uploadFiles
            // before startUploadingNews could advance it, so count is still the index of the
            // failing file.
            Toast.makeText(getContext(), "Failed to upload" + fileNames.get(count), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code leaves the lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == imageRequestCode) {
                try {
                    Uri selectedFileUri = data.getData();
                    String path = Filepath.getPath(getActivity(), selectedFileUri);
                    File file = new File(path);
                    // The size check runs only when the path names an existing regular file.
                    // Example: 314572800 bytes is 307200 KB, which is 300 MB, so that file is
                    // rejected. A null path throws in the File constructor and ends in the error
                    // toast.
                    if (file.isFile()) {
                        double length = file.length();
                        length = length / 1024;
                        double mb=length/1024;
                        Log.e("File Length", "kilobytes" + length + "  Megabyte "+mb);
                        if (mb>200) {
                            Toast.makeText(getContext(), "File Should be less than 200MB", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A Uri picked again is not added twice. Its name is added with it, even when
                    // another file has the same name, so both lists keep the same order.
                    if (!selectedFiles.contains(selectedFileUri)) {
                        selectedFiles.add(selectedFileUri);
                    }
                    if (fileNames.size() < selectedFiles.size()) {
                        fileNames.add(file.getName());
                    }
                    // The first pick creates the adapter, and later picks only refresh it.
                    updateAdapter();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "" + getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void updateAdapter() {
        try {
            if (adapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                // The adapter gets the fileNames list itself, so additions and removals here
                // appear after notifyDataSetChanged.
                adapter = new SelectedFilesAdapter(fileNames, getContext(), this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearFile(int position) {
        try {
            if (fileNames != null && selectedFiles != null) {
                // The same position is removed from both lists to keep them aligned. An
                // out-of-range position throws, and the exception is caught and printed.
                fileNames.remove(position);
                selectedFiles.remove(position);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int errorCode) {
        // The attached files and the typed text are kept, so the user can post again without
        // filling in the form again.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), "" + getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_LONG).show();
        btn_post.setEnabled(true);
    }

    @Override
    public void onResponse(Object response) {
        try {
            if (response != null) {
                if (response instanceof CreateNewsResponse) {
                    CreateNewsResponse newsResponse = (CreateNewsResponse) response;
                    // Success needs both a true status and statuscode 1. The form, the file lists,
                    // the upload results and the index are then cleared for a new request.
                    if (newsResponse.status && newsResponse.statuscode == 1) {
                        Toast.makeText(getContext(), "" + newsResponse.message, Toast.LENGTH_LONG).show();
                        btn_post.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        selectedFiles.clear();
                        fileNames.clear();
                        responses.clear();
                        count = 0;
                        title.setText("");
                        description.setText("");
                        whatToDo.setText("");
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A rejected request shows the server's message and keeps all input for a
                        // retry.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "" + newsResponse.message, Toast.LENGTH_LONG).show();
                        btn_post.setEnabled(true);
                    }
                }

            } else {
                // A null response is handled like a transport error.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "" + getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_LONG).show();
                btn_post.setEnabled(true);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // A failure while handling the reply still restores the button and hides the progress
            // bar.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), "" + getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_LONG).show();
            btn_post.setEnabled(true);
        }
    }
}
