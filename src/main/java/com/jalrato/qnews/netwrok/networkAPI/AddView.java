/*
 * Describes a POST that carries the caller's body string to the addView endpoint, with the en or
 * te path chosen from the language code.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class AddView<T> extends RequestApi<T> {
    String language;

    public AddView(String singleMapParameter, String language) {
        requestSingleMapParameter = singleMapParameter;
        this.language = language;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        // The match is case-insensitive, so "en" or "En" also pick the en path, and any other code
        // picks te; a null language throws here.
        if (language.equalsIgnoreCase("EN"))
            contextUrl = "use/en/api/addView";
        else
            contextUrl = "use/te/api/addView";
        isBodyRequestInJson = true;
    }
}
