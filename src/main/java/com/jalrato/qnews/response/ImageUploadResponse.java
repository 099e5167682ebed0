/*
 * Result of a file upload: a boolean success flag plus the stored and original names, MIME type
 * and path.
 */
package com.jalrato.qnews.response;

public class ImageUploadResponse {

public boolean success;
public String fileNewName;
public String originalName;
public String mimeType;
public String filePath;

/**
 * Builds a debug string of all five fields, and the boolean success is quoted just like the
 * strings.
 */
@Override
public String toString() {
    return "ImageUploadResponse{" +
            "success='" + success + '\'' +
            ", fileNewName='" + fileNewName + '\'' +
            ", originalName='" + originalName + '\'' +
            ", mimeType='" + mimeType + '\'' +
            ", filePath='" + filePath + '\'' +
            '}';
}
}
