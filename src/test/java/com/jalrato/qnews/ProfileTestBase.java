package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;

/** Profile screens; the files a user picks come from a gallery-like provider as content:// Uris. */
public abstract class ProfileTestBase extends NewsTestBase {
    protected static final byte[] PICTURE = server.files.get("files/idcard.png");

    /** Lists each file with its name and path, as a media provider does. */
    public static class Picked extends ContentProvider {
        static File dir;

        static File file(Uri uri) {
            return new File(dir, uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /** Streams only: Robolectric decodes a picture from a stream, not from a file descriptor. */
        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
            throw new FileNotFoundException(uri + " is offered as a stream");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void registerPicker() {
        Picked.dir = new File(app.getFilesDir(), "picked");
        Picked.dir.mkdirs();
        Robolectric.setupContentProvider(Picked.class, "com.jalrato.qnews.test.picked");
    }

    /** A file in the gallery, a picture (one of the stand-in's) padded to the size, and its Uri. */
    protected Uri file(String name, long size) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(new File(Picked.dir, name), "rw")) {
            f.write(PICTURE);
            f.setLength(Math.max(size, PICTURE.length));
        }
        return uri(name);
    }

    protected Uri uri(String name) {
        return Uri.parse("content://com.jalrato.qnews.test.picked/" + name);
    }

    /** Answers the picker the screen opened (checked by its action) with the file. */
    protected void pick(Activity host, String action, Uri file) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected JsonObject user(String id) {
        for (JsonElement e : server.users) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** What Glide was last asked to show in the image view. */
    protected String picture(View parent, int imageId) {
        return String.valueOf((Object) ReflectionHelpers.getField(parent.findViewById(imageId).getTag(), "model"));
    }

    /** Starts the app, signed in as the user unless null, on the profile tab. */
    protected View profileTab(String userId) {
        if (userId != null) {
            signIn(userId);
        }
        main = startApp(launcherIntent());
        bottomTab(R.id.profile);
        return main.findViewById(R.id.frame);
    }
}
