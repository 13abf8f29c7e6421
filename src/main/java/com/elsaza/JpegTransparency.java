package com.elsaza;

import android.graphics.Bitmap;

public class JpegTransparency {

    /**
     * Both bitmaps must be the same size; offset is the getPixels stride, which must be at least
     * width.
     */
    public static Bitmap compositeDrawableWithMask(Bitmap bitmap, Bitmap mask, int offset) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (width != mask.getWidth() || height != mask.getHeight()) {
            // fail if img dimensions don't match
            throw new IllegalStateException("image size mismatch!");
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // One row buffer each, reused for every row.
        int[] imgpx = new int[width], alphapx = new int[width];
        for (int r = 0; r < height; r++) {
            bitmap.getPixels(imgpx, 0, offset, 0, r, width, 1);
            mask.getPixels(alphapx, 0, offset, 0, r, width, 1);
            // For example, image 0xFF112233 with mask 0xFF803020 gives 0x80112233, because the
            // mask's red byte becomes alpha.
            for (int c = 0; c < width; c++) {
                imgpx[c] &= 0x00FFFFFF; // take color from bitmap
                // Take transparency from the mask image.
                // Alpha is effectively the red channel in the mask bitmap.
                imgpx[c] |= (alphapx[c] << 8) & 0xFF000000;
            } // for
            output.setPixels(imgpx, 0, width, 0, r, width, 1);
        } // for
        return output;
    } // compositeDrawableWithMask()

} // class
