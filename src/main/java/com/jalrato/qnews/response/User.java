package com.jalrato.qnews.response;

import java.io.Serializable;

/**
 * The poster of a news item. Serializable so it can be passed to UserNews as an intent extra.
 */
public class User implements Serializable {
private String _id;
private String firstName;
private String lastName;
private String imagePath;
public String get_id() {
    return _id;
}
public String getFirstName() {
    return firstName;
}
public String getLastName() {
    return lastName;
}
public String getImagePath() {
    return imagePath;
}
}
