/*
 * Shows the signed-in user's profile and lets them change their password, name, gender and address
 * through one reusable dialog; reporter accounts can also apply for reporter status or upload an
 * ID photo. onCreate requests the profile, and every CallAPI reply comes back through onResponse,
 * which branches on the reply's class. A profile reply fills the views, loads the state list and
 * sets up the reporter card. The state list then loads the districts for the stored state, and
 * each successful edit reloads the profile. The ID photo is picked in onActivityResult, uploaded
 * through Retrofit, and its returned path is saved as one more profile edit.
 */
package com.jalrato.qnews.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.Filepath;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.netwrok.requestData.ProfileUpdate;
import com.jalrato.qnews.response.CategoriesResponse;
import com.jalrato.qnews.response.CheckReporterRequestResponse;
import com.jalrato.qnews.response.DistrictsReponse;
import com.jalrato.qnews.response.EditProfileResponse;
import com.jalrato.qnews.response.ImageUploadResponse;
import com.jalrato.qnews.response.ProfileResponse;
import com.jalrato.qnews.response.ReporterResponse;
import com.jalrato.qnews.retrofit.ApiClient;
import com.jalrato.qnews.retrofit.ApiInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements QmediaHttpResponse so that CallAPI requests made with this activity as the callback
 * report back through onResponse and onError. Most fields are view references or state shared
 * between the edit dialog, its listeners and the submit methods.
 */
public class EditProfile extends QmediaAppCompatActivity implements QmediaHttpResponse {

    Button regitser, uploadPhoto;
    Button saveImage;
    TextView genderChange, addressChange, nameChange, passwordChange;
    TextView email, gender, address, password, name, userName;
    TextView reporterTitle, reporterDesc;
    ImageView idImageView, template;
    EditText et1, et2, et3;
    RadioGroup radioGroup;
    Spinner state, city;
    ArrayAdapter<String> dataAdapter_city;
    String selectedState, selecteCity, citiesState;
    AlertDialog alertDialog;
    LinearLayout imageUplaodArea;
    RelativeLayout templateArea;
    /**
     * Request code passed to the gallery picker and checked again in onActivityResult; it only has
     * to tell this result apart from others.
     */
    int imageRequestCode = 200;
    TextView idNumber, idName;
    ImageView tempImage;
    /**
     * Set together with file in onActivityResult; the upload needs file to exist as a regular file
     * and uses this URI only to ask the content resolver for the MIME type.
     */
    Uri tempImageUri;
    File file;
    /**
     * Retrofit service used only for the multipart ID photo upload; every other request goes
     * through CallAPI.
     */
    private ApiInterface apiInterface;
    /**
     * Binds the views, wires the buttons, starts the profile request and applies the locally
     * stored reporter-card flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setTitle("Edit Profile");
        // The up arrow this enables is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        regitser = (Button) findViewById(R.id.register);
        uploadPhoto = (Button) findViewById(R.id.upload);
        userName = (TextView) findViewById(R.id.user_name);
        password = (TextView) findViewById(R.id.password);
        email = (TextView) findViewById(R.id.email);
        gender = (TextView) findViewById(R.id.gender);
        address = (TextView) findViewById(R.id.address);
        name = (TextView) findViewById(R.id.name);

        passwordChange = (TextView) findViewById(R.id.password_change);
        addressChange = (TextView) findViewById(R.id.address_change);
        genderChange = (TextView) findViewById(R.id.gender_change);
        nameChange = (TextView) findViewById(R.id.name_change);
        reporterCard = (CardView) findViewById(R.id.reporter_card);
        reporterTitle = (TextView) findViewById(R.id.reporter_title);
        reporterDesc = (TextView) findViewById(R.id.reporter_desc);
        idName = (TextView) findViewById(R.id.id_name);
        idNumber = (TextView) findViewById(R.id.id_number);
        idImageView = (ImageView) findViewById(R.id.id_img);
        template = (ImageView) findViewById(R.id.img_template);
        templateArea = (RelativeLayout) findViewById(R.id.template_area);
        imageUplaodArea = (LinearLayout) findViewById(R.id.img_upload_area);
        saveImage = (Button) findViewById(R.id.save);
        tempImage = (ImageView) findViewById(R.id.temp_img);
        // Page-level spinner, shown by getData and hidden by onResponse and onError; separate from
        // the dialog's own progressBar.
        mprogressBar = (ProgressBar) findViewById(R.id.progress_bar);
        apiInterface =  ApiClient.getApiClient().create(ApiInterface.class);

        // These lists are created once and afterwards only cleared and refilled, because the
        // spinner adapters built in showEditDialog keep references to these same list objects;
        // swapping in new lists would leave the adapters showing the old ones.
        states = new ArrayList<>();
        statesKey = new ArrayList<>();
        districts = new ArrayList<>();
        districtsKey = new ArrayList<>();


        // The number passed to showEditDialog picks the form: 0 password, 1 name, 2 gender, 3
        // address; the dialog's save button dispatches on the same number.
        nameChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(1);
            }
        });
        addressChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(3);
            }
        });
        genderChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(2);
            }
        });
        passwordChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(0);
            }
        });
        regitser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyForReporter();
            }
        });
        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
uploadIDPhoto();
            }
        });
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uploadImageToserver();

            }
        });

        // Starting value for the gender edit. When profile data is present, showEditDialog(2)
        // checks a radio button after its listener is attached, so this value is overwritten with
        // the current gender.
        genderData = "Male";
        // The profile reply drives the rest of the setup in onResponse: views, states and reporter
        // section.
        getData();
        checkReporterCard();


    }

    /**
     * Save button for the ID photo: it only continues when a picked image has resolved to an
     * existing file, otherwise it shows a retry toast.
     */
    private void uploadImageToserver()
    {
        try {
            if(file!=null && file.isFile()) {
                uplaodProfilePic(tempImageUri);

            } else{
                Toast.makeText(this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system image picker; the chosen image arrives in onActivityResult under
     * imageRequestCode.
     */
    private void uploadIDPhoto() {
try{
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, imageRequestCode);
}catch (Exception e)
{
e.printStackTrace();
}
    }

    /**
     * The reply arrives as a ReporterResponse in onResponse, which hides the register button and
     * shows the pending text on success.
     */
    private void applyForReporter() {
        try {
            CallAPI.applyReporter(this, ServiceType.VOLLEY, ReporterResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResponse only for userType 1; the CheckReporterRequestResponse reply either
     * toggles the register button or hides the reporter card.
     */
    private void checkReporterRequestStatus() {
        try {
            CallAPI.checkReporterRequestStatus(this, ServiceType.VOLLEY, CheckReporterRequestResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CardView reporterCard;

    /**
     * Makes the reporter card visible only when the SHOWREPORTERINFO flag in the USER_DETAILS
     * preferences is true; with the flag missing or false it leaves the card as the layout set it.
     */
    private void checkReporterCard() {

        try {
            SharedPreferences preferences = getSharedPreferences("USER_DETAILS", MODE_PRIVATE);
            if (preferences.getBoolean(AppConfigs.SHOWREPORTERINFO, false)) {
                reporterCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parallel lists: states holds the text shown in the spinner and statesKey the value sent to
     * the server at the same index. Once loaded, index 0 of both is the "select" placeholder.
     */
    List<String> states;
    List<String> statesKey;
    /**
     * Called from bindData after each successful profile load; the reply is handled as a
     * CategoriesResponse in onResponse.
     */
    public void getStates() {
        try {

            CallAPI.getStates(this, ServiceType.VOLLEY, CategoriesResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the action bar up arrow to the same behaviour as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * First entry of the latest successful profile reply. It is read by the dialog prefill,
     * submitPassword and the state and district loading, and stays null until that reply arrives.
     */
    ProfileResponse.Data data;
ProgressBar mprogressBar;
    /**
     * Also called after every successful edit reply, so the screen shows what the server now
     * stores.
     */
    public void getData() {
        try {
mprogressBar.setVisibility(View.VISIBLE);
            CallAPI.profileData(this, ServiceType.VOLLEY, ProfileResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only fills the views when UserSession holds both an id and a web token. It copies the names
     * into UserSession and the USER_DETAILS preferences, and commit writes them before returning.
     * It then starts the state list fetch. The upload failure callback also calls it to redraw the
     * views.
     */
    private void bindData() {
        try {
            if (UserSession.id != null && UserSession.MBwebToken != null) {
                userName.setText(data.phoneNumber);
                email.setText(data.email);
                UserSession.firstName = data.firstName;
                UserSession.lastName = data.lastName;

                SharedPreferences preferences = getSharedPreferences("USER_DETAILS", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConfigs.firstName, UserSession.firstName);
                editor.putString(AppConfigs.lastName, UserSession.lastName);

                editor.commit();

                // Joins first and last name with one space, e.g. first "A" and last "B" show as "A
                // B".
                name.setText(data.firstName + " " + data.lastName);
                gender.setText(data.gender);
                // Shows the stored city and state values, which submitAddress takes from the key
                // lists, city first.
                address.setText(data.city + " " + data.state);
                getStates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * These dialog fields are reassigned every time showEditDialog runs, so they always point at
     * the most recently built dialog.
     */
    TextView tv1, tv2, tv3;
    String genderData;

    ProgressBar progressBar;
    /**
     * Builds a new dialog from one layout each time. The type decides which of the three sections
     * (text fields, gender, address) is made visible, how the fields are prefilled and which
     * submit method the save button calls.
     */
    public void showEditDialog(final int type) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditProfile.this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            //then we will inflate the custom alert dialog xml that we created
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_profile_edit, viewGroup, false);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            // Back presses and outside taps do not close the dialog; the Cancel button does, and
            // so does a successful edit reply in onResponse.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            tv1 = (TextView) dialogView.findViewById(R.id.tv_1);
            tv2 = (TextView) dialogView.findViewById(R.id.tv_2);
            tv3 = (TextView) dialogView.findViewById(R.id.tv_3);
            cancel = (TextView)dialogView.findViewById(R.id.cancel);
            save = (TextView) dialogView.findViewById(R.id.save);
            et1 = (EditText) dialogView.findViewById(R.id.et_1);
            et2 = (EditText) dialogView.findViewById(R.id.et_2);
            et3 = (EditText) dialogView.findViewById(R.id.et_3);
            state = (Spinner)dialogView.findViewById(R.id.state);
            city = (Spinner)dialogView.findViewById(R.id.city);
            radioGroup = (RadioGroup) dialogView.findViewById(R.id.gender);

            LinearLayout textLayout = (LinearLayout) dialogView.findViewById(R.id.text_layout);
            LinearLayout genderLayout = (LinearLayout) dialogView.findViewById(R.id.gender_layout);
            LinearLayout addressLayout = (LinearLayout) dialogView.findViewById(R.id.address_layout);
            progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);



            // Both adapters wrap the shared lists directly. dataAdapter_city is kept in a field
            // because onResponse and the state listener must call notifyDataSetChanged on it after
            // changing districts.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, states);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            state.setAdapter(arrayAdapter);

            dataAdapter_city = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, districts);
            dataAdapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            city.setAdapter(dataAdapter_city);





            // Attached before the type 2 preselection below, so radioGroup.check also updates
            // genderData. Only the two known radio IDs change the value.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioMale:
                            genderData = "Male";
                            break;
                        case R.id.radioFemale:
                            genderData = "Female";
                            break;
                        default:
                            break;
                    }
                }
            });

            // Password form: all three fields are masked, and the red star from the HTML markup
            // marks each label as required.
            if (type == 0) {
                et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv1.setText(Html.fromHtml(getResources().getString(R.string.old_password)+"<font color='#EE0000'>*</font>"));
                tv2.setText(Html.fromHtml(getResources().getString(R.string.new_password)+"<font color='#EE0000'>*</font>"));
                tv3.setText(Html.fromHtml(getResources().getString(R.string.confirm_password)+"<font color='#EE0000'>*</font>"));

                textLayout.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                // Prefills the current first and last name when the profile has loaded; the third
                // row is hidden because a name has only two parts.
                if (data != null) {
                    et1.setText("" + data.firstName);
                    et2.setText("" + data.lastName);
                }
                et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                tv3.setVisibility(View.GONE);
                et3.setVisibility(View.GONE);
                tv1.setText(Html.fromHtml("First Name<font color='#EE0000'>*</font>"));
                tv2.setText(Html.fromHtml("Last Name<font color='#EE0000'>*</font>"));
                textLayout.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                if(data!=null){
                    // Any stored gender other than "Male" (compared ignoring case) selects the
                    // Female button; "male" and "MALE" both select Male.
                    if(data.gender.equalsIgnoreCase("Male")){
                        radioGroup.check(R.id.radioMale);
                    } else {
                        radioGroup.check(R.id.radioFemale);
                    }
                }
                genderLayout.setVisibility(View.VISIBLE);
            }
            else if (type == 3) {
                // The spinners are matched by key because data.state and data.city hold keys, not
                // the text shown in the spinners.
                addressLayout.setVisibility(View.VISIBLE);
                if(states!=null && state!=null){
                    // Preselects the stored state and city by matching their keys, as submitAddress
                    // saves them, against the key lists that run parallel to the spinners.
                    int statePosition = statesKey.indexOf(data.state);
                    state.setSelection(statePosition);
                }
                if(districts!=null && city!=null){
                    // districtsKey holds the districts of data.state here, because onResponse
                    // calls getCity(data.state) as soon as the state list arrives.
                    int cityPosition = districtsKey.indexOf(data.city);
                    city.setSelection(cityPosition);
                }
            }
            // Spinners also report a selection when first laid out and after setSelection, so this
            // runs for the preselected state too, not only for user taps.
            state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Stored even for position 0, the "select" placeholder, so that submitAddress
                    // sees "select" and refuses to save.
                    selectedState = statesKey.get(position);

                    // Districts are refetched only for a real choice that differs from the state
                    // they were last fetched for. The list is cleared at once, so the old state's
                    // cities are not offered while the new ones load.
                    if(position!=0){
                        if(!selectedState.equals(citiesState)) {
                            // getCity records the state in citiesState before the request, which
                            // is what lets a later pick of the same state skip the fetch.
                            getCity(selectedState);
                            districts.clear();
                            dataAdapter_city.notifyDataSetChanged();
                        }

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if(districtsKey!=null){
                        // The key at the same position as the shown district becomes the city to
                        // save; position 0 gives "select", which submitAddress rejects.
                        selecteCity = districtsKey.get(position);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   alertDialog.dismiss();
                }
            });
            // Save does not close the dialog. It stays open while the request runs and is
            // dismissed in onResponse only when the edit succeeds.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        submitPassword();
                    } else if(type == 1){
                        submitName();
                    }else if(type==2){
                        submitGender();
                    }else if(type==3){
                        submitAddress();
                    }

                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in order: all three fields non-blank after trimming, new equals confirm, new at
     * least 8 characters, new differs from old; the first failing check shows its toast. For
     * example, old "oldpass1" and new "newpass12" typed twice passes and sends oldPassword,
     * newPassword, phoneNumber and id.
     */
    public void submitPassword()
    {
        try {

            if (et1.getText() != null && et1.getText().toString().trim().length() > 0 && et2.getText() != null && et2.getText().toString().trim().length() > 0 && et3.getText() != null && et3.getText().toString().trim().length() > 0) {
                if (et2.getText().toString().equals(et3.getText().toString())) {
                    // The length is counted on the untrimmed text, so spaces count; "1234567" (7
                    // characters) is refused, "12345678" passes.
                    if (et2.getText().toString().length() >= 8) {
                        if (et1.getText().toString().equals(et2.getText().toString())) {
                            Toast.makeText(this, "Old password and new password are same", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("oldPassword", et1.getText().toString());
                            jsonObject.put("newPassword", et2.getText().toString());
                            jsonObject.put("phoneNumber", data.phoneNumber);
                            jsonObject.put("id", data._id);
                            progressBar.setVisibility(View.VISIBLE);
                            CallAPI.editPassword(this, jsonObject.toString(), ServiceType.VOLLEY, EditProfileResponse.class);
                        }
                    } else {

                        Toast.makeText(this, "Password length should be minimum of 8 chars", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "New Password and Confirm Password should match", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * Both names must be non-blank after trimming, but the untrimmed text is sent. The field value
 * "name" tells the server which part of the profile the data carries; gender, address and the ID
 * card path go through the same editName call with their own field value.
 */
public void submitName(){
    try {
        if (et1.getText() != null && et1.getText().toString().trim().length() > 0 && et2.getText() != null && et2.getText().toString().trim().length() > 0) {
            ProfileUpdate profileUpdate = new ProfileUpdate();
            profileUpdate.field="name";
            profileUpdate.data= profileUpdate.new Data();
            profileUpdate.data.firstName = et1.getText().toString();
            profileUpdate.data.lastName = et2.getText().toString();
            profileUpdate.data.id = UserSession.id;
progressBar.setVisibility(View.VISIBLE);
            CallAPI.editName(this, new Gson().toJson(profileUpdate), ServiceType.VOLLEY, EditProfileResponse.class);
        } else {
            Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_SHORT).show();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * No validation here; it sends whichever gender the radio listener last stored, or the "Male"
     * set in onCreate.
     */
    public void submitGender(){
        try {

                ProfileUpdate profileUpdate = new ProfileUpdate();
                profileUpdate.field="gender";
                profileUpdate.data= profileUpdate.new Data();
                profileUpdate.data.gender = genderData;
                profileUpdate.data.id = UserSession.id;
                progressBar.setVisibility(View.VISIBLE);
                CallAPI.editName(this, new Gson().toJson(profileUpdate), ServiceType.VOLLEY, EditProfileResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing at all when either value is still null, for example when the city spinner has
     * not reported a selection. The "select" placeholder is rejected ignoring case.
     */
    public void submitAddress(){
        if (selectedState != null && selecteCity != null) {

            if (selectedState.equalsIgnoreCase("select") || selecteCity.equalsIgnoreCase("select")) {
                Toast.makeText(this, "Please select valid state and city", Toast.LENGTH_SHORT).show();
            } else {
                ProfileUpdate profileUpdate = new ProfileUpdate();
                profileUpdate.field="address";
                profileUpdate.data= profileUpdate.new Data();
                profileUpdate.data.city = selecteCity;
                profileUpdate.data.state = selectedState;
                profileUpdate.data.id = UserSession.id;
                progressBar.setVisibility(View.VISIBLE);
                CallAPI.editName(this, new Gson().toJson(profileUpdate), ServiceType.VOLLEY, EditProfileResponse.class);
            }
        }
    }

    /**
     * Hides both spinners and shows a generic error; an open dialog stays open so the user can try
     * again.
     */
    @Override
    public void onError(String errorMessage, int serviceType) {
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_SHORT).show();
        if(mprogressBar!=null){
            mprogressBar.setVisibility(View.GONE);
        }
    }

    TextView cancel;
    TextView save;

    List<String> districts;
    List<String> districtsKey;

    /**
     * Single handler for every CallAPI reply, chosen by the reply's runtime class. A null reply is
     * ignored. Otherwise the page spinner is hidden first, and any exception inside a branch hides
     * both spinners.
     */
    @Override
    public void onResponse(Object response) {
        if(response!=null) {
            try {
                mprogressBar.setVisibility(View.GONE);
                if (response instanceof ProfileResponse) {
                    ProfileResponse profileResponse = (ProfileResponse) response;
                    // A profile counts as loaded only when status is true and statuscode is 1;
                    // only the first element of data is used.
                    if (profileResponse.status && profileResponse.statuscode == 1) {
                        if (profileResponse.data != null && profileResponse.data.length > 0) {
                            data = profileResponse.data[0];
                            Log.e("Data", "" + data);
                            bindData();
                            if(data!=null){
                                // userType 1 triggers the reporter request check and hides both ID
                                // sections. Types 2, 3 and 4 hide the register button and show
                                // either the existing ID card or the upload area. Any other value
                                // leaves these views unchanged.
                                if (data.userType == 1) {
                                    checkReporterRequestStatus();
                                    templateArea.setVisibility(View.GONE);
                                    imageUplaodArea.setVisibility(View.GONE);

                                } else  if (data.userType == 2 || data.userType == 3 || data.userType== 4) {

                                    regitser.setVisibility(View.GONE);


                                    // An ID card counts as present when idCardPath is non-null,
                                    // non-empty and not the text "undefined" in any case. Its
                                    // image URL is AppConfigs.baseURL with the path appended.
                                    if(data.idCardPath!=null && !data.idCardPath.equalsIgnoreCase("undefined") && data.idCardPath.length()!=0 ) {
                                        imageUplaodArea.setVisibility(View.GONE);
                                        templateArea.setVisibility(View.VISIBLE);
                                        uploadPhoto.setVisibility(View.GONE);
                                        reporterTitle.setText("Your Press Card");
                                        reporterDesc.setText("If we found that you are misusing this card, we will take serious action on you. \n" +
                                                "\n" +
                                                "This card will not valid anywhere. This will help you to increase the confident level.");
                                        Glide.with(getApplicationContext()).load(AppConfigs.baseURL+data.idCardPath)
                                                .placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder)
                                                .override(200, 200)
                                                .centerCrop()
                                                .into(idImageView);
                                        idImageView.setVisibility(View.VISIBLE);

                                        idName.setText(data.firstName);
                                        idNumber.setText(data.UId);


                                    } else{
                                        // No card yet: show the upload area and clear the card
                                        // fields so nothing from an earlier profile load remains.
                                        reporterTitle.setText("You are a reporter");
                                        reporterDesc.setText("This photo will be displayed for your ID card. Is it Ok?\n" +
                                                "Please select Passport Photo only, otherwise we will reject you.\n" +
                                                "Once saved, it can't be changed.");
                                        uploadPhoto.setVisibility(View.VISIBLE);
                                        idImageView.setVisibility(View.GONE);

                                        idName.setText("");
                                        idNumber.setText("");

                                       templateArea.setVisibility(View.GONE);
                                       imageUplaodArea.setVisibility(View.VISIBLE);
                                    }

                                }
                            }

                        }
                    } else {
                        Toast.makeText(this, "" + getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                } else if (response instanceof EditProfileResponse) {
                    // The server message is shown for any edit reply. On success the profile is
                    // reloaded and the dialog closed; on failure the dialog stays open so the
                    // entry can be corrected.
                    EditProfileResponse editProfileResponse = (EditProfileResponse) response;
                    Toast.makeText(this, "" + editProfileResponse.message, Toast.LENGTH_SHORT).show();
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                    if (editProfileResponse.status && editProfileResponse.statuscode==1) {
                        getData();
                        if(alertDialog!=null) {
                            alertDialog.dismiss();
                        }
                    }

                } else if (response instanceof CategoriesResponse) {
                    // Rebuilds both state lists in place with "select" at index 0 and then the
                    // server entries in order, e.g. two states give lists of size 3. It then loads
                    // the districts for the stored state so the address dialog can preselect the
                    // city.
                    CategoriesResponse categoryResponse = (CategoriesResponse) response;
                    if (categoryResponse != null) {
                        if (categoryResponse.statuscode == 1) {


                            if (categoryResponse.data != null && categoryResponse.data.length > 0) {
                                states.clear();
                                statesKey.clear();
                                states.add("select");
                                statesKey.add("select");
                                for (CategoriesResponse.Data category : categoryResponse.data) {
                                    states.add(category.getText());
                                    statesKey.add(category.getKey());

                                }
                                getCity(data.state);

                            }

                        } else {
                            Toast.makeText(this, getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else if (response instanceof DistrictsReponse) {
                    // Same shape as the state lists: "select" at index 0, then text and key at
                    // matching positions. The adapter is notified so an open dialog's city spinner
                    // redraws with the new entries.
                    DistrictsReponse districtsReponse = (DistrictsReponse) response;
                    if (districtsReponse != null) {
                        if (districtsReponse.statuscode == 1) {
                            CategoriesResponse.Data[] dataArray = districtsReponse.data;
                            if (dataArray != null && dataArray.length > 0) {
                                districtsKey.clear();
                                districts.clear();
                                districtsKey.add("select");
                                districts.add("select");
                                for (CategoriesResponse.Data district : dataArray) {
                                    districts.add(district.getText());
                                    districtsKey.add(district.getKey());
                                }
                                dataAdapter_city.notifyDataSetChanged();

                            }


                        }
                    }
                }
                else if (response instanceof CheckReporterRequestResponse) {
                    // For a successful check: a submitted request hides the register button and
                    // shows the server's account status message, or the pending text when that
                    // message is blank; no submitted request shows the button. A failed check
                    // hides the whole reporter card.
                    CheckReporterRequestResponse checkReporterRequestResponse = (CheckReporterRequestResponse) response;
                    if (checkReporterRequestResponse != null && checkReporterRequestResponse.status) {
                        if (checkReporterRequestResponse.statuscode == 1) {
                            if(checkReporterRequestResponse.data!=null && checkReporterRequestResponse.data.submitted){
                                regitser.setVisibility(View.GONE);
                                if(checkReporterRequestResponse.data.data!=null &&  checkReporterRequestResponse.data.data.accountStatusMsg!=null && checkReporterRequestResponse.data.data.accountStatusMsg.trim().length()>0){
                                    reporterDesc.setText(checkReporterRequestResponse.data.data.accountStatusMsg);
                                } else{
                                    reporterDesc.setText("Your request is in pending, it will takes some time to verify");
                                }
                            } else{
                                regitser.setVisibility(View.VISIBLE);
                            }
                        } else {
                            reporterCard.setVisibility(View.GONE);
                        }
                    } else {
                        reporterCard.setVisibility(View.GONE);
                    }
                }
                else if (response instanceof ReporterResponse) {
                    // The server message is shown either way; only a successful application hides
                    // the register button and switches the card text to pending.
                    ReporterResponse reporterResponse = (ReporterResponse) response;
                    if (reporterResponse != null) {
                        if (reporterResponse.status && reporterResponse.statuscode==1 ) {

                            regitser.setVisibility(View.GONE);
                            reporterDesc.setText("Your request is in pending, it will takes some time to verify");
                            Toast.makeText(this, ""+reporterResponse.message, Toast.LENGTH_SHORT).show();
                        }  else {
                            Toast.makeText(this, ""+reporterResponse.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(this,  getResources().getString(R.string.somwthing_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(progressBar!=null){
                    progressBar.setVisibility(View.GONE);
                }
                if(mprogressBar!=null){
                    mprogressBar.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Records the state before the request so the state spinner listener can skip fetching the
     * same districts again; the reply arrives as a DistrictsReponse.
     */
    private void getCity(String state) {

        try {
            citiesState = state;

            CallAPI.getDistricts(this, state, ServiceType.VOLLEY, DistrictsReponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only on a successful result for imageRequestCode. The picked image is previewed in
     * tempImage and in idImageView, cropped to 200 by 200. Its URI is resolved to a file path so
     * the save button can upload it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == imageRequestCode) {

                Uri selectedImageUri = data.getData();

              tempImageUri = selectedImageUri;
                tempImage.setImageURI(tempImageUri);

                Glide.with(getApplicationContext()).load(selectedImageUri)
                                    .placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder)
                                    .override(200, 200)
                                    .centerCrop()
                                    .into(idImageView);

                String imagePath = Filepath.getPath(getApplicationContext(), selectedImageUri);
                file = new File(imagePath);

            }

        }

    }

    /**
     * Sends the image as a multipart form part named "file", using the file's own name and the
     * MIME type the content resolver reports for the picked URI. The upload is queued by Retrofit,
     * and both callbacks below handle its outcome.
     */
    private void uplaodProfilePic(Uri uri){

        try {
            if(file!=null && file.isFile()) {

                String filename = file.getName();
                RequestBody requestFile =
                        RequestBody.create(
                                MediaType.parse(getApplicationContext().getContentResolver().getType(uri)),
                                file
                        );
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", filename+"", requestFile);
                // A successful upload returns the stored file path, which is then saved as an
                // idCardPath edit. Its EditProfileResponse reply reloads the profile, and the now
                // non-empty idCardPath makes onResponse show the card.
                apiInterface.uplaodProfileImage(body).enqueue(new Callback<ImageUploadResponse>() {
                    @Override
                    public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {

                        ImageUploadResponse uploadResponse = response.body();

                        Log.e("upload_response" , "" +uploadResponse);

                        // body is null when the server answers with an error status
                        if (uploadResponse != null && uploadResponse.success) {

                            ProfileUpdate profileUpdate = new ProfileUpdate();
                            profileUpdate.field="idCardPath";
                            profileUpdate.data= profileUpdate.new Data();
                            profileUpdate.data.imagePath = uploadResponse.filePath;
                            profileUpdate.data.id = UserSession.id;
                            CallAPI.editName(EditProfile.this, new Gson().toJson(profileUpdate), ServiceType.VOLLEY, EditProfileResponse.class);


                        } else {

                            Toast.makeText(EditProfile.this, "Failed to upload", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                        Log.e("upload_error" , ""+t.getMessage());
                        Toast.makeText(EditProfile.this, "Failed to upload", Toast.LENGTH_LONG).show();
                        // Redraws the profile views from the last loaded data after the failure
                        // toast.
                        bindData();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
