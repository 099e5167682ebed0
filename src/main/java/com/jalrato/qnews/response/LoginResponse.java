/*
 * Login reply holding a token string, a nested status message and the signed-in User's profile
 * fields.
 */
package com.jalrato.qnews.response;

public class LoginResponse {

public String MBwebToken;
public StatusMessage statusmsg;
public User User;
/**
 * Here status is a String, unlike the boolean status in most other replies.
 */
public class StatusMessage{

    public int statuscode;
    public String status;
    public String message;
}

public class User{

    public String imagePath;
    public String userType;
    public String firstName;
    public String lastName;
    public String _id;
    public String email;
    public String phoneNumber;


}


}
