// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.PduComposer, handing
// on to it.
package disa.com.google.android.mms.pdu;

import android.content.Context;

public class PduComposer {
    private final com.google.android.mms.pdu.PduComposer composer;

    public PduComposer(Context context, GenericPdu pdu) {
        composer = new com.google.android.mms.pdu.PduComposer(context, pdu.pdu);
    }

    public byte[] make() {
        return composer.make();
    }
}
