package com.jalrato.qnews.response;

/**
 * A list of key and text pairs. Used for the news categories and for the states.
 */
public class CategoriesResponse {
public Data[] data;
public String message;
public boolean status;
public int statuscode;
public class Data {
    private String key;
    private String text;
    public String getKey() {
        return key;
    }
    public String getText() {
        return text;
    }
}
}
