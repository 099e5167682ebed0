/*
 * Fixed GET to the getallnewscategories path with no body and no token; the constructor only
 * applies these settings.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.android.volley.Request;
import com.jalrato.qnews.netwrok.RequestApi;

public class CategoriesApi<T> extends RequestApi<T> {
    public CategoriesApi() {
        setRequestParameter();
    }

    @Override
    public void setRequestParameter() {
        requestMethod = Request.Method.GET;
        contextUrl = "use/api/getallnewscategories";
        isBodyRequestInJson = true;
    }
}
