/*
 * News upload payload: title, description, a WhatToDo string, files as ImageUploadResponse
 * entries, and the posting user's name, image and id.
 */
package com.jalrato.qnews.response;

public class NewUploadData {

public String Title;
public ImageUploadResponse[] Files;
public String Description;
public String WhatToDo;
public UserData User;

public class UserData {

    public String imagePath;
    public String firstName;
    public String lastName;
    public String _id;
}
}
