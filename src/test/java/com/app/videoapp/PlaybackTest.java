/*
 * Robolectric tests of playback on the preview screen: the player starts only after the surface
 * exists, and the controller buttons pause, switch orientation and close. Drag and tap gestures on
 * the surface are driven with synthetic touch events, and the resulting volume, brightness and
 * controller visibility are checked.
 */
package com.app.videoapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.app.videoapp.view.VideoMediaController;
import com.lata.newyear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private VideoPreviewActivity activity;

    @Before
    public void setUp() {
        // Count 0 with the gift-card app installed is the setting every test here starts from.
        ScreenHost.storeSettings(0);
        ScreenHost.installApp("com.mmoney.giftcards");
        activity = ScreenHost.open();
    }

    @Test
    public void surfaceCreationStartsPlayback() {
        // The loading view shows, and the player waits, until the surface is created.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.mediaPlayer.isPlaying());

        ScreenHost.play(activity);

        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void controllerPausesTurnsTheScreenAndCloses() {
        ScreenHost.play(activity);
        VideoMediaController controller = activity.mediaController;
        // Children are looked up by the controller's fixed index order; the seek bar is disabled
        // because seeking is not allowed here.
        ImageButton playPause = (ImageButton) controller.getChildAt(0);
        ImageButton fullscreen = (ImageButton) controller.getChildAt(4);
        assertFalse(((SeekBar) controller.getChildAt(2)).isEnabled());

        playPause.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // The icon swaps to play after a pause and back to pause after a restart.
        assertEquals(R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        fullscreen.performClick();
        // Fullscreen requests landscape and hides the toolbar, content and ad; pressing it again
        // restores portrait and the views.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertEquals(R.drawable.ic_media_fullscreen_shrink, shadowOf(fullscreen.getDrawable()).getCreatedFromResId());
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());

        // Index 5 is close, which finishes the screen and releases the player.
        controller.getChildAt(5).performClick();
        assertTrue(activity.isFinishing());
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void dragsSetBrightnessAndVolumeAndATapHidesTheControls() {
        ScreenHost.play(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0 so the drag result is absolute.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        int width = activity.videoSurface.getWidth(), height = activity.videoSurface.getHeight();

        // Right half: a drag up by height / 2 gives fraction 0.5, so the volume becomes round(0.5
        // * max).
        touch(MotionEvent.ACTION_DOWN, width - 10, height - 10);
        touch(MotionEvent.ACTION_MOVE, width - 10, height / 2f - 10);
        touch(MotionEvent.ACTION_UP, width - 10, height / 2f - 10);
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Left half: a drag of almost the full height from the default start of 0.5 exceeds 1 and
        // is clamped to 1.
        touch(MotionEvent.ACTION_DOWN, 10, height - 1);
        touch(MotionEvent.ACTION_MOVE, 10, 0);
        touch(MotionEvent.ACTION_UP, 10, 0);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);

        // Press and release at the same point stay under the slop, so this is a tap and hides the
        // controls.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, activity.mediaController.getVisibility());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and metaState is 0.
        activity.videoSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
