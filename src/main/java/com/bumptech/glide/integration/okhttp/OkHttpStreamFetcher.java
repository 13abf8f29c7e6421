/*
 * Glide drives one instance through a fixed order. loadData runs a blocking OkHttp request for the
 * URL and its headers, and returns the body as a stream. cancel may arrive from another thread
 * while that request runs. cleanup then closes whatever the load left open. The fields stream,
 * responseBody and call are the state those three methods share.
 */
package com.bumptech.glide.integration.okhttp;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Fetches an {@link InputStream} for a {@link GlideUrl} using OkHttp. With a downloader, the whole
 * body is read first and handed to it, and the fetch fails when it answers false.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl url;
    private final OkHttpImageDownloader okHttpImageDownloader;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel reads it from a thread other than the one running loadData; it stays
     * null until a request has been created, so an early cancel does nothing.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url, OkHttpImageDownloader okHttpImageDownloader) {
        this.client = client;
        this.url = url;
        this.okHttpImageDownloader = okHttpImageDownloader;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        call = client.newCall(requestBuilder.build());
        Response response = call.execute();
        // Stored before the status check so cleanup can also close the body of a failed response.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        if (okHttpImageDownloader == null) {
            stream = responseBody.byteStream();
        } else {
            // The whole body is buffered in memory so the downloader and Glide can each read it
            // from the start.
            ByteArrayInputStream bytes = new ByteArrayInputStream(responseBody.bytes());
            if (!okHttpImageDownloader.Load(bytes)) {
                throw new IOException("The downloader refused " + url);
            }
            // The downloader has read to the end; reset returns to the mark, which for a fresh
            // ByteArrayInputStream is position 0, so Glide gets the full body again.
            bytes.reset();
            stream = bytes;
        }
        return stream;
    }

    @Override
    public void cleanup() {
        Util.closeQuietly(stream);
        Util.closeQuietly(responseBody);
    }

    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
