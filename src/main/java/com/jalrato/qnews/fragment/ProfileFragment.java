/*
 * Shows the signed-in user's profile with a menu of actions, and lets the user replace the profile
 * picture in two network steps. onCreateView wires each menu row to an activity or dialog and
 * hides the account rows when UserSession has no id or token. bindData then fills the name, phone
 * and picture from the static UserSession fields, and onResume refreshes the text. A picked image
 * goes from onActivityResult to uplaodProfilePic, which uploads it with Retrofit; on success
 * updateProfileInfo sends the returned path through CallAPI, and onResponse, as the
 * QmediaHttpResponse callback, saves it to UserSession and the USER_DETAILS preferences. The host
 * activity must implement ProfileFragmentListner, because onAttach casts it to that type.
 */
package com.jalrato.qnews.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.Filepath;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.netwrok.requestData.ProfileUpdate;
import com.jalrato.qnews.response.EditProfileResponse;
import com.jalrato.qnews.response.ImageUploadResponse;
import com.jalrato.qnews.retrofit.ApiClient;
import com.jalrato.qnews.retrofit.ApiInterface;
import com.jalrato.qnews.ui.Dashboard;
import com.jalrato.qnews.ui.EditProfile;
import com.jalrato.qnews.ui.LoginActivity;
import com.jalrato.qnews.ui.ReportActivity;
import com.jalrato.qnews.ui.WebActivity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
Profile Screen
 */
public class ProfileFragment extends Fragment implements QmediaHttpResponse {


    TextView aboutUs;
    /**
     * Host activity, set in onAttach; the logout handler calls its onLogout.
     */
    ProfileFragmentListner listner;
    ImageView editImage,profileImage;
    TextView number;
    TextView userName;
    TextView dashboard;
    TextView changeProfle;
    TextView logout,changeLanguage;
    TextView helpRequest;
    TextView login,termsConditions;
    SharedPreferences preferences;
    /**
     * Content URI of the picked image, kept so the upload can ask the content resolver for its
     * MIME type.
     */
    Uri imageUri;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results with this code and
     * RESULT_OK, so the settings screen opened with code 101 is ignored there.
     */
    int imageRequestCode=200;
    /**
     * Local file resolved from imageUri; uplaodProfilePic sends nothing unless this exists as a
     * regular file.
     */
    File file;
    /**
     * Language dialog, held as a field so the option click listeners, created before it is built,
     * can dismiss it.
     */
    AlertDialog alertDialog;
    LinearLayout ll_changeLanguage,ll_dashBoadr,ll_login,ll_logout,ll_termsConditions,ll_helpRequest,ll_changeProfile;
    /**
     * Server path returned by the image upload, held until onResponse confirms the profile edit
     * and copies it into UserSession.
     */
    String imagePath;
    LinearLayout reportLayout;
    private ApiInterface apiInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.profile_fragment,container,false);

        profileImage = view.findViewById(R.id.user_img);
        editImage = view.findViewById(R.id.edit);
        number = view.findViewById(R.id.contact);
        userName = view.findViewById(R.id.name);
        dashboard = view.findViewById(R.id.dashboard);
        changeProfle = view.findViewById(R.id.edit_profile);
        logout = view.findViewById(R.id.logout);
        changeLanguage = view.findViewById(R.id.change_language);
        login = view.findViewById(R.id.login);

        aboutUs = view.findViewById(R.id.about_us);
        termsConditions = view.findViewById(R.id.terms_conditions);
        ll_changeLanguage = view.findViewById(R.id.change_language_ll);
        ll_changeProfile = view.findViewById(R.id.edit_profile_ll);
        ll_dashBoadr = view.findViewById(R.id.dashboard_ll);
        ll_login = view.findViewById(R.id.login_ll);
        ll_logout = view.findViewById(R.id.logout_ll);
        ll_termsConditions=view.findViewById(R.id.terms_conditions_ll);

        reportLayout = view.findViewById(R.id.report_layout);
        try
        {
            // The same USER_DETAILS file is read by updateLanguage, onResponse and TrendFragment;
            // the catch lets view creation go on if the lookup throws, leaving preferences null.
            preferences= getContext().getSharedPreferences("USER_DETAILS",Context.MODE_PRIVATE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This Retrofit service is used only for the image upload; the later profile edit goes
        // through CallAPI instead.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage write permission the picker is not opened; the app's system
                // settings page is shown so the user can grant it, and the click ends there.
                if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                {
                    Toast.makeText(getContext(),"Please give storage permission to enable share feature",Toast.LENGTH_LONG).show();
                    try
                    {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 101);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }

                // ACTION_PICK on the external image store returns the chosen image's URI to
                // onActivityResult under imageRequestCode.
                Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,imageRequestCode);
            }
        });


        dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getContext(), Dashboard.class);
                startActivity(intent);
            }
        });

        changeProfle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getContext(), EditProfile.class);
                startActivity(intent);
            }
        });


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before UserSession.clearValues so it can be written back afterwards; commit
                // writes synchronously, so the flag is stored before the host is told of the
                // logout.
                boolean isOnlyTelugu=preferences.getBoolean(AppConfigs.ONLYTELUGU,false);
                UserSession.clearValues(getContext());

                // keep the language restriction across logout
                SharedPreferences.Editor editor= preferences.edit();
                editor.putBoolean(AppConfigs.ONLYTELUGU,isOnlyTelugu);
                editor.commit();

                Toast.makeText(getContext(),"Logged out successfully", Toast.LENGTH_SHORT).show();

                // The host activity handles what follows logout; this fragment does not change its
                // own rows here.
                listner.onLogout();

            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getContext(), LoginActivity.class);
                startActivity(intent);

            }
        });


        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLanguage();
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(), WebActivity.class);
                // The termsConditions extra is the only difference between the about-us and terms
                // rows; both open WebActivity.
                intent.putExtra("termsConditions",false);
                startActivity(intent);
            }
        });

        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(), WebActivity.class);
                intent.putExtra("termsConditions",true);
                startActivity(intent);
            }
        });



        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getActivity(), ReportActivity.class);
                startActivity(intent);
            }
        });

        // A blank id or token counts as logged out: the picture becomes the placeholder, the texts
        // are cleared, and among the account rows only login stays visible. The trim calls expect
        // both fields to be non-null.
        if (UserSession.id.trim().length()==0 || UserSession.MBwebToken.trim().length()==0)
        {
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.banner_placeholder));
            number.setText("");
            userName.setText("");
            editImage.setVisibility(View.GONE);
            ll_changeProfile.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            ll_dashBoadr.setVisibility(View.GONE);
            ll_logout.setVisibility(View.GONE);
        }
        else
        {
            ll_login.setVisibility(View.GONE);
        }
        // bindData tests id and token only for null, not for blank, so it also runs after the
        // logged-out branch above.
        bindData();
        return view;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // ProfileFragmentListner.
        listner=(ProfileFragmentListner)context;
    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            // Re-reads the name and phone from UserSession each time the fragment resumes, whereas
            // onCreateView runs once per view.
            userName.setText(UserSession.firstName +" "+UserSession.lastName);
            number.setText(UserSession.phoneNumber);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void bindData()
    {
        try
        {
            if (UserSession.id!=null && UserSession.MBwebToken!=null)
            {


                // The picture URL is AppConfigs.baseURL followed by the stored path; the same
                // placeholder covers loading and failure, and the image is scaled to 200 by 200
                // pixels and centre-cropped.
                Glide.with(getContext())
                        .load(AppConfigs.baseURL + UserSession.imagePath).placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder)
                        .override(200, 200)
                        .centerCrop().into(profileImage);

                Log.e("User_id",""+UserSession.id);

                userName.setText(UserSession.firstName +" "+UserSession.lastName);
                number.setText(UserSession.phoneNumber);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Uploads file as the multipart form field named file, typed by the content resolver's MIME
     * type for imageUri, so both fields must come from the same pick. A body with success true
     * goes on to updateProfileInfo. Any other response, or a network failure, shows a toast and
     * calls bindData to put the saved picture back over the preview.
     */
    public  void uplaodProfilePic()
    {
        try
        {
            // A missing or non-regular file skips the upload without any message, leaving the
            // picked preview in place.
            if (file != null && file.isFile()) {
                    String fileName = file.getName();

                    RequestBody imageRequestBody = RequestBody.create(MediaType.parse(getContext().getContentResolver().getType(imageUri)), file);
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", "" + fileName, imageRequestBody);

                    apiInterface.uplaodProfileImage(filePart)
                            .enqueue(new Callback<ImageUploadResponse>() {
                                @Override
                                public void onResponse(Call<ImageUploadResponse> call,
                                                       Response<ImageUploadResponse> response) {

                                    ImageUploadResponse imageUploadResponse = response.body();
                                    Log.e("upload_response", "" + imageUploadResponse);
                                    // An HTTP error status leaves the body null.
                                    if (imageUploadResponse != null && imageUploadResponse.success)
                                    {
                                        updateProfileInfo(imageUploadResponse);
                                    }
                                    else
                                    {
                                        Toast.makeText(getContext(), "Failed to upload", Toast.LENGTH_LONG).show();
                                        bindData();
                                    }


                                }

                                @Override
                                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                                    Log.e("upload_error", "" + t.getMessage());
                                    Toast.makeText(getContext(), "Failed to upload", Toast.LENGTH_LONG).show();
                                    bindData();

                                }
                            });
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the picture change: asks the server to set the profile field imagePath to the
     * uploaded path for this user id. The path is also kept in imagePath so onResponse can apply
     * it locally once the edit succeeds; the reply arrives through this fragment's
     * QmediaHttpResponse methods.
     */
    private void updateProfileInfo(ImageUploadResponse imageUploadResponse)
    {
        try
        {
            ProfileUpdate profileUpdate= new ProfileUpdate();
            profileUpdate.field="imagePath";
            profileUpdate.data=profileUpdate.new Data();
            profileUpdate.data.imagePath=imageUploadResponse.filePath;
            profileUpdate.data.id= UserSession.id;
            imagePath=imageUploadResponse.filePath;

            CallAPI.editName(this,new Gson().toJson(profileUpdate),ServiceType.VOLLEY, EditProfileResponse.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and so is the return from the permission settings screen,
        // which uses code 101.
        if (resultCode ==Activity.RESULT_OK)
        {
            if (requestCode==imageRequestCode)
            {

                Uri uri = data.getData();
                imageUri = uri;
                // Shows the picked image at once as a preview; if the upload or the edit fails,
                // bindData later replaces it with the stored picture.
                Glide.with(getContext()).load(uri).placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder).override(200,200).centerCrop().into(profileImage);
                // Filepath.getPath turns the content URI into a file path, and the File built from
                // it is what uplaodProfilePic sends.
                String filePath = Filepath.getPath(getActivity(), uri);
                file = new File(filePath);

                uplaodProfilePic();
            }
        }
    }

    @Override
    public void onError(String error, int type) {
        Toast.makeText(getContext(),"Failed to upload",Toast.LENGTH_LONG).show();
        bindData();
    }

    @Override
    public void onResponse(Object response) {
        if (response!=null)
        {
            try
            {
                if (response instanceof EditProfileResponse)
                {
                    EditProfileResponse editProfileResponse= (EditProfileResponse)response;
                    if (editProfileResponse.status && editProfileResponse.statuscode==1)
                    {
                        Toast.makeText(getContext(),""+editProfileResponse.message,Toast.LENGTH_SHORT).show();
                        UserSession.imagePath = imagePath;

                        // commit writes synchronously, before bindData reloads the picture from
                        // the new path.
                        SharedPreferences.Editor editor= getContext().getSharedPreferences("USER_DETAILS",Context.MODE_PRIVATE).edit();
                        editor.putString(AppConfigs.imagePath,UserSession.imagePath);
                        editor.commit();
                        bindData();
                    }
                    else
                    {
                        Toast.makeText(getContext(),""+editProfileResponse.message,Toast.LENGTH_LONG).show();
                        bindData();
                    }
                }
                else
                {
                    Toast.makeText(getContext(),"Failed to upload",Toast.LENGTH_LONG).show();
                    bindData();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getContext(),"Failed to upload",Toast.LENGTH_LONG).show();
                bindData();
            }
        }
    }

    /**
     * Shows a dialog with English and Telugu cards and highlights the saved language; when no
     * language is saved, Telugu is highlighted. Choosing the saved language only closes the
     * dialog. Choosing the other one saves it and relaunches the host activity with its own intent
     * in a cleared task, so the screens are rebuilt. The English card is hidden while the
     * ONLYTELUGU flag is set.
     */
    public void updateLanguage()
    {
        try
        {


                AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
            // The view group serves only as the parent for layout parameters, since the dialog
            // view is inflated with attachToRoot false and then handed to the builder.
            ViewGroup viewGroup = getView().findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.language_dialog, viewGroup, false);
            builder.setView(dialogView);
            builder.setTitle(getResources().getString(R.string.select_language));

            CardView englishLayout= dialogView.findViewById(R.id.english);
            CardView teluguLayout= dialogView.findViewById(R.id.telugu);
            TextView english_tv= dialogView.findViewById(R.id.english_tv);
            TextView telugu_tv= dialogView.findViewById(R.id.telugu_tv);

            SharedPreferences sharedPreferences=getContext().getSharedPreferences("USER_DETAILS",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            // current and editor are captured by both click listeners, so the listeners compare
            // against the language saved when the dialog opened.
            String current=sharedPreferences.getString(AppConfigs.language_id,null);
            boolean isOnlyTelugu=sharedPreferences.getBoolean(AppConfigs.ONLYTELUGU,false);
            if (isOnlyTelugu)
            {
                englishLayout.setVisibility(View.GONE);
            }
            else
            {
                englishLayout.setVisibility(View.VISIBLE);
            }

            if (current !=null && current.equalsIgnoreCase(AppConfigs.LANGUAGE_ENGLISH))
            {
                englishLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                english_tv.setTextColor(getResources().getColor(R.color.text_shadow_white));
            }
            else
            {
                teluguLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                telugu_tv.setTextColor(getResources().getColor(R.color.text_shadow_white));
            }

            englishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comparison ignores case, matching how the highlight was chosen above.
                    if (current!=null && current.equalsIgnoreCase(AppConfigs.LANGUAGE_ENGLISH))
                    {
                        alertDialog.dismiss();
                    }
                    else
                    {
                        editor.putString(AppConfigs.language_id, AppConfigs.LANGUAGE_ENGLISH);
                        editor.commit();
                        // Relaunches the host activity through its own launch intent with NEW_TASK
                        // and CLEAR_TASK, which clears the existing task so every screen starts
                        // again under the new language_id.
                        startActivity(getActivity().getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            });


            teluguLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current!=null && current.equalsIgnoreCase(AppConfigs.LANGUAGE_TELUGU))
                    {
                        alertDialog.dismiss();
                    }
                    else
                    {
                        editor.putString(AppConfigs.language_id, AppConfigs.LANGUAGE_TELUGU);
                        editor.commit();
                        startActivity(getActivity().getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            });


            // The dialog is created after the listeners are set but before it is shown, so
            // alertDialog is assigned by the time any listener can dismiss it.
            alertDialog= builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the host activity; onLogout is called after the session is cleared and the
     * language flag is restored.
     */
    public  interface  ProfileFragmentListner
    {
        void onLogout();
    }


}
