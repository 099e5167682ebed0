/*
 * POST that sends the caller's body string unchanged to the createnews path; unlike EditName or
 * PostComment, it adds no Authorization entry.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class CreateNews<T> extends RequestApi<T> {
    public CreateNews(String singleMapParameter) {
        requestSingleMapParameter = singleMapParameter;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/createnews";
        isBodyRequestInJson = true;
    }
}
