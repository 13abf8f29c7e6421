// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.PduBody, handing on to
// it.
package disa.com.google.android.mms.pdu;

public class PduBody {
    final com.google.android.mms.pdu.PduBody body;

    PduBody(com.google.android.mms.pdu.PduBody body) {
        this.body = body;
    }

    public PduBody() {
        this(new com.google.android.mms.pdu.PduBody());
    }

    public boolean addPart(PduPart part) {
        return body.addPart(part.part);
    }

    public PduPart getPart(int index) {
        // New wrapper per call; the platform returns the stored part.
        return new PduPart(body.getPart(index));
    }

    public int getPartsNum() {
        return body.getPartsNum();
    }
}
