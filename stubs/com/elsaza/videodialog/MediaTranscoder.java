// Stand-in for a video transcoder. Real transcoding re-encodes through the phone's hardware codecs
// and renderer, which this host lacks: this one copies the input to the output in chunks, without
// re-encoding, and reports to the listener as a transcoder would.
package com.elsaza.videodialog;

import android.os.Handler;
import android.os.Looper;

import com.elsaza.videodialog.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class MediaTranscoder {
    private static final int CHUNK_SIZE = 64 * 1024;
    private static MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Listener {
        /** progress is a 0..1 fraction. */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static synchronized MediaTranscoder getInstance() {
        if (instance == null) {
            instance = new MediaTranscoder();
        }
        return instance;
    }

    /**
     * Runs on one background thread and tells the listener on the main thread. Cancelling the
     * returned Future with interruption cancels the transcode.
     */
    public Future<Void> transcodeVideo(final String inPath, final String outPath, MediaFormatStrategy strategy,
            final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The strategy is never read here, whereas the real transcoder encodes to its bitrate and
        // resolution.
        FutureTask<Void> task = new FutureTask<Void>(() -> {
            File in = new File(inPath);
            long length = in.length(), written = 0;
            byte[] buffer = new byte[CHUNK_SIZE];
            try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(outPath)) {
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                    output.write(buffer, 0, read);
                    written += read;
                    final double progress = (double) written / length;
                    handler.post(() -> listener.onTranscodeProgress(progress));
                }
            }
            return null;
        }) {
            @Override
            protected void done() {
                handler.post(() -> {
                    if (isCancelled()) {
                        listener.onTranscodeCanceled();
                        return;
                    }
                    try {
                        get();
                        listener.onTranscodeCompleted();
                    } catch (ExecutionException e) {
                        listener.onTranscodeFailed(e.getCause() instanceof Exception
                                ? (Exception) e.getCause() : new Exception(e.getCause()));
                    } catch (InterruptedException e) {
                        listener.onTranscodeCanceled();
                    }
                });
            }
        };
        executor.execute(task);
        return task;
    }
}
