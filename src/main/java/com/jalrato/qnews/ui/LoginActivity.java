/*
 * Runs the sign-in screen, where a phone number and password are checked on the device, sent with
 * CallAPI.postLogin, and the reply is handled in onResponse. A status of 1 saves the user's
 * details to SharedPreferences and the static UserSession fields, then opens MainActivity. A
 * status of 2 switches the screen to OTP mode, and the otpVerify flag then makes the same button
 * call verifyOTP. When that check succeeds, login() runs again with the still-filled hidden
 * fields. A resend button appears 15 seconds after OTP mode starts.
 */
package com.jalrato.qnews.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrato.qnews.R;
import com.jalrato.qnews.Utils.CommonServices;
import com.jalrato.qnews.Utils.OnClickRateLimitedDecoratedListener;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.model.NotificationList;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.ChangePasswordResponse;
import com.jalrato.qnews.response.ForgetPasswordResponse;
import com.jalrato.qnews.response.LoginResponse;

import org.json.JSONObject;

public class LoginActivity extends QmediaAppCompatActivity implements QmediaHttpResponse {

    EditText numberEt, passowrdEt, otpEt;
    TextView foegetPassword, signUP, error;
    ProgressBar progressBar;
    String mobileNumber;
    Button login, resendOtp;
    /**
     * Decides what the login button does: false sends the credentials, true sends the OTP; in this
     * class only showOtpLayout sets it.
     */
    boolean otpVerify = false;
    LinearLayout otpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();


        numberEt = (EditText) findViewById(R.id.email_id_et);
        passowrdEt = (EditText) findViewById(R.id.password_et);
        otpEt = (EditText) findViewById(R.id.otp_et);
        foegetPassword = (TextView) findViewById(R.id.forget_password_tv);
        signUP = (TextView) findViewById(R.id.sign_up);
        login = (Button) findViewById(R.id.login_btn);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        error = (TextView) findViewById(R.id.error);
        resendOtp = (Button) findViewById(R.id.resend_otp);
        otpLayout = (LinearLayout) findViewById(R.id.otp_layout);


        // Notification launches carry a serialized payload that is only logged here; the cast is
        // inside try so a payload of the wrong type cannot crash onCreate.
        if(getIntent().getBooleanExtra("fcmFlag",false)){
            try {
                NotificationList notificationList = (NotificationList)getIntent().getSerializableExtra("notificationData");
                Log.e("Notification Data",""+notificationList);
            }catch (Exception  e){
                e.printStackTrace();
            }
        }


        // This listener is not wrapped in the rate-limiting decorator, so each tap can start a new
        // request.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpVerify) {
                    verifyOTP();
                } else {
                    login();
                }
            }
        });


        // The sign-up listener uses the decorator's default limit, while the forgot-password one
        // below passes 1000 explicitly.
        signUP.setOnClickListener(new OnClickRateLimitedDecoratedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signup = new Intent(LoginActivity.this, SignUP.class);
                LoginActivity.this.startActivity(signup);
            }
        }));

        foegetPassword.setOnClickListener(new OnClickRateLimitedDecoratedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgetPasswordIntent = new Intent(LoginActivity.this, ForegetPasword.class);
                LoginActivity.this.startActivity(forgetPasswordIntent);
            }
        }, 1000));


        // The button hides as soon as it is tapped, and only startTimmerForResend shows it again.
        // That timer runs only from showOtpLayout, so one OTP mode allows at most one resend.
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
                resendOtp.setVisibility(View.GONE);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Accepts exactly six characters, so "12345" gets the "Invalid OTP" toast and nothing is sent.
     * The phone number comes from numberEt, which is hidden but keeps its text. The reply is
     * parsed as ForgetPasswordResponse and handled in onResponse.
     */
    public void verifyOTP() {
        try {
            if (otpEt.getText() != null && otpEt.getText().toString().length() == 6) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phoneNumber", numberEt.getText().toString());
                jsonObject.put("otp", otpEt.getText().toString());
                // verifyOTP uses the inline progress bar, not the dialog that login() shows; both
                // response paths hide both.
                progressBar.setVisibility(View.VISIBLE);
                CallAPI.verifyOTP(this, jsonObject.toString(), ServiceType.VOLLEY, ForgetPasswordResponse.class);
            } else {
                Toast.makeText(this, "Invalid OTP", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows no progress indicator. The reply is parsed as ChangePasswordResponse, and onResponse
     * only toasts its message.
     */
    public void resendOtp() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNumber", numberEt.getText().toString());
            CallAPI.resendOTP(this, jsonObject.toString(), ServiceType.VOLLEY, ChangePasswordResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: both fields non-empty, then the number is exactly 10 characters, then
     * the password is at least 8. For example, "98765" with any password stops at the "Please
     * Enter Valid mobile Number" toast.
     */
    public void login() {
        try {
            if (numberEt.getText() != null && numberEt.getText().toString().length() > 0 &&
                    passowrdEt.getText() != null && passowrdEt.getText().toString().length() > 0) {
                if (numberEt.getText().length() == 10) {
                    if (passowrdEt.getText().length() >= 8) {
                        // The blocking dialog opened here is closed by onError or by the
                        // LoginResponse branch of onResponse.
                        CommonServices.displayProgressDailogCustom(LoginActivity.this, "", "Please wait", null, false);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phoneNumber", numberEt.getText());
                        jsonObject.put("password", passowrdEt.getText());
                        CallAPI.postLogin(this, jsonObject.toString(), ServiceType.VOLLEY, LoginResponse.class);
                    } else {
                        Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please Enter Valid mobile Number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please enter phone number and password", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires logindata.User to be non-null; otherwise the first access throws, the catch logs
     * it, and the screen stays open.
     */
    public void doLogin(LoginResponse logindata) {
        try {
            SharedPreferences.Editor editor = LoginActivity.this.getSharedPreferences("USER_DETAILS", MODE_PRIVATE).edit();
            editor.putString(AppConfigs.id, logindata.User._id);
            editor.putString(AppConfigs.firstName, logindata.User.firstName);
            editor.putString(AppConfigs.lastName, logindata.User.lastName);
            editor.putString(AppConfigs.email, logindata.User.email);
            editor.putString(AppConfigs.phoneNumber, logindata.User.phoneNumber);
            editor.putString(AppConfigs.imagePath, logindata.User.imagePath);
            editor.putString(AppConfigs.userType, logindata.User.userType);
            editor.putString(AppConfigs.MBwebToken, logindata.MBwebToken);
            // commit writes synchronously, so the values are stored before MainActivity is started
            // below.
            editor.commit();

            // The same values go into the static UserSession fields so they can be read in memory
            // without reloading the preferences.
            UserSession.id = logindata.User._id;
            UserSession.firstName = logindata.User.firstName;
            UserSession.lastName = logindata.User.lastName;
            UserSession.email = logindata.User.email;
            UserSession.imagePath = logindata.User.imagePath;
            UserSession.phoneNumber = logindata.User.phoneNumber;
            UserSession.userType = logindata.User.userType;
            UserSession.MBwebToken = logindata.MBwebToken;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            LoginActivity.this.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone and password fields are only hidden, not cleared, because verifyOTP and the
     * login() retry still read their text.
     */
    public void showOtpLayout() {
        try {
            otpVerify = true;
            numberEt.setVisibility(View.GONE);
            passowrdEt.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);
            login.setText("Verify OTP");
            startTimmerForResend();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void startTimmerForResend() {
        try {
            // The Handler is bound to the calling thread's looper, here the UI thread, so the
            // delayed Runnable can touch the view directly.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resendOtp.setVisibility(View.VISIBLE);
                }
            }, 15000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either indicator may be showing, depending on whether login() or verifyOTP made the call, so
     * both are hidden.
     */
    @Override
    public void onError(String error, int errorCode) {
        progressBar.setVisibility(View.GONE);
        CommonServices.hideProgressDialog();
        Toast.makeText(this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object result) {
        try {
            if (result != null) {
                if (result instanceof LoginResponse) {
                    CommonServices.hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    LoginResponse logindata = (LoginResponse) result;
                    if (logindata != null && logindata.statusmsg != null) {
                        // Status 1 means signed in, status 2 means the number needs OTP
                        // verification, and any other code shows the server's message, or the
                        // generic string when the message is empty.
                        if (logindata.statusmsg.statuscode == 1) {
                            doLogin(logindata);
                            error.setVisibility(View.GONE);
                        } else if (logindata.statusmsg.statuscode == 2) {
                            // mobileNumber keeps the number as entered when OTP mode begins; the
                            // OTP request itself reads numberEt.
                            mobileNumber = numberEt.getText().toString();
                            showOtpLayout();
                            error.setVisibility(View.GONE);
                        } else {
                            if (logindata.statusmsg.message != null && logindata.statusmsg.message.length() > 0) {
                                error.setText(logindata.statusmsg.message);
                                error.setVisibility(View.VISIBLE);
                            } else {
                                error.setText(getResources().getString(R.string.somwthing_went_wrong));
                                error.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        error.setText(R.string.somwthing_went_wrong);
                        error.setVisibility(View.VISIBLE);
                    }

                } else if (result instanceof ChangePasswordResponse) {
                    ChangePasswordResponse changePasswordResponse = (ChangePasswordResponse) result;
                    if (changePasswordResponse != null) {
                        Toast.makeText(this, "" + changePasswordResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } else if (result instanceof ForgetPasswordResponse) {
                    CommonServices.hideProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    ForgetPasswordResponse forgetPasswordResponse = (ForgetPasswordResponse) result;
                    if (forgetPasswordResponse != null) {
                        // After a successful check, login() sends the hidden credentials again and
                        // shows the dialog again. The server is then expected to answer with
                        // status 1 and complete the sign-in through doLogin.
                        if (forgetPasswordResponse.statuscode == 1) {
                            login();
                        } else {
                            error.setText(forgetPasswordResponse.message);
                            error.setVisibility(View.VISIBLE);
                        }
                    } else {
                        error.setText(R.string.somwthing_went_wrong);
                        error.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A null result still clears both indicators, so the screen does not stay blocked.
                CommonServices.hideProgressDialog();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Invalid Response Format", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
