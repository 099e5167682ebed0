package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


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

    @Before
    public void resetAppAndServer() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Static session fields outlive a test; clearValues empties them and the stored details.
        UserSession.clearValues(app);
        // As a user would on the first start's prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
        waitFor(type.getSimpleName() + " to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs a seeded user in as LoginActivity.doLogin does, with a session token from the stand-in. */
    protected void signIn(String userId) {
        JsonObject user = null;
        for (JsonElement e : server.users) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(userId)) {
                user = e.getAsJsonObject();
            }
        }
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

    /** Starts SplashScreen with the intent and returns the MainActivity it opens. */
    protected MainActivity startApp(Intent launch) {
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        return next(MainActivity.class);
    }
}
