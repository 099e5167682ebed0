/*
 * Drives the compose-news screen under Robolectric. Each test signs in or stays signed out, opens
 * the screen from the main activity's bottom tab, fills the title and description, attaches files
 * picked through the nested documents provider, and posts. The provider serves copies that
 * attach() places in the app's files directory, so a picked content URI reads real bytes.
 * Assertions compare what the server recorded: upload requests in order, then the createnews JSON
 * body with its category, user and file paths. The helpers share the compose field, so openCompose
 * must run before fill, attach, attachments or post.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrato.qnews.backend.BackendServer;
import com.jalrato.qnews.ui.ComposeNews;
import com.jalrato.qnews.ui.UserNews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComposeNewsTest extends NewsTestBase {
    private static final String DOCUMENTS = "com.jalrato.qnews.test.documents";
    private static final String TITLE = "Bridge repairs finish early";

    /** A documents provider (no _data column) serving the files in the app's files dir. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The MIME type comes only from the extension: names ending in ".mp4" report video/mp4 and
         * every other name reports image/png. So clip.mp4 is offered as a video and news1.png as
         * an image.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/png"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The cursor holds only a display-name column, filled with the URI's last segment. The
            // screen therefore lists the picked file under its own name and has to read its
            // content through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file in the files dir that the last path segment names, read-only. If
            // attach did not copy it, or a test deleted it, this throws FileNotFoundException,
            // which the failed-upload test relies on.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The provider is read-only: writes are not supported, so insert, delete and update return
         * null or zero.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ComposeNews compose;

    private void openCompose() {
        // The provider is registered under DOCUMENTS before the app starts, so the content URIs
        // built in attach resolve to it.
        Robolectric.setupContentProvider(Documents.class, DOCUMENTS);
        main = startApp(launcherIntent());
        bottomTab(R.id.add_post);
        compose = next(ComposeNews.class);
        Spinner category = compose.findViewById(R.id.category);
        // Waits until the category spinner holds one entry per server category, so that a later
        // setSelection(1) finds an item.
        waitFor("the categories", () -> category.getCount() == server.categories.size());
    }

    private void fill(String title, String description) {
        ((EditText) compose.findViewById(R.id.title)).setText(title);
        ((EditText) compose.findViewById(R.id.description)).setText(description);
    }

    private void attach(String name) throws IOException {
        // Copies the file into the files dir so the provider can serve it. REPLACE_EXISTING lets
        // the same name be attached twice, or restored after a deletion.
        Files.copy(new File("stubs/server/files", name).toPath(), new File(app.getFilesDir(), name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        compose.findViewById(R.id.attachment).performClick();
        // Clicking the attachment button must start an ACTION_GET_CONTENT activity for result. The
        // test answers that request as a user pick would: RESULT_OK with a content URI under this
        // provider's authority.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + DOCUMENTS + "/" + name)));
    }

    private List<String> attachments() {
        RecyclerView list = compose.findViewById(R.id.recycler);
        // Runs pending main-looper work so the recycler has laid out rows that were just added or
        // removed before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.file_name));
        }
        return names;
    }

    private void post() {
        compose.findViewById(R.id.post).performClick();
        // Idling lets validation toasts appear and requests be sent before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The upload and createnews requests in the order the stand-in got them. */
    private List<String> requests() {
        List<String> out = new ArrayList<>();
        for (BackendServer.Received r : server.received("")) {
            // Keeps only upload and createnews requests, each cut to its last path segment. For
            // example, ".../uploadfiles" becomes "uploadfiles", so order checks ignore feed and
            // profile traffic.
            if (r.path.endsWith("uploadfiles") || r.path.endsWith("createnews")) {
                out.add(r.path.substring(r.path.lastIndexOf('/') + 1));
            }
        }
        return out;
    }

    private JsonObject sentNews(int i) {
        // Parses the body of the i-th createnews request the server received as a JSON object.
        return JsonParser.parseString(server.received("createnews").get(i).body).getAsJsonObject();
    }

    private List<String> sentFiles(int i) {
        List<String> paths = new ArrayList<>();
        // Collects the filePath of each Files entry in the order the app sent them.
        for (JsonElement f : sentNews(i).getAsJsonArray("Files")) {
            paths.add(f.getAsJsonObject().get("filePath").getAsString());
        }
        return paths;
    }

    @Test
    public void postedNewsShowsFirstInItsCategoryAndInThePostersNews() throws IOException {
        signIn("u1");
        openCompose();
        fill(TITLE, "The old bridge reopens on Friday.");
        ((Spinner) compose.findViewById(R.id.category)).setSelection(1, false);
        attach("news1.png");
        post();
        waitFor("the screen to close", compose::isFinishing);
        assertEquals("News posted successfully", toast());
        // Exactly one upload, for the one attachment, then one createnews.
        assertEquals(Arrays.asList("uploadfiles", "createnews"), requests());
        JsonObject sent = sentNews(0);
        assertEquals("[\"politics\"]", sent.get("Category").toString());
        // The User object echoes the signed-in user's id, names and avatar path.
        assertEquals("{\"_id\":\"u1\",\"firstName\":\"Ravi\",\"lastName\":\"Kumar\",\"imagePath\":\"files/avatar1.png\"}",
                sent.get("User").toString());
        JsonObject file = sent.getAsJsonArray("Files").get(0).getAsJsonObject();
        assertEquals("image/png", file.get("mimeType").getAsString());
        // The bytes stored under the sent filePath equal the source file, so the upload carried
        // the file content.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/news1.png").toPath()),
                server.files.get(file.get("filePath").getAsString()));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        RecyclerView news = main.findViewById(R.id.news_recycler);
        // The feed for the chosen category must show the new title as its first card.
        waitFor("the new news first", () -> news.getChildCount() > 0 && TITLE.equals(text(card(news, 0), R.id.news_header)));
        // The card's image is requested from the path that the upload returned.
        waitFor("its image from the stand-in", () -> !server.received("/" + file.get("filePath").getAsString()).isEmpty());
        card(news, 0).findViewById(R.id.user_header).performClick();
        // The poster's header opens UserNews, where the new post also comes first.
        RecyclerView mine = shown(next(UserNews.class).findViewById(R.id.recycler));
        assertEquals(TITLE, text(card(mine, 0), R.id.news_header));
    }

    @Test
    public void titleAndDescriptionAreMandatory() throws IOException {
        signIn("u1");
        openCompose();
        attach("news1.png");
        // The first form has an empty title; the second has a description of only spaces, which
        // also counts as missing.
        String[][] forms = {{"", "The old bridge reopens."}, {TITLE, "  "}};
        for (String[] form : forms) {
            fill(form[0], form[1]);
            post();
            assertEquals("Title and description are mandatory", toast());
        }
        // Neither refused form sent any request, and the post button stays usable.
        assertTrue(requests().isEmpty());
        assertTrue(compose.findViewById(R.id.post).isEnabled());
    }

    @Test
    public void keptAttachmentsAreUploadedInOrderBeforeOneCreatenews() throws IOException {
        signIn("u2");
        openCompose();
        fill(TITLE, "The old bridge reopens on Friday.");
        // news1.png is attached twice; the list keeps one entry, in order of first attach.
        for (String name : new String[]{"news1.png", "clip.mp4", "news2.png", "news1.png"}) {
            attach(name);
        }
        assertEquals(Arrays.asList("news1.png", "clip.mp4", "news2.png"), attachments());
        ((RecyclerView) compose.findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.clear).performClick();
        assertEquals(Arrays.asList("news1.png", "news2.png"), attachments());
        post();
        waitFor("the screen to close", compose::isFinishing);
        // Only the two kept files are uploaded, in list order. The 1- and 2- path prefixes are the
        // server's running upload counter.
        assertEquals(Arrays.asList("uploadfiles", "uploadfiles", "createnews"), requests());
        assertEquals(Arrays.asList("uploads/1-news1.png", "uploads/2-news2.png"), sentFiles(0));
    }

    @Test
    public void createdAnswerClosesTheScreen() {
        signIn("u1");
        // A 201 answer with status true must also close the screen.
        server.override("createnews", 201, "{\"status\":true,\"statuscode\":1,\"message\":\"News created\"}");
        openCompose();
        fill(TITLE, "The old bridge reopens on Friday.");
        post();
        waitFor("the screen to close", compose::isFinishing);
    }

    @Test
    public void refusedNewsKeepsTheFormForAnotherPost() throws IOException {
        // No signIn here, so the server refuses the news with "User is required".
        openCompose();
        fill(TITLE, "The old bridge reopens on Friday.");
        attach("news1.png");
        post();
        waitFor("the refusal", () -> "User is required".equals(toast()));
        assertFalse(compose.isFinishing());
        assertEquals(TITLE, ((EditText) compose.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("news1.png"), attachments());

        // After signing in, the same form is posted again without refilling it.
        signIn("u3");
        post();
        waitFor("the screen to close", compose::isFinishing);
        // The second createnews carries a 2- path, so the attachment was uploaded again rather
        // than reused from the refused attempt.
        assertEquals(Arrays.asList("uploads/2-news1.png"), sentFiles(1));
    }

    @Test
    public void failedUploadStopsTheChainAndTheNextPostStartsAgain() throws IOException {
        signIn("u1");
        openCompose();
        fill(TITLE, "The old bridge reopens on Friday.");
        attach("news1.png");
        attach("news2.png");
        // Deleting news2.png makes the provider's openFile fail for the second attachment.
        assertTrue(new File(app.getFilesDir(), "news2.png").delete());
        post();
        // The toast joins its message and the file name with no space between them.
        waitFor("the failure", () -> "Failed to uploadnews2.png".equals(toast()));
        // Only the first upload reached the server and no createnews followed.
        assertEquals(Arrays.asList("uploadfiles"), requests());
        assertTrue(compose.findViewById(R.id.post).isEnabled());

        // Re-attaching restores the file. The next post uploads both files again, so news1 takes
        // counter 2 after the failed chain used 1.
        attach("news2.png");
        post();
        waitFor("the screen to close", compose::isFinishing);
        assertEquals(Arrays.asList("uploads/2-news1.png", "uploads/3-news2.png"), sentFiles(0));
    }
}
