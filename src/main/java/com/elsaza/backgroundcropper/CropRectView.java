/*
 * Draws the frame with a white four-pixel stroke and the grid in light grey; setShowGrid redraws
 * only when the value actually changes.
 */
package com.elsaza.backgroundcropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop frame, inset from the view's edges, with rule-of-thirds grid lines while the grid is
 * shown.
 */
public class CropRectView extends View {
    /**
     * Fraction of the width and height left outside the frame on each side, so the frame covers
     * 80% of each dimension.
     */
    private static final float INSET = 0.1f;

    private final Paint framePaint = new Paint();
    private final Paint gridPaint = new Paint();
    boolean mShowGrid;

    public CropRectView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(Color.LTGRAY);
    }

    public void setShowGrid(boolean showGrid) {
        if (mShowGrid != showGrid) {
            mShowGrid = showGrid;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getWidth() * INSET, top = getHeight() * INSET;
        float right = getWidth() - left, bottom = getHeight() - top;
        canvas.drawRect(left, top, right, bottom, framePaint);
        if (mShowGrid) {
            for (int i = 1; i < 3; i++) {
                // For a 100 by 50 view the frame spans 10 to 90 and 5 to 45, so i of 1 and 2 give
                // x of about 36.7 and 63.3 and y of about 18.3 and 31.7.
                float x = left + (right - left) * i / 3, y = top + (bottom - top) * i / 3;
                canvas.drawLine(x, top, x, bottom, gridPaint);
                canvas.drawLine(left, y, right, y, gridPaint);
            }
        }
    }
}
