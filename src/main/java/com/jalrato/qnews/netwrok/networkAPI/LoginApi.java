/*
 * POST that sends the caller's prebuilt body string to the login path without any Authorization
 * entry.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class LoginApi<T> extends RequestApi<T> {

    public LoginApi(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        contextUrl = "use/api/login";
        isBodyRequestInJson = true;
        requestMethod = Request.Method.POST;
    }
}
