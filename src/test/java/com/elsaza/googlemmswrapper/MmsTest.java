/*
 * Exercises the MMS wrapper under Robolectric, with a mock web server as the MMS centre. It covers
 * sending parts, receiving from a notification, storing SMS, and toggling the MMS network. Store
 * writes are observed through the shadow content resolver, whose insert statements a test searches
 * by URI. Tests that reach the network run with a shadow that grants the route; without it,
 * sending throws before any request.
 */
package com.elsaza.googlemmswrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.SmsMessage;

import com.google.android.mms.pdu.AcknowledgeInd;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MmsTest {
    /** The mobile network grants the route to the MMS centre. */
    @Implements(ConnectivityManager.class)
    public static class ShadowRouteGranted extends ShadowConnectivityManager {
        @Implementation
        protected boolean requestRouteToHostAddress(int networkType, InetAddress hostAddress) {
            return true;
        }
    }

    private static final byte[] TEXT = "hello".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IMAGE = { 1, 2, 3, 4 };

    private final Application context = RuntimeEnvironment.getApplication();
    private final MockWebServer mmsc = new MockWebServer();
    /**
     * Shadow of the application's content resolver, which records inserts and answers queries.
     */
    private ShadowContentResolver store;

    @Before
    public void setUp() throws IOException {
        mmsc.start();
        store = shadowOf(context.getContentResolver());
        // The thread-id query of the message store answers thread 7.
        RoboCursor threads = new RoboCursor();
        threads.setColumnNames(Collections.singletonList("_id"));
        threads.setResults(new Object[][] { { 7L } });
        // Set without a URI, so this cursor answers a query to any URI.
        store.setCursor(threads);
    }

    @After
    public void tearDown() throws IOException {
        mmsc.shutdown();
    }

    /**
     * Returns the values of the first insert into exactly this URI, or fails the test if there was
     * none; some callers use it only to assert that an insert happened.
     */
    private ContentValues inserted(String uri) {
        for (ShadowContentResolver.InsertStatement insert : store.getInsertStatements()) {
            if (insert.getUri().toString().equals(uri)) {
                return insert.getContentValues();
            }
        }
        throw new AssertionError("nothing inserted into " + uri);
    }

    private static byte[] body(RecordedRequest request) {
        return request.getBody().readByteArray();
    }

    @Test
    @Config(shadows = ShadowRouteGranted.class)
    public void sendsPartsAfterASmilPartAndStoresTheMessage() throws Exception {
        mmsc.enqueue(new MockResponse().setBody("accepted"));
        MmsPart text = new MmsPart("note.txt", "text/plain", TEXT, CharacterSets.UTF_8, 0);
        MmsPart image = new MmsPart("photo.png", "image/png", IMAGE, 0, 0);
        String url = mmsc.getUrl("/mms").toString();

        // Recipient and MMSC URL are the only real inputs; the remaining arguments are null, 0 and
        // false.
        MmsNetwork.SendPartsResult result = MmsNetwork.sendParts(context, "+15550002", url, null, 0,
                new MmsPart[] { text, image }, false, false);

        assertArrayEquals("accepted".getBytes(StandardCharsets.UTF_8), result.getResult());
        assertNull(result.getPersistedUri());
        // The request body is parsed back as a send-req to inspect what went over the wire.
        SendReq sent = (SendReq) new PduParser(body(mmsc.takeRequest()), true).parse();
        assertEquals("+15550002", sent.getTo()[0].getString());
        PduBody body = sent.getBody();
        // Two parts were given but three arrive, because a SMIL part is placed first.
        assertEquals(3, body.getPartsNum());
        assertEquals("application/smil", new String(body.getPart(0).getContentType()));
        assertArrayEquals(TEXT, body.getPart(1).getData());
        assertEquals("image/png", new String(body.getPart(2).getContentType()));
        assertArrayEquals(IMAGE, body.getPart(2).getData());

        // Robolectric's store opens no stream for an image part's data, so the stored message
        // holds text alone.
        mmsc.enqueue(new MockResponse().setBody("accepted"));
        // This send differs by passing true last, and only it returns a persisted URI and inserts
        // into the sent box.
        result = MmsNetwork.sendParts(context, "+15550002", url, null, 0, new MmsPart[] { text }, false, true);
        assertNotNull(result.getPersistedUri());
        inserted("content://mms/sent");
    }

    @Test
    public void sendingWithoutARouteThrows() {
        MmsPart[] parts = { new MmsPart("note.txt", "text/plain", TEXT, CharacterSets.UTF_8, 0) };
        // Without the route-granting shadow, sending throws IOException and no request reaches the
        // server.
        assertThrows(IOException.class, () -> MmsNetwork.sendParts(context, "+15550002",
                mmsc.getUrl("/mms").toString(), null, 0, parts, false, false));
        assertEquals(0, mmsc.getRequestCount());
    }

    /** An m-notification-ind, written out header by header (the platform composes none). */
    private static byte[] notification(String from, String location, String transactionId) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x8C, (byte) 0x82, (byte) 0x98 });
        // Each text value is written as US-ASCII followed by a zero byte.
        out.write((transactionId + "\0").getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[] { (byte) 0x8D, (byte) 0x92, (byte) 0x89, (byte) (from.length() + 2), (byte) 0x80 });
        out.write((from + "\0").getBytes(StandardCharsets.US_ASCII));
        // Message class personal, size 4096, expiry in 3600 s, then the content location.
        out.write(new byte[] { (byte) 0x8A, (byte) 0x80, (byte) 0x8E, 2, 0x10, 0, (byte) 0x88, 4, (byte) 0x81, 2, 0x0E,
                0x10, (byte) 0x83 });
        out.write((location + "\0").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** An m-retrieve-conf: the platform composes it as a send-req, then the type byte is set. */
    private byte[] retrieveConf() throws Exception {
        SendReq req = new SendReq();
        req.setFrom(new EncodedStringValue("+15550001"));
        req.addTo(new EncodedStringValue("+15550002"));
        // Two To addresses besides the sender make up the recipient set checked later.
        req.addTo(new EncodedStringValue("+15550003"));
        // This date comes back as the received part's time.
        req.setDate(1_700_000_000L);
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setContentLocation("note.txt".getBytes());
        part.setCharset(CharacterSets.UTF_8);
        part.setData(TEXT);
        PduBody body = new PduBody();
        body.addPart(part);
        req.setBody(body);
        byte[] bytes = new PduComposer(context, req).make();
        // Overwrites the second byte, which holds the message type value, so the parser reads a
        // retrieve-conf.
        bytes[1] = (byte) PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
        return bytes;
    }

    @Test
    @Config(shadows = ShadowRouteGranted.class)
    public void receivesDownloadsAcknowledgesAndStores() throws Exception {
        String location = mmsc.getUrl("/mms/42").toString();
        // Parsing the notification exposes its sender, location and transaction id, and its
        // recipient list holds only the sender.
        MmsReceived received = new MmsReceived(notification("+15550001", location, "T42"));
        assertEquals("+15550001", received.getFrom());
        assertEquals(location, received.getContentLocation());
        assertEquals("T42", received.getTransactionId());
        assertArrayEquals(new String[] { "+15550001" }, received.getRecipients());

        // Responses are used in call order: first the downloaded retrieve-conf, then an empty
        // answer for the acknowledgement.
        mmsc.enqueue(new MockResponse().setBody(new Buffer().write(retrieveConf())));
        mmsc.enqueue(new MockResponse());
        // The final true leads to the stored message that the result URI and the inbox insert
        // confirm.
        MmsReceived.GetPartsResult result = received.getParts(context, null, 0, false, true);

        MmsPart part = result.getParts()[0];
        assertEquals(1, result.getParts().length);
        assertEquals("note.txt", part.getSource());
        assertEquals("text/plain", part.getMimeType());
        assertArrayEquals(TEXT, part.getData());
        assertEquals(1_700_000_000L, part.getTime());
        // Compared as sets, so the order of the sender and both To addresses does not matter.
        assertEquals(new HashSet<>(Arrays.asList("+15550001", "+15550002", "+15550003")),
                new HashSet<>(Arrays.asList(part.getRecipients())));

        // The download is a GET; the second request carries an acknowledge-ind that echoes the
        // notification's transaction id.
        assertEquals("GET", mmsc.takeRequest().getMethod());
        AcknowledgeInd ack = (AcknowledgeInd) new PduParser(body(mmsc.takeRequest()), true).parse();
        assertEquals("T42", new String(ack.getTransactionId()));
        assertNotNull(result.getUri());
        inserted("content://mms/inbox");
    }

    @Test
    public void storesSentAndReceivedSms() {
        // A sent SMS is inserted with address, body and date as given.
        MmsPersister.persistSentSms(context, "+15550002", "see you", 1234L);
        ContentValues sent = inserted("content://sms/sent");
        assertEquals("+15550002", sent.getAsString("address"));
        assertEquals("see you", sent.getAsString("body"));
        assertEquals(Long.valueOf(1234L), sent.getAsLong("date"));

        // A GSM SMS-DELIVER from +15551234567 whose 7-bit text is "hello".
        SmsMessage sms = SmsMessage.createFromPdu(hex("00040B915155214365F70000622141912500000" + "5E8329BFD06"), "3gpp");
        MmsPersister.persistReceivedSms(context, new SmsMessage[] { sms });
        ContentValues inbox = inserted("content://sms/inbox");
        assertEquals("+15551234567", inbox.getAsString("address"));
        assertEquals("hello", inbox.getAsString("body"));
        // Thread 7 comes from the cursor stubbed in setUp.
        assertEquals(Long.valueOf(7L), inbox.getAsLong("thread_id"));
    }

    /**
     * Turns each pair of hex digits into one byte; an odd final digit is ignored by the integer
     * division.
     */
    private static byte[] hex(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void enablingTheMmsNetworkAnswersThePlatformAndDisablingNeverThrows() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        // The wrapper must return the same value the platform's startUsingNetworkFeature gives for
        // the same request.
        assertEquals(cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS"), MmsNetwork.enableMms(context));
        // Only checks that disabling returns without throwing.
        MmsNetwork.disableMms(context);
    }
}
