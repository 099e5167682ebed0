/*
 * Resets a forgotten password on one screen with one button, whose action depends on otpSent. The
 * first press checks the number and sends it with CallAPI.forgetPassword. A statuscode 1 answer in
 * onResponse sets otpSent, locks the number and shows the OTP and password fields. Later presses
 * check those fields locally and send the number, OTP and new password with
 * CallAPI.changePassword, and a statuscode 1 answer finishes the screen. Server refusals show
 * their message in the error view and leave the step unchanged.
 */
package com.jalrato.qnews.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrato.qnews.R;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.networkAPI.CallAPI;
import com.jalrato.qnews.response.ChangePasswordResponse;
import com.jalrato.qnews.response.ForgetPasswordResponse;

import org.json.JSONObject;

/**
 * Forgotten password in two steps on one button: the phone number is verified, which sends an
 * OTP, then the OTP and the new password set the password. Ends on the login screen.
 */
public class ForegetPasword extends QmediaAppCompatActivity implements QmediaHttpResponse {

    EditText number, otp, password, confirmPassword;
    Button submit;
    TextView error;
    ProgressBar progressBar;
    LinearLayout otpLayout;
    /**
     * True once the server has sent the OTP, so the button sets the new password.
     */
    boolean otpSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        number = findViewById(R.id.number);
        otp = findViewById(R.id.otp_et);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);
        submit = findViewById(R.id.submit);
        error = findViewById(R.id.error);
        progressBar = findViewById(R.id.progress_bar);
        otpLayout = findViewById(R.id.otp_layout);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpSent) {
                    changePassword();
                } else {
                    verifyNumber();
                }
            }
        });
    }

    private void verifyNumber() {
        try {
            // The check counts untrimmed characters and passes only exactly 10, so a 9-digit
            // number is refused here without a request.
            if (number.getText().length() != 10) {
                Toast.makeText(this, "Please Enter Valid mobile Number", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNumber", number.getText().toString());
            progressBar.setVisibility(View.VISIBLE);
            // The answer comes as a ForgetPasswordResponse in onResponse, or through onError; both
            // hide the progress bar.
            CallAPI.forgetPassword(this, jsonObject.toString(), ServiceType.VOLLEY, ForgetPasswordResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: OTP of 6 characters, both passwords filled, equal, at least 8 characters.
     */
    private void changePassword() {
        try {
            // Only the length is checked here. A wrong OTP of 6 characters reaches the server, and
            // its refusal is shown in the error view.
            if (otp.getText().length() != 6) {
                Toast.makeText(this, "Invalid OTP", Toast.LENGTH_SHORT).show();
            } else if (password.getText().toString().trim().length() == 0 || confirmPassword.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "All * marked fields are mandatory", Toast.LENGTH_SHORT).show();
            } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                Toast.makeText(this, "Password and Confirm Password should match each other", Toast.LENGTH_SHORT).show();
            } else if (password.getText().length() < 8) {
                Toast.makeText(this, "Password Min 8 characters required", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject = new JSONObject();
                // The number is the one the OTP was sent for, because the field was locked when
                // the OTP step opened.
                jsonObject.put("phoneNumber", number.getText().toString());
                jsonObject.put("otp", otp.getText().toString());
                jsonObject.put("password", password.getText().toString());
                progressBar.setVisibility(View.VISIBLE);
                CallAPI.changePassword(this, jsonObject.toString(), ServiceType.VOLLEY, ChangePasswordResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        // otpSent keeps its value, so the next press repeats the same step.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.somwthing_went_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object response) {
        try {
            progressBar.setVisibility(View.GONE);
            if (response instanceof ForgetPasswordResponse) {
                ForgetPasswordResponse forgetPasswordResponse = (ForgetPasswordResponse) response;
                // Only statuscode 1 moves to the OTP step; any other answer keeps the number step
                // so the user can correct it and press again.
                if (forgetPasswordResponse.statuscode == 1) {
                    otpSent = true;
                    number.setEnabled(false);
                    otpLayout.setVisibility(View.VISIBLE);
                    submit.setText(R.string.change_password);
                    // Hides an error left from a refused earlier attempt.
                    error.setVisibility(View.GONE);
                    Toast.makeText(this, "" + forgetPasswordResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    error.setText(forgetPasswordResponse.message);
                    error.setVisibility(View.VISIBLE);
                }
            } else if (response instanceof ChangePasswordResponse) {
                ChangePasswordResponse changePasswordResponse = (ChangePasswordResponse) response;
                // On refusal the OTP step stays open, so the user can retype and submit again.
                if (changePasswordResponse.statuscode == 1) {
                    Toast.makeText(this, "" + changePasswordResponse.message, Toast.LENGTH_SHORT).show();
                    // Back to the login screen that opened this one.
                    finish();
                } else {
                    error.setText(changePasswordResponse.message);
                    error.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
