package de.dravozo.util;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.markup.DataElementFactory;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers that read and write data objects and data elements as XML through XMLParser and
 * XMLWriter.
 */
public class DataObjectUtil {

    /**
     * Creates a {@code DataObject} from a markup expression. The expression is
     * read from the provided {@code InputStream}. The input stream has to be
     * positioned on the opening {@code Dat} tag of the {@code DataObject},
     * no previous and future lookaheads are supported.
     *
     * @param inputStream
     *        stream from where the XML is read
     * @return the {@code DataObject} instance
     * @throws IOException
     *         if reading from the stream fails (e.g. source is not available)
     * @throws IllegalArgumentException
     *         if the XML-DOM structure is incorrect (wrong position) or
     *         XML parsing fails.
     */
    public static DataObject createDataObjectFromXML(InputStream inputStream)
        throws IOException, IllegalArgumentException {

        DataObject resultObject = null;
        XMLParser parser = null;

        // Setup failures are reported as IOException, while bad content later is reported as
        // IllegalArgumentException, so callers can tell a stream problem from a markup problem.
        try {
            parser = new XMLParser();
            parser.setInput(inputStream);
        }
        catch (XMLParserException e) {
            throw new IOException("XML parser cound not be "
                                  + "initialized with the given input stream."
                                  + " Root cause: " + e.getMessage());
        }

        try {
            // Only one event is read. Any XML declaration or leading whitespace text makes this
            // fail, because the stream must start directly at <Dat>.
            int event = parser.next();
            if (event != XMLParser.START_TAG
                || !parser.getName().equals("Dat")) {
                throw new IllegalArgumentException("Input stream not positioned"
                                                   + " on an opening <Dat>");
            }
            // The factory is handed a parser positioned on the <Dat> start tag.
            resultObject = DataObjectFactory.
                createDataObject(parser);
        }
        catch (XMLParserException e) {
            // The parser message is copied into the new exception, but the original exception is
            // not chained.
            throw new IllegalArgumentException("XML parsing error."
                                               + " Root cause: "
                                               + e.getMessage());
        }

        return resultObject;
    }

    /**
     * Writes a data object as a markup expression to the provided stream.
     *
     * @param outputStream
     *        stream to where the XML is written
     * @param dataObject
     *        the {@code DataObject} instance to be written
     * @param formatPretty
     *        {@code true} if a pretty-printed output is requested
     * @throws IOException
     *         if writing to the stream fails
     * @throws IllegalArgumentException
     *         if the data object is {@code null}
     */
    public static void writeDataObjectToXML(OutputStream outputStream,
                                            DataObject dataObject,
                                            boolean formatPretty)
        throws IOException, IllegalArgumentException {

        if (dataObject == null) {
            throw new IllegalArgumentException("Null as argument for the"
                                               + " data object not allowed");
        }
        // Envelope value 3 is used for compact output and 2 for pretty output. Both values are
        // passed straight to XMLWriter.
        int envelope = 3;
        if (formatPretty)
            envelope = 2;
        XMLWriter xmlWriter = new XMLWriter(outputStream, envelope);
        // Unlike writeDataElementToXML, this method never closes the writer, so the caller still
        // owns the stream.
        DataObjectFactory.writeXML(xmlWriter,
                                   dataObject, true, DataObjectFactory.OBJECT_ENVELOPE_DAT, dataObject.getUrl());
    }

    /**
     * Creates a {@code DataElement} from a markup fragment. The expression is
     * read from the provided {@code InputStream}. The input stream has to be
     * positioned on the opening tag of the {@code DataElement},
     * no previous and future lookaheads are supported.
     *
     * @param inputStream
     *        stream from where the XML is read
     * @return the {@code DataElement} instance
     * @throws IOException
     *         if reading from the stream fails (e.g. source is not available)
     * @throws IllegalArgumentException
     *         if the XML-DOM structure is incorrect (wrong position) or
     *         XML parsing fails.
     */
    public static DataElement createDataElementFromXML(InputStream
                                                       inputStream)
        throws IOException, IllegalArgumentException {

        DataElement resultElement = null;
        XMLParser parser = null;

        try {
            parser = new XMLParser();
            parser.setInput(inputStream);
        }
        catch (XMLParserException e) {
            throw new IOException("XML parser cound not be "
                                  + "initialized with the given input stream."
                                  + " Root cause: " + e.getMessage());
        }

        try {
            // Any start tag is accepted. The tag name is left for the factory to interpret.
            int event = parser.next();
            if (event != XMLParser.START_TAG) {
                throw new IllegalArgumentException("Input stream not positioned"
                                                   + " on an opening element.");
            }
            resultElement = DataElementFactory.
                createDataElement(parser);
        }
        catch (XMLParserException e) {
            throw new IllegalArgumentException("XML parsing error."
                                               + " Root cause: "
                                               + e.getMessage());
        }

        return resultElement;
    }

    /**
     * Writes a data element as a markup fragment to the provided stream.
     *
     * @param outputStream
     *        stream to where the XML is written
     * @param dataElement
     *        the {@code DataElement} instance to be written
     * @param formatPretty
     *        {@code true} if a pretty-printed output is requested
     * @throws IOException
     *         if writing to the stream fails
     * @throws IllegalArgumentException
     *         if the data element is {@code null}
     */
    public static void writeDataElementToXML(OutputStream outputStream,
                                            DataElement dataElement,
                                            boolean formatPretty)
        throws IOException, IllegalArgumentException {

        if (dataElement == null) {
            throw new IllegalArgumentException("Null as argument for the"
                                               + " data element not allowed");
        }
        int envelope = 3;
        if (formatPretty) {
            envelope = 2;
        }
        XMLWriter xmlWriter = new XMLWriter(outputStream, envelope);
        DataElementFactory.writeXML(xmlWriter, dataElement);
        // Closing the writer here may also close the caller's output stream.
        xmlWriter.close();
    }
}
