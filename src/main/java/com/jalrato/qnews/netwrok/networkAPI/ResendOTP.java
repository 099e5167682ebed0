/*
 * POST that carries the caller's body string to resendOTP with no token; as in the other requests
 * that carry a body, the string is stored unchanged.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class ResendOTP<T> extends RequestApi<T> {
    public ResendOTP(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/resendOTP";
        isBodyRequestInJson = true;
    }
}
