/*
 * Test helper that prepares the preview screen's environment and drives it. It writes the settings
 * other screens would have saved, fakes installed apps, registers video lengths with Robolectric's
 * media player, launches the activity with the expected extras, and advances the main looper by
 * hand. play() has to be called to get past the loading state, because Robolectric creates no
 * surface by itself.
 */
package com.app.videoapp;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the preview screen as the app's other screens do: their settings stored in myprefadmob,
 * then an Intent with the video.
 */
class ScreenHost {

    /**
     * Default video source; nothing has to serve it, since the shadow player only needs media info
     * registered for it.
     */
    static final String VIDEO = "http://localhost:8080/video.mp4";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myprefadmob", 0);
    }

    /**
     * Every value the screen reads from myprefadmob, with the view count chosen by the test.
     */
    static void storeSettings(int viewCount) {
        prefs().edit().putString("Banner_Ad_Id", "ca-app-pub-0000/1").putInt("RegisterId", 42)
                .putString("UniqueId", "device-1").putString("ReferralCode", "REF77")
                .putInt("Count_Video", viewCount).commit();
    }

    /**
     * Installs an app on the host with a launcher activity.
     */
    static void installApp(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        // The launcher intent entry lets a lookup of the package's launch intent resolve, not just
        // the package itself.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    static ActivityController<VideoPreviewActivity> launch(String video, int durationMillis) {
        // Without media info for the source, the shadow player cannot prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        // The extras a caller passes: ids, video source, thumbnail and the calling screen's name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("v_id", 7).putExtra("g_id", 2).putExtra("v_data", video)
                .putExtra("v_thum", "thumb7.jpg").putExtra("activity", "VideoListActivity");
        // setup() runs create, start and resume, so the returned activity is already visible.
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
    }

    static VideoPreviewActivity open() {
        return launch(VIDEO, 20000).get();
    }

    /**
     * The device creates the video's surface; the player then prepares and starts.
     */
    static void play(VideoPreviewActivity activity) {
        SurfaceHolder holder = activity.videoSurface.getHolder();
        // Calls the surface callbacks by hand in place of a real surface.
        for (SurfaceHolder.Callback callback : shadowOf(activity.videoSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs the prepare and start work that the callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread until the condition holds, for answers that come from another thread.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 tries of 50 ms each, about 5 s, running main-thread tasks between checks.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last try.
        assertTrue(condition.call());
    }
}
