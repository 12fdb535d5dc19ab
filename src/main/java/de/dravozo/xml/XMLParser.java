package de.dravozo.xml;

import de.dravozo.util.DateTZ;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This parser for XML documents wraps an XmlPullParser implementation
 * for use in the DRAVOZO context.
 * The wrapper defines all used constants and wraps only those methods of
 * the {@code XmlPullParser} that are used in the DRAVOZO markup factories.
 * If third party XML implementations are to be used, only the methods in
 * this class have to be changed.
 */
public final class XMLParser {

    /** Same constant values as in {@code XmlPullParser}: "0", indicates the
     *  beginning of the XML document. */
    public final static int START_DOCUMENT = 0;
    /** Same constant values as in {@code XmlPullParser}: "1", indicates the
     *  end of the XML document. */
    public final static int END_DOCUMENT = 1;
    /** Same constant values as in {@code XmlPullParser}: "2", indicates
     *  an XML start tag. */
    public final static int START_TAG = 2;
    /** Same constant values as in {@code XmlPullParser}: "3", indicates
     *  an XML end tag. */
    public final static int END_TAG = 3;
    /** Same constant values as in {@code XmlPullParser}: "4", indicates
     *  text elements. */
    public final static int TEXT = 4;
    /** Same constant values as in {@code XmlPullParser}: "9", indicates
     *  all types of XML comments. */
    public final static int COMMENT = 9;

    /**
     * This field is the only parser state. Every query reads the current position of this pull
     * parser.
     */
    private final XmlPullParser xpp;

    /**
     * Creates a new instance of a DRAVOZO-XMLParser.
     *
     * @throws XMLParserException
     *          if there is an instantiation error
     */
    public XMLParser()
        throws XMLParserException {

        try {
            // Any creation failure, including a missing pull-parser implementation, becomes an
            // XMLParserException carrying only the message.
            xpp = XmlPullParserFactory.newInstance().newPullParser();
        }
        catch (Exception e) {
            throw new XMLParserException("Error while creating new XML Parser. " +
                                         "Root cause: " + e.getMessage());
        }

        // features are optional; unsupported ones are ignored
        try {
            // Namespace processing is off, so names and attributes are matched by their raw text,
            // prefixes included.
            xpp.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces",
                           false);
            xpp.setFeature("relaxed", true);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns the value of an XML attribute in the actual parser position (DOM).
     *
     * @param name
     *        the XML name (without namespace) of the queried attribute,
     *        mapping to namespaces and prefixes is not supported
     * @return
     *        the value of the attribute, or {@code null} if it is not present
     * @throws XMLParserException
     *        if the parser has not recent enough position or internal
     *        parsing error has occured
     */
    public String getAttribute(String name) throws XMLParserException {
        // A null namespace looks up the attribute by name alone. The result is null when the
        // attribute is absent.
        return xpp.getAttributeValue(null, name);
    }

    /**
     * Returns the position description.
     * @return the position in stream that is being parsed
     */
    public String getPositionDescription() {
        return xpp.getPositionDescription();
    }

    /**
     * Gets an attribute as a boolean value.
     * The attribute can be either "true" or "false".
     *
     * @param attribute the requested attribute
     * @return the boolean content
     * @throws XMLParserException if the requested content is different
     * to the XSschema-boolean, on I/O errors or wrong parser position
     */
    public boolean getAttributeAsBool(String attribute) throws XMLParserException {
        String bool = getAttribute(attribute);

        // Only the exact strings "true" and "false" are accepted. "1", "0" and other case variants
        // are rejected, and so is an absent attribute.
        if ("true".equals(bool)) {
            return true;
        }
        else if ("false".equals(bool)) {
            return false;
        }
        else {
            throw new XMLParserException("Content is not of type xs:boolean");
        }
    }

    /**
     * Queries if an attribute of given name is available.
     *
     * @param attributeName
     *        attributeName of the query
     * @return {@code true} if attributeName found, {@code false} otherwise
     * @throws XMLParserException
     *         if wrong parser position
     */
    public boolean isAttributeThere(String attributeName) throws XMLParserException {
        if (getAttribute(attributeName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the content as a Base64Binary encoded byte stream (xs:base64Binary).
     *
     * @param attribute the requested attribute
     * @return the byte array content
     * @throws XMLParserException
     *         if the requested content is different to the XSschema-base64Binary
     *         or on I/O errors or wrong parser position
     */
    public byte[] getAttributeAsByteArray(String attribute) throws XMLParserException {
        try {
            // Only an IllegalArgumentException from decoding is translated into an
            // XMLParserException.
            return Base64.base64ToByteArray(getAttribute(attribute));
        }
        catch (IllegalArgumentException e) {
            throw new XMLParserException("Content is not of type xs:base64Binary");
        }
    }

    /**
     * Gets an attribute as a {@code DateTZ} value.
     *
     * @param attribute the requested attribute
     * @return the {@code DateTZ} content
     * @throws XMLParserException
     *         if the requested content is different to the XSschema-date
     *         or on I/O errors or wrong parser position
     */
    public DateTZ getAttributeAsDateTZ(String attribute) throws XMLParserException {
        try {
            // The 3 is passed unchanged to XSDate.
            return XSDate.xsToDateTZ(getAttribute(attribute),
                                     3);
        }
        catch (IllegalArgumentException e) {
            throw new XMLParserException("Content is not of type xs:date");
        }
    }

    /** Gets an attribute as a double value.
     *
     * @param attribute the requested attribute
     * @return the double content
     * @throws XMLParserException if the requested content is different
     * to the XSschema-double or on I/O errors or wrong parser position
     */
    public Double getAttributeAsDouble(String attribute) throws XMLParserException {
        // Java parsing is tried first. On a NumberFormatException the XML Schema spellings INF,
        // -INF and NaN are checked, since Double.parseDouble rejects "INF" and "-INF".
        try {
            return new Double(Double.parseDouble(getAttribute(attribute)));
        }
        catch (NumberFormatException e) {
            String number = getAttribute(attribute);
            if (number.equals("INF")) {
                return new Double(Double.POSITIVE_INFINITY);
            }
            else if (number.equals("-INF")) {
                return new Double(Double.NEGATIVE_INFINITY);
            }
            else if (number.equals("NaN")) {
                return new Double(Double.NaN);
            }
            else {
                throw new XMLParserException("Content is not of type xs:double");
            }
        }
    }

    /**
     * Gets an attribute as an int value.
     *
     * @param attribute the requested attribute
     * @return the int content
     * @throws XMLParserException if the requested content is different
     * to the XSschema-integer, on I/O errors or wrong parser position
     */
    public int getAttributeAsInt(String attribute) throws XMLParserException {
        try {
            // Values outside the int range, for example "2147483648", are rejected, even though
            // xs:integer has no bounds.
            return Integer.parseInt(getAttribute(attribute));
        }
        catch (NumberFormatException e) {
            throw new XMLParserException("Content is not of type xs:integer");
        }
    }

    /** Gets the current event type.
     *
     * @throws XMLParserException
     *          on parser errors
     * @return the int containing the actual event type: START_DOCUMENT,
     * END_DOCUMENT, START_TAG, END_TAG, TEXT.
     */
    public int getEventType() throws XMLParserException {
        try {
            return xpp.getEventType();
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Returns the name of the element that the parser is positioned on.
     *
     * @return the string containing the XML name of the current parser
     * event (e.g. "Stype" if start tag, "Err" if end tag).
     */
    public String getName() {
        return xpp.getName();
    }

    /** Delivers the text contents of the body of the XML elements
     *
     * @return the string holding the element's contents
     */
    public String getText() {
        return xpp.getText();
    }

    /** Indicates if the parser is in a end document event. Namespaces are not supported and
     * will be thrown away.
     *
     * @return {@code true} if the event type equals the constant
     * END_DOCUMENT.
     */
    public boolean isEndDocumentEvent() throws XMLParserException {
        try {
            if (xpp.getEventType() == XMLParser.END_DOCUMENT) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Indicates if the parser is in a end tag event. Namespaces are not supported and
     * will be thrown away.
     *
     * @return {@code true} if the event type equals the constant
     * END_TAG.
     */
    public boolean isEndTagEvent() throws XMLParserException {
        try {
            if (xpp.getEventType() == XMLParser.END_TAG) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Indicates if the parser is in a end tag event of given name.
     * Namespaces are not supported and will be thrown away.
     *
     * @param name the name of the end tag
     * @return {@code true} if the event type equals the constant
     * END_TAG and the given name.
     */
    public boolean isEndTagEventAndNameEquals(String name) throws XMLParserException {
        try {
            // The name comparison is case-sensitive and includes any prefix, because namespaces
            // are off.
            if (xpp.getEventType() == XMLParser.END_TAG
                && xpp.getName().equals(name)) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Indicates if the parser is in a start tag event. Namespaces are not supported and
     * will be thrown away.
     *
     * @return {@code true} if the event type equals the constant
     * START_TAG.
     */
    public boolean isStartTagEvent() throws XMLParserException {
        try {
            if (xpp.getEventType() == XMLParser.START_TAG) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Indicates if the parser is in a start tag event of given name.
     * Namespaces are not supported and will be thrown away.
     *
     * @param name the name of the start tag
     * @return {@code true} if the event type equals the constant
     * START_TAG and the given name.
     */
    public boolean isStartTagEventAndNameEquals(String name) throws XMLParserException {
        try {
            if (xpp.getEventType() == XMLParser.START_TAG
                && xpp.getName().equals(name)) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Indicates if the parser is in a text event.
     * Namespaces are not supported and will be thrown away.
     *
     * @return {@code true} if the event type equals the constant
     * TEXT.
     */
    public boolean isTextEvent() throws XMLParserException {
        try {
            if (xpp.getEventType() == XMLParser.TEXT) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Helps to use the parser much like an iterator.
     *
     * Advances the parser to the next event and returns its type.
     *
     * @return the event type (an int code) that the parser is now positioned on
     */
    public int next() throws XMLParserException, IOException {
        try {
            // next() reports only start, end, text and document events. Comments are seen only
            // through nextToken().
            return xpp.next();
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Advances the parser to the next start or end tag, skipping
     * whitespace text.
     *
     * @return the event type of the tag the parser is now positioned on
     */
    public int nextTag() throws XMLParserException, IOException{
        try {
            // This throws if it meets non-whitespace text before the next tag.
            return xpp.nextTag();
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Advances the parser to the next token, including events that
     * {@code next()} does not report.
     *
     * @return the event type of the token the parser is now positioned on
     */
    public int nextToken() throws XMLParserException, IOException {
        try {
            return xpp.nextToken();
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Sets the input stream from which the XML input should be read,
     * using UTF-8 as encoding.
     */
    public void setInput(InputStream in)
        throws XMLParserException {
        try {
            // UTF-8 is forced and overrides any encoding declared in the document.
            xpp.setInput(in, "UTF-8");
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /** Sets the new character inputStream and resets the parser.
     */
    public void setInput(Reader in)
        throws XMLParserException {
        try {
            xpp.setInput(in);
        }
        catch (XmlPullParserException e) {
            throw new XMLParserException(e.getMessage());
        }
    }

    /**
     * The index-based attribute accessors let a caller go over every attribute without knowing the
     * names in advance.
     */
    public int getAttributeCount() {
        return xpp.getAttributeCount();
    }

    public String getAttributeValue(int index) {
        return xpp.getAttributeValue(index);
    }

    public String getAttributeName(int index) {
        return xpp.getAttributeName(index);
    }
}
