/*
 * POST that carries the caller's body string and no token, sent to the forgetpassword path;
 * EditPassword is the one that uses the changepassword path.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class ChangePassword<T> extends RequestApi<T> {
    public ChangePassword(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/forgetpassword";
        isBodyRequestInJson = true;
    }
}
