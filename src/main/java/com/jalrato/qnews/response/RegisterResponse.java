/*
 * Registration reply with statuscode, a String status, message and username.
 */
package com.jalrato.qnews.response;

public class RegisterResponse {

public int statuscode;
public String status;
public String message;
public String username;

}
