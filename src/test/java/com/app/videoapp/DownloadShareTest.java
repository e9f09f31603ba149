/*
 * Robolectric tests of the preview screen's download and share buttons, run against a local mock
 * server that serves one video body. Each test launches the screen fresh, grants or withholds
 * storage permissions, and checks the saved file, the permission flow, the share intent and the
 * alert texts. The download finishes off the main thread, so the tests poll until the done icon
 * appears.
 */
package com.app.videoapp;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.lata.newyear.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadShareTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled with a repeating 0..255 byte pattern, so the byte-for-byte check catches truncation
     * or reordering.
     */
    private final byte[] videoBytes = new byte[100000];
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoPreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < videoBytes.length; i++) {
            videoBytes[i] = (byte) i;
        }
        // Only one response is queued, so each test can download at most once.
        server.enqueue(new MockResponse().setBody(new Buffer().write(videoBytes)));
        server.start();
        ScreenHost.storeSettings(0);
        // The 20000 ms length is registered with the shadow player for this URL.
        activity = ScreenHost.launch(server.url("/video.mp4").toString(), 20000).get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private File downloadedFile() {
        // The file name comes from the timestamp the activity recorded when the download started.
        return new File(Environment.getExternalStorageDirectory(), "New Year Videos/Video_" + activity.videoTimestamp + ".mp4");
    }

    private void waitForDownload() throws Exception {
        // The done icon becoming visible marks a finished download.
        ScreenHost.waitFor(() -> activity.findViewById(R.id.imdDone).getVisibility() == View.VISIBLE);
    }

    private String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void downloadSavesTheVideo() throws Exception {
        // Both storage permissions are granted, so the click downloads without asking.
        shadowOf(app).grantPermissions(WRITE, READ);

        activity.findViewById(R.id.imdDownload).performClick();
        waitForDownload();

        assertArrayEquals(videoBytes, Files.readAllBytes(downloadedFile().toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.imdDownload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_render_progress_bar).getVisibility());
    }

    @Test
    public void missingPermissionIsAskedForAndItsAnswerHeeded() throws Exception {
        shadowOf(app).grantPermissions(WRITE);

        activity.findViewById(R.id.imdDownload).performClick();

        // Only the missing READ permission is requested.
        assertArrayEquals(new String[]{READ}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 1 is the one the activity answers; a denial must show an alert and write
        // nothing.
        activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied, Please allow to proceed !", lastAlert());
        assertFalse(downloadedFile().exists());
        // A later grant with the same request code resumes the download.
        activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForDownload();
    }

    @Test
    public void shareSendsTheDownloadedVideo() throws Exception {
        shadowOf(app).grantPermissions(WRITE, READ);
        // WhatsApp has to appear installed before its share button does anything.
        ScreenHost.installApp("com.whatsapp");
        activity.findViewById(R.id.imdDownload).performClick();
        waitForDownload();

        activity.findViewById(R.id.whatsapp).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(activity.shareText, intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared through the app's content provider, not as a file path.
        assertEquals("content://com.lata.newyear.provider/videos/" + downloadedFile().getName(), uri.toString());
    }

    @Test
    public void shareAlertsWhenTheAppOrTheVideoIsMissing() {
        // With the app absent, the screen alerts instead of sharing.
        activity.findViewById(R.id.facebook).performClick();
        assertEquals("Facebook doesn't installed", lastAlert());

        ScreenHost.installApp("com.facebook.katana");
        activity.findViewById(R.id.facebook).performClick();
        // With the app installed but no file downloaded yet, the screen asks for the download
        // first.
        assertEquals("Please download video", lastAlert());
    }
}
