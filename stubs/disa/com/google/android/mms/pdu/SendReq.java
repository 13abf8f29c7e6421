// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.SendReq, handing on to
// it.
package disa.com.google.android.mms.pdu;

public class SendReq extends GenericPdu {
    public SendReq() {
        super(new com.google.android.mms.pdu.SendReq());
    }

    private com.google.android.mms.pdu.SendReq req() {
        return (com.google.android.mms.pdu.SendReq) pdu;
    }

    public void addTo(EncodedStringValue value) {
        req().addTo(value.value);
    }

    public void setDate(long value) {
        req().setDate(value);
    }

    public void setMessageClass(byte[] value) {
        req().setMessageClass(value);
    }

    public void setFrom(EncodedStringValue value) {
        req().setFrom(value.value);
    }

    public PduBody getBody() {
        return new PduBody(req().getBody());
    }

    public void setBody(PduBody body) {
        req().setBody(body.body);
    }
}
