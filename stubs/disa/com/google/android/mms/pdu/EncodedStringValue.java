// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.EncodedStringValue,
// handing on to it.
package disa.com.google.android.mms.pdu;

public class EncodedStringValue {
    final com.google.android.mms.pdu.EncodedStringValue value;

    EncodedStringValue(com.google.android.mms.pdu.EncodedStringValue value) {
        this.value = value;
    }

    public EncodedStringValue(String data) {
        this(new com.google.android.mms.pdu.EncodedStringValue(data));
    }

    public String getString() {
        return value.getString();
    }

    public static EncodedStringValue[] extract(String src) {
        return wrap(com.google.android.mms.pdu.EncodedStringValue.extract(src));
    }

    static EncodedStringValue[] wrap(com.google.android.mms.pdu.EncodedStringValue[] values) {
        if (values == null) {
            return null;
        }
        EncodedStringValue[] wrapped = new EncodedStringValue[values.length];
        for (int i = 0; i < values.length; i++) {
            wrapped[i] = values[i] == null ? null : new EncodedStringValue(values[i]);
        }
        return wrapped;
    }
}
