/*
 * Reply carrying an array of comment records, each with date, text, time, a Poster, an id and an
 * int local field.
 */
package com.jalrato.qnews.response;

public class CommentResponse {

public Data[] data;
public String message;
public boolean status;
public int statuscode;

public class Data {

    public String DateTime;
    public String Comment;
    public String time;
    public Poster CommetPoster;
    public String _id;
    public int local;

}
}
