/*
 * Copies the given parts into a new body behind a SMIL part. The SMIL text is built while the
 * parts are copied, and it becomes that first part's data only after the loop has listed every
 * part.
 */
package org.disa.util;

import disa.com.google.android.mms.pdu.PduBody;
import disa.com.google.android.mms.pdu.PduPart;

import java.nio.charset.StandardCharsets;

public class SmilUtil {
    /**
     * Returns a new body whose first part is a SMIL document that shows each part of the given
     * body in turn, by its content type and content location; the given parts follow it in order.
     */
    public static PduBody getSmilBody(PduBody body) {
        PduPart smilPart = new PduPart();
        smilPart.setContentId(Util.toIsoBytes("<smil>"));
        smilPart.setContentLocation(Util.toIsoBytes("smil.xml"));
        smilPart.setContentType(Util.toIsoBytes("application/smil"));
        PduBody smilBody = new PduBody();
        smilBody.addPart(smilPart);

        // Two regions: Image takes the top 80% of the screen and Text the bottom 20%.
        StringBuilder smil = new StringBuilder("<smil><head><layout><root-layout/>"
                + "<region id=\"Image\" top=\"0\" left=\"0\" height=\"80%\" width=\"100%\" fit=\"meet\"/>"
                + "<region id=\"Text\" top=\"80%\" left=\"0\" height=\"20%\" width=\"100%\" fit=\"scroll\"/>"
                + "</layout></head><body>");
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            smilBody.addPart(part);
            String type = new String(part.getContentType(), StandardCharsets.ISO_8859_1);
            String element;
            // Content type picks the element: text goes in Text, images and video in Image, audio
            // gets no region, and any other type becomes a plain ref.
            if (type.startsWith("text/")) {
                element = "text region=\"Text\"";
            } else if (type.startsWith("image/")) {
                element = "img region=\"Image\"";
            } else if (type.startsWith("video/")) {
                element = "video region=\"Image\"";
            } else if (type.startsWith("audio/")) {
                element = "audio";
            } else {
                element = "ref";
            }
            // Each part gets its own five-second par, referring to it by content location; an
            // image/png part at photo.png yields a par holding img region="Image" src="photo.png".
            smil.append("<par dur=\"5000ms\"><").append(element).append(" src=\"")
                    .append(new String(part.getContentLocation(), StandardCharsets.ISO_8859_1))
                    .append("\"/></par>");
        }
        smil.append("</body></smil>");
        smilPart.setData(smil.toString().getBytes(StandardCharsets.UTF_8));
        return smilBody;
    }
}
