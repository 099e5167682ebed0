/*
 * Fixed GET to getallstates with neither a body nor a token; the constructor only applies these
 * settings.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class StatesAPI<T> extends RequestApi<T> {
    public StatesAPI() {
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.GET;
        contextUrl = "use/api/getallstates";
        isBodyRequestInJson = true;
    }
}
