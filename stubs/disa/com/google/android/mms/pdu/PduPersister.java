// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.PduPersister, handing
// on to it.
package disa.com.google.android.mms.pdu;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.MmsException;

import java.io.InputStream;
import java.util.HashMap;

public class PduPersister {
    private final com.google.android.mms.pdu.PduPersister persister;

    private PduPersister(com.google.android.mms.pdu.PduPersister persister) {
        this.persister = persister;
    }

    /**
     * Each call returns a new wrapper, while the platform caches its persister, so two calls here
     * never give the same object.
     */
    public static PduPersister getPduPersister(Context context) {
        return new PduPersister(com.google.android.mms.pdu.PduPersister.getPduPersister(context));
    }

    public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
            HashMap<Uri, InputStream> preOpenedFiles) throws MmsException {
        return persister.persist(pdu.pdu, uri, createThreadId, groupMmsEnabled, preOpenedFiles);
    }
}
