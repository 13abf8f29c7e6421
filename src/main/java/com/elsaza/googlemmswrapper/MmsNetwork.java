/*
 * Builds an outgoing multimedia message from MmsPart objects, encodes it into PDU bytes and sends
 * it over the mobile MMS network, optionally storing the sent copy. sendParts drives the flow. It
 * fills a SendReq with recipients, a date and one PduPart per MmsPart, wraps the body with SMIL
 * and composes the bytes. It then asks checkRouteToHost for a route to the proxy or MMSC host
 * before handing the bytes to PduSender. enableMms and disableMms start and stop the "enableMMS"
 * network feature; sendParts does not call them itself, and no state is shared between the static
 * methods.
 */
package com.elsaza.googlemmswrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import disa.android.mms.transaction.Common;
import disa.android.mms.transaction.PduSender;
import disa.com.google.android.mms.pdu.EncodedStringValue;
import disa.com.google.android.mms.pdu.PduBody;
import disa.com.google.android.mms.pdu.PduComposer;
import disa.com.google.android.mms.pdu.PduPart;
import disa.com.google.android.mms.pdu.SendReq;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Calendar;

import org.disa.util.SmilUtil;
import org.disa.util.Util;

public class MmsNetwork {
	/**
	 * Pairs the MMSC response bytes with the URI of the stored sent copy; the URI is null unless
	 * persisting was asked for and succeeded, and both are null when sending produced no response.
	 */
	public static class SendPartsResult {
		private Uri persistedUri;
		private byte[] result;
		public SendPartsResult(Uri persistedUri, byte[] result) {
			this.persistedUri = persistedUri;
			this.result = result;
		}
		public Uri getPersistedUri() {
			return persistedUri;
		}
		public byte[] getResult() {
			return result;
		}
	}
	
	/**
	 * Packs four bytes from offset into an int, with b[offset] as the lowest byte; for example
	 * bytes 10,0,0,1 give 0x0100000A. Masking with 0xFF stops negative bytes from sign-extending
	 * into the higher bits, and offset+3 must be in range.
	 */
	private static int byteArrayToIntLittleEndian(byte[] b, int offset) {
        return  ((b[offset+3] & 0xFF) << 24) |
                ((b[offset+2] & 0xFF) << 16) | 
                ((b[offset+1] & 0xFF) <<  8) | 
                ((b[offset+0] & 0xFF) <<  0) ;
	}
	
	/**
	 * Resolves the host, then asks ConnectivityManager for a route over TYPE_MOBILE_MMS and
	 * returns whether it was granted. It tries the reflective address-based method first and falls
	 * back to the int-based call. A failed DNS lookup throws from getByName.
	 */
	static boolean checkRouteToHost(Context context, String host) throws IOException {
		InetAddress ipAddress = InetAddress.getByName(host);
		if (ipAddress == null) {
			throw new IOException("Unable to lookup host: InetAddress.getByName() returned null.");
		}
		byte[] addrBytes = ipAddress.getAddress();
		// With no raw address bytes, no route is requested and the host is treated as reachable.
		if (addrBytes == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Prefer the hidden address-based API when the platform provides it.
			Class<?> cmClass = cm.getClass();
			Class<?>[] parameterTypes = { int.class, InetAddress.class };
			Method m = cmClass.getMethod("requestRouteToHostAddress",
					parameterTypes);
			Object[] arguments = { ConnectivityManager.TYPE_MOBILE_MMS, ipAddress };
			return ((Boolean) m.invoke(cm, arguments)).booleanValue();
		} catch (NoSuchMethodException x) {
		} catch (IllegalAccessException x) {
		} catch (InvocationTargetException x) {
		}
		// Reached only when the reflective lookup or call threw one of the caught exceptions; only
		// the first four address bytes are packed lowest-first for the int-based API.
		int addr = MmsNetwork.byteArrayToIntLittleEndian(addrBytes, 0);
		return cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS,
				addr);
	}
	
	/**
	 * Any exception while releasing the feature is only logged at verbose level, so callers never
	 * see a failure here.
	 */
	public static void disableMms(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			cm.stopUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE,
                    "enableMMS");
		} catch (Exception e) {
			Log.v("GoogleMMSWrapper", e.toString());
		}
	}
	
	/**
	 * Returns the platform's status code from startUsingNetworkFeature unchanged for the caller to
	 * interpret.
	 */
	public static int enableMms(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm
				.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS");
	}
	
	private static String getMyPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Returns null when parts is null, throws IOException when no route to the target host is
	 * granted, and otherwise returns a SendPartsResult. The recipient string is split into
	 * addresses by EncodedStringValue.extract.
	 */
	public static SendPartsResult sendParts(Context context, String recipient,
			String mmscUrl, String proxyHost, int proxyPort, MmsPart[] parts, boolean groupMms, boolean persist) throws Exception {
		if (parts != null) {
			SendReq sendRequest = new SendReq();
			EncodedStringValue[] list = EncodedStringValue.extract(recipient);
			if (list != null && list.length > 0) {
				for (EncodedStringValue v : list) {
					sendRequest.addTo(v);
				}
			}
			// The date header is in seconds, hence the division; 123456789 ms becomes 123456.
			sendRequest.setDate(Calendar.getInstance().getTimeInMillis() / 1000);
			PduBody body = new PduBody();
			for (MmsPart part : parts) {
				PduPart partPdu = new PduPart();
				partPdu.setData(part.getData());
				// A nonzero charset marks a text part: it sets the "personal" message class on the
				// whole request and gets a name and location prefixed "Text". For example, source
				// "a.txt" at millis 1000 gives content id "1000" and name "Text1000a.txt". Other
				// parts get an ISO-encoded content type instead.
				if (part.getCharset() != 0) {
					String messageClass = "personal";
					String transactionId =
		                    String.valueOf(System.currentTimeMillis());
					String localPartId = transactionId + part.getSource();
		            sendRequest.setMessageClass(messageClass.getBytes());
					partPdu.setCharset(part.getCharset());
					partPdu.setContentType(part.getMimeType().getBytes());
					partPdu.setContentId(transactionId.getBytes());
					String textPartId = "Text" + localPartId;
					partPdu.setName(textPartId.getBytes());
		            partPdu.setContentLocation(textPartId.getBytes());
				} else {
					String transactionId =
		                    String.valueOf(System.currentTimeMillis());
					String localPartId = transactionId + part.getSource();
		            partPdu.setContentId(transactionId.getBytes());
		            partPdu.setName(localPartId.getBytes());
		            partPdu.setContentLocation(localPartId.getBytes());
		            partPdu.setContentType(Util.toIsoBytes(part.getMimeType()));
				}
				body.addPart(partPdu);
			}
			sendRequest.setBody(body);
	        // The plain body must be set first, because getSmilBody reads it through getBody and
	        // returns a replacement that includes SMIL.
	        sendRequest.setBody(SmilUtil.getSmilBody(sendRequest.getBody()));
	        try {
	        	// The sender number is optional; any failure reading it or building the value is
	        	// ignored, and the message is composed without this From value.
	        	sendRequest.setFrom(new EncodedStringValue(getMyPhoneNumber(context)));
	        } catch (Exception e) {}
	        PduComposer composer = new PduComposer(
	                context, sendRequest);
	        byte[] bytesToSend = composer.make();
	        // With a proxy, the route is needed to the proxy; otherwise it is needed to the host
	        // part of the MMSC URL.
	        String targetHost = proxyHost != null ? proxyHost : 
	        			Uri.parse(mmscUrl).getHost();

			if (checkRouteToHost(context, targetHost)) {
				Common.Apn apn = new Common.Apn(mmscUrl, proxyHost, 
						String.valueOf(proxyPort), null, null);
				// The boolean tells PduSender whether a proxy is in use; a null response yields a
				// result with both fields null.
				byte[] result = PduSender.sendBytes(context, bytesToSend, apn, proxyHost != null ? true : false);
				if (result == null) {
					return new SendPartsResult(null, null);
				} else if(persist) {
					// Stores the bytes that were sent, not the response, into the sent folder; the
					// URI is null if parsing or persisting failed.
					return new SendPartsResult(MmsPersister.persistMms(context, bytesToSend, groupMms, true), result);
				}
				return new SendPartsResult(null, result);
			} else {
	            throw new IOException(
	                    "Connection manager could not obtain route to host.");
	        }
		}
		return null;
	}
}
