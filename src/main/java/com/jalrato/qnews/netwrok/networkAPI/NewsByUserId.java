/*
 * POST that carries the caller's body string to getallnewsbyuserid, under the en or te path chosen
 * from the language code.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.RequestApi;

public class NewsByUserId<T> extends RequestApi<T> {
    String lCode = "";
    public NewsByUserId(String singleMapParameter, String lCode) {
        requestSingleMapParameter = singleMapParameter;
        this.lCode = lCode;
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        // A null code falls back to en without throwing; otherwise a case-insensitive match with
        // AppConfigs.LANGUAGE_ENGLISH picks en, and anything else picks te.
        if (lCode == null)
            contextUrl = "use/en/api/getallnewsbyuserid";
        else
            if (lCode.equalsIgnoreCase(AppConfigs.LANGUAGE_ENGLISH))
                contextUrl = "use/en/api/getallnewsbyuserid";
            else
                contextUrl = "use/te/api/getallnewsbyuserid";
        isBodyRequestInJson = true;
    }
}
