/*
 * POST that wraps a bare news id into a JSON body and picks the en or te gnbi path from the
 * language code.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.RequestApi;

public class GetNewsByID<T> extends RequestApi<T> {

    String lCode="";
    public GetNewsByID(String newsId,String lCode) {
        JsonObject jsonObject = new JsonObject();
        // For id 42 the body becomes {"id":"42"}, with the id as a JSON string, because
        // addProperty receives a String.
        jsonObject.addProperty("id", newsId);
        this.lCode = lCode;
        requestSingleMapParameter = jsonObject.toString();
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        // Compared case-insensitively with AppConfigs.LANGUAGE_ENGLISH; a null lCode would throw
        // here.
        if (lCode.equalsIgnoreCase(AppConfigs.LANGUAGE_ENGLISH))
            contextUrl = "use/en/api/gnbi";
        else
            contextUrl = "use/te/api/gnbi";
        isBodyRequestInJson = true;
    }
}
