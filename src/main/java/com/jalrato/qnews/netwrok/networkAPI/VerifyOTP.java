/*
 * Builds a request description for a POST to "use/api/verifyotp" with a JSON body, carrying one
 * caller-supplied string as its single parameter.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class VerifyOTP<T> extends RequestApi {
    public VerifyOTP(String param) {
        requestSingleMapParameter = param;
        // Called after the parameter is stored, so the method, path and JSON flag are set on
        // construction.
        setRequestParameter();
    }
    @Override
    public void setRequestParameter() {

        requestMethod = Request.Method.POST;
        contextUrl = "use/api/verifyotp";
        isBodyRequestInJson = true;
    }
}
