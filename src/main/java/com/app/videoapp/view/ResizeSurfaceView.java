/*
 * A SurfaceView that layouts can inflate through the two-argument constructor; it adds nothing to
 * its superclass.
 */
package com.app.videoapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the video is drawn on.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
