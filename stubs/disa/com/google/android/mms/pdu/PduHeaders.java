// Stand-in: the address headers of a received PDU, read from the platform PDU's public getters
// (the platform's own PduHeaders accessors are not public).
package disa.com.google.android.mms.pdu;

import java.util.HashMap;

public class PduHeaders {
    public static final int BCC = com.google.android.mms.pdu.PduHeaders.BCC;
    public static final int CC = com.google.android.mms.pdu.PduHeaders.CC;
    public static final int FROM = com.google.android.mms.pdu.PduHeaders.FROM;
    public static final int TO = com.google.android.mms.pdu.PduHeaders.TO;

    private final HashMap<Integer, com.google.android.mms.pdu.EncodedStringValue[]> addresses = new HashMap<>();

    PduHeaders(com.google.android.mms.pdu.EncodedStringValue from,
            com.google.android.mms.pdu.EncodedStringValue[] to,
            com.google.android.mms.pdu.EncodedStringValue[] cc) {
        // Only FROM, TO and CC are stored, so BCC gives null here, while the platform's PduHeaders
        // keeps every header the PDU carried.
        if (from != null) {
            addresses.put(FROM, new com.google.android.mms.pdu.EncodedStringValue[] { from });
        }
        addresses.put(TO, to);
        addresses.put(CC, cc);
    }

    public EncodedStringValue getEncodedStringValue(int field) {
        EncodedStringValue[] values = getEncodedStringValues(field);
        return values == null ? null : values[0];
    }

    public EncodedStringValue[] getEncodedStringValues(int field) {
        return EncodedStringValue.wrap(addresses.get(field));
    }
}
