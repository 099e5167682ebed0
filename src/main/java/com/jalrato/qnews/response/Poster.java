/*
 * Author record shared by CommentResponse and SocketCommentResponse, with image path, names and
 * id.
 */
package com.jalrato.qnews.response;

public class Poster {

public String imagePath;
public String firstName;
public String lastName;
public String _id;
}
