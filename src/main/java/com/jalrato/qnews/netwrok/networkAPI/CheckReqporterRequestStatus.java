/*
 * Token-only GET to the checkisrequestsubmitted path; no body string is set.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class CheckReqporterRequestStatus<T> extends RequestApi<T> {
    public CheckReqporterRequestStatus() {
        // Adds the token entry before setRequestParameter runs; the value is fixed at construction
        // from UserSession.MBwebToken.
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.GET;
        contextUrl = "use/api/checkisrequestsubmitted";
        isBodyRequestInJson = true;
    }
}
