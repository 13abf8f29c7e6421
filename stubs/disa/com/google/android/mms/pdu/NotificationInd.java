// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.NotificationInd,
// handing on to it.
package disa.com.google.android.mms.pdu;

public class NotificationInd extends GenericPdu {
    NotificationInd(com.google.android.mms.pdu.NotificationInd pdu) {
        super(pdu);
    }

    private com.google.android.mms.pdu.NotificationInd ind() {
        return (com.google.android.mms.pdu.NotificationInd) pdu;
    }

    public byte[] getContentLocation() {
        return ind().getContentLocation();
    }

    public EncodedStringValue getFrom() {
        return ind().getFrom() == null ? null : new EncodedStringValue(ind().getFrom());
    }

    public byte[] getTransactionId() {
        return ind().getTransactionId();
    }

    public PduHeaders getPduHeaders() {
        // Only From is carried; other headers the platform PDU holds give null here.
        return new PduHeaders(ind().getFrom(), null, null);
    }
}
