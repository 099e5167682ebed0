/*
 * Exercises the edit-profile screen opened from the profile tab. It checks the profile fields
 * shown, saves the name, gender, address and password through their dialogs, and follows the
 * reporter card through its states. Each change button opens an AlertDialog whose fields the
 * helpers fill and save. Results are checked in the page text, the session, the server's stored
 * user and the recorded requests. Since saves trigger reloads, answered() polls Volley's in-flight
 * request set so that steps run only after every sent request has been answered.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.jalrato.qnews.application.AppController;
import com.jalrato.qnews.constants.AppConfigs;
import com.jalrato.qnews.netwrok.UserSession;
import com.jalrato.qnews.ui.EditProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

public class EditProfileTest extends ProfileTestBase {
    private static final String PENDING = "Your request is in pending, it will takes some time to verify";
    private EditProfile edit;
    private View page;

    /** Opens Edit profile from the profile tab (the app started once) and waits for the profile. */
    private void open(String userId) {
        // Only the first open starts the app. Later calls reuse main and reopen the edit screen,
        // so a test can see the state a revisit shows.
        if (main == null) {
            profileTab(userId);
        }
        main.findViewById(R.id.edit_profile).performClick();
        edit = next(EditProfile.class);
        // page is the activity's content root; lookups and text checks go through it.
        page = edit.findViewById(android.R.id.content);
        answered();
    }

    /** Waits until every Volley request sent so far has been answered. */
    private void answered() {
        RequestQueue queue = ((AppController) app).getRequestQueue();
        // Reads the RequestQueue's private mCurrentRequests set by reflection; an empty set means
        // no request is still in flight.
        waitFor("the answers", () -> ((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
    }

    private AlertDialog dialog(int changeId) {
        // The latest dialog after the click is taken as the one this button opened.
        page.findViewById(changeId).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void save(AlertDialog dialog, String... texts) {
        int[] fields = {R.id.et_1, R.id.et_2, R.id.et_3};
        // texts fill et_1, et_2 and et_3 in order, and fields without a text are left untouched.
        // For example, save(gender) fills none, while the password dialog takes three.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        }
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(AlertDialog dialog, int spinnerId, String item) {
        Spinner spinner = dialog.findViewById(spinnerId);
        // Spinner items may arrive by request, so this waits until the item is offered before
        // selecting it.
        waitFor(item + " offered", () -> indexOf(spinner, item) >= 0);
        spinner.setSelection(indexOf(spinner, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the adapter must hold the strings themselves.
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        // -1 means the item is absent; choose only selects once waitFor has seen an index of 0 or
        // more.
        return -1;
    }

    private void shows(int id, String expected) {
        waitFor(expected, () -> text(page, id).equals(expected));
    }

    @Test
    public void editProfileShowsTheProfileAndSavesEachField() {
        open("u2");
        assertEquals("9000000002", text(page, R.id.user_name));
        assertEquals("sita@example.com", text(page, R.id.email));
        assertEquals("Sita Devi", text(page, R.id.name));
        assertEquals("Female", text(page, R.id.gender));
        assertEquals("Guntur Andhra Pradesh", text(page, R.id.address));

        AlertDialog name = dialog(R.id.name_change);
        assertEquals("Sita", ((EditText) name.findViewById(R.id.et_1)).getText().toString());
        save(name, "Sitha", "Devi R");
        // The name line shows the first and last name joined by a space.
        shows(R.id.name, "Sitha Devi R");
        assertFalse(name.isShowing());
        // The new first name reaches both the session and the server's stored user.
        assertEquals("Sitha", UserSession.firstName);
        assertEquals("Devi R", user("u2").get("lastName").getAsString());

        AlertDialog gender = dialog(R.id.gender_change);
        gender.findViewById(R.id.radioMale).performClick();
        save(gender);
        shows(R.id.gender, "Male");
        // The reload after a save asks for the stored state's cities; a user picks once it has.
        answered();

        AlertDialog address = dialog(R.id.address_change);
        choose(address, R.id.state, "Telangana");
        choose(address, R.id.city, "Warangal");
        save(address);
        shows(R.id.address, "Warangal Telangana");
        // Three saves give three update requests. The four profile loads are the opening load plus
        // one reload after each save.
        assertEquals(3, server.received("/use/api/updatemyprofile").size());
        assertEquals(4, server.received("getmyprofileinfo").size());

        // The fields are the old, new and confirm passwords, in that order.
        save(dialog(R.id.password_change), "password22", "newpass123", "newpass123");
        waitFor("the new password", () -> user("u2").get("password").getAsString().equals("newpass123"));
        // The body carries both passwords plus the user's phone number and id.
        assertEquals("{\"oldPassword\":\"password22\",\"newPassword\":\"newpass123\",\"phoneNumber\":\"9000000002\",\"id\":\"u2\"}",
                server.received("changepassword").get(0).body);
    }

    @Test
    public void passwordChecksRunInOrderAndTheServerRejectsAWrongOldPassword() {
        open("u2");
        AlertDialog password = dialog(R.id.password_change);
        // Each try passes the earlier checks and fails exactly one, in order: a blank field (a
        // single space counts), a mismatch, fewer than 8 characters ("abc1234" has 7), and a new
        // password equal to the old one.
        String[][] tries = {{"password22", " ", "x"}, {"password22", "abc", "abd"}, {"abc1234", "abc1234", "abc1234"},
                {"password22", "password22", "password22"}};
        String[] messages = {"All fields are mandatory", "New Password and Confirm Password should match",
                "Password length should be minimum of 8 chars", "Old password and new password are same"};
        for (int i = 0; i < tries.length; i++) {
            save(password, tries[i]);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // None of those tries reached the server.
        assertTrue(server.received("changepassword").isEmpty());
        // This try passes every local check, so only the server's answer refuses it.
        save(password, "wrongpass1", "newpass123", "newpass123");
        waitFor("the rejection", () -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection the dialog stays open and the stored password is unchanged.
        assertTrue(password.isShowing());
        assertEquals("password22", user("u2").get("password").getAsString());
    }

    @Test
    public void storedStateChosenAgainOffersItsOwnCities() {
        open("u2");
        AlertDialog address = dialog(R.id.address_change);
        choose(address, R.id.state, "Telangana");
        choose(address, R.id.city, "Warangal");
        // Going back to the stored state must reload that state's cities, or Vijayawada would not
        // be offered.
        choose(address, R.id.state, "Andhra Pradesh");
        choose(address, R.id.city, "Vijayawada");
        save(address);
        shows(R.id.address, "Vijayawada Andhra Pradesh");
    }

    @Test
    public void nameNeedsBothPartsAndAddressRejectsThePlaceholders() {
        open("u2");
        // A last name of only spaces is refused.
        save(dialog(R.id.name_change), "Sita", "  ");
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        AlertDialog address = dialog(R.id.address_change);
        choose(address, R.id.city, "Guntur");
        // "select" is the state spinner's placeholder, which saving rejects.
        choose(address, R.id.state, "select");
        save(address);
        assertEquals("Please select valid state and city", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("updatemyprofile").isEmpty());
    }

    @Test
    public void memberAppliesAsReporterAndStaysPendingOnTheNextVisit() {
        open("u2");
        // A plain member sees the reporter card with its register button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.reporter_card).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.register).getVisibility());
        page.findViewById(R.id.register).performClick();
        shows(R.id.reporter_desc, PENDING);
        assertEquals(View.GONE, page.findViewById(R.id.register).getVisibility());
        // The click records this user's id as one reporter request.
        assertEquals("[\"u2\"]", server.reporterRequests.toString());

        // On the revisit the screen asks again whether a request exists, so two checks are made
        // and the pending text returns.
        open("u2");
        shows(R.id.reporter_desc, PENDING);
        assertEquals(View.GONE, page.findViewById(R.id.register).getVisibility());
        assertEquals(2, server.received("checkisrequestsubmitted").size());
    }

    @Test
    public void reporterWithoutIdCardUploadsAPhotoAndThenSeesThePressCard() throws Exception {
        // An empty idCardPath is shown as a reporter without a card.
        user("u1").addProperty("idCardPath", "");
        open("u1");
        assertEquals("You are a reporter", text(page, R.id.reporter_title));
        assertEquals(View.GONE, page.findViewById(R.id.template_area).getVisibility());
        page.findViewById(R.id.save).performClick();
        // Saving before any photo is picked only shows an error toast.
        assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.upload).performClick();
        // The upload button picks from external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(edit).peekNextStartedActivityForResult().intent.getData());
        pick(edit, Intent.ACTION_PICK, file("card.png", 0));
        page.findViewById(R.id.save).performClick();
        waitFor("the press card", () -> page.findViewById(R.id.template_area).getVisibility() == View.VISIBLE);
        // The card is stored as the server's first upload, with the 1- prefix.
        assertEquals("uploads/1-card.png", user("u1").get("idCardPath").getAsString());
        assertEquals("Your Press Card", text(page, R.id.reporter_title));
        assertEquals("Ravi", text(page, R.id.id_name));
        assertEquals("QN0001", text(page, R.id.id_number));
        assertEquals(View.GONE, page.findViewById(R.id.img_upload_area).getVisibility());
        // The card image is loaded from the base URL plus the stored path.
        assertEquals(server.baseUrl() + "uploads/1-card.png", picture(page, R.id.id_img));
    }

    @Test
    public void reporterCardFollowsTheSettingTheUserTypeAndTheIdCard() {
        // With userType 4 and the user's id card, the press card shows with neither the register
        // nor the upload button.
        user("u1").addProperty("userType", 4);
        open("u1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.template_area).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.register).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.upload).getVisibility());

        // "undefined" is treated like a missing card and brings back the upload area.
        user("u1").addProperty("idCardPath", "undefined");
        open("u1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_upload_area).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.upload).getVisibility());

        // Setting SHOWREPORTERINFO to false hides the whole card. commit() writes before open
        // reads the preference.
        app.getSharedPreferences("USER_DETAILS", 0).edit().putBoolean(AppConfigs.SHOWREPORTERINFO, false).commit();
        open("u1");
        assertEquals(View.GONE, page.findViewById(R.id.reporter_card).getVisibility());
    }
}
