/*
 * Moves the bitmap with the finger. Each move adds the distance since the previous event to the
 * image matrix. Down, up and cancel are passed to the gesture callback so a listener can react to
 * the drag starting and ending.
 */
package com.elsaza.backgroundcropper;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that follows a drag. A touch going down starts a gesture; lifting or cancelling it
 * completes the gesture.
 */
public class CropperImageView extends ImageView {
    interface GestureCallback {
        void onGestureStarted();

        void onGestureCompleted();
    }

    private GestureCallback gestureCallback;
    private float lastX, lastY;

    public CropperImageView(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw through the image matrix, which is what a drag
        // changes.
        setScaleType(ScaleType.MATRIX);
    }

    void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureCallback.onGestureStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureCallback.onGestureCompleted();
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Every handled event records its position, so the first move measures from the down
        // point; a drag from 10,10 to 25,17 translates the image by 15 and 7.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
