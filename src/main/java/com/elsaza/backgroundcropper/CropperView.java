/*
 * Stacks the drag-moved image view and the crop frame view, both filling this layout, with the
 * frame added last so it draws on top; a callback holding this view receives the image view's
 * gesture start and end.
 */
package com.elsaza.backgroundcropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The image that a drag moves, under the crop frame, whose grid shows while a gesture runs.
 */
public class CropperView extends FrameLayout {
    final CropperImageView mCropperImageView;
    final CropRectView mCropRectView;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCropperImageView = new CropperImageView(context);
        mCropperImageView.setGestureCallback(new TouchGestureCallback(this));
        mCropRectView = new CropRectView(context);
        addView(mCropperImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mCropRectView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mCropperImageView.setImageBitmap(bitmap);
    }
}
