/*
 * Lazily builds one Retrofit instance and caches it in a static field. The instance targets
 * AppConfigs.baseURL plus "use/api/", decodes replies with Gson and uses a plain OkHttp client.
 * Later calls return the cached instance, and ApiInterface paths resolve beneath that base.
 */
package com.jalrato.qnews.retrofit;

import com.jalrato.qnews.constants.AppConfigs;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Public and mutable, so setting it back to null makes the next getApiClient call build a new
     * instance.
     */
    public static Retrofit retrofit = null;
    /**
     * Retrofit needs a base URL ending in "/", which this suffix supplies, so relative paths such
     * as "uploadfiles" resolve under it.
     */
    public static final String baseURL = AppConfigs.baseURL+"use/api/";

    public static Retrofit getApiClient()
    {
        if(retrofit==null)
        {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // The logging interceptor is configured but never attached to the client.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);


            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .build();

        }

        return retrofit;
    }
}
