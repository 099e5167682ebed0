/*
 * Describes a GET to the sendselfadminrequest path that carries the session token and no body
 * string.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class ApplyForReporter<T> extends RequestApi<T> {
    public ApplyForReporter() {
        // The token is read once here, so a later change to UserSession.MBwebToken does not reach
        // this instance.
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.GET;
        contextUrl = "use/api/sendselfadminrequest";
        isBodyRequestInJson = true;
    }
}
