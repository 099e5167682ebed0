/*
 * Retrofit endpoints that each post one multipart file part and decode the reply as
 * ImageUploadResponse.
 */
package com.jalrato.qnews.retrofit;

import com.jalrato.qnews.response.ImageUploadResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    @Multipart
    @POST("uploadfiles")
    Call<ImageUploadResponse>uplaodProfile(@Part MultipartBody.Part fileToUpload);

    /**
     * Same part shape as above; only the path differs.
     */
    @Multipart
    @POST("addprofilepiccc")
    Call<ImageUploadResponse>uplaodProfileImage(@Part MultipartBody.Part fileToUpload);

}
