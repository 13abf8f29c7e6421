// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.GenericPdu, handing on
// to it.
package disa.com.google.android.mms.pdu;

public class GenericPdu {
    final com.google.android.mms.pdu.GenericPdu pdu;

    GenericPdu(com.google.android.mms.pdu.GenericPdu pdu) {
        this.pdu = pdu;
    }
}
