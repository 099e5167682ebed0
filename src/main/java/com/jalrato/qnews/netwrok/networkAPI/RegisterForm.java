/*
 * POST that carries the caller's prebuilt body string to registeruser; no token is attached,
 * because the request is built without reading UserSession.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class RegisterForm<T> extends RequestApi<T> {
    public RegisterForm(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/registeruser";
        isBodyRequestInJson = true;
    }
}
