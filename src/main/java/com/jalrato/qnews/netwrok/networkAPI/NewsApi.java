/*
 * POST that carries the caller's body string to the gnbf path under en or te, chosen from the
 * language code.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class NewsApi<T> extends RequestApi<T> {
    String language;

    public NewsApi(String singleMapParameter, String language) {
        requestSingleMapParameter = singleMapParameter;
       this.language = language;
        // Runs after language is stored, because setRequestParameter reads it; the code is matched
        // case-insensitively against "EN", and a null code throws.
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        if (language.equalsIgnoreCase("EN"))
            contextUrl = "use/en/api/gnbf";
        else
            contextUrl = "use/te/api/gnbf";
        isBodyRequestInJson = true;
    }
}
