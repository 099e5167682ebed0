/*
 * Request payload that names a field and carries a nested Data object with name, image path,
 * gender, email, city, state and id strings.
 */
package com.jalrato.qnews.netwrok.requestData;

public class ProfileUpdate {

public String field;
public Data data;

public class Data {

    public String firstName;
    public String lastName;
    public String imagePath;
    public String gender;

    public String email;
    public String city;
    public String state;
    public String id;


}
}
