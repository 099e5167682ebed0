/*
 * POST to the changepassword path that carries the caller's body string; unlike ChangePassword, it
 * also carries the session token.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class EditPassword<T> extends RequestApi<T> {
    public EditPassword(String singleMapParameter) {
        // Built at construction, so a token refreshed afterwards is not picked up by this
        // instance.
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/changepassword";
        isBodyRequestInJson = true;
    }
}
