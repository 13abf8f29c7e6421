/*
 * Robolectric tests of VideoDialog. Before each test, a 300,000-byte file is written to a
 * temporary folder and given a 60,900 ms duration through the metadata shadow. Each test then
 * opens the dialog, reads its size estimate, presses a button and checks the Bundles handed to the
 * callback. Output and input are compared byte for byte because the MediaTranscoder here copies
 * the file unchanged.
 */
package com.elsaza.videodialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Bundle> results = new ArrayList<>();
    private Activity activity;
    private byte[] video;
    private Bundle settings;
    private File result;

    @Before
    public void writeVideo() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bytes run 0 to 255 and repeat. The 300,000 bytes span five 65,536-byte chunks of the
        // copy, so a short or reordered copy fails the array comparison.
        video = new byte[300_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        File input = folder.newFile("in.mp4");
        Files.write(input.toPath(), video);
        // A retriever opened on this file's Uri reports 60900 ms as the duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(input)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60900");
        result = new File(folder.getRoot(), "out.mp4");
        settings = new Bundle();
        settings.putString("path", input.getPath());
        settings.putString("resultPath", result.getPath());
        // With -1, the 36.7 MB estimate is let through in the default test; the last test sets a
        // real cap instead.
        settings.putLong("maxVideoSize", -1);
    }

    private AlertDialog show() {
        new VideoDialog(activity, settings, results::add).show();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String estimate(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.video_dialog_max_compressed_file_size)).getText().toString();
    }

    /**
     * The loop runs up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that
     * callbacks posted from the copy thread run, and it stops at the first result. On timeout the
     * list stays empty and the caller's size check fails.
     */
    private void confirmAndWait(AlertDialog dialog) throws InterruptedException {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void compressesAt720pByDefault() throws Exception {
        AlertDialog dialog = show();
        // (5,000,000 + 128,000) bit/s for 60 s.
        assertEquals("Estimated size: 36.7 MB", estimate(dialog));
        confirmAndWait(dialog);

        assertEquals(1, results.size());
        assertFalse(results.get(0).getBoolean("failed"));
        assertFalse(results.get(0).getBoolean("canceled"));
        assertArrayEquals(video, Files.readAllBytes(result.toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aResultPathOnTheSourceKeepsTheVideo() throws Exception {
        // The copy opens its output with FileOutputStream, which empties that file first, so the
        // bytes survive only if the dialog does not copy the file directly onto itself.
        settings.putString("resultPath", settings.getString("path"));
        confirmAndWait(show());

        assertEquals(1, results.size());
        assertFalse(results.get(0).getBoolean("failed"));
        assertArrayEquals(video, Files.readAllBytes(new File(settings.getString("path")).toPath()));
    }

    @Test
    public void theSavedOriginalLevelCopiesAtOnce() throws Exception {
        activity.getSharedPreferences("video_dialog", Context.MODE_PRIVATE).edit().putInt("compression_level", 4).commit();
        AlertDialog dialog = show();
        // 300,000 ÷ 1,024 = 292.97, shown as 293.0 KB: at this level the estimate is the file size
        // itself.
        assertEquals("Estimated size: 293.0 KB", estimate(dialog));
        // No wait follows the click, so at this level the result must arrive before performClick
        // returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(1, results.size());
        assertFalse(results.get(0).getBoolean("failed"));
        assertArrayEquals(video, Files.readAllBytes(result.toPath()));
    }

    @Test
    public void cancelReportsCanceledAndAnEstimateOverTheLimitIsRefused() {
        show().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, results.size());
        assertTrue(results.get(0).getBoolean("canceled"));

        settings.putLong("maxVideoSize", 1_000_000);
        AlertDialog dialog = show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.video_dialog_compresion_too_big), ShadowToast.getTextOfLatestToast());
        // The list still holds only the canceled result from the first dialog, so the refused
        // confirm reported nothing.
        assertEquals(1, results.size());
        assertTrue(dialog.isShowing());
    }
}
