/*
 * POST that carries the session token and sends the caller's body string to updatemyprofile, the
 * same path and token setup that PostIdCardImage uses.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class EditName<T> extends RequestApi<T> {
    public EditName(String singleMapParameter) {
        // The token string is built once here from UserSession.MBwebToken, so a later change to
        // the session does not affect this request.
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
