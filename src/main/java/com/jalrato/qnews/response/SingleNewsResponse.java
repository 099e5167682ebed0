/*
 * Reply carrying an array of news records shaped like NewsResponse's items but with a String
 * status. Each Data keeps its server fields private behind getters and setters, and adds a public
 * expandStatus that starts at "0".
 */
package com.jalrato.qnews.response;

public class SingleNewsResponse {


public Data[] data;
public String message;
public String status;
public int statuscode;

public class Data {


    /**
     * Gson binds JSON keys to these field names by default, so the capitalization here must match
     * the server's keys.
     */
    private String Type;
    private String[] Category;
    private String Views;
    private String Description;
    private User User;
    private String Title;
    private String _id;
    private Files[] Files;
    private String DateTime;
    /**
     * Public field read and written directly by callers instead of through an accessor.
     */
    public String expandStatus="0";


    /**
     * Each accessor pair only reads or replaces its private field; getCategory and getFiles return
     * the stored array itself, so edits to its elements change this object.
     */
    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String[] getCategory() {
        return Category;
    }

    public void setCategory(String[] category) {
        this.Category = category;
    }

    public String getViews() {
        return Views;
    }

    public void setViews(String views) {
        this.Views = views;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public User getUser() {
        return User;
    }

    public void setUser(User user) {
        this.User = user;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Files[] getFiles() {
        return Files;
    }

    public void setFiles(Files[] files) {
        this.Files = files;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        this.DateTime = dateTime;
    }




}


}
