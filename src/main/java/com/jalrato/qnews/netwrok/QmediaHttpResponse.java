/*
 * Callback through which RequestVolley returns a parsed response, or an error message with a
 * status code.
 */
package com.jalrato.qnews.netwrok;

public interface QmediaHttpResponse<T> {
    public void onResponse(T t);
    public void onError(String errorMessage, int errorCode);
}
