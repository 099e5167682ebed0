/*
 * Registers itself in a static field when the process starts, so any class can reach it through
 * getInstance. The Volley queue and the image loader are each created on first use and then
 * reused. The loader runs on that same queue. Requests are tagged as they are added, so
 * cancelPendingRequests can drop every pending request that carries a given tag.
 */
package com.jalrato.qnews.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Application class. Holds the app-wide Volley request queue and image loader.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Set in onCreate. getInstance returns null before the application has been created.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue does not keep any activity
        // alive.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Keeps the 20 most recent bitmaps in memory.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // Because sizeOf is not overridden, the LruCache counts entries, not bytes. Misses
            // make the loader fetch through the shared queue.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * The request is tagged with the given tag, or with TAG when it is empty, so that
     * cancelPendingRequests can find it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty is true for both null and "". For example, a null tag makes the
        // request use TAG, which is "AppController".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // A queue that was never created has nothing pending. This check avoids creating one just
        // to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
