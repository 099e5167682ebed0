/*
 * POST that carries the caller's body string and the session token to postcomment; CommentApi,
 * which reads comments, sends no token.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.UserSession;

public class PostComment<T> extends RequestApi<T> {
    public PostComment(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        // The token value is captured here from UserSession.MBwebToken and stays fixed for this
        // instance.
        requestMapParameter.put("Authorization", "MBwebToken " + UserSession.MBwebToken);
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/postcomment";
        isBodyRequestInJson = true;
    }
}
