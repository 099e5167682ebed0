/*
 * Sends one RequestApi as a Volley StringRequest to AppConfigs.baseURL and reports the result to
 * the QmediaHttpResponse passed to the constructor. The request's overrides take the body, headers
 * and content type from the RequestApi. parseNetworkResponse records the status code before the
 * success listener reads it. A successful body is parsed with Gson into the response class. Parse
 * failures and errors with no server response become a generic error with code 0, and other errors
 * pass on Volley's message with the status code. Requests join AppController's queue under a tag
 * that lets earlier ones be cancelled.
 */
package com.jalrato.qnews.netwrok;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.constants.AppConfigs;

import java.util.HashMap;
import java.util.Map;

public class RequestVolley<T> {
    private RequestApi<T> requestAPIToDo;
    private String url;
    int counter =0;
    /**
     * Status of the most recent response, written in parseNetworkResponse and read in the success
     * listener; every request made through this instance shares it.
     */
    private int responseCode;
    private QmediaHttpResponse callback;
    private Class<T> cToDo;
    private Gson gsonToDo;

    public RequestVolley(QmediaHttpResponse callback) {
        this.callback = callback;
    }

    public void makeHttpConnection(final RequestApi<T> requestapi, final Class<T> responseClass, final Gson gson) {
        // Default queue tag. Requests flagged to cancel earlier ones use the no-repeat tag
        // instead, so that whole group can be cancelled together.
        String tag_json_obj = "hubrishshopRt" ;
        if (requestapi.isPreviousHttppRequestNeedsToCancel) {
            tag_json_obj = AppConfigs.VOLLEY_REQUEST_TAG_NO_REPEAT;
        }

        this.requestAPIToDo = requestapi;
        this.cToDo = responseClass;
        this.gsonToDo = gson;
        Log.e("VolleyContextLihal", "" + requestapi.contextUrl);

            // The path is appended directly with no separator added, so contextUrl must fit
            // exactly onto the end of baseURL.
            url = AppConfigs.baseURL +requestapi.contextUrl;

        Log.v("Volley", "URL:" + url);
        StringRequest req = new StringRequest(requestapi.requestMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley sends only 2xx codes here; each of them, such as 201 after a POST, is
                        // delivered.
                        if (responseCode >= 200 && responseCode < 300) {
                            Log.v("Volley", "Response:" + response);
                            try {
                                // A body that doesn't match responseClass makes Gson throw, and
                                // that ends up as the generic error with code 0.
                                T parsedResponse = gson.fromJson(response, responseClass);
                                callback.onResponse(parsedResponse);
                            } catch (Exception e) {
                                e.printStackTrace();

                                callback.onError("Something went wrong!!!",0);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handleError gets the first chance; if it returns true, the error counts as
                // handled and no callback is made here.
                if (handleError(error, requestapi, responseClass, gson)) {
                    return;
                }
                // Failures with no server reply, such as timeouts or lost connections, carry no
                // networkResponse and are reported with code 0.
                if (error == null || error.networkResponse == null) {
                    callback.onError("Something went wrong!!!",0);
                    return;
                }

                // A 404, for example, reaches the callback as Volley's error message with code
                // 404.
                callback.onError(error.getMessage(),error.networkResponse.statusCode);
            }
        }) {

            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs before the result is delivered, so responseCode already holds this
                // response's status when onResponse checks it.
                responseCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }

            public byte[] getBody() throws AuthFailureError {
                String body = "";
                if (null != requestapi.requestSingleMapParameter) {
                    body = requestapi.requestSingleMapParameter;
                }
                if (AppConfigs.isLogMode) {
                    Log.v("Volley", "Volley Body Parameter:" + body);
                }
                // Returning null tells Volley there is no body to write.
                if (null == body || body.length() <= 0) {
                    return null;
                }
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    return body.getBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                    return body.getBytes();
                }
            }

            @SuppressWarnings("unchecked")
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The headers are built fresh on each call. The JSON content type wins over the
                // form one, Accept is always JSON, and requestMapParameter is added last, so its
                // entries override any of these.
                Map headers = new HashMap();

                if (requestapi.isBodyRequestInJson) {
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                } else if (requestapi.isFormContentTypeRequired)
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("Accept", "application/json");
                // The override header repeats the method for the server.
                if (requestapi.requestMethod == Request.Method.DELETE) {
                    headers.put("X-HTTP-Method-Override", "DELETE");
                } else if (requestapi.requestMethod == Request.Method.PUT) {
                    headers.put("X-HTTP-Method-Override", "PUT");
                }

                if (null != requestapi.requestMapParameter && requestapi.requestMapParameter.size() > 0) {
                    headers.putAll(requestapi.requestMapParameter);
                }
                if (AppConfigs.isLogMode) {
                    Log.v("VolleyChk", "Header Value is of " + requestapi.contextUrl + headers);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Reported to Volley as the body type for every request, whatever the flags read
                // in getHeaders say.
                return "application/json; charset=utf-8";
            }
        };

        // One-minute timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(AppConfigs.VOLLEY_REQUEST_TAG);
        // Earlier requests are cancelled before this one is added, so the new request is never
        // caught by its own cancel.
        if ((tag_json_obj.equals(AppConfigs.VOLLEY_REQUEST_TAG_NO_REPEAT)) || requestapi.shouldCancelPreviousRequests) {
            AppController.getInstance().cancelPendingRequests(tag_json_obj);
        }
        // Responses are never cached, whatever isCached says on the RequestApi.
        req.setShouldCache(false);
        // If there is no application instance, the request is dropped without any callback.
        if (AppController.getInstance() != null)
            AppController.getInstance().addToRequestQueue(req, tag_json_obj);
    }

    /**
     * Returns false when there is no network response or the body handler throws, which leaves
     * reporting to the error listener.
     */
    private boolean handleError(VolleyError error, RequestApi<T> requestapi, Class<T> responseClass, Gson gson) {
        if (error == null || error.networkResponse == null) {
            return false;
        }
        NetworkResponse networkResponse = error.networkResponse;
        int statusCode = networkResponse.statusCode;
        try {
            byte[] responseData = networkResponse.data;
            return passDataToContextError(responseData, responseClass, gson, statusCode, requestapi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for every input, so each error goes on to the default reporting in the error
     * listener.
     */
    private boolean passDataToContextError(byte[] responseData, Class<T> responseClass, Gson gson, int statusCode, RequestApi<T> requestapi) throws Exception {
        return false;
    }

    private void loginAgainAndRecallAPI(){

    }

}
