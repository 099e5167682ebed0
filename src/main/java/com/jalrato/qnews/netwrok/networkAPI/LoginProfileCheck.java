/*
 * Token-only GET to checkIsProfileChanged; the three fields are set in a different order from most
 * of the other request classes, which changes nothing because each is a plain assignment.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class LoginProfileCheck<T> extends RequestApi<T> {
    public LoginProfileCheck() {
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        contextUrl = "use/api/checkIsProfileChanged";
        isBodyRequestInJson = true;
        requestMethod = Request.Method.GET;
    }
}
