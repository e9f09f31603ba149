/*
 * Robolectric tests of how the preview screen opens: the toolbar, share text, view count and ads
 * depend on the stored settings and on whether the gift-card app is installed. The last test
 * checks that leaving or pausing the screen stops the view countdown, so the stored count stays
 * unchanged.
 */
package com.app.videoapp;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;

import com.lata.newyear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenScreenTest {

    @Before
    public void setUp() {
        // Stores a count of 3 and an ad unit id; every test starts with these settings.
        ScreenHost.storeSettings(3);
        ScreenHost.installApp("com.mmoney.giftcards");
    }

    @Test
    public void opensWithToolbarShareTextCountAndAds() {
        VideoPreviewActivity activity = ScreenHost.open();

        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The share_text resource with 444422 replaced by the stored referral code, followed by a
        // store link that carries the same code.
        assertEquals(activity.getString(R.string.share_text).replace("444422", "REF77")
                + "\n\n https://play.google.com/store/apps/details?id=com.mmoney.giftcards&referrer=REF77", activity.shareText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imdDownload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative).getVisibility());
        // The count shown is the stored Count_Video value.
        assertEquals("Today video view count : 3", activity.viewCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        assertEquals(activity.adView, activity.adContainer.getChildAt(0));
    }

    @Test
    public void withoutGiftCardsOrAdUnitTheCountAndAdsHide() {
        // Without the gift-card app and without an ad unit, the count views and both ad views must
        // hide.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.mmoney.giftcards");
        ScreenHost.prefs().edit().remove("Banner_Ad_Id").commit();

        VideoPreviewActivity activity = ScreenHost.open();
        // Lets posted work run before the views are checked.
        ScreenHost.idleFor(100);

        assertEquals(activity.getString(R.string.myshare)
                + "\n\n https://play.google.com/store/apps/details?id=com.lata.newyear", activity.shareText);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relative).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativewatch).getVisibility());
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertEquals(View.GONE, activity.overlayAdView.getVisibility());
        // No banner load happens, so no load time is stored.
        assertFalse(ScreenHost.prefs().contains("last_banner_timing"));
    }

    @Test
    public void bannerLoadStoresItsTime() {
        long before = System.currentTimeMillis();
        ScreenHost.open();
        ScreenHost.idleFor(100);

        // The load time is stored as a string of epoch milliseconds, no earlier than the moment
        // before opening.
        assertTrue(Long.parseLong(ScreenHost.prefs().getString("last_banner_timing", "0")) >= before);
    }

    @Test
    public void backUpArrowAndPauseStopTheCountdown() {
        VideoPreviewActivity activity = ScreenHost.open();
        ScreenHost.play(activity);
        activity.onBackPressed();
        // Back finishes the screen while the video is playing.
        assertTrue(activity.isFinishing());

        VideoPreviewActivity second = ScreenHost.open();
        ScreenHost.play(second);
        // The only ImageButton in the toolbar is the up arrow.
        for (int i = 0; i < second.toolbar.getChildCount(); i++) {
            if (second.toolbar.getChildAt(i) instanceof ImageButton) {
                second.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(second.isFinishing());

        ActivityController<VideoPreviewActivity> third = ScreenHost.launch(ScreenHost.VIDEO, 20000);
        ScreenHost.play(third.get());
        // Pausing the activity must also pause the player.
        third.pause();
        assertFalse(third.get().mediaPlayer.isPlaying());

        // After 11 s of idle time the count is still the 3 stored in setUp, so none of the three
        // screens counted a view.
        ScreenHost.idleFor(11000);
        assertEquals(3, ScreenHost.prefs().getInt("Count_Video", 0));
    }
}
