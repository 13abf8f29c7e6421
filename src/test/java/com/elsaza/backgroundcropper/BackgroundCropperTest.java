/*
 * Starts the cropper on a real PNG file and checks the decoded size. A drag must show the grid,
 * move the image by the finger's offset, and hide the grid when it ends. ButterKnife unbinding
 * must clear the view field.
 */
package com.elsaza.backgroundcropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import butterknife.ButterKnife;
import butterknife.Unbinder;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCropperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same down time and event time with meta state 0; the assertions depend only on
        // action and position.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void showsTheImageAndTheGridWhileADragMovesIt() throws Exception {
        File image = folder.newFile("background.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40 by 30 bitmap, so the shown bitmap's size can be checked against it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(image));
        BackgroundCropper cropper = Robolectric.buildActivity(BackgroundCropper.class, intent).setup().visible().get();
        // Runs anything left queued on the main looper during setup before the views are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        CropperView view = cropper.mImageView;
        assertNotNull(view);
        // The image view is the first child because CropperView adds it before the frame.
        CropperImageView imageView = (CropperImageView) view.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        assertTrue(imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        assertTrue(view.mCropRectView.mShowGrid);
        // Moving from 10,10 to 25,17 translates the matrix by 15 and 7.
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 17));
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        assertEquals(15f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(7f, values[Matrix.MTRANS_Y], 0.01f);
        imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 25, 17));
        assertFalse(view.mCropRectView.mShowGrid);

        // Binding again returns an Unbinder; unbinding nulls the field, and a second unbind throws
        // IllegalStateException.
        Unbinder unbinder = ButterKnife.bind(cropper);
        unbinder.unbind();
        assertNull(cropper.mImageView);
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }
}
