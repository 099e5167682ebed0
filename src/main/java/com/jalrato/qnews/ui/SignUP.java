/*
 * Runs the sign-up screen: on creation it asks the server for states, and picking a state asks for
 * that state's districts. Results come back through onResponse, which branches on the response
 * class, or through onError. The register button runs checkAll, which validates the form and then
 * either posts the registration JSON straight away (submitForm) or first uploads the picked image
 * as multipart (upoloadPic) and posts only after the upload returns a file path. The spinner
 * listeners, the gallery result and the upload callback share state through the fields: the
 * selected state and city keys, genderType, bitmap and imagePath. The progress indicators and the
 * disabled register button are turned on before each request and restored in every callback.
 */
package com.jalrato.qnews.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.Utils.OnClickRateLimitedDecoratedListener;
import com.jalrato.qnews.Utils.VolleyMultiPartRequest;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.CategoriesResponse;
import com.jalrato.qnews.response.DistrictsReponse;
import com.jalrato.qnews.response.ImageUploadResponse;
import com.jalrato.qnews.response.RegisterResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUP  extends QmediaAppCompatActivity implements QmediaHttpResponse {

    /**
     * Index i of states is the label shown in the state spinner, and index i of statesKey is the
     * key that gets sent for it; index 0 of both is the "select" placeholder added in onResponse.
     */
    List<String> states;
    List<String> statesKey;
    /**
     * These follow the same parallel layout as the state lists, with a "select" placeholder at
     * index 0, but are filled from the district response.
     */
    List<String> districts;
    List<String> districtsKey;
    EditText number,password,confirmPassword,firstName,lastName,email;
    RadioGroup radioGroup;
    Spinner state,city;
    /**
     * The two selection fields hold keys from the key lists, not the displayed labels, and stay
     * null until a spinner reports a selection; genderType is preset in onCreate.
     */
    String selecteCity, selectedState,genderType;
    CheckBox checkBox;
    Button register;
    TextView errorTv,termsConditions;
    ProgressBar progressBar;
    //Image variables
    ImageView image;
    TextView uploadPhoto;
    /**
     * Set from the upload response's filePath before submitForm runs; submitForm sends an empty
     * string when it is still null.
     */
    String imagePath;
    Uri imageURI;
    /**
     * Decoded from the gallery pick in onActivityResult; a non-null value makes checkAll take the
     * upload path instead of submitting directly.
     */
    Bitmap bitmap;
    /**
     * onActivityResult matches only this request code, so results from the settings screen,
     * launched with code 101, are ignored.
     */
    private static int imageRequestCode = 100;
    //Image variables End

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        number =(EditText) findViewById(R.id.number);
        password =(EditText) findViewById(R.id.password);
        confirmPassword =(EditText) findViewById(R.id.confirm_password);
        firstName =(EditText) findViewById(R.id.first_name);
        lastName =(EditText) findViewById(R.id.last_name);
        email =(EditText) findViewById(R.id.email);
        radioGroup =(RadioGroup) findViewById(R.id.gender);
        state =(Spinner) findViewById(R.id.state);
        city =(Spinner) findViewById(R.id.city);
        checkBox=(CheckBox) findViewById(R.id.checkBox1);
        register =(Button) findViewById(R.id.register);
        uploadPhoto =(TextView)findViewById(R.id.upload_photo);
        image=(ImageView)findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorTv=(TextView)findViewById(R.id.error);
        termsConditions=(TextView)findViewById(R.id.terns_conditions);
        // The lists must exist before getStates, because onResponse clears and refills them.
        states=new ArrayList<String>();
        statesKey=new ArrayList<String>();
        districts=new ArrayList<String>();
        districtsKey=new ArrayList<String>();
        // Starting at "Male" keeps genderType non-empty for checkAll, even if the radio group
        // never reports a change.
        genderType="Male";
        getSupportActionBar().setTitle(getResources().getString(R.string.signUP));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only sends the request; the state spinner gets its adapter later, when the
        // CategoriesResponse reaches onResponse.
        getStates();

        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getApplicationContext(), WebActivity.class);
                i.putExtra("termsConditions",true);
                startActivity(i);
            }
        });



        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 maps to the "select" key, so selectedState is still set but checkAll
                // later rejects it; districts are fetched only for a real state, e.g. position 2
                // sends the key of the second server state.
                selectedState= statesKey.get(position);
                if(position!=0){
                    CallAPI.getDistricts(SignUP.this,   statesKey.get(position), ServiceType.VOLLEY, DistrictsReponse.class);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same placeholder rule as the state spinner: position 0 stores "select", which
                // checkAll turns down with "Please select valid city".
                selecteCity = districtsKey.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {
                // A checked id other than the two listed leaves genderType at its previous value.
                switch (checkedID) {
                    case R.id.radioMale:
                        genderType="Male";
                        break;
                    case R.id.radioFemale:
                        genderType="Female";
                        break;
                }
            }
        });





        image.setOnClickListener(new OnClickRateLimitedDecoratedListener(new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View v) {
                                                                                 //Takes you to Gallery
                                                                                 if(ContextCompat.checkSelfPermission(SignUP.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){
                                                                                     //Storage permission is not granted
                                                                                     Toast.makeText(SignUP.this, "Please give storage permission to enable share feature", Toast.LENGTH_LONG).show();
                                                                                     try {
                                                                                         Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                                         intent.setData(Uri.fromParts("package", getPackageName(), null));
                                                                                         // The 101 result comes back to onActivityResult,
                                                                                         // which ignores it, so the user has to tap the image
                                                                                         // again after granting permission.
                                                                                         startActivityForResult(intent, 101);
                                                                                     } catch (Exception e) {
                                                                                         e.printStackTrace();
                                                                                     }

                                                                                 }else {
                                                                                     // The picked image's URI comes back in
                                                                                     // onActivityResult under imageRequestCode.
                                                                                     Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                                                     startActivityForResult(intent, imageRequestCode);
                                                                                 }
                                                                             }
                                                                         }
        ));


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All validation, and the choice between uploading first or submitting directly,
                // happens in checkAll.
                checkAll();

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow, enabled in onCreate, behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getStates(){

        try {
            // The response class passed here decides what object onResponse receives, and that is
            // how onResponse tells a states result from the other kinds.
            CallAPI.getStates(SignUP.this, ServiceType.VOLLEY, CategoriesResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkAll(){
        try {


            // Each of the six text fields must be non-empty after trimming, so an entry of only
            // spaces such as "   " fails here; every check that fails shows one toast and stops,
            // and nothing is sent.
            if(number.getText().toString().trim()!=null && number.getText().toString().trim().length()>0 &&
                    firstName.getText().toString().trim()!=null && firstName.getText().toString().trim().length()>0 &&
                    lastName.getText().toString().trim()!=null && lastName.getText().toString().trim().length()>0 &&
                    password.getText().toString().trim()!=null && password.getText().toString().trim().length()>0 &&
                    confirmPassword.getText().toString().trim()!=null && confirmPassword.getText().toString().trim().length()>0 &&
                    email.getText().toString().trim()!=null && email.getText().toString().trim().length()>0

            )
            {
                // selectedState and selecteCity are null until their spinners report a selection,
                // so submitting before the state list loads ends in the "mandatory" toast.
                if(genderType!=null && genderType.length()>0 && selectedState!=null && selectedState.length()>0 && selecteCity!=null && selecteCity.length()>0){

                    if(checkBox.isChecked()){

                        // Compared without trimming, so "abc " and "abc" do not match.
                        if(password.getText().toString().equals(confirmPassword.getText().toString())) {
                            // Counts raw characters, spaces included: "1234567 " (seven digits and
                            // a space) passes as 8.
                            if (password.getText().length() >= 8) {
                                // The placeholder key "select" at position 0 means no real state
                                // was chosen.
                                if (!selectedState.equalsIgnoreCase("select")) {
                                    if (!selecteCity.equalsIgnoreCase("select")) {
                                        if(CommonServices.validate(email.getText().toString())) {

                                            // Without a picked image the form goes out at once
                                            // with an empty imagePath; with one, upoloadPic calls
                                            // submitForm only after a successful upload.
                                            if(bitmap==null) {
                                                submitForm();
                                            }else{
                                                upoloadPic();
                                            }
                                        }else{
                                            Toast.makeText(this,"Invalid Email",Toast.LENGTH_SHORT).show();
                                        }

                                    } else{
                                        Toast.makeText(this,"Please select valid city",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this,"Please select valid state",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(this,"Password Min 8 characters required",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this,"Password and Confirm Password should match each other",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this,"Please read and accept our terms and conditions",Toast.LENGTH_SHORT).show();
                    }


                }else{
                    Toast.makeText(this,"All * marked fields are mandatory",Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(this,"All * marked fields are mandatory",Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public void submitForm(){
        try {
            JSONObject formDetail=new JSONObject();
            formDetail.put("phoneNumber", number.getText().toString());
            // Taken from confirmPassword, which checkAll has already required to equal password.
            formDetail.put("password", confirmPassword.getText().toString());
            formDetail.put("firstName", firstName.getText().toString());
            formDetail.put("lastName", lastName.getText().toString());
            formDetail.put("gender", genderType);
            formDetail.put("email", email.getText().toString());
            formDetail.put("state", selectedState);
            formDetail.put("city", selecteCity  );
            // Turning null into "" means the imagePath key is always present in the request body.
            if(imagePath==null)
                imagePath="";
            formDetail.put("imagePath",imagePath);
            // Log the form without the password
            JSONObject loggedDetail=new JSONObject(formDetail.toString());
            loggedDetail.remove("password");
            Log.e("Form Submit",loggedDetail.toString());
            progressBar.setVisibility(View.VISIBLE);
            // Both indicators are shown and the button is disabled to block a double submit;
            // onResponse, onError or the catch in onResponse turn them back.
            CommonServices.displayProgressDailogCustom(SignUP.this, "", "Please wait", null, false);
            register.setEnabled(false);
            // The result comes back to onResponse as a RegisterResponse, or to onError.
            CallAPI.registerUser(this, formDetail.toString(), ServiceType.VOLLEY, RegisterResponse.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }




    public void upoloadPic(){

        try {
            // Guards direct calls; checkAll only reaches this point when bitmap is set.
            if(bitmap==null)
                return;
            CommonServices.displayProgressDailogCustom(SignUP.this, "", "Please wait", null, false);
            progressBar.setVisibility(View.VISIBLE);
            register.setEnabled(false);

            // The image goes as a multipart POST to AppConfigs.baseURL plus the upload path; the
            // JSON registration is sent separately afterwards.
            VolleyMultiPartRequest multiPartRequest =
                    new VolleyMultiPartRequest(Request.Method.POST, AppConfigs.baseURL + "use/api/addprofilepiccc",
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    try {
                                        // The indicators are hidden before parsing, so every
                                        // branch below leaves them hidden; submitForm shows them
                                        // again on success.
                                        CommonServices.hideProgressDialog();
                                        progressBar.setVisibility(View.GONE);
                                        // The body is decoded with the platform's default charset
                                        // and parsed as JSON before Gson maps it onto
                                        // ImageUploadResponse.
                                        String jsonString = new String(response.data);
                                        JSONObject jsonObject = new JSONObject(jsonString);

                                        Log.e("on Respinse",""+response);
                                        Log.e("on Respinse",""+jsonObject);
                                        ImageUploadResponse imageUploadResponse= new Gson().fromJson(jsonObject.toString(),ImageUploadResponse.class);

                                        Log.e("Image Response",""+imageUploadResponse);

                                        // imagePath has to be set before submitForm, which reads
                                        // it into the JSON; on this path the register button stays
                                        // disabled until the registration replies.
                                        if(imageUploadResponse.success){
                                            imagePath=imageUploadResponse.filePath;
                                            submitForm();
                                        }else{

                                            // The button is enabled again so the user can retry;
                                            // the picked bitmap is kept, so a retry uploads the
                                            // same image.
                                            register.setEnabled(true);
                                            Toast.makeText(getApplicationContext(),"Failed to upload, please try again",Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        // The progress indicators were already hidden at the top
                                        // of this callback. The button is restored and the failure
                                        // shown here.
                                        e.printStackTrace();
                                        register.setEnabled(true);
                                        Toast.makeText(getApplicationContext(),"Failed to upload, please try again",Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any network or HTTP failure of the upload restores the
                                    // progress indicators and the button; registration is not
                                    // attempted.
                                    CommonServices.hideProgressDialog();
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    Log.e("on Error",""+error);
                                    register.setEnabled(true);

                                }
                            }) {


                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // Sent as a plain form field next to the file part.
                            params.put("tags", "");
                            return params;
                        }

                        @Override
                        protected Map<String, DataPart> getByteData() {
                            Map<String, DataPart> params = new HashMap<>();
                            // The file name is the current clock in milliseconds plus ".png", e.g.
                            // 1234 ms gives "1234.png".
                            long imagename = System.currentTimeMillis();
                            // The bitmap is encoded to bytes only when the request builds its
                            // body, not when the image is picked.
                            params.put("file", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));

                            return params;
                        }
                    };


            // The timeout is 200000 ms with one retry; Volley adds timeout times the multiplier
            // before retrying, so the retry waits 400000 ms.
            multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(200000, 1, 1.0f));
            Log.e("MadeVolletRequest","waitng fore response");
            // The app's one shared RequestQueue carries the upload.
            RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
            mRequestQueue.add(multiPartRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    public void onError(String errorMessage, int serviceID) {
        try {
            // Called for any failed CallAPI request, including the state and district lookups, so
            // it restores the indicators and the button whichever request failed; serviceID is not
            // used.
            CommonServices.hideProgressDialog();
            progressBar.setVisibility(View.GONE);
            register.setEnabled(true);

            register.setEnabled(true);
            Toast.makeText(this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response) {


        // A null response is dropped without touching the progress indicators.
        if (response != null) {
            try {


                if(response instanceof CategoriesResponse){
                CategoriesResponse categoriesResponse  = (CategoriesResponse) response;
                    CategoriesResponse.Data[] data;
                    // statuscode 1 is treated as success in each branch below.
                    if(categoriesResponse!=null && categoriesResponse.statuscode== 1) {


                        // The lists are rebuilt with the placeholder first so positions line up:
                        // server states A and B give labels ["select", A, B] and keys ["select",
                        // kA, kB], and position 2 selects kB.
                        if (categoriesResponse.data != null && categoriesResponse.data.length>0) {
                            states.clear();
                            statesKey.clear();
                            states.add("select");
                            statesKey.add("select");
                            data = categoriesResponse.data;
                            for (CategoriesResponse.Data category : data) {
                                states.add(category.getText());
                                statesKey.add(category.getKey());
                            }

                            // A new adapter is built on every response rather than refreshing the
                            // old one.
                            ArrayAdapter stateAdapter = new ArrayAdapter(SignUP.this, android.R.layout.simple_spinner_item, states);
                            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            state.setAdapter(stateAdapter);
                        }

                    }else{
                        // Only a states failure shows a toast; a failed district response changes
                        // nothing on screen.
                        Toast.makeText(SignUP.this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                }else if(response instanceof  DistrictsReponse){

                    DistrictsReponse districtReponse = (DistrictsReponse) response;
                    // District items use the same Data type as states, with getText for the label
                    // and getKey for the key.
                    CategoriesResponse.Data[] data;
                    if(districtReponse!=null && districtReponse.statuscode== 1){
                        if(districtReponse.data!=null && districtReponse.data.length>0){


                            // The previous state's districts are cleared first, so keys from two
                            // states never mix; if the new state returns no districts, this block
                            // is skipped and the old list stays.
                            districtsKey.clear();
                            districts.clear();
                            districtsKey.add("select");
                            districts.add("select");


                            data = districtReponse.data;
                            for (CategoriesResponse.Data district : data) {
                                districts.add(district.getText());
                                districtsKey.add(district.getKey());
                            }


                            ArrayAdapter cityAdapter = new ArrayAdapter(SignUP.this, android.R.layout.simple_spinner_item, districts);
                            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            city.setAdapter(cityAdapter);

                        }


                    }


                }else if(response instanceof  RegisterResponse){

                    RegisterResponse registerResponse = (RegisterResponse) response;

                    // The indicators and button are restored before the status is read, so both
                    // the success and failure branches start from the same UI state.
                    CommonServices.hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    register.setEnabled(true);

                    if(registerResponse!=null){
                        if(registerResponse.statuscode== 1){
                            Toast.makeText(SignUP.this, "Registered  success", Toast.LENGTH_LONG).show();
                            // On success the login screen is opened, and finish() takes sign-up
                            // off the back stack.
                            Intent login=new Intent(SignUP.this,LoginActivity.class);
                            startActivity(login);
                            finish();
                        }else{
                            // The server's own message is shown in the inline error view instead
                            // of a toast, so it stays visible while the user corrects the form.
                            errorTv.setText(registerResponse.message);
                            errorTv.setVisibility(View.VISIBLE);
                        }

                    }else{

                        errorTv.setText(R.string.somwthing_went_wrong);
                        errorTv.setVisibility(View.VISIBLE);


                    }




                }

            } catch (Exception e) {
                // Any exception while handling a response restores the indicators and the button,
                // so the form does not stay locked.
                CommonServices.hideProgressDialog();
                progressBar.setVisibility(View.GONE);

                e.printStackTrace();
                register.setEnabled(true);
            }

        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is handled; a cancel or the settings return leaves any
        // earlier bitmap and preview in place.
        if(resultCode==RESULT_OK && requestCode==imageRequestCode){
        try {

                // The preview is set from the URI before decoding, so if getBitmap throws, the
                // view shows the new pick while bitmap keeps its earlier value.
                imageURI = data.getData();

                image.setImageURI(imageURI);

                String path = data.getData().getPath();

                Log.e("Image uri", ""+imageURI.getPath());
                Log.e("Image uri to string", ""+imageURI);

                path.split(":");

                // The full-size image is decoded through the content resolver; this bitmap is what
                // checkAll tests and what the upload encodes.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

            } catch (Exception e) {
            e.printStackTrace();
        }
    }

    }


    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 80 and the whole image is
        // encoded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
