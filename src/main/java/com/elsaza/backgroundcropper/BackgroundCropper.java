/*
 * Opens the image the Intent points to, decodes it into a bitmap and shows it in the bound cropper
 * view, closing the activity if the image cannot be opened.
 */
package com.elsaza.backgroundcropper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

import butterknife.ButterKnife;

/**
 * Screen for cropping a chat background. The starting Intent's data is the Uri of the image.
 */
public class BackgroundCropper extends Activity {
    // Assigned by BackgroundCropper_ViewBinding.
    CropperView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_cropper);
        // Binding must follow setContentView, because mImageView is found in the layout that call
        // inflates.
        ButterKnife.bind(this);

        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            mImageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // An image that cannot be read leaves nothing to crop.
            finish();
        }
    }
}
