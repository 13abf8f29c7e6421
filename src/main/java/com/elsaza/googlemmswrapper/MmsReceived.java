/*
 * Wraps a received MMS notification, parsed once in the constructor, and answers questions about
 * it: content location, sender, transaction id and recipients. getParts downloads the full message
 * from the content location and turns each body part into an MmsPart tagged with the merged
 * recipient set. It then acknowledges the retrieval with the notification's transaction id and can
 * store the raw message in the inbox. loadRecipients merges the FROM, TO and CC fields into a set
 * for both getParts and getRecipients.
 */
package com.elsaza.googlemmswrapper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import disa.android.mms.transaction.Common;
import disa.android.mms.transaction.PduReceiver;
import disa.com.google.android.mms.pdu.EncodedStringValue;
import disa.com.google.android.mms.pdu.GenericPdu;
import disa.com.google.android.mms.pdu.NotificationInd;
import disa.com.google.android.mms.pdu.PduBody;
import disa.com.google.android.mms.pdu.PduHeaders;
import disa.com.google.android.mms.pdu.PduParser;
import disa.com.google.android.mms.pdu.PduPart;
import disa.com.google.android.mms.pdu.RetrieveConf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MmsReceived {
	/**
	 * The order of the header fields copied into each address map; BCC is put into the map but is
	 * never passed to loadRecipients.
	 */
	private final static int[] ADDRESS_FIELDS = { PduHeaders.BCC,
			PduHeaders.CC, PduHeaders.FROM, PduHeaders.TO };
	
	/**
	 * An inner, non-static class, so creating one needs an enclosing MmsReceived; uri stays null
	 * unless the message was persisted.
	 */
	public class GetPartsResult {
		MmsPart[] parts;
		Uri uri;
		public GetPartsResult(MmsPart[] parts, Uri uri) {
			this.parts = parts;
			this.uri = uri;
		}
		public MmsPart[] getParts() {
			return parts;
		}
		public Uri getUri() {
			return uri;
		}
	}
	PduParser parser;
	GenericPdu pdu;
	byte[] data;

	/**
	 * Parses eagerly, so every getter reads the same pdu, while the raw bytes are kept for
	 * getData.
	 */
	public MmsReceived(byte[] data) throws Exception {
		this.data = data;
		parser = new PduParser(data);
		pdu = parser.parse();
	}
	/**
	 * @param type
	 *            Can be PduHeaders.BCC, CC, FROM, TO
	 */
	private void loadRecipients(int type, HashSet<String> recipients,
			HashMap<Integer, EncodedStringValue[]> addressMap,
			boolean excludeMyNumber) {
		// With excludeMyNumber set, a field holding exactly one address is skipped whole. For
		// example, TO = [A] adds nothing, while TO = [A, B] adds both.
		EncodedStringValue[] array = addressMap.get(type);
		if (array == null || (excludeMyNumber && array.length == 1)) {
			return;
		}
		for (EncodedStringValue v : array) {
			if (v != null) {
				String number = v.getString();
				if (!recipients.contains(number)) {
					recipients.add(number);
				}
			}
		}
	}
	public String getContentLocation() {
		// Only notification PDUs carry a content location; any other type yields null, and the
		// bytes are decoded with the platform default charset.
		if (pdu instanceof NotificationInd) {
			return new String(
					((NotificationInd) pdu).getContentLocation());
		}
		return null;
	}
	
	public byte[] getData() {
		return data;
	}
	public String getFrom() {
		if (pdu instanceof NotificationInd) {
			return ((NotificationInd) pdu).getFrom().getString();
		}
		return null;
	}
	/**
	 * Returns null when the downloaded PDU is not a RetrieveConf or has no parts, and throws
	 * IOException when no route is granted. The APN URL is the notification's content location.
	 */
	public GetPartsResult getParts(Context context, String proxyHost, int proxyPort, boolean groupMms, boolean persist) throws Exception {
		List<MmsPart> parts = new ArrayList<MmsPart>();
		Uri uri = null;
		String contentLoc = getContentLocation();
		Common.Apn apn = new Common.Apn(
			contentLoc, proxyHost, 
			String.valueOf(proxyPort), null, null);
		String targetHost = proxyHost != null ? proxyHost : 
			Uri.parse(contentLoc).getHost();
		if (MmsNetwork.checkRouteToHost(context, targetHost)) {		
			byte[] rawData = PduReceiver.retrieve(context, apn, proxyHost != null ? true : false);
			GenericPdu retrievedPdu = new PduParser(
					rawData).parse();
			if (retrievedPdu instanceof RetrieveConf) {
				RetrieveConf retrieved = (RetrieveConf) retrievedPdu;
				PduHeaders retrievedHeaders = retrieved.getPduHeaders();
				final HashMap<Integer, EncodedStringValue[]> addressMap = new HashMap<Integer, EncodedStringValue[]>(
						ADDRESS_FIELDS.length);
				// FROM holds a single value, so it is wrapped in a one-element array and
				// loadRecipients can treat every field the same way.
				for (int addrType : ADDRESS_FIELDS) {
					EncodedStringValue[] array;
					if (addrType == PduHeaders.FROM) {
						EncodedStringValue v = retrievedHeaders
								.getEncodedStringValue(addrType);
						if (v != null) {
							array = new EncodedStringValue[1];
							array[0] = v;
						} else {
							array = null;
						}
					} else {
						array = retrievedHeaders
								.getEncodedStringValues(addrType);
					}
					addressMap.put(addrType, array);
				}
				// The set removes duplicate addresses, and its iteration order is unspecified;
				// each part gets its own array copy of the same set.
				HashSet<String> recipients = new HashSet<String>();
				loadRecipients(PduHeaders.FROM, recipients, addressMap, false);
				loadRecipients(PduHeaders.TO, recipients, addressMap, true);
				loadRecipients(PduHeaders.CC, recipients, addressMap, false);
				
				PduBody body = retrieved.getBody();
			    int partsNum = body.getPartsNum();
			    for (int i = 0; i < partsNum; i++) {
			    	// Wrap each part of the retrieved MMS
			    	PduPart part = body.getPart(i);
			    	String partSrc;
			    	byte[] partLoc = part.getContentLocation();
			    	String partContentType;
			    	byte[] contentTypeBytes = part.getContentType();
			    	// Every part takes the message-level date from the retrieved PDU rather than a
			    	// time of its own.
			    	long time = retrieved.getDate();
			    	if (partLoc != null) {
			    		partSrc = new String(partLoc);
			    	} else {
			    		partSrc = null;
			    	}
			    	if (contentTypeBytes != null) {
			    		partContentType = new String(contentTypeBytes);
			    	} else {
			    		partContentType = null;
			    	}
			    	MmsPart mmsPart = new MmsPart(partSrc, partContentType,
			    			part.getData(), part.getCharset(), time);
			    	mmsPart.setRecipients(recipients
							.toArray(new String[recipients.size()]));
		            parts.add(mmsPart);
			    }
			    // The acknowledgement uses the notification's transaction id and is skipped when
			    // the notification has none.
			    byte[] transactionId = getTransactionIdBytes();
			    if (transactionId != null) {
			    	PduReceiver.sendRetrievedAcknowledgement(context, transactionId, apn, proxyHost != null ? true : false);
			    }
			    if (persist) {
			    	// Stores the downloaded bytes in the inbox; persistMms resets their date to
			    	// the current time.
			    	uri = MmsPersister.persistMms(context, rawData, groupMms, false);
			    }
			}
			if (parts.size() > 0) {
				return new GetPartsResult(parts.toArray(new MmsPart[parts.size()]), uri);
			}
		} else {
			throw new IOException(
                    "Connection manager could not obtain route to host.");
		}
		return null;
	}
	/**
	 * Does the same FROM/TO/CC merge as getParts, but from the notification headers and without
	 * network access. It returns null for other PDU types or after a logged exception.
	 */
	public String[] getRecipients() {
		try {
			if (pdu instanceof NotificationInd) {
				PduHeaders pduHeaders = ((NotificationInd)pdu).getPduHeaders();
				final HashMap<Integer, EncodedStringValue[]> addressMap = new HashMap<Integer, EncodedStringValue[]>(
						ADDRESS_FIELDS.length);
				for (int addrType : ADDRESS_FIELDS) {
					EncodedStringValue[] array;
					if (addrType == PduHeaders.FROM) {
						EncodedStringValue v = pduHeaders
								.getEncodedStringValue(addrType);
						if (v != null) {
							array = new EncodedStringValue[1];
							array[0] = v;
						} else {
							array = null;
						}
					} else {
						array = pduHeaders
								.getEncodedStringValues(addrType);
					}
					addressMap.put(addrType, array);
				}
				HashSet<String> recipients = new HashSet<String>();
				loadRecipients(PduHeaders.FROM, recipients, addressMap, false);
				loadRecipients(PduHeaders.TO, recipients, addressMap, true);
				loadRecipients(PduHeaders.CC, recipients, addressMap, false);
				return recipients
						.toArray(new String[recipients.size()]);
			}
		} catch (Exception e) {
			Log.v("GoogleMMSWrapper", e.toString());
		}
		return null;
	}
	public String getTransactionId() {
		byte[] bytes =  getTransactionIdBytes();
		if (bytes != null) {
			return new String(bytes);
		}
		return null;
	}
	/**
	 * Raw transaction id bytes; getTransactionId decodes them with the default charset, and both
	 * return null for a PDU that is not a notification.
	 */
	public byte[] getTransactionIdBytes() {
		if (pdu instanceof NotificationInd) {
			return ((NotificationInd) pdu).getTransactionId();
		}
		return null;
	}
}
