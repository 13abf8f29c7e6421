// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.RetrieveConf, handing
// on to it.
package disa.com.google.android.mms.pdu;

public class RetrieveConf extends GenericPdu {
    RetrieveConf(com.google.android.mms.pdu.RetrieveConf pdu) {
        super(pdu);
    }

    private com.google.android.mms.pdu.RetrieveConf conf() {
        return (com.google.android.mms.pdu.RetrieveConf) pdu;
    }

    public long getDate() {
        return conf().getDate();
    }

    public void setDate(long value) {
        conf().setDate(value);
    }

    public PduBody getBody() {
        return new PduBody(conf().getBody());
    }

    /**
     * The platform's version returns the PDU's full header set, while this stub builds new headers
     * from only From, To and Cc.
     */
    public PduHeaders getPduHeaders() {
        return new PduHeaders(conf().getFrom(), conf().getTo(), conf().getCc());
    }
}
