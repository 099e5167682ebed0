/*
 * POST whose body is built here: the bare state value is wrapped into a JSON object before
 * sending, and no token is attached.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.jalrato.qnews.netwrok.RequestApi;

public class GetDistricts<T> extends RequestApi<T> {
    public GetDistricts(String statename) {
        JsonObject jsonObject = new JsonObject();
        // For a state value X the body becomes {"state":"X"}, and Gson escapes any quotes inside
        // the value.
        jsonObject.addProperty("state", statename);
        requestSingleMapParameter = jsonObject.toString();
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.POST;
        contextUrl = "use/api/getdistrictsbystate";
        isBodyRequestInJson = true;
    }
}
