/*
 * Runs Glide's OkHttp fetcher against a local mock server, covering plain loads, loads passed
 * through a downloader, HTTP errors and refusals. It then checks the byte-array fetcher and that
 * Glide pauses requests while its activity is stopped.
 */
package com.bumptech.glide.integration.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.DisaByteArrayFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class GlideTest {
    private static final byte[] IMAGE = { 1, 2, 3, 4, 5 };

    /**
     * Started before and shut down after each test; every load needs a response queued first,
     * since the server answers requests in queue order.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Collects every byte the downloader is given, so a test can compare it with what was served.
     */
    private final ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
    /**
     * What the downloader answers; a test sets it to false to make the fetcher throw.
     */
    private boolean accept = true;

    @Before
    public void startServer() throws IOException {
        server.start();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    private DataFetcher<InputStream> fetcher(OkHttpImageDownloader downloader) {
        // Builds a fetcher the way Glide would, through the loader factory, for the server's
        // /image.png path with the given downloader, which may be null.
        return new OkHttpUrlLoader.Factory(new OkHttpClient(), downloader).build(null, null)
                .getResourceFetcher(new GlideUrl(server.getUrl("/image.png")), 0, 0);
    }

    private final OkHttpImageDownloader downloader = new OkHttpImageDownloader() {
        @Override
        public boolean Load(ByteArrayInputStream bis) {
            try {
                // Reads the stream to its end; because the fetcher rewinds it afterwards, this
                // does not empty the stream that loadData returns.
                downloaded.write(Okio.buffer(Okio.source(bis)).readByteArray());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return accept;
        }
    };

    private static byte[] read(InputStream in) throws IOException {
        return Okio.buffer(Okio.source(in)).readByteArray();
    }

    @Test
    public void loadsUrlThroughDownloaderAndFailsOnErrorOrRefusal() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(IMAGE)));
        DataFetcher<InputStream> withDownloader = fetcher(downloader);
        // Both the returned stream and the downloader's copy must equal the served bytes, which
        // shows the rewind after Load works.
        assertArrayEquals(IMAGE, read(withDownloader.loadData(Priority.NORMAL)));
        assertArrayEquals(IMAGE, downloaded.toByteArray());
        withDownloader.cleanup();

        server.enqueue(new MockResponse().setBody(new Buffer().write(IMAGE)));
        // Without a downloader the response body's own stream is returned.
        assertArrayEquals(IMAGE, read(fetcher(null).loadData(Priority.NORMAL)));

        server.enqueue(new MockResponse().setResponseCode(404));
        try {
            fetcher(null).loadData(Priority.NORMAL);
            fail("a 404 loaded");
        } catch (IOException expected) {
            // The exception message carries the status code.
            assertTrue(expected.getMessage().contains("404"));
        }

        // A refusal makes loadData throw even though the server answered successfully.
        accept = false;
        server.enqueue(new MockResponse().setBody(new Buffer().write(IMAGE)));
        try {
            fetcher(downloader).loadData(Priority.NORMAL);
            fail("a refused download loaded");
        } catch (IOException expected) {
        }
    }

    @Test
    public void byteArrayFetcherGivesItsBytes() throws Exception {
        assertArrayEquals(IMAGE, read(new DisaByteArrayFetcher(IMAGE, "id").loadData(Priority.NORMAL)));
    }

    @Test
    public void requestsFollowActivityStartAndStop() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        RequestManager requests = Glide.with(controller.get());
        // Glide's lifecycle fragment is added by a transaction that runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requests.isPaused());
        // Pausing and stopping the activity must pause the manager's requests, and restarting must
        // resume them.
        controller.pause().stop();
        assertTrue(requests.isPaused());
        controller.restart().start();
        assertFalse(requests.isPaused());
    }
}
