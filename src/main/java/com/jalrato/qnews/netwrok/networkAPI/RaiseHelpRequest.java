/*
 * POST that carries the caller's body string to raisehelprequest with no Authorization entry, so
 * it does not read UserSession.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class RaiseHelpRequest<T> extends RequestApi<T> {
    public RaiseHelpRequest(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/raisehelprequest";
        isBodyRequestInJson = true;
    }
}
