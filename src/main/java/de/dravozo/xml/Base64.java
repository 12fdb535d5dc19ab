package de.dravozo.xml;

/**
 * Conversion between byte arrays and xs:base64Binary text (RFC 4648 alphabet, with padding,
 * without line breaks). The work is handed on to {@code java.util.Base64}.
 */
public class Base64 {

    /**
     * Encodes a byte array as Base64 text.
     *
     * @param data
     *        the bytes to encode
     * @return the Base64 text
     * @throws IllegalArgumentException
     *         if data is {@code null}
     */
    public static String byteArrayToBase64(byte[] data) {
        // The JDK encoder would throw NullPointerException on null; checking first keeps
        // IllegalArgumentException as the only failure callers see.
        if (data == null) {
            throw new IllegalArgumentException("Null is not a byte array");
        }
        // The basic encoder pads with '=' and inserts no line breaks; an empty array gives an
        // empty string.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text into a byte array.
     *
     * @param text
     *        the Base64 text
     * @return the decoded bytes
     * @throws IllegalArgumentException
     *         if text is {@code null} or not valid Base64
     */
    public static byte[] base64ToByteArray(String text) {
        // Checked first so null fails with the same exception type as malformed text, not with
        // NullPointerException.
        if (text == null) {
            throw new IllegalArgumentException("Null is not of type xs:base64Binary");
        }
        // The basic decoder throws IllegalArgumentException on characters outside the alphabet
        // and on wrong padding.
        return java.util.Base64.getDecoder().decode(text);
    }
}
