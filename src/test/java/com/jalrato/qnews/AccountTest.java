/*
 * Robolectric tests that drive the account screens against the BackendServer in server: login with
 * and without an OTP, resending the OTP, sign-up with its checks and photo upload, and the
 * forgotten-password reset. Small helpers type into views, click and then idle the main looper,
 * and read toasts and error text. Screens are chained through startApp, next and waitFor from
 * AppTestBase. Local checks are read from the latest toast at once, while server answers are
 * awaited until the error view shows or the next activity starts. The tests check both the UI and
 * what the server received or stored.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrato.qnews.backend.BackendServer;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.ui.ForegetPasword;
import com.jalrato.qnews.ui.LoginActivity;
import com.jalrato.qnews.ui.MainActivity;
import com.jalrato.qnews.ui.SignUP;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AccountTest extends AppTestBase {
    /**
     * Phone numbers: U2 is Sita's account, which logs in with password22 and no OTP. U3 is
     * Arjun's, which needs an OTP with password33. NEW has no account until the sign-up test.
     */
    private static final String U2 = "9000000002", U3 = "9000000003", NEW = "9000000009";

    /**
     * Runs everything queued on the main looper, so the work posted by click handlers and any
     * delivered answers are done before a check.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    /**
     * Returns only the latest toast, so each check must directly follow the action that should
     * raise it.
     */
    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Server refusals arrive asynchronously in the error view, so this waits for the view to show
     * before reading it.
     */
    private String errorOf(Activity a) {
        waitFor("the error text", () -> shown(a, R.id.error));
        return text(a, R.id.error);
    }

    private LoginActivity openLogin() {
        // The main screen's user name view opens the login screen for a signed-out user.
        startApp(launcherIntent()).findViewById(R.id.user_name).performClick();
        return next(LoginActivity.class);
    }

    private void login(LoginActivity l, String phone, String password) {
        type(l, R.id.email_id_et, phone);
        type(l, R.id.password_et, password);
        click(l, R.id.login_btn);
    }

    private MainActivity loginWithOtp(LoginActivity l, String phone, String password) {
        login(l, phone, password);
        // The login button reads "Verify OTP" once the OTP step opens; the OTP typed is the
        // server's latest one for this phone.
        waitFor("the OTP step", () -> shown(l, R.id.otp_layout));
        assertEquals("Verify OTP", text(l, R.id.login_btn));
        type(l, R.id.otp_et, server.lastOtp(phone));
        click(l, R.id.login_btn);
        return next(MainActivity.class);
    }

    private SignUP openSignUp() {
        LoginActivity l = openLogin();
        click(l, R.id.sign_up);
        SignUP s = next(SignUP.class);
        // More than one entry means the state list has loaded.
        waitFor("the states", () -> ((Spinner) s.findViewById(R.id.state)).getCount() > 1);
        return s;
    }

    /**
     * Finds the item by a linear search on its text; an item not in the spinner makes the search
     * run past the end and fail. The selection is set without animation, then the looper idles so
     * the selection listener runs.
     */
    private static void select(Spinner spinner, String item) {
        int i = 0;
        while (!spinner.getItemAtPosition(i).equals(item)) i++;
        spinner.setSelection(i, false);
        idle();
    }

    private void selectState(SignUP s, String state) {
        Spinner city = s.findViewById(R.id.city);
        SpinnerAdapter before = city.getAdapter();
        select(s.findViewById(R.id.state), state);
        // The city spinner gets a new adapter when the districts arrive, so comparing it with the
        // old adapter by identity tells when loading is done.
        waitFor("the districts of " + state, () -> city.getAdapter() != before);
        idle();
    }

    private static void form(SignUP s, String phone, String password, String confirm, String email) {
        int[] ids = {R.id.number, R.id.first_name, R.id.last_name, R.id.password, R.id.confirm_password, R.id.email};
        // First and last name are always Kiran Varma; state, city and the terms box are set
        // separately.
        String[] values = {phone, "Kiran", "Varma", password, confirm, email};
        for (int i = 0; i < ids.length; i++) type(s, ids[i], values[i]);
    }

    private ForegetPasword openForgot(LoginActivity l) {
        click(l, R.id.forget_password_tv);
        return next(ForegetPasword.class);
    }

    private void askOtp(ForegetPasword f, String phone) {
        type(f, R.id.number, phone);
        click(f, R.id.submit);
    }

    private static void newPassword(ForegetPasword f, String otp, String password, String confirm) {
        type(f, R.id.otp_et, otp);
        type(f, R.id.password, password);
        type(f, R.id.confirm_password, confirm);
        click(f, R.id.submit);
    }

    /**
     * Returns any OTP but the real one: "111111", or "222222" when the real OTP is "111111".
     */
    private static String wrong(String otp) { return otp.equals("111111") ? "222222" : "111111"; }

    @Test
    public void unverifiedUserLogsInFromProfileTabWithOtp() {
        MainActivity start = startApp(launcherIntent());
        ((BottomNavigationView) start.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        idle();
        // Reaches login from the profile tab's login button rather than from the main screen's
        // user name.
        start.findViewById(R.id.login).performClick();

        MainActivity main = loginWithOtp(next(LoginActivity.class), U3, "password33");
        assertEquals("Arjun", text(main, R.id.user_name));
        // Login stores the id and token in USER_DETAILS, the server maps that token to u3, and
        // UserSession holds the same values.
        SharedPreferences stored = app.getSharedPreferences("USER_DETAILS", 0);
        assertEquals("u3", stored.getString(AppConfigs.id, ""));
        assertEquals("u3", server.tokens.get(stored.getString(AppConfigs.MBwebToken, "")));
        assertEquals(stored.getString(AppConfigs.MBwebToken, ""), UserSession.MBwebToken);
        assertEquals("u3", UserSession.id);
        // No log line may contain the password.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("password33"));
    }

    @Test
    public void loginChecksFieldsInOrderThenFollowsStatuscode() {
        LoginActivity l = openLogin();
        // Local refusals in order: both fields empty, a 9-digit number, then the 7-character
        // "passw22"; each one only toasts.
        String[][] refused = {{"", "", "Please enter phone number and password"},
                {"900000000", "password22", "Please Enter Valid mobile Number"}, {U2, "passw22", "Invalid Password"}};
        for (String[] c : refused) {
            login(l, c[0], c[1]);
            assertEquals(c[2], toast());
        }
        login(l, U2, "password33");
        assertEquals("Invalid phone number or password", errorOf(l));
        // One login request means only the wrong password reached the server; the three local
        // refusals sent none.
        assertEquals(1, server.received("use/api/login").size());

        login(l, U2, "password22");
        assertEquals("Sita", text(next(MainActivity.class), R.id.user_name));
        // U2 is verified, so the OTP step never opens.
        assertFalse(shown(l, R.id.otp_layout));
    }

    @Test
    public void otpStepRefusesShortAndWrongOtpAndOffersResendAfter15Seconds() {
        LoginActivity l = openLogin();
        login(l, U3, "password33");
        waitFor("the OTP step", () -> shown(l, R.id.otp_layout));
        // Five digits are refused locally. A wrong six-digit OTP is refused by the server, so
        // after both attempts the server has one verifyotp request.
        type(l, R.id.otp_et, "12345");
        click(l, R.id.login_btn);
        assertEquals("Invalid OTP", toast());
        type(l, R.id.otp_et, wrong(server.lastOtp(U3)));
        click(l, R.id.login_btn);
        assertEquals("Invalid OTP", errorOf(l));
        assertEquals(1, server.received("use/api/verifyotp").size());

        // The resend link appears after exactly 15 seconds: hidden at 14, shown one second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(shown(l, R.id.resend_otp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(l, R.id.resend_otp));
        click(l, R.id.resend_otp);
        waitFor("the resend answer", () -> "OTP sent".equals(toast()));
        // The link hides again after a resend, whose request names U3, and the new OTP then logs
        // in.
        assertFalse(shown(l, R.id.resend_otp));
        assertTrue(server.received("use/api/resendOTP").get(0).body.contains(U3));
        type(l, R.id.otp_et, server.lastOtp(U3));
        click(l, R.id.login_btn);
        assertEquals("Arjun", text(next(MainActivity.class), R.id.user_name));
    }

    @Test
    public void newUserSignsUpThenLogsInWithOtp() {
        SignUP s = openSignUp();
        form(s, NEW, "secret123", "secret123", "kiran@example.com");
        selectState(s, "Telangana");
        select(s.findViewById(R.id.city), "Warangal");
        click(s, R.id.checkBox1);
        click(s, R.id.register);

        LoginActivity l = next(LoginActivity.class);
        assertEquals("Registered  success", toast());
        // The registration body carries the chosen state and city names, and an empty imagePath
        // when no photo was picked.
        JsonObject sent = JsonParser.parseString(server.received("use/api/registeruser").get(0).body).getAsJsonObject();
        assertEquals("Telangana", sent.get("state").getAsString());
        assertEquals("Warangal", sent.get("city").getAsString());
        assertEquals("", sent.get("imagePath").getAsString());
        assertEquals("Kiran", text(loginWithOtp(l, NEW, "secret123"), R.id.user_name));
    }

    @Test
    public void signUpChecksInOrderThenUploadsPhotoAndShowsServerRefusal() throws Exception {
        SignUP s = openSignUp();
        // Sign-up checks run in the order shown: mandatory fields, terms, matching passwords, the
        // 8-character minimum, city, state, then email. Each only toasts, and no registration
        // request is sent.
        click(s, R.id.register);
        assertEquals("All * marked fields are mandatory", toast());
        form(s, "9000000001", "secret123", "Secret123", "kiran@example");
        selectState(s, "Telangana");
        click(s, R.id.register);
        assertEquals("Please read and accept our terms and conditions", toast());
        ((CheckBox) s.findViewById(R.id.checkBox1)).setChecked(true);
        click(s, R.id.register);
        assertEquals("Password and Confirm Password should match each other", toast());
        form(s, "9000000001", "secret1", "secret1", "kiran@example");
        click(s, R.id.register);
        assertEquals("Password Min 8 characters required", toast());
        form(s, "9000000001", "secret123", "secret123", "kiran@example");
        click(s, R.id.register);
        assertEquals("Please select valid city", toast());
        select(s.findViewById(R.id.state), "select");
        click(s, R.id.register);
        assertEquals("Please select valid state", toast());
        selectState(s, "Telangana");
        select(s.findViewById(R.id.city), "Karimnagar");
        click(s, R.id.register);
        assertEquals("Invalid Email", toast());
        assertTrue(server.received("use/api/registeruser").isEmpty());

        // With a photo picked and a valid email the request goes out, and the server refuses
        // 9000000001 as already registered.
        click(s, R.id.image);
        pick(s, Intent.ACTION_PICK, file("avatar1.png", 0));
        type(s, R.id.email, "kiran@example.com");
        click(s, R.id.register);
        assertEquals("Phone number already registered", errorOf(s));

        BackendServer.Received upload = server.received("use/api/addprofilepiccc").get(0);
        // ISO-8859-1 maps each byte to one character, so the PNG bytes in the multipart body
        // cannot break the text match.
        String body = new String(upload.bytes, StandardCharsets.ISO_8859_1);
        // The tags part has an empty value: after its header come the blank line, then directly
        // the line break before the next boundary.
        assertTrue(body.matches("(?s).*name=\"tags\"\r\n\r\n\r\n.*"));
        // The file part is named "file", with a numeric .png file name and the image/png type.
        Matcher file = Pattern.compile("name=\"file\"; filename=\"(\\d+\\.png)\"\r\nContent-Type: image/png\r\n\r\n").matcher(body);
        assertTrue(file.find());
        JsonObject sent = JsonParser.parseString(server.received("use/api/registeruser").get(0).body).getAsJsonObject();
        String path = sent.get("imagePath").getAsString();
        // The server stored the upload as "uploads/1-" plus that file name, registration sent that
        // same path, and the stored bytes must decode as an image.
        assertEquals("uploads/1-" + file.group(1), path);
        assertNotNull("a PNG image", ImageIO.read(new ByteArrayInputStream(server.files.get(path))));
    }

    @Test
    public void forgottenPasswordIsResetWithOtp() {
        LoginActivity l = openLogin();
        ForegetPasword f = openForgot(l);
        askOtp(f, U2);
        waitFor("the OTP step", () -> shown(f, R.id.otp_layout));
        newPassword(f, server.lastOtp(U2), "newpass22", "newpass22");
        // The reset screen finishes back to the login screen it was opened from.
        waitFor("the login screen again", f::isFinishing);

        login(l, U2, "password22");
        // The old password no longer works after the reset.
        assertEquals("Invalid phone number or password", errorOf(l));
        login(l, U2, "newpass22");
        assertEquals("Sita", text(next(MainActivity.class), R.id.user_name));
    }

    @Test
    public void forgotPasswordShowsServerRefusalsAndChecksNewPassword() {
        ForegetPasword f = openForgot(openLogin());
        // An unknown number is refused by the server, with its message in the error view.
        askOtp(f, "9999999999");
        assertEquals("User not found", errorOf(f));
        askOtp(f, U2);
        waitFor("the OTP step", () -> shown(f, R.id.otp_layout));
        String otp = server.lastOtp(U2);
        // Local refusals in order. A password of one space with an empty confirm counts as
        // missing, and "newpas2" has only 7 characters.
        String[][] refused = {{"12345", "newpass22", "newpass22", "Invalid OTP"},
                {otp, " ", "", "All * marked fields are mandatory"},
                {otp, "newpass22", "newpass23", "Password and Confirm Password should match each other"},
                {otp, "newpas2", "newpas2", "Password Min 8 characters required"}};
        for (String[] c : refused) {
            newPassword(f, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        newPassword(f, wrong(otp), "newpass22", "newpass22");
        assertEquals("Invalid OTP", errorOf(f));
        assertEquals(1, server.received("use/api/forgetpassword").size());
        // The stored record at index 1 still holds password22, so no refused attempt changed the
        // password.
        assertEquals("password22", server.users.get(1).getAsJsonObject().get("password").getAsString());
    }
}
