/*
 * Empty class with no fields or methods, so it maps no data.
 */
package com.jalrato.qnews.response;

public class ResponseNews {
}
