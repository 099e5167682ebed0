/*
 * Describes a single HTTP call as public fields that subclasses fill in setRequestParameter.
 * RequestVolley reads the method, URL path, header map, body string and content-type flags from it
 * when it builds the Volley request.
 */
package com.jalrato.qnews.netwrok;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestApi<T> {
    T data;
    public int requestMethod = Request.Method.GET;
    public String contextUrl,contextUrlPostfix,requestParameter;
    /**
     * These entries go into the request headers, not the body, and can override the default
     * headers.
     */
    public Map<String, String> requestMapParameter = new HashMap<>();
    public boolean isFormContentTypeRequired = false;
    public  boolean iserroreventreq,overidedefaulttoast;
    public boolean isHttps;
    public boolean isCached;

    public boolean ignoreAuthFail = false;
    /**
     * Sent unchanged as the raw request body; null or empty means no body is written.
     */
    public String requestSingleMapParameter = null;
    public boolean isBodyRequestInJson = false;
    public boolean isPreviousHttppRequestNeedsToCancel = false;
    public boolean shouldCancelPreviousRequests = false;
    public boolean retainTimeOutErrorInSamePage = false;
    public boolean isCanConnectPageNeedsToIgnore = false;
    public boolean isErrorToastToShow = true;
    public  boolean isNoNetworkPageToDisplay = true;
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public final long ONE_DAY = 24 * 60 * 60 * 1000;
    public boolean shouldRetainCachedOnAppClose;
    public long retentionPeriod;
    public Request.Priority priority= Request.Priority.IMMEDIATE;
    /**
     * Subclasses set the fields above here.
     */
    public abstract void setRequestParameter();
}
