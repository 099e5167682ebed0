/*
 * Reply holding an array of profile records, each with contact, location, names, image and ID card
 * paths, an int userType and a UId, beside message, boolean status and statuscode.
 */
package com.jalrato.qnews.response;

public class ProfileResponse {

public Data[] data;
public String message;
public boolean status;
public int statuscode;


public class Data {

    public String email;
    public String phoneNumber;
    public String gender;
    public String imagePath;
    public String _id;
    public String city;
    public String state;
    public String firstName;
    public String idCardPath;
    public String lastName;
    public int userType;
    public String UId;





}
}
