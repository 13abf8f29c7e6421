/*
 * Holds a single string helper for turning MMS header values into bytes.
 */
package org.disa.util;

import java.nio.charset.StandardCharsets;

public class Util {
    /**
     * The string's ISO-8859-1 bytes, the encoding of MMS header text such as a part's content type.
     */
    public static byte[] toIsoBytes(String value) {
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }
}
