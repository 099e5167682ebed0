/*
 * Tests the help-request form reached from the profile tab's report entry, signed in as u2.
 * Attachments are added through the content picker and listed by name. Posting uploads them to
 * "/use/api/uploadfiles" in list order, and only after every upload succeeds does the app send the
 * request the server stores in helpRequests. Helpers open the form, fill and post it, attach a
 * file, and read back the listed and uploaded names. Several tests check that a failed upload
 * sends no request, re-enables Post and hides the progress bar.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalrato.qnews.backend.BackendServer;
import com.jalrato.qnews.ui.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReportTest extends ProfileTestBase {
    /**
     * Both fields are set by open(), which every other helper needs to have run first.
     */
    private ReportActivity report;
    private View form;

    private void open() {
        profileTab("u2").findViewById(R.id.report_layout).performClick();
        report = next(ReportActivity.class);
        form = report.findViewById(R.id.frame);
    }

    /**
     * post fills all three fields, taps Post and then idles the main looper. This lets work queued
     * by the click, such as a validation toast, run before the test asserts.
     */
    private void post(String title, String description, String whatToDo) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.description)).setText(description);
        ((EditText) form.findViewById(R.id.what_to_do)).setText(whatToDo);
        form.findViewById(R.id.post).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the attachment button and answers the resulting ACTION_GET_CONTENT request with the
     * given URI.
     */
    private void attach(Uri file) {
        form.findViewById(R.id.attachment).performClick();
        pick(report, Intent.ACTION_GET_CONTENT, file);
    }

    private List<String> listed() {
        RecyclerView list = form.findViewById(R.id.recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.file_name));
        }
        return names;
    }

    /** The names of the uploaded files, in the order the stand-in got them. */
    private String uploaded() {
        List<String> names = new ArrayList<>();
        for (BackendServer.Received r : server.received("/use/api/uploadfiles")) {
            // (?s) lets . also match line breaks, so the whole multipart body collapses to one
            // quoted filename; for example, a body holding filename="notes.txt" yields notes.txt.
            // The greedy leading .* keeps the last filename in the body.
            names.add(r.body.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
        }
        return names.toString();
    }

    private void submitted() {
        waitFor("the answer", () -> "Your request has been submitted".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Two files are uploaded in list order and the stored request keeps the three texts. The first
     * file's stored path is "uploads/1-photo.png" and the second's mime type is text/plain. The
     * user object carries only imagePath, the names and _id. Afterwards the fields are empty, the
     * list is cleared and Post is enabled again.
     */
    @Test
    public void reportWithAttachmentsIsUploadedFileByFileThenSent() throws Exception {
        open();
        attach(file("photo.png", 0));
        attach(file("notes.txt", 40));
        assertEquals("[photo.png, notes.txt]", listed().toString());
        post("Road damaged", "Potholes on the main road", "Please repair it");
        submitted();
        assertEquals("[photo.png, notes.txt]", uploaded());
        JsonObject stored = server.helpRequests.get(0).getAsJsonObject();
        assertEquals("Road damaged|Potholes on the main road|Please repair it", stored.get("Title").getAsString() + "|"
                + stored.get("Description").getAsString() + "|" + stored.get("WhatToDo").getAsString());
        assertEquals("uploads/1-photo.png", stored.getAsJsonArray("Files").get(0).getAsJsonObject().get("filePath").getAsString());
        assertEquals("text/plain", stored.getAsJsonArray("Files").get(1).getAsJsonObject().get("mimeType").getAsString());
        assertEquals("{\"imagePath\":\"files/avatar2.png\",\"firstName\":\"Sita\",\"lastName\":\"Devi\",\"_id\":\"u2\"}",
                stored.get("User").toString());
        assertEquals("", text(form, R.id.title) + text(form, R.id.description));
        assertTrue(listed().isEmpty());
        assertTrue(form.findViewById(R.id.post).isEnabled());
    }

    @Test
    public void titleDescriptionAndWhatToDoAreMandatoryAndTheInfoIconExplains() {
        open();
        // Each row leaves one field empty or whitespace-only, so whitespace alone counts as
        // missing. For example, " " as the title is rejected.
        String[][] forms = {{" ", "d", "w"}, {"t", "", "w"}, {"t", "d", "  "}};
        for (String[] f : forms) {
            post(f[0], f[1], f[2]);
            assertEquals("Title, description and what to do  are mandatory", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.received("raisehelprequest").isEmpty());

        form.findViewById(R.id.info).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.help_instructions_text), text(info.findViewById(android.R.id.content), R.id.body));
        info.findViewById(R.id.close).performClick();
        assertFalse(info.isShowing());
    }

    /**
     * The middle entry, b.txt, is removed before posting. 201L << 20 is 201 × 1,048,576 =
     * 210,763,776 bytes, which is over the 200MB limit, so that file is refused and never listed.
     */
    @Test
    public void removedAndOversizedFilesAreNotUploaded() throws Exception {
        open();
        attach(file("a.png", 0));
        attach(file("b.txt", 10));
        attach(file("c.pdf", 10));
        ((RecyclerView) form.findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        attach(file("huge.mp4", 201L << 20));
        assertEquals("File Should be less than 200MB", ShadowToast.getTextOfLatestToast());
        assertEquals("[a.png, c.pdf]", listed().toString());
        post("t", "d", "w");
        submitted();
        assertEquals("[a.png, c.pdf]", uploaded());
        assertEquals(2, server.helpRequests.get(0).getAsJsonObject().getAsJsonArray("Files").size());
    }

    /**
     * The second attachment comes from uri() instead of file(). Its upload fails with "Failed to
     * upload" plus the name, after a.png was sent and before c.pdf. No help request follows.
     */
    @Test
    public void aFailedUploadStopsTheChain() throws Exception {
        open();
        attach(file("a.png", 0));
        attach(uri("gone.txt"));
        attach(file("c.pdf", 10));
        post("t", "d", "w");
        waitFor("the failure", () -> "Failed to uploadgone.txt".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[a.png]", uploaded());
        assertTrue(server.received("raisehelprequest").isEmpty());
        assertTrue(form.findViewById(R.id.post).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * A 500 on uploadfiles stops the first post at a.png. After reset, posting again sends every
     * file from the start, not only the ones not yet sent.
     */
    @Test
    public void aRetryAfterAFailedUploadUploadsEveryFile() throws Exception {
        open();
        attach(file("a.png", 0));
        attach(file("c.pdf", 10));
        server.override("uploadfiles", 500, "{}");
        post("t", "d", "w");
        waitFor("the failure", () -> "Failed to uploada.png".equals(ShadowToast.getTextOfLatestToast()));
        server.reset();
        post("t", "d", "w");
        submitted();
        assertEquals("[a.png, c.pdf]", uploaded());
    }

    /**
     * Two entries share the name photo.png and are listed and uploaded separately. The
     * extensionless "scan" fails after them, leaving Post enabled and the progress bar hidden.
     */
    @Test
    public void filesOfOneNameAreListedApartAndAFileWithoutATypeEndsThePost() throws Exception {
        open();
        attach(file("photo.png", 0));
        attach(uri("old/photo.png"));
        attach(file("scan", 10));
        assertEquals("[photo.png, photo.png, scan]", listed().toString());
        post("t", "d", "w");
        waitFor("the failure", () -> "Failed to uploadscan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[photo.png, photo.png]", uploaded());
        assertTrue(form.findViewById(R.id.post).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
    }
}
