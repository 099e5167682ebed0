/*
 * GET for headlines whose path depends only on the language code; no body and no token are set.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.RequestApi;

public class HeadlinesApi<T> extends RequestApi {
    String lCode = "";
    public HeadlinesApi(String lCode) {
        this.lCode = lCode;
        setRequestParameter();
    }
    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.GET;
        // A null code is checked first, so equalsIgnoreCase is never called on null; null falls
        // back to the en path, as does a match with AppConfigs.LANGUAGE_ENGLISH.
        if(lCode == null)
            contextUrl = "use/en/api/getheadlinesfm";
        else
            if (lCode.equalsIgnoreCase(AppConfigs.LANGUAGE_ENGLISH))
                contextUrl = "use/en/api/getheadlinesfm";
            else
                contextUrl = "use/te/api/getheadlinesfm";
        isBodyRequestInJson = true;
    }
}
