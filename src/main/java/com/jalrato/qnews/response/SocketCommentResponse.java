/*
 * A single comment record with its own id, RefId, date, text and Poster.
 */
package com.jalrato.qnews.response;

public class SocketCommentResponse {

public String CommentId;
public String RefId;
public String DateTime;
public String Comment;
public Poster CommetPoster;

}
