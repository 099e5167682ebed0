/*
 * Request payload pairing an int skip count with a nested filter holding one RefId string.
 */
package com.jalrato.qnews.netwrok.requestData;

public class CommentsRequestData {

public int skip;
public Data filter;

public class Data {

    public String RefId;

}
}
