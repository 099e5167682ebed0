/*
 * POST that carries the caller's body string to getcommentsbyref without a token; reading comments
 * attaches no Authorization entry, while PostComment does.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class CommentApi<T> extends RequestApi<T> {
    public CommentApi(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/getcommentsbyref";
        isBodyRequestInJson = true;
    }
}
