/*
 * Supplies an OkHttp request body from either a file or an input stream of known length, and
 * reports the cumulative upload percentage to a listener as it writes. Each constructor sets only
 * one of file and stream and nulls the other. Both contentLength and writeTo choose their source
 * by checking whether stream is null.
 */
package com.elsaza.okhttpcustom;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final MediaType mediaType;

    private final InputStream stream;
    /**
     * Caller-supplied byte count for the stream; the file constructor sets it to -1, and
     * contentLength then uses the file's own length instead.
     */
    private final long streamLength;

    private final ProgressRequestBodyProgressListener listener;

    public ProgressRequestBody(final File file, final MediaType mediaType, final ProgressRequestBodyProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;

        this.stream = null;
        this.streamLength = -1;
    }

    public ProgressRequestBody(final InputStream stream, final long streamLength, final MediaType mediaType, final ProgressRequestBodyProgressListener listener) {
        this.stream = stream;
        this.streamLength = streamLength;
        this.mediaType = mediaType;
        this.listener = listener;

        this.file = null;
    }

    @Override
    public long contentLength() {
        return stream != null ? streamLength : file.length();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = stream != null ? Okio.source(stream) : Okio.source(file);
            long total = 0;
            final long contentLength = contentLength();

            long read;
            // Each read moves up to SEGMENT_SIZE bytes straight into the sink's buffer. Flushing
            // before reporting means the percentage counts bytes already pushed on, e.g. 4096 of
            // 8192 gives 50.0.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                this.listener.transferred(((double)total/(double)contentLength)*100);
            }
        } finally {
            // Closes the source whether the copy finished or threw; the sink itself is left open.
            Util.closeQuietly(source);
        }
    }
}
