/*
 * Draws a battery outline with a terminal nub and a green fill whose width follows the progress
 * value. Every size is derived from the view's current width and height on each draw.
 */
package com.app.videoapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the progress, in percent.
 */
public class BatteryProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read as a percent; onDraw scales the fill width by progress / 100.
     */
    private float progress;

    public BatteryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Requests a redraw so the new progress shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        // Example: with a 200 x 50 view, stroke is 5, terminal is 20 and body is 180.
        float stroke = height / 10, terminal = width / 10, body = width - terminal;

        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The outline is inset by half the stroke so the whole stroke stays inside the view.
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, height - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // The nub fills the terminal strip over the middle third of the height.
        canvas.drawRect(body, height / 3, width, height * 2 / 3, paint);

        paint.setColor(Color.rgb(76, 175, 80));
        // The fill starts inside the stroke; at 50 percent in the 200 x 50 example its right edge
        // is 5 + (180 - 10) * 0.5 = 90.
        canvas.drawRect(stroke, stroke, stroke + (body - 2 * stroke) * progress / 100, height - stroke, paint);
    }
}
