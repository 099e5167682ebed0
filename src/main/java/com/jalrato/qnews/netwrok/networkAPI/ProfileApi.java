/*
 * Token-only POST to getmyprofileinfo: no body string is set, so the Authorization entry is the
 * only caller-specific data the request carries.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class ProfileApi<T> extends RequestApi<T> {
    public ProfileApi() {
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/getmyprofileinfo";
        isBodyRequestInJson = true;
    }
}
