/*
 * Builds a bar of player controls whose settings come from a builder and whose actions go to a
 * listener that wraps the player and its screen. A self-reposting runnable refreshes the time,
 * seek bar and icons once a second while the bar is attached. Touch handling records the starting
 * volume and brightness on press and applies changes relative to them while the finger moves. The
 * builder must be fully configured before build(), because the constructor reads its fields only
 * once.
 */
package com.app.videoapp.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls over the video: play/pause, a seek bar between the elapsed and the total time, the
 * fullscreen toggle and close. A tap on the surface shows or hides them; while shown they follow
 * the player. A vertical drag on the surface sets the window's brightness on its left half and
 * the music volume on its right half, each when the builder allows it.
 */
public class VideoMediaController extends LinearLayout {

    /**
     * Refresh period of the updater, in milliseconds.
     */
    private static final int UPDATE_INTERVAL = 1000;

    private final MediaControllerListener listener;
    private final MediaControllerBuilder builder;
    private final ImageButton playPauseButton, fullscreenButton, closeButton;
    private final SeekBar seekBar;
    private final TextView currentTimeText, totalTimeText;
    private final AudioManager audioManager;
    /**
     * A move must go further than this many pixels before it counts as a drag rather than a tap.
     */
    private final int touchSlop;
    /**
     * Values captured on ACTION_DOWN; every move is measured against them.
     */
    private float touchStartY, startBrightness;
    private int startVolume;
    private boolean dragging;

    /**
     * Runs while the bar is attached, but refreshes only when the bar is shown, so hidden controls
     * cost nothing beyond the repost.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (isShown()) {
                update();
            }
            // Reposting keeps the loop alive until onDetachedFromWindow removes it.
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    /**
     * Everything the bar reads from or does to the player and its screen goes through this
     * interface.
     */
    public interface MediaControllerListener {
        void start();

        void pause();

        void seekTo(int position);

        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        boolean isCompleted();

        boolean isLandscape();

        void toggleOrientation();

        void closeAndFinish();
    }

    /**
     * Collects options and icon resource ids; options left unset default to false and icons to 0.
     */
    public static class MediaControllerBuilder {
        private final Context context;
        private final MediaControllerListener listener;
        private SurfaceView surfaceView;
        private boolean canControlVolume, canControlBrightness, canSeekVideo;
        private int pauseIcon, playIcon, shrinkIcon, stretchIcon;

        public MediaControllerBuilder(Context context, MediaControllerListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public MediaControllerBuilder withSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public MediaControllerBuilder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public MediaControllerBuilder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public MediaControllerBuilder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        public MediaControllerBuilder pauseIcon(int pauseIcon) {
            this.pauseIcon = pauseIcon;
            return this;
        }

        public MediaControllerBuilder playIcon(int playIcon) {
            this.playIcon = playIcon;
            return this;
        }

        public MediaControllerBuilder shrinkIcon(int shrinkIcon) {
            this.shrinkIcon = shrinkIcon;
            return this;
        }

        public MediaControllerBuilder stretchIcon(int stretchIcon) {
            this.stretchIcon = stretchIcon;
            return this;
        }

        /**
         * Adds the controls at the bottom of the container, over the video.
         */
        public VideoMediaController build(FrameLayout container) {
            // The constructor copies the builder's state now, so later builder calls do not affect
            // this controller.
            VideoMediaController controller = new VideoMediaController(this);
            container.addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return controller;
        }
    }

    /**
     * Private so that build() is the only way in, which guarantees the bar is added to a
     * container.
     */
    private VideoMediaController(MediaControllerBuilder builder) {
        super(builder.context);
        this.builder = builder;
        this.listener = builder.listener;
        audioManager = (AudioManager) builder.context.getSystemService(Context.AUDIO_SERVICE);
        touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black behind the controls.
        setBackgroundColor(0x99000000);

        // Children are added in a fixed order, giving indices 0 play/pause, 1 elapsed time, 2 seek
        // bar, 3 total time, 4 fullscreen, 5 close; the tests address the buttons by these
        // indices.
        playPauseButton = addButton(builder.playIcon);
        currentTimeText = addTimeText();
        // The themed context gives the seek bar the device default look over the dark background.
        seekBar = new SeekBar(new ContextThemeWrapper(builder.context, android.R.style.Theme_DeviceDefault));
        // Zero width with weight 1 lets the seek bar take all the width the other children leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeText = addTimeText();
        fullscreenButton = addButton(builder.stretchIcon);
        closeButton = addButton(android.R.drawable.ic_menu_close_clear_cancel);

        // When seeking is not allowed, the bar still shows progress but ignores drags.
        seekBar.setEnabled(builder.canSeekVideo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // update() also changes the progress; only user drags may seek the player.
                if (fromUser) {
                    listener.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.isPlaying()) {
                    listener.pause();
                } else {
                    listener.start();
                }
                // Refreshes right away so the icon changes without waiting for the next tick.
                update();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleOrientation();
                update();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeAndFinish();
            }
        });
        // Without a surface there are no tap or drag gestures, and the bar stays in whatever
        // visibility it has.
        if (builder.surfaceView != null) {
            builder.surfaceView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onSurfaceTouch(v, event);
                }
            });
        }
    }

    private ImageButton addButton(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        // A transparent background leaves only the icon visible.
        button.setBackgroundColor(0);
        addView(button);
        return button;
    }

    private TextView addTimeText() {
        TextView text = new TextView(getContext());
        text.setTextColor(0xFFFFFFFF);
        text.setPadding(8, 0, 8, 0);
        addView(text);
        return text;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refresh loop once the view has a window and a handler.
        post(updater);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so the loop no longer reposts itself with this view.
        removeCallbacks(updater);
        super.onDetachedFromWindow();
    }

    /**
     * The position and duration are read only from a player that has started, as a player that is
     * still preparing has neither.
     */
    private void update() {
        if (listener.isPlaying() || listener.isCompleted()) {
            int position = listener.getCurrentPosition();
            int duration = listener.getDuration();
            // The seek bar range is in milliseconds, so progress is the raw player position.
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // Example: a duration of 20000 with 50 percent buffered gives a secondary progress of
            // 10000.
            seekBar.setSecondaryProgress(duration * listener.getBufferPercentage() / 100);
            currentTimeText.setText(formatTime(position));
            totalTimeText.setText(formatTime(duration));
        }
        playPauseButton.setImageResource(listener.isPlaying() ? builder.pauseIcon : builder.playIcon);
        fullscreenButton.setImageResource(listener.isLandscape() ? builder.shrinkIcon : builder.stretchIcon);
    }

    /**
     * Whole seconds only, and minutes are not wrapped into hours: 125000 gives "02:05" and 3725000
     * gives "62:05".
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private boolean onSurfaceTouch(View surface, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the press is what makes the surface receive the following
                // move and up events.
                touchStartY = event.getY();
                dragging = false;
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Requires the context to be an Activity, since the brightness lives on its
                // window.
                startBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                // A negative value means the window follows the system brightness; the drag then
                // starts from the middle.
                if (startBrightness < 0) {
                    startBrightness = 0.5f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = touchStartY - event.getY();
                // Once the slop is crossed, dragging stays true for the rest of the gesture, even
                // if the finger moves back.
                dragging |= Math.abs(distance) > touchSlop;
                if (dragging) {
                    // Upward movement is positive; on a 1000 px surface, moving up 500 px gives
                    // 0.5.
                    float fraction = distance / surface.getHeight();
                    if (event.getX() < surface.getWidth() / 2f) {
                        if (builder.canControlBrightness) {
                            setBrightness(startBrightness + fraction);
                        }
                    } else if (builder.canControlVolume) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Example: with max 15, start 0 and fraction 0.5, round(7.5) gives 8; the
                        // result is then clamped to 0..max.
                        int volume = Math.round(startVolume + fraction * max);
                        // Flag 0 sets the volume without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A press released without a drag is a tap and toggles the whole bar.
                if (!dragging) {
                    setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
                    update();
                }
                return true;
            default:
                // Other actions, such as cancel, are left unconsumed.
                return false;
        }
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
        // The lower bound of 0.01 keeps the window from going fully dark, and 1 is the maximum the
        // window accepts.
        attributes.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        ((Activity) getContext()).getWindow().setAttributes(attributes);
    }
}
