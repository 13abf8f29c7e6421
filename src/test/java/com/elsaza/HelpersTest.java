/*
 * Checks three helpers from other packages: inflating a compiled layout from the app's assets by
 * path, combining an image with a mask bitmap, and uploading a file with a request body that
 * reports progress.
 */
package com.elsaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Spinner;

import com.elsaza.okhttpcustom.ProgressRequestBody;
import com.elsaza.videodialog.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void inflatesACompiledLayoutByItsPath() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is loaded by its path inside the package assets, and the result must contain
        // the compression-level spinner.
        View view = Inflater.InflateFromXml(activity.getAssets(), activity.getLayoutInflater(), "res/layout/video_dialog.xml");
        assertTrue(view.findViewById(R.id.video_dialog_compression_level) instanceof Spinner);
    }

    @Test
    public void maskRedBecomesAlphaAndSizesMustMatch() {
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF112233);
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        mask.eraseColor(0xFF803020);
        // The mask's red channel, 0x80, becomes the result's alpha while the image's 0x112233
        // colour is kept, so the pixel reads 0x80112233.
        assertEquals(0x80112233, JpegTransparency.compositeDrawableWithMask(image, mask, 2).getPixel(1, 0));

        Bitmap other = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Bitmaps of different sizes are rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> JpegTransparency.compositeDrawableWithMask(image, other, 2));
    }

    @Test
    public void uploadsAFileWithRisingProgress() throws Exception {
        byte[] data = new byte[10_000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 7 gives varied bytes, so a dropped or reordered chunk would fail the
            // body comparison.
            data[i] = (byte) (i * 7);
        }
        File file = folder.newFile("upload.bin");
        Files.write(file.toPath(), data);
        List<Double> progress = new ArrayList<>();

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        try {
            new OkHttpClient().newCall(new Request.Builder().url(server.getUrl("/upload"))
                    .post(new ProgressRequestBody(file, MediaType.parse("application/octet-stream"), progress::add))
                    .build()).execute();
            // The server must receive the file's bytes unchanged.
            assertArrayEquals(data, server.takeRequest().getBody().readByteArray());
        } finally {
            server.shutdown();
        }

        // The first report is 20.48%, which is 2048 of the 10,000 bytes, so progress is first
        // reported after a 2048-byte chunk.
        assertEquals(20.48, progress.get(0), 1e-9);
        // Later reports must rise strictly and end at exactly 100.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100.0, progress.get(progress.size() - 1), 1e-9);
    }
}
