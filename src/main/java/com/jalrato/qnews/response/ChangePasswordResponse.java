/*
 * Reply model holding a message, a boolean status and a numeric statuscode.
 */
package com.jalrato.qnews.response;

public class ChangePasswordResponse {

public String message;
public boolean status;
public int statuscode;
}
