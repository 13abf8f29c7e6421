/*
 * Shows a dialog that lets the user pick a target resolution for a video, shows the estimated
 * output size, and then either transcodes the video or copies it unchanged to the result path. The
 * constructor reads paths, flags and a size limit from a Bundle and measures the source file.
 * After show builds the views, setCurrentCompression keeps the chosen bitrate, resolution and
 * estimated size in fields that the button handlers read. Completion, the copy path and dismissal
 * through the negative button each hand the caller a Bundle from createReturnBundle. A failed or
 * cancelled transcode leaves the dialog open.
 */
package com.elsaza.videodialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elsaza.videodialog.format.MediaFormatStrategyPresets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VideoDialog {

    private final Activity context;
    private final String videoPath;
    /**
     * Source size in bytes, read once at construction; the Original bitrate estimate divides it by
     * the duration.
     */
    private final long videoSize;
    /**
     * Whole seconds, truncated from the duration metadata.
     */
    private final long videoLengthSeconds;

    private AlertDialog.Builder dialogBuilder;
    private ProgressBar progressBar;
    private ImageView thumbnail;
    private Spinner compressionLevel;
    private TextView compressedFileSize;
    /**
     * Set only when a transcode starts; the negative button cancels it while the progress bar is
     * visible.
     */
    private Future<Void> compressTask;

    /**
     * setCurrentCompression fills in these four fields from the spinner, and the positive button
     * reads them.
     */
    private int currentBitrate;
    private int currentResolution;
    private Compression currentCompression;
    private long currentCompressedSize;

    //Size in bytes, -1 means no limit
    private final long maxVideoSize;
    private final OnCompressedListener onCompressedListener;

    /**
     * Target bitrates in bits per second, indexed in Compression order.
     */
    private int[] Bitrates;

    private final String resultVideoPath;

    private final boolean canDeleteOriginalVideo;
    private final boolean canOverwriteOriginalVideo;

    /**
     * The bar runs from 0 to 1000, so a fractional progress of 0.4567 shows as round(456.7) = 457.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private Button positiveButton;
    private Button negativeButton;

    /**
     * Reads the keys path, resultPath, canDeleteOriginalVideo, canOverwriteOriginalVideo and
     * maxVideoSize; createReturnBundle echoes these back. Bundle.getLong returns 0 for an absent
     * maxVideoSize, which is not the no-limit value -1. The size and duration are read here, so
     * the video must already be readable when the dialog is constructed.
     */
    public VideoDialog(final Activity context, final Bundle compressSettings, final OnCompressedListener onCompressedListener) {
        this.Bitrates = new int[] { 1000000, 2500000, 5000000, 8000000, -1 };

        this.context = context;
        this.videoPath = compressSettings.getString("path");
        this.resultVideoPath = compressSettings.getString("resultPath");
        this.canDeleteOriginalVideo = compressSettings.getBoolean("canDeleteOriginalVideo");
        this.canOverwriteOriginalVideo = compressSettings.getBoolean("canOverwriteOriginalVideo");
        this.maxVideoSize = compressSettings.getLong("maxVideoSize");

        this.videoSize = new File(videoPath).length();
        this.videoLengthSeconds = getSecondsOfVideoFile(videoPath);

        this.onCompressedListener = onCompressedListener;
    }

    /**
     * Spinner choices; setCurrentCompression maps spinner positions 0 to 4 onto them in this
     * order.
     */
    private enum Compression {
        _360p, _480p, _720p, _1080p, Original
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it, e.g. 61999 ms gives 61 s.
     * Long.parseLong throws if the metadata is absent. The retriever is released in finally either
     * way.
     */
    private long getSecondsOfVideoFile(String videoFilePath) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoFilePath)));
            final String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(time));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Creates dst if it is absent, then transfers all of src from offset 0. FileOutputStream
     * truncates an existing dst first, so no bytes from an older, longer file remain.
     */
    private static void copyFile(File src, File dst) throws IOException {
        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Echoes the input settings with two flags. Completion has both false, a failed rename or copy
     * sets failed, and a dismissal without processing sets canceled.
     */
    private Bundle createReturnBundle(boolean fail, boolean canceled) {
        final Bundle bundle = new Bundle();
        bundle.putString("path", this.videoPath);
        bundle.putString("resultPath", this.resultVideoPath);
        bundle.putBoolean("canDeleteOriginalVideo", this.canDeleteOriginalVideo);
        bundle.putBoolean("canOverwriteOriginalVideo", this.canOverwriteOriginalVideo);
        bundle.putBoolean("failed", fail);
        bundle.putBoolean("canceled", canceled);

        return bundle;
    }

    /**
     * Returns the dialog to idle. The negative button treats the progress bar's visibility as the
     * running flag, so hiding the bar here switches that button back to dismiss.
     */
    private void disableProcessing() {
        progressBar.setVisibility(View.GONE);
        compressionLevel.setEnabled(true);
        positiveButton.setEnabled(true);
        negativeButton.setText(R.string.video_dialog_negative_normal);
    }

    /**
     * Locks the choice and the positive button during a transcode. Showing the bar makes the
     * negative button cancel instead of dismiss.
     */
    private void enableProcessing() {
        progressBar.setVisibility(View.VISIBLE);
        compressionLevel.setEnabled(false);
        positiveButton.setEnabled(false);
        negativeButton.setText(R.string.video_dialog_negative_process);
    }

    public interface OnCompressedListener {

        void onCompressed(Bundle message);
    }

    /**
     * Builds the thumbnail on a background thread and sets it on the UI thread in onPostExecute; a
     * null bitmap leaves the image view empty.
     */
    private class LoadThumbnail extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... path) {
            return ThumbnailUtils.createVideoThumbnail(path[0], MediaStore.Images.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Bitmap thumb) {
            thumbnail.setImageBitmap(thumb);
        }
    }

    /**
     * Chooses the largest binary unit that the size reaches, e.g. 1536 gives 1.5 KB and 5242880
     * gives 5.0 MB. String.format uses the default locale, so the decimal separator may vary.
     */
    private static String formatFileSize(long fileSize) {
        if (fileSize < 1024) {
            return String.format("%d B", fileSize);
        } else if (fileSize < 1024 * 1024) {
            return String.format("%.1f KB", fileSize / 1024f);
        } else if (fileSize < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", fileSize / 1024f / 1024f);
        } else {
            return String.format("%.1f GB", fileSize / 1024f / 1024f / 1024f);
        }
    }

    /**
     * For Original the bitrate comes from the file itself: total bits over seconds, minus the same
     * 128000 that setCurrentCompression adds back. For example, 10000000 bytes over 40 s gives
     * 8*9999999.5/40 - 128000 = 1871999.9, cast to 1871999.
     */
    private int getBitrate(Compression compression) {
        switch (compression) {
            case _360p:
                return Bitrates[0];
            case _480p:
                return Bitrates[1];
            case _720p:
                return Bitrates[2];
            case _1080p:
                return Bitrates[3];
            case Original:
            default:
                return (int) (8.0 * (videoSize - 0.5) / videoLengthSeconds - 128000);
        }
    }

    /**
     * Original returns -1, and the positive button takes that as copy rather than transcode.
     */
    private int getResolution(Compression compression) {
        switch (compression) {
            case _360p:
                return 360;
            case _480p:
                return 480;
            case _720p:
                return 720;
            case _1080p:
                return 1080;
            case Original:
            default:
                return -1;
        }
    }

    /**
     * Spinner positions outside 0 to 4 fall back to _360p. Called whenever the selection changes,
     * so the size label and the fields the buttons read stay in step.
     */
    private void setCurrentCompression() {
        final int selectedIndex = compressionLevel.getSelectedItemPosition();
        Compression compression = Compression._360p;

        switch (selectedIndex) {
            case 0:
                compression = Compression._360p;
                break;
            case 1:
                compression = Compression._480p;
                break;
            case 2:
                compression = Compression._720p;
                break;
            case 3:
                compression = Compression._1080p;
                break;
            case 4:
                compression = Compression.Original;
                break;
        }

        currentCompression = compression;
        currentBitrate = getBitrate(currentCompression);
        // Estimated bytes are (bitrate + 128000) * seconds / 8, rounded. For example, 2500000 bps
        // over 60 s gives 18750000 + 960000 = 19710000.
        currentCompressedSize = (long) ((currentBitrate * videoLengthSeconds / 8.0) + (128000 * videoLengthSeconds / 8.0) + 0.5);
        currentResolution = getResolution(currentCompression);

        boolean overSize = false;
        // A limit of -1 disables the check. Above the limit the size shows red and the positive
        // button refuses to start.
        if (maxVideoSize != -1 && currentCompressedSize > maxVideoSize) {
            overSize = true;
        }

        String maxFileSizeString = context.getString(R.string.video_dialog_compressed_file_size);
        // This offset is the placeholder's position only when [fileSize] ends the string resource,
        // so the resource must keep it last for the colour span to cover the inserted size.
        final int substringStart = maxFileSizeString.replace("[fileSize]", "").length();
        String compressedFileSizeString = formatFileSize(currentCompressedSize);
        final SpannableString spanString = new SpannableString(maxFileSizeString.replace("[fileSize]", compressedFileSizeString));

        int color = overSize ? Color.RED : Color.parseColor("#006400");
        spanString.setSpan(new ForegroundColorSpan(color), substringStart, substringStart + compressedFileSizeString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        compressedFileSize.setText(spanString);
    }

    /**
     * Must run before any handler, since it creates every view the other methods touch. The
     * buttons get null listeners in the builder and real ones after dialog.show(), because
     * getButton returns them only once the dialog is shown. A listener set this way does not
     * dismiss the dialog by itself.
     */
    public void show() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.video_dialog_title);
        dialogBuilder.setPositiveButton(R.string.video_dialog_positive, null);
        dialogBuilder.setNegativeButton(R.string.video_dialog_negative_normal, null);
        dialogBuilder.setCancelable(false);

        final LayoutInflater layoutInflater = context.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.video_dialog, null);

        progressBar = (ProgressBar)view.findViewById(R.id.video_dialog_progress);
        progressBar.setMax(PROGRESS_BAR_MAX);
        thumbnail = (ImageView)view.findViewById(R.id.video_dialog_thumbnail);
        new LoadThumbnail().execute(videoPath);

        compressionLevel = (Spinner)view.findViewById(R.id.video_dialog_compression_level);
        compressedFileSize = (TextView)view.findViewById(R.id.video_dialog_max_compressed_file_size);

        final SharedPreferences preferences = context.getSharedPreferences("video_dialog", Context.MODE_PRIVATE);
        // The last choice persists in private preferences and defaults to position 2, which is
        // _720p.
        final int defaultCompressionLevel = preferences.getInt("compression_level", 2);
        compressionLevel.setSelection(defaultCompressionLevel);
        // Called directly because the listener is attached only afterwards, so the earlier
        // setSelection never reaches it.
        setCurrentCompression();

        compressionLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("compression_level", i);
                // commit writes synchronously, so the choice is stored before
                // setCurrentCompression runs.
                editor.commit();

                setCurrentCompression();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dialogBuilder.setView(view);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (maxVideoSize != -1 && currentCompressedSize > maxVideoSize) {
                    Toast.makeText(context, R.string.video_dialog_compresion_too_big, Toast.LENGTH_LONG).show();
                    return;
                }

                // When the result path is the source itself, the transcode writes a temporary file
                // that replaces the source once complete, and the copy has nothing to do.
                final boolean overwritesSource = new File(resultVideoPath).getAbsoluteFile().equals(new File(videoPath).getAbsoluteFile());
                // For example, path and resultPath both "/v/a.mp4" write to "/v/a.mp4.tmp", which
                // is renamed over the source on completion.
                final String outputPath = overwritesSource ? resultVideoPath + ".tmp" : resultVideoPath;

                final MediaTranscoder.Listener listener = new MediaTranscoder.Listener() {
                    @Override
                    public void onTranscodeCompleted() {
                        disableProcessing();
                        // Fails only when overwriting and the rename of the temporary file returns
                        // false; a direct write to resultPath always reports success.
                        final boolean fail = overwritesSource && !new File(outputPath).renameTo(new File(resultVideoPath));
                        Bundle returnBundle = createReturnBundle(fail, false);
                        onCompressedListener.onCompressed(returnBundle);
                        dialog.dismiss();
                    }

                    @Override
                    public void onTranscodeCanceled() {
                        final File file = new File(outputPath);
                        try {
                            if (file.exists())
                                file.delete();
                        } catch (Exception e) {

                        }

                        disableProcessing();
                    }

                    @Override
                    public void onTranscodeFailed(Exception exception) {
                        final File file = new File(outputPath);
                        try {
                            if (file.exists())
                                file.delete();
                        } catch (Exception e) {

                        }

                        disableProcessing();

                        Toast.makeText(context, R.string.video_dialog_compresion_failed, Toast.LENGTH_LONG).show();
                        // Selects Original, so a second press copies instead of transcoding. The
                        // selection listener also stores 4 as the remembered choice and recomputes
                        // the estimate.
                        compressionLevel.setSelection(4);
                    }

                    @Override
                    public void onTranscodeProgress(double progress) {
                        // A negative progress means the transcoder cannot report a fraction, so
                        // the bar switches to indeterminate.
                        if (progress < 0) {
                            progressBar.setIndeterminate(true);
                        } else {
                            progressBar.setIndeterminate(false);
                            progressBar.setProgress((int) Math.round(progress * PROGRESS_BAR_MAX));
                        }
                    }
                };

                progressBar.setProgress(0);
                boolean fail = false;

                // Clears any earlier output before either path writes it.
                final File file = new File(outputPath);
                try {
                    if (file.exists())
                        file.delete();
                } catch (Exception e) {

                }

                // Only a real resolution transcodes. Original copies the file, or does nothing
                // when the result path is the source, and reports at once without showing
                // progress.
                if (currentResolution != -1) {
                    enableProcessing();
                    compressTask = MediaTranscoder.getInstance().transcodeVideo(videoPath, outputPath, MediaFormatStrategyPresets.createAndroidStrategy(currentBitrate, currentResolution), listener);
                } else {
                    try {
                        if (!overwritesSource)
                            copyFile(new File(videoPath), file);
                    } catch (Exception e) {
                        fail = true;
                    }

                    Bundle bundle = createReturnBundle(fail, false);
                    onCompressedListener.onCompressed(bundle);
                    dialog.dismiss();
                }
            }
        });

        negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible bar means a transcode is running, so this only requests cancellation.
                // The dialog stays open, and onTranscodeCanceled cleans up.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    compressTask.cancel(true);
                    return;
                }

                Bundle bundle = createReturnBundle(false, true);
                onCompressedListener.onCompressed(bundle);
                dialog.dismiss();
            }
        });
    }

}
