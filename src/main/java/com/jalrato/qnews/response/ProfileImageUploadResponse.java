/*
 * Upload result matching ImageUploadResponse field for field, except that success is a String.
 */
package com.jalrato.qnews.response;

public class ProfileImageUploadResponse {

public String success;
public String fileNewName;
public String originalName;
public String mimeType;
public String filePath;

/**
 * Since success is a String here, the quoted output shows its raw text, and a missing value prints
 * as null.
 */
@Override
public String toString() {
    return "ProfileImageUploadResponse{" +
            "success='" + success + '\'' +
            ", fileNewName='" + fileNewName + '\'' +
            ", originalName='" + originalName + '\'' +
            ", mimeType='" + mimeType + '\'' +
            ", filePath='" + filePath + '\'' +
            '}';
}
}
