package de.dravozo.xml;

/**
 * Signals malformed or unexpected markup while reading a DRAVOZO XML stream.
 */
public class XMLParserException extends Exception {

    /**
     * The exception is Serializable; keep this value so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception with the given detail message.
     *
     * @param message
     *        the detail message
     */
    public XMLParserException(String message) {
        super(message);
    }
}
