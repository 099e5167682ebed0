package com.jalrato.qnews.response;

/**
 * The districts of one state, in the same key and text shape as CategoriesResponse.
 */
public class DistrictsReponse {
public CategoriesResponse.Data[] data;
public String message;
public boolean status;
public int statuscode;
}
