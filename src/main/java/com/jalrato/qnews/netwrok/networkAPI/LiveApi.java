/*
 * Fixed GET to the getcurrentliveinfo path with no body and no token; the constructor applies all
 * the settings.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class LiveApi<T> extends RequestApi<T> {
    public LiveApi() {
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.GET;
        contextUrl = "use/api/getcurrentliveinfo";
        isBodyRequestInJson = true;
    }
}
