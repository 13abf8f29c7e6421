// Stand-in: a relocated name for the platform's com.google.android.mms.pdu.PduPart, handing on to
// it.
package disa.com.google.android.mms.pdu;

public class PduPart {
    final com.google.android.mms.pdu.PduPart part;

    PduPart(com.google.android.mms.pdu.PduPart part) {
        this.part = part;
    }

    public PduPart() {
        this(new com.google.android.mms.pdu.PduPart());
    }

    public int getCharset() {
        return part.getCharset();
    }

    public void setCharset(int charset) {
        part.setCharset(charset);
    }

    public byte[] getContentLocation() {
        return part.getContentLocation();
    }

    public void setContentLocation(byte[] contentLocation) {
        part.setContentLocation(contentLocation);
    }

    public byte[] getContentType() {
        return part.getContentType();
    }

    public void setContentType(byte[] contentType) {
        part.setContentType(contentType);
    }

    public byte[] getData() {
        return part.getData();
    }

    public void setData(byte[] data) {
        part.setData(data);
    }

    public void setContentId(byte[] contentId) {
        part.setContentId(contentId);
    }

    public void setName(byte[] name) {
        part.setName(name);
    }
}
