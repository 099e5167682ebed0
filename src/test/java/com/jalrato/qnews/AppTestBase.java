package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
import android.widget.TextView;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrato.qnews.backend.BackendServer;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.ui.MainActivity;
import com.jalrato.qnews.ui.SplashScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in, which is started once and reset
 * before each test. The app's settings point at it before any app class reads them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final BackendServer server = BackendServer.start();

    static {
        System.setProperty("qnews.baseURL", server.baseUrl());
        System.setProperty("qnews.youtubeURL", server.baseUrl());
        // Retrofit picks its callback thread when its Platform class loads: on Android, told by
        // java.vm.name, the main thread, as on a device. Only Retrofit is shown that name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    protected Application app;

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

    @Before
    public void resetAppAndServer() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Static session fields outlive a test; clearValues empties them and the stored details.
        UserSession.clearValues(app);
        // As a user would on the first start's prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery that files are picked from.
        Picked.dir = new File(app.getFilesDir(), "picked");
        Picked.dir.mkdirs();
        Robolectric.setupContentProvider(Picked.class, "com.jalrato.qnews.test.picked");
    }

    /**
     * Runs the main looper until the condition holds: Volley, Retrofit and Glide answer from their
     * own threads by posting to it.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits for the app to start an activity, checks its class and runs it to the resumed state.
     */
    protected <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Waits for the app to start an activity, checks its class and returns its intent. */
    protected Intent started(Class<?> type) {
        waitFor(type.getSimpleName() + " to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the share chooser and returns the intent it offers. */
    protected Intent shared() {
        waitFor("the share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The short link the dynamic-links stand-in makes for the app's share URL with this path. */
    protected String shortLink(String path) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(server.baseUrl() + path))
                .setDomainUriPrefix(app.getString(R.string.dynamic_link))
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build())
                .buildShortDynamicLink().getResult().getShortLink().toString();
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What Glide was last asked to show in the image view. */
    protected Object glideModel(View imageView) {
        return ReflectionHelpers.getField(imageView.getTag(), "model");
    }

    /** A user of the stand-in, as it stores it. */
    protected JsonObject user(String id) {
        for (JsonElement e : server.users) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** A news item of the stand-in, in whichever language holds it. */
    protected JsonObject seed(String newsId) {
        for (String language : server.news.keySet()) {
            for (JsonElement e : server.news.getAsJsonArray(language)) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(newsId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no news " + newsId);
    }

    protected String title(String newsId) {
        return seed(newsId).get("Title").getAsString();
    }

    /** Signs a seeded user in as LoginActivity.doLogin does, with a session token from the stand-in. */
    protected void signIn(String userId) {
        JsonObject user = user(userId);
        UserSession.id = userId;
        UserSession.firstName = user.get("firstName").getAsString();
        UserSession.lastName = user.get("lastName").getAsString();
        UserSession.phoneNumber = user.get("phoneNumber").getAsString();
        UserSession.imagePath = user.get("imagePath").getAsString();
        UserSession.email = user.get("email").getAsString();
        UserSession.userType = user.get("userType").getAsString();
        UserSession.MBwebToken = server.issueToken(userId);
        app.getSharedPreferences("USER_DETAILS", 0).edit().putString(AppConfigs.id, userId)
                .putString(AppConfigs.firstName, UserSession.firstName).putString(AppConfigs.lastName, UserSession.lastName)
                .putString(AppConfigs.phoneNumber, UserSession.phoneNumber).putString(AppConfigs.imagePath, UserSession.imagePath)
                .putString(AppConfigs.email, UserSession.email).putString(AppConfigs.userType, UserSession.userType)
                .putString(AppConfigs.MBwebToken, UserSession.MBwebToken).commit();
    }

    /** The launcher intent, as the home screen sends it. */
    protected Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
    }

    /** A link to the path on the server, as the system hands it to the app. */
    protected Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + path)).setClass(app, SplashScreen.class);
    }

    /** Starts SplashScreen with the intent and returns the MainActivity it opens. */
    protected MainActivity startApp(Intent launch) {
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        return next(MainActivity.class);
    }
}
