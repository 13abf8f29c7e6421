// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.PduParser, handing on
// to it and wrapping what it parses.
package disa.com.google.android.mms.pdu;

public class PduParser {
    private final byte[] data;

    public PduParser(byte[] data) {
        this.data = data;
    }

    /** A NotificationInd or RetrieveConf for those types, else a GenericPdu; null when unparsable. */
    public GenericPdu parse() {
        com.google.android.mms.pdu.GenericPdu pdu = new com.google.android.mms.pdu.PduParser(data, true).parse();
        if (pdu instanceof com.google.android.mms.pdu.NotificationInd) {
            return new NotificationInd((com.google.android.mms.pdu.NotificationInd) pdu);
        }
        if (pdu instanceof com.google.android.mms.pdu.RetrieveConf) {
            return new RetrieveConf((com.google.android.mms.pdu.RetrieveConf) pdu);
        }
        return pdu == null ? null : new GenericPdu(pdu);
    }
}
