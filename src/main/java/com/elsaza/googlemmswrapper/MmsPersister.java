/*
 * Writes messages into the telephony content provider. persistMms parses raw MMS PDU bytes and
 * stores them through PduPersister in the sent folder or the inbox. persistSentSms builds SMS
 * columns and inserts them into the sent box. persistReceivedSms goes through storeMessage, which
 * joins multipart bodies, assigns a thread id and inserts into the inbox.
 */
package com.elsaza.googlemmswrapper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.util.Log;

import disa.android.database.sqlite.SqliteWrapper;
import disa.android.provider.Telephony;
import disa.android.provider.Telephony.Sms;
import disa.com.google.android.mms.pdu.GenericPdu;
import disa.com.google.android.mms.pdu.PduParser;
import disa.com.google.android.mms.pdu.PduPersister;
import disa.com.google.android.mms.pdu.RetrieveConf;

import java.util.Calendar;

public class MmsPersister {
	/**
	 * Passes -1L so no thread id column is written.
	 */
	private static Uri addMessageToUri(ContentResolver resolver,
            Uri uri, String address, String body, String subject,
            Long date, boolean read, boolean deliveryReport) {
        return addMessageToUri(resolver, uri, address, body, subject,
                date, read, deliveryReport, -1L);
    }

    /**
     * Adds the date only when it is non-null, a pending status only when deliveryReport is set,
     * and a thread id only when it is not -1. The provider's insert URI is returned as is.
     */
    private static Uri addMessageToUri(ContentResolver resolver,
            Uri uri, String address, String body, String subject,
            Long date, boolean read, boolean deliveryReport, long threadId) {
        ContentValues values = new ContentValues(7);

        values.put(Sms.ADDRESS, address);
        if (date != null) {
            values.put(Sms.DATE, date);
        }
        values.put(Sms.READ, read ? Integer.valueOf(1) : Integer.valueOf(0));
        values.put(Sms.SUBJECT, subject);
        values.put(Sms.BODY, body);
        if (deliveryReport) {
            values.put(Sms.STATUS, Sms.STATUS_PENDING);
        }
        if (threadId != -1L) {
            values.put(Sms.THREAD_ID, threadId);
        }
        return resolver.insert(uri, values);
    }

    /**
     * Builds inbox columns from one PDU. DATE is the local receipt time in milliseconds rather
     * than the message's own timestamp, READ and SEEN start at 0, and SUBJECT is set only for a
     * non-empty pseudo-subject.
     */
    private static ContentValues extractContentValues(SmsMessage sms) {
        ContentValues values = new ContentValues();

        values.put(Sms.ADDRESS, sms.getDisplayOriginatingAddress());
        values.put(Sms.DATE, Long.valueOf(System.currentTimeMillis()));
        values.put(Sms.PROTOCOL, sms.getProtocolIdentifier());
        values.put(Sms.READ, Integer.valueOf(0));
        values.put(Sms.SEEN, Integer.valueOf(0));
        if (sms.getPseudoSubject().length() > 0) {
            values.put(Sms.SUBJECT, sms.getPseudoSubject());
        }
        values.put(Sms.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Sms.SERVICE_CENTER, sms.getServiceCenterAddress());
        return values;
    }
    
    /**
     * Parses a multimedia message and stores it in the sent or inbox folder.
     * @return the URI of the stored message, or null on failure
     */
	public static Uri persistMms(Context context, byte[] bytes, boolean groupMms, boolean sendOrReceive) {
		try {
			PduParser parser = new PduParser(bytes);
			GenericPdu pdu = parser.parse();
			// Only a retrieved message (RetrieveConf) has its date replaced by the current time in
			// seconds; other PDU types, such as a sent request, keep their own date.
			if (pdu instanceof RetrieveConf) {
				long date = Calendar.getInstance().getTimeInMillis() / 1000;
				Log.v("GoogleMMSWrapper", "Setting time to: " + date);
				((RetrieveConf) pdu).setDate(date);
			}
			PduPersister persister = PduPersister
					.getPduPersister(context);
			return persister.persist(pdu, Uri.parse(sendOrReceive ? "content://mms/sent" : "content://mms/inbox"), true, groupMms, null);
		} catch (Exception e) {
			Log.v("GoogleMMSWrapper", e.toString());
		}
		return null;
	}

	/**
	 * Helper to store intent-received SMS in telephony storage provider.
	 */
	public static Uri persistReceivedSms(Context context, SmsMessage[] msgs) {
		// Error code 0 is stored for every message received this way.
		return storeMessage(context, msgs, 0);
	}

	/**
	 * Stores an empty subject, unread, with no delivery report and no thread id column; timestamp
	 * goes into DATE in whatever unit the caller passes.
	 */
	public static Uri persistSentSms(Context context, String toAddress, String messageText, long timestamp) {
		ContentResolver resolver = context.getContentResolver();
        return addMessageToUri(resolver, Sms.Sent.CONTENT_URI,
                toAddress, messageText, "", timestamp, false, false);
	}

	/**
     * Helper to store a message in the content provider.
     *
     * @param context application context.
     * @param msgs the message(s) to persist.
     * @param error the message error.
     * @return the URI of the persisted message.
     */
	private static Uri storeMessage(Context context, SmsMessage[] msgs, int error) {
		// msgs must be non-empty, or this throws ArrayIndexOutOfBoundsException; the first PDU
		// supplies address, protocol and service center for the whole row.
		SmsMessage sms = msgs[0];
		ContentValues values = extractContentValues(sms);
		values.put(Sms.ERROR_CODE, Integer.valueOf(error));
		int pduCount = msgs.length;
		if (pduCount == 1) {
		    // There is only one part, so grab the body directly.
		    values.put(Sms.BODY, sms.getDisplayMessageBody());
		} else {
		    // Build up the body from the parts.
		    StringBuilder body = new StringBuilder();
		    for (int i = 0; i < pduCount; i++) {
		        sms = msgs[i];
		        body.append(sms.getDisplayMessageBody());
		    }
		    values.put(Sms.BODY, body.toString());
		}
		// Make sure we've got a thread id.
		Long threadId = (Long) values.get(Sms.THREAD_ID);
		String address = values.getAsString(Sms.ADDRESS);
		if (threadId == null || threadId == 0L) {
		    if (address != null) {
		        threadId = Telephony.Threads.getOrCreateThreadId(context, address);
		        values.put(Sms.THREAD_ID, threadId);
		    }
		}
		return SqliteWrapper.insert(context, context.getContentResolver(), Sms.Inbox.CONTENT_URI, values);
	}
}
