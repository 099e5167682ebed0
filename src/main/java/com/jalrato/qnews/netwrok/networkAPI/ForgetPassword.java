/*
 * POST without a token that sends the caller's body string to verifyuserforgetpassword;
 * ChangePassword uses the separate forgetpassword path.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class ForgetPassword<T> extends RequestApi<T> {
    public ForgetPassword(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/verifyuserforgetpassword";
        isBodyRequestInJson = true;
    }
}
