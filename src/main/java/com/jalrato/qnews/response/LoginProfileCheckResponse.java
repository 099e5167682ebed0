/*
 * Reply whose Data wraps a User record with image path, type, names, id, email and phone, beside
 * message, boolean status and statuscode.
 */
package com.jalrato.qnews.response;

public class LoginProfileCheckResponse {

public Data data;
public String message;
public boolean status;
public int statuscode;

public class Data {

    public User User;




public class User {

    public String imagePath;
    public String userType;
    public String firstName;
    public String lastName;
    public String _id;
    public String email;
    public String phoneNumber;


}


}
}
