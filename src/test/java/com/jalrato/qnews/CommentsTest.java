/*
 * Exercises the comments screen. It loads a news item's comments by reference id and posts as a
 * signed-in user: the new comment is shown locally at once and is listed by the server on a later
 * load. It also covers the rules for signed-out and blank input, a recycled row whose comment has
 * no poster, and the "ago" wording that NewsAdpter and CommentsAdapter share. Comments and users
 * come from the server, which is reset before each test.
 */
package com.jalrato.qnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrato.qnews.adapter.CommentsAdapter;
import com.jalrato.qnews.adapter.NewsAdpter;
import com.jalrato.qnews.ui.CommentsActivity;
import com.jalrato.qnews.ui.LoginActivity;
import com.jalrato.qnews.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommentsTest extends NewsTestBase {

    private RecyclerView rows(CommentsActivity comments, int count) {
        RecyclerView list = comments.findViewById(R.id.recycler);
        // Both the adapter count and the laid-out child count must match, so that getChildAt(i)
        // below indexes real rows.
        waitFor(count + " comments", () -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private void send(CommentsActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.comment_et)).setText(text);
        comments.findViewById(R.id.send).performClick();
        // Idling the main looper runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInUserPostsACommentShownAtOnceAndListedLater() {
        home(null);
        main.findViewById(R.id.user_name).performClick();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email_id_et)).setText("9000000002");
        ((EditText) login.findViewById(R.id.password_et)).setText("password22");
        login.findViewById(R.id.login_btn).performClick();
        // After login MainActivity is started again. Its first card is news te1, as the comments
        // request below shows.
        RecyclerView news = shown(next(MainActivity.class).findViewById(R.id.news_recycler));
        card(news, 0).findViewById(R.id.comments_tv).performClick();
        CommentsActivity comments = next(CommentsActivity.class);
        RecyclerView list = rows(comments, 1);
        // The comments request is compared as exact JSON: skip 0 and a filter on RefId equal to
        // the news id.
        assertEquals("{\"skip\":0,\"filter\":{\"RefId\":\"te1\"}}", server.received("getcommentsbyref").get(0).body);
        assertEquals("Sita Devi", text(list.getChildAt(0), R.id.user_name));

        // The new comment is appended at once as row 1, stamped "Just Now" with the signed-in
        // user's name, before the server has stored it.
        send(comments, "Good to know");
        assertEquals("Good to know", text(list.getChildAt(1), R.id.comment));
        assertEquals("Just Now", text(list.getChildAt(1), R.id.time));
        assertEquals("Sita Devi", text(list.getChildAt(1), R.id.user_name));
        // The server's comment list grows to four once the post arrives.
        waitFor("the stored comment", () -> server.comments.size() == 4);

        // A fresh activity with the same intent fetches again. The stored comment now comes from
        // the server, so its time is written by the adapter's band ("just now", lower case),
        // unlike the locally added row.
        list = rows(Robolectric.buildActivity(CommentsActivity.class, comments.getIntent()).setup().get(), 2);
        assertEquals("Good to know", text(list.getChildAt(1), R.id.comment));
        assertEquals("just now", text(list.getChildAt(1), R.id.time));
        assertEquals("Sita Devi", text(list.getChildAt(1), R.id.user_name));
    }

    @Test
    public void signedOutUserIsSentToLoginAndAnEmptyCommentIsNotSent() {
        // Opened directly with no one signed in, because the session was cleared before the test.
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("id", "en1");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // Sending while signed out starts LoginActivity.
        send(comments, "Hello");
        started(LoginActivity.class);
        // Signs in by setting the session directly, and the open activity then sees it.
        signIn("u2");
        // A comment of only spaces is rejected with a toast. No activity starts, en1 keeps its two
        // seeded rows, and no postcomment request reaches the server, including the earlier
        // "Hello".
        send(comments, "   ");
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, rows(comments, 2).getAdapter().getItemCount());
        assertTrue(server.received("postcomment").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowWithoutPosterShowsNoEarlierPoster() {
        // "CommetPoster" is the field name as stored. Removing it leaves the comment bound at
        // position 1 without a poster.
        server.comments.get(1).getAsJsonObject().remove("CommetPoster");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(app, CommentsActivity.class).putExtra("id", "en1")).setup().get();
        RecyclerView list = rows(comments, 2);
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 1);
        assertEquals("", text(recycled.itemView, R.id.user_name));
        assertEquals(R.drawable.banner_placeholder, glideModel(recycled.itemView.findViewById(R.id.user_img)));
    }

    @Test
    public void agoTimeBandsInBothAdapters() throws Exception {
        // The adapters are built without data; only resultAgoTime is called on them.
        NewsAdpter news = new NewsAdpter(null, null, app);
        CommentsAdapter comments = new CommentsAdapter(null, app);
        // Timestamps are written in UTC with milliseconds and a trailing Z, the form both adapters
        // parse.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long minute = 60000;
        // For example, 90 000 ms maps to "a minute ago", 30 hours to "yesterday" and three days to
        // "3 days ago".
        long[] ago = {30000, 90000, 10 * minute, 60 * minute, 5 * 60 * minute, 30 * 60 * minute, 3 * 24 * 60 * minute};
        String[] bands = {"just now", "a minute ago", "10 minutes ago", "an hour ago", "5 hours ago", "yesterday",
                "3 days ago"};
        for (int i = 0; i < ago.length; i++) {
            String time = utc.format(new Date(System.currentTimeMillis() - ago[i]));
            assertEquals(bands[i], news.resultAgoTime(time));
            assertEquals(bands[i], comments.resultAgoTime(time));
        }
        // A timestamp in another form gives "invalid time stamp" from CommentsAdapter, while
        // NewsAdpter throws ParseException.
        assertEquals("invalid time stamp", comments.resultAgoTime("2026-12-16 09:00"));
        assertThrows(ParseException.class, () -> news.resultAgoTime("2026-12-16 09:00"));
    }
}
