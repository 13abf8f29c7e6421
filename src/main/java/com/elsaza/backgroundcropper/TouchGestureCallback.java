/*
 * Links the image's gesture events to the crop rectangle: its grid shows while a touch gesture
 * runs and hides once the gesture completes.
 */
package com.elsaza.backgroundcropper;

class TouchGestureCallback implements CropperImageView.GestureCallback {
    private final CropperView cropperView;

    TouchGestureCallback(CropperView cropperView) {
        this.cropperView = cropperView;
    }

    @Override
    public void onGestureStarted() {
        cropperView.mCropRectView.setShowGrid(true);
    }

    @Override
    public void onGestureCompleted() {
        cropperView.mCropRectView.setShowGrid(false);
    }
}
