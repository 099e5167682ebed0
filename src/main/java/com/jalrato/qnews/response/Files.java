package com.jalrato.qnews.response;

/**
 * One file of a news item. fileType: 0 image (path relative to baseURL), 1 uploaded video, 3
 * YouTube URL, 5 full image URL.
 */
public class Files {
public int fileType;
private String filePath;
public String getFilePath() {
    return filePath;
}
}
