/*
 * Launch screen that works out where the app should open and then hands off to MainActivity. It
 * asks for storage permission and reads a notification target (page code, news id, language) from
 * the launching intent. When there is no target, it first runs an online check and a server
 * version check. verifySession then loads the saved login into the shared UserSession fields, lets
 * a VIEW deep link override the target, sends a profile refresh when a token is stored, and starts
 * MainActivity before finishing. A newer server version stops the flow at an update dialog, and
 * network or parse failures show a retry button that restarts the check.
 */
package com.jalrato.qnews.ui;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.model.NotificationList;
import com.jalrato.qnews.model.VersionCodeResponse;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.LoginProfileCheckResponse;

public class SplashScreen extends QmediaAppCompatActivity implements QmediaHttpResponse {

    /**
     * Pairs the storage permission request with its result: checkPersmissons sends it, and
     * onRequestPermissionsResult only handles a result that carries this same value.
     */
    int StoragePermissionRequestCode;
    int responseCode;
    Button retryBtn;
    /**
     * Opened once in onCreate on the "USER_DETAILS" file. verifySession reads the saved user from
     * it, and the version reply writes its two flags to it.
     */
    SharedPreferences preferences;
    /**
     * Target news item and its language, passed on to MainActivity and filled from notification
     * extras or a deep link. A null newsId together with pageNumber 0 is what sends a launch
     * through the version check.
     */
    String newsId, shareLanguageCode;
    /**
     * Page for MainActivity to open: 0 means none, 2 is set for a news item, and 3 for
     * notification page code 3 or the live video link.
     */
    int pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        retryBtn = (Button) findViewById(R.id.retry_btn);

        try {
            preferences = getSharedPreferences("USER_DETAILS", MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // When permission is already granted, this runs before the extras below are read, so
        // pageNumber is still 0 and newsId is null, and checkNetwork is chosen. The version reply
        // comes back asynchronously, after onCreate has set those fields.
        checkPersmissons();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();


        //check fcm data received or not if received get data and pass to MainActivity
        boolean flagExtras = getIntent().getBooleanExtra("fcmFlag", false);
        if (flagExtras) {
            try {
                // FCM launches carry a serialized NotificationList, while other launches may carry
                // the same fields as plain string extras, handled in the else branch.
                NotificationList notificationData = (NotificationList) getIntent().getSerializableExtra("notificationData");
                Log.e("Notif_Data_Splash", "" + notificationData);
                if(notificationData!=null) {
                    if (notificationData.page_code != null && notificationData.page_code.length() > 0) {
                        // A non-numeric code makes parseInt throw, and the catch below leaves the
                        // target unset. Any code other than 2 or 3 also leaves pageNumber at 0.
                        int pageCode = Integer.parseInt(notificationData.page_code);
                        if (pageCode == 2) {
                            pageNumber = 2;
                            shareLanguageCode = notificationData.languageCode;
                            newsId = notificationData.newsId;
                        } else if (pageCode == 3) {
                            pageNumber = 3;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.app_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT));
            }


            // Here the values arrive as strings: page_code "2" with a news_id gives pageNumber 2
            // and that id. newsId is copied even when page_code is missing, and that alone is
            // enough to skip the version check.
            if (getIntent().getExtras() != null) {
                try {
                    Bundle bundle = getIntent().getExtras();
                    String title = bundle.getString("title");
                    String msg = bundle.getString("message");
                    String page_code = bundle.getString("page_code");
                    String news_id = bundle.getString("news_id");
                    shareLanguageCode = bundle.getString("languageCode");

                    if (page_code != null)
                        pageNumber = Integer.parseInt(page_code);
                    newsId = news_id;
                    Log.e("Notif_Data_Splash", title + " " + msg);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetwork();
            }
        });

    }

    /**
     * Requests storage permission if it is denied. Otherwise it picks the next step straight away;
     * the three routes use the same choice.
     */
    private void checkPersmissons() {
        try {
            if (ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(SplashScreen.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StoragePermissionRequestCode);
            } else {
                // Launches with no target go through the online and version check, while launches
                // with a page or news id skip it and go directly to verifySession.
                if (pageNumber == 0 && newsId == null)
                    checkNetwork();
                else
                    verifySession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == StoragePermissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pageNumber == 0 && newsId == null)
                    checkNetwork();
                else
                    verifySession();


            } else {

                // When the system still allows a rationale, the request is simply repeated. This
                // can loop until the user grants or refuses for good, and a final refusal still
                // continues, so the app goes on without the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(SplashScreen.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    checkPersmissons();
                } else {
                    if (pageNumber == 0 && newsId == null)
                        checkNetwork();
                    else
                        verifySession();
                }
            }
        }
    }



    /**
     * Entry point for both the first check and the retry button. Only an online device sends the
     * version request.
     */
    public void checkNetwork() {

        try {
            if (CommonServices.isOnline(this)) {
                getResponeCode();
            } else {
                // The retry button appears when offline, and when the version request fails, is
                // refused or cannot be read.
                retryBtn.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getResponeCode() {
        try {
            // Each call, including each retry, goes through the app's one shared request queue.
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
            // The version reply sets the two stored flags and decides between the update dialog
            // and verifySession.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfigs.baseURL+"use/api/checkversion",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            final Gson gson = new Gson();
                            VersionCodeResponse versionCodeResponse = null;
                            try {
                                // Malformed JSON is caught here and leaves versionCodeResponse
                                // null, which falls through to the retry button.
                                versionCodeResponse = gson.fromJson(response, VersionCodeResponse.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (versionCodeResponse != null) {
                                // Flags are stored only on message code 200, and only then does
                                // navigation continue. Any other code offers the retry button.
                                if (versionCodeResponse.getMessageCode() == 200) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean(AppConfigs.SHOWREPORTERINFO, versionCodeResponse.isShowReporterInfo());
                                    editor.putBoolean(AppConfigs.ONLYTELUGU, versionCodeResponse.isOnlyTelugu());
                                    editor.commit();
                                    Log.e("VoleyVersionRespone",""+versionCodeResponse);
                                    // With a server version of 12 and an installed version of 11,
                                    // the dialog blocks navigation; with 11 against 11, the flow
                                    // continues. If appVersionCode fails it returns 0, so any
                                    // positive server version shows the dialog.
                                    if (versionCodeResponse.getVersionCode() > appVersionCode()) {
                                        showUpgradeDialog("Update the App from Play store");
                                    } else {
                                        verifySession();
                                    }

                                } else {
                                    retryBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                retryBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VersionCode Erro:", "" + error.getMessage());
                    retryBtn.setVisibility(View.VISIBLE);
                    Toast.makeText(SplashScreen.this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of every route: it fills UserSession, applies any deep link, and starts
     * MainActivity. An exception anywhere here is caught and leaves the splash screen on display.
     */
    public void verifySession() {

        try {

            // A missing or blank stored id leaves UserSession as it is.
            if (preferences.getString(AppConfigs.id, null) != null && preferences.getString(AppConfigs.id, null).trim().length() > 0) {
                UserSession.id = preferences.getString(AppConfigs.id, null);
                UserSession.firstName = preferences.getString(AppConfigs.firstName, null);
                UserSession.lastName = preferences.getString(AppConfigs.lastName, null);
                UserSession.email = preferences.getString(AppConfigs.email, null);
                UserSession.imagePath = preferences.getString(AppConfigs.imagePath, null);
                UserSession.phoneNumber = preferences.getString(AppConfigs.phoneNumber, null);
                UserSession.userType = preferences.getString(AppConfigs.userType, null);
                UserSession.MBwebToken = preferences.getString(AppConfigs.MBwebToken, null);

            }
            Log.e("user_data",""+UserSession.id +"  "+UserSession.firstName+"  "+UserSession.lastName);

            String action = getIntent().getAction();
            String data = getIntent().getDataString();

            // Deep links come as a VIEW action that carries the link as its data string.
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                String path = data;
                if (path.contains("/news/news_id")) {
                    String newsIdAndLangCode = "";

                    if (path.contains("*")) {
                        // For ".../news/news_id/123*en", newsId becomes "123" and the language
                        // "en". The "*" must come after the last "/", otherwise substring throws
                        // and the catch below skips navigation.
                        newsIdAndLangCode = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("*"));
                    } else {
                        newsIdAndLangCode = path.substring(path.lastIndexOf("/") + 1);
                    }

                    newsId = newsIdAndLangCode;
                    pageNumber = 2;
                    // A link without "*" names no language; Telugu, which any code but "en" fetches.
                    shareLanguageCode = path.contains("*") ? path.substring(path.lastIndexOf("*") + 1) : AppConfigs.LANGUAGE_TELUGU;

                    Log.e("LanguageCode",""+shareLanguageCode);

                } else if (path.contains("news/live/liveYoutubeVideo")) {
                    pageNumber = 3;
                }
            }
            // The profile check is sent without waiting for it, and MainActivity starts right
            // after. Its reply is handled in onResponse or onError.
            if (UserSession.id!=null && UserSession.MBwebToken!=null && UserSession.MBwebToken.length()>0)
                checkProfileStatus();

            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
            intent.putExtra("page_code", pageNumber);
            intent.putExtra("news_id", newsId);
            intent.putExtra("shareLanguageCode", shareLanguageCode);

            // CLEAR_TOP together with finish() leaves this screen off the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void checkProfileStatus() {
        try {
            CallAPI.loginProfileChecl(SplashScreen.this, ServiceType.VOLLEY, LoginProfileCheckResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both the builder and the dialog are made non-cancelable, so only the two buttons can close
     * it. Update opens the store page for this package, and Exit closes this screen.
     */
    public void showUpgradeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.update_app,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), 1);
                    }
                });

        builder.setNegativeButton(
                R.string.exit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The value is cast to int and then widened back to long, so only the low 32 bits of the long
     * version code are compared. On failure the result is 0.
     */
    public long appVersionCode(){
        long versionCode=0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode =  PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) versionCode;
}

    @Override
    public void onError(String error, int responseId) {
        // Only logs the failure; navigation has already gone ahead without the refreshed profile.
        Log.e("LoginProfile","Failed to upload Profile");
    }

    @Override
    public void onResponse(Object responseData) {
        try {
            if (responseData != null) {
                if (responseData instanceof LoginProfileCheckResponse) {
                    LoginProfileCheckResponse response = (LoginProfileCheckResponse) responseData;
                    if (response!=null && response.data!=null && response.data.User!=null) {

                        SharedPreferences.Editor editor = getSharedPreferences("USER_DETAILS", MODE_PRIVATE).edit();
                        editor.putString(AppConfigs.id, response.data.User._id);
                        editor.putString(AppConfigs.firstName, response.data.User.firstName);
                        editor.putString(AppConfigs.lastName, response.data.User.lastName);
                        editor.putString(AppConfigs.email, response.data.User.email);
                        editor.putString(AppConfigs.phoneNumber, response.data.User.phoneNumber);
                        editor.putString(AppConfigs.imagePath, response.data.User.imagePath);
                        editor.putString(AppConfigs.userType, response.data.User.userType);
                        editor.commit();

                        UserSession.id = response.data.User._id;
                        UserSession.firstName = response.data.User.firstName;
                        UserSession.lastName = response.data.User.lastName;
                        UserSession.email = response.data.User.email;
                        UserSession.imagePath = response.data.User.imagePath;
                        UserSession.phoneNumber = response.data.User.phoneNumber;
                        UserSession.userType = response.data.User.userType;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
