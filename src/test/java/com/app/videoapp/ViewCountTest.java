/*
 * Robolectric tests for the video preview screen's daily view count, kept under Count_Video in the
 * preferences that ScreenHost.prefs() returns. A play is counted once: either when the ten-second
 * countdown runs out or when the video completes first. Completion also moves the video out of the
 * unwatch table into watch, or into the get-suffixed tables when the gift-cards package is absent.
 * Submitting posts the count as Base64 JSON to /view_count on a MockWebServer, and only a true
 * status resets the count. Each test gets a fresh server on port 8080 and a stored count, and the
 * static unwatchedVideos list is read after completion.
 */
package com.app.videoapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.videoapp.database.VideoDatabaseHelper;
import com.lata.newyear.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewCountTest {

    /**
     * The alert expected for every failure except a refused status: a body that isn't Base64 JSON,
     * HTTP 500, or no server at all.
     */
    private static final String CONNECTION_ALERT = "Check your your internet connection. Please try later.";

    /**
     * The app's server at the base_url the app is built with.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The port is fixed because the video URLs below name localhost:8080, and start throws if
        // the port is already bound.
        server.start(8080);
        // The asserts read 4 after one counted view and 3 when nothing is counted, so the count
        // starts at 3 in these tests.
        ScreenHost.storeSettings(3);
        // With this package installed the screen uses the watch and unwatch tables; removing it,
        // as one test does, switches to the get-suffixed tables.
        ScreenHost.installApp("com.mmoney.giftcards");
    }

    @After
    public void tearDown() throws Exception {
        // Frees port 8080 so the next test's start can bind it again.
        server.shutdown();
    }

    @Test
    public void countdownCountsAViewAfterTenSeconds() {
        VideoPreviewActivity activity = ScreenHost.open();
        ScreenHost.play(activity);
        TextView timeText = (TextView) activity.findViewById(R.id.textViewTime);
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBarCircle);

        // 4.5 s into the ten-second countdown the label already reads 05 and progress 5: 5.5 s are
        // left, and neither rounds up to 6.
        ScreenHost.idleFor(4500);
        assertEquals("05", timeText.getText().toString());
        assertEquals(5, progressBar.getProgress());
        // The total of 10.5 s passes the ten seconds, so the count goes from 3 to 4, the label
        // shows it and the timer hides.
        ScreenHost.idleFor(6000);

        assertEquals(4, ScreenHost.prefs().getInt("Count_Video", 0));
        assertEquals("Today video view count : 4", activity.viewCountText.getText().toString());
        assertEquals(View.INVISIBLE, timeText.getVisibility());
    }

    private static void addVideo(SQLiteDatabase database, String table, int vId) {
        ContentValues values = new ContentValues();
        values.put("G_Id", 2);
        values.put("V_Id", vId);
        // Every video URL points at the mock server's port rather than a real host.
        values.put("V_Data", "http://localhost:8080/" + vId + ".mp4");
        values.put("V_VideoThumb", "thumb" + vId + ".jpg");
        database.insert(table, null, values);
    }

    /**
     * Videos 7, 8 and 9 in the app, 9 watched before; the screen shows video 7.
     */
    private static VideoDatabaseHelper storeVideos(String suffix) {
        VideoDatabaseHelper helper = new VideoDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        // The suffix is "" or "get" and picks which family of tables is filled; each table gets
        // its own copy of the rows.
        for (int vId = 7; vId <= 9; vId++) {
            addVideo(database, "allvideo" + suffix, vId);
            addVideo(database, (vId == 9 ? "watch" : "unwatch") + suffix, vId);
        }
        return helper;
    }

    private static int countRows(VideoDatabaseHelper helper, String table, int vId) {
        // queryNumEntries returns a long; 0 means the video left that table, 1 means it is still
        // there.
        return (int) android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table,
                "V_Id = ?", new String[]{String.valueOf(vId)});
    }

    @Test
    public void completionMovesTheVideoToWatchedAndCountsItOnce() {
        VideoDatabaseHelper helper = storeVideos("");
        VideoPreviewActivity activity = ScreenHost.launch("http://localhost:8080/short.mp4", 5000).get();
        ScreenHost.play(activity);

        // 5.5 s is before the countdown's ten seconds, so whatever is asserted next can only come
        // from completion.
        ScreenHost.idleFor(5500);

        assertTrue(helper.isInWatch(7));
        assertEquals(0, countRows(helper, "unwatch", 7));
        assertEquals(1, countRows(helper, "unwatch", 8));
        // Videos 7 and 8 were unwatched; 7 was played, so only 8 is left in the list.
        assertEquals(1, VideoPreviewActivity.unwatchedVideos.size());
        assertEquals(4, ScreenHost.prefs().getInt("Count_Video", 0));
        // Running past the countdown's end leaves 4, so one play is never counted by both the
        // countdown and completion.
        ScreenHost.idleFor(6000);
        assertEquals(4, ScreenHost.prefs().getInt("Count_Video", 0));
    }

    @Test
    public void completionAfterTheCountdownCountsNothingMore() {
        VideoPreviewActivity activity = ScreenHost.open();
        ScreenHost.play(activity);

        // The countdown counts at 10 s; completion comes later and must add nothing, so the count
        // stays 4 rather than 5.
        ScreenHost.idleFor(21000);

        assertTrue(activity.isCompleted());
        assertEquals(4, ScreenHost.prefs().getInt("Count_Video", 0));
    }

    @Test
    public void withoutGiftCardsCompletionUsesTheGetTablesAndCountsNothing() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.mmoney.giftcards");
        VideoDatabaseHelper helper = storeVideos("get");
        VideoPreviewActivity activity = ScreenHost.launch("http://localhost:8080/short.mp4", 5000).get();
        ScreenHost.play(activity);

        ScreenHost.idleFor(5500);

        assertTrue(helper.isInWatchGet(7));
        assertFalse(helper.isInWatch(7));
        assertEquals(0, countRows(helper, "unwatchget", 7));
        assertEquals(1, VideoPreviewActivity.unwatchedVideos.size());
        // The count stays at its starting 3: in this mode completion moves the rows but counts no
        // view.
        assertEquals(3, ScreenHost.prefs().getInt("Count_Video", 0));
    }

    private static String encode(String text) {
        // Replies are encoded the way the app reads them, and the posted body is decoded the same
        // way at the assertion below.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void submitPostsTheEncodedCountAndResetsIt() throws Exception {
        // 12 is at least the minimum of 10 that the toast test shows, so the submit goes to the
        // server.
        ScreenHost.storeSettings(12);
        server.enqueue(new MockResponse().setBody(encode("{\"status\":true,\"message\":\"Total 12\"}")));
        final VideoPreviewActivity activity = ScreenHost.open();

        activity.submitButton.performClick();
        // The post runs off the main thread; the wait ends when the count is reset, and the
        // default of -1 keeps a missing key from passing as 0.
        ScreenHost.waitFor(() -> ScreenHost.prefs().getInt("Count_Video", -1) == 0);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /view_count HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(new String(Base64.getDecoder().decode(request.getBody().readUtf8()), StandardCharsets.UTF_8));
        assertEquals("com.lata.newyear", body.getString("packageName"));
        assertEquals(12, body.getInt("viewCount"));
        assertEquals(42, body.getInt("regId"));
        assertEquals("device-1", body.getString("uniqueId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativewatch).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relative).getVisibility());
        assertEquals("Today video view count : 0", activity.viewCountText.getText().toString());
    }

    @Test
    public void fewerThanTenViewsOnlyToast() {
        // 9 is one below the minimum, so only a toast appears and the server sees no request.
        ScreenHost.storeSettings(9);
        ScreenHost.open().submitButton.performClick();

        assertEquals("Watch Minimum 10 Videos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    private static String alertAfterSubmit(VideoPreviewActivity activity) throws Exception {
        // The dialog from an earlier submit in the same test is remembered, so the wait ends only
        // when a new alert appears and no alert is read twice.
        final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        activity.submitButton.performClick();
        ScreenHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void refusedOrFailedSubmissionsAlertAndKeepTheCount() throws Exception {
        ScreenHost.storeSettings(12);
        VideoPreviewActivity activity = ScreenHost.open();

        // A false status shows the server's own message; the next three cases each show the
        // connection alert.
        server.enqueue(new MockResponse().setBody(encode("{\"status\":false,\"message\":\"Unknown user\"}")));
        assertEquals("Unknown user", alertAfterSubmit(activity));
        server.enqueue(new MockResponse().setBody("Service busy"));
        assertEquals(CONNECTION_ALERT, alertAfterSubmit(activity));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(CONNECTION_ALERT, alertAfterSubmit(activity));
        // With the server down, the fourth submit cannot connect at all; after all four failures
        // the count is still 12.
        server.shutdown();
        assertEquals(CONNECTION_ALERT, alertAfterSubmit(activity));
        assertEquals(12, ScreenHost.prefs().getInt("Count_Video", 0));
    }
}
