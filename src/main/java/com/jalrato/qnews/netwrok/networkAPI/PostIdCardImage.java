/*
 * POST that carries the caller's body string to updatemyprofile and matches EditName in method,
 * path and token handling; only the supplied body differs.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class PostIdCardImage<T> extends RequestApi<T> {
    public PostIdCardImage(String singleMapParameter) {
        // The token is read from UserSession when this object is built, not when the request is
        // sent.
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/updatemyprofile";
        isBodyRequestInJson = true;
    }
}
