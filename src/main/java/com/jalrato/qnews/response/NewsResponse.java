/*
 * Reply carrying an array of news items, each a Data object beside message, boolean status and
 * statuscode. Data keeps its server fields private behind getters and setters, and adds three
 * public fields that callers read and write directly. Types User and Files come from this package.
 */
package com.jalrato.qnews.response;

public class NewsResponse {

public Data[] data;
public String message;
public boolean status;
public int statuscode;

public class Data {


    /**
     * Public fields with initial values that sit beside the accessor-backed ones and are used
     * directly by callers.
     */
    public boolean sentView = false;
    /**
     * Gson matches JSON keys to field names by default, so these capitalized names must equal the
     * keys sent by the server.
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
    public String expandStatus="0";
    public int addView=0;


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
