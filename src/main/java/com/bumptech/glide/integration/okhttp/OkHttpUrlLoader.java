package com.bumptech.glide.integration.okhttp;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

/**
 * A simple model loader for loading data for {@link GlideUrl}s using OkHttp.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;
    private final OkHttpImageDownloader okHttpImageDownloader;

    /**
     * imageDownloader may be null, since the no-argument Factory passes null, and it is forwarded
     * as is.
     */
    public OkHttpUrlLoader(OkHttpClient client,  OkHttpImageDownloader imageDownloader) {
        this.client = client;
        this.okHttpImageDownloader = imageDownloader;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are ignored; each fetcher shares this loader's client and downloader.
        return new OkHttpStreamFetcher(client, model, okHttpImageDownloader);
    }

    /**
     * The default factory for {@link com.bumptech.glide.integration.okhttp.OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * volatile is needed for the double-checked lock below, so no thread sees a partly built
         * client.
         */
        private static volatile OkHttpClient internalClient;

        private OkHttpClient client;
        private  OkHttpImageDownloader imageDownloader;

        /**
         * Lazily creates one client shared by all default Factories; the inner null check stops
         * two racing threads from both creating one.
         */
        private static OkHttpClient getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            // Shared client and no downloader.
            this(getInternalClient(), null);
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(OkHttpClient client,  OkHttpImageDownloader imageDownloader) {
            this.client = client;
            this.imageDownloader = imageDownloader;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(client, imageDownloader);
        }

        /**
         * Nothing to release, because the client is either shared or owned by the caller.
         */
        @Override
        public void teardown() {
        }
    }
}
