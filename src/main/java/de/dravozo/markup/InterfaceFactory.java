package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 *    This class builds AbstractInterface objects according to the XML syntax used in Dravozo based service
 *    communications.
 *
**/
public class InterfaceFactory {
    /** DRAVOZO object element */
    public static final String OBJECT_ELEMENT="Object";
    /** DRAVOZO Type element */
    public static final String TYPE_ELEMENT="Type";
    /** DRAVOZO Function element */
    public static final String FUNCTION_ELEMENT="Function";
    
    /** extract only the description comment */
    public static final String COMMENT_DESCRIPTION_TAG="@description";

    /**
     *    Creates an interface object (object, function or type) from a String (XML-interface-description)
     *    received by a connected server or client implementation.
     *    
     *    @param xmlp XMLParser object to extract xml current tag events.
     *    @return A new interface object with elements.
     *    @throws IllegalArgumentException The xml-String processed by this method expects
     *    an DRAVOZO object, function or type node, therefore any other xml command token throws this Exception.
     *    @throws XMLParserException Some Exception while processing interface xml string
     *    @throws IOException 
     *
    **/
    public static final AbstractInterface createInterfaceObject(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {
        
        String descriptionRaw = null;
        String description = null;
        // Leading comments are scanned only when the parser is not already on an interface start
        // tag.
        if (!xmlp.isStartTagEventAndNameEquals(OBJECT_ELEMENT)
           && !xmlp.isStartTagEventAndNameEquals(FUNCTION_ELEMENT)
           && !xmlp.isStartTagEventAndNameEquals(TYPE_ELEMENT)){   
            // if there is any description comment
            descriptionRaw = extractParamComment(xmlp, COMMENT_DESCRIPTION_TAG);
            if (xmlp.isStartTagEvent()) {
                String url = xmlp.getAttribute(ObjectInterfaceFactory.OBJECT_ATTRIBUTE_URL);
                if (descriptionRaw != null) {
                    // A description comment applies only if its first word equals the element's
                    // url, e.g. "speed Current speed" on url "speed" gives "Current speed".
                    int delimeterPos = descriptionRaw.indexOf(" ");
                    if (delimeterPos > 0) {
                        String descriptionName = descriptionRaw.substring(0, delimeterPos);
                        if (descriptionName.equals(url)) {
                            description = descriptionRaw.substring(delimeterPos).trim();
                        }
                    }
                }
            }
        }
        AbstractInterface iface = null;

        // After the comment scan the parser may now be on the interface start tag, so it is
        // checked again here.
        if (xmlp.isStartTagEventAndNameEquals(OBJECT_ELEMENT)) {
            iface = ObjectInterfaceFactory.createObjectInterface(xmlp, description);
        } else 	if (xmlp.isStartTagEventAndNameEquals(FUNCTION_ELEMENT)) {
            iface = FunctionInterfaceFactory.createFunctionInterface(xmlp, description);
        } else if (xmlp.isStartTagEventAndNameEquals(TYPE_ELEMENT)) {
            iface = TypeInterfaceFactory.createTypeInterface(xmlp, description);
        } else {
            throw new IllegalArgumentException("Opening tag  <"+OBJECT_ELEMENT+">, <" + TYPE_ELEMENT + "> or <" +  FUNCTION_ELEMENT+"> expected!");
        }

        return iface;
    }

    /**
     * This method collects the inline comment following the current position in the XML stream
     * and returns the text after paramTag, or the whole comment text if paramTag is not found
     * after its first character.
     * @param xmlp
     * @param paramTag
     * @return  returns the text value of a comment tag or null.
     * @throws XMLParserException
     * @throws IOException
    **/
    public static String extractParamComment(XMLParser xmlp, String paramTag) throws XMLParserException, IOException {

        String param = null;
        int token = xmlp.getEventType();
        // event codes are XMLParser's COMMENT, TEXT, START_TAG, END_TAG and END_DOCUMENT
        if (token != XMLParser.COMMENT){
            // This skips text until it reaches a comment, a start tag, an end tag or the end of
            // the document.
            do {
                token = xmlp.nextToken();
            }while(token != XMLParser.COMMENT && token != XMLParser.START_TAG && token != XMLParser.END_TAG && token != XMLParser.END_DOCUMENT);
        }
        if (token == XMLParser.COMMENT) {
            param = xmlp.getText();
            int paramIndex = param.indexOf(paramTag);
            // The tag and what stands before it are stripped; a comment that lacks it is returned
            // whole.
            if (paramIndex >= 0){
                param = param.substring(paramIndex+paramTag.length()).trim();
            }
            // Any following comments and text are skipped, so only the first comment's text is
            // kept and the parser stops at the next tag or the end of the document.
            do {
                token = xmlp.nextToken();
            } while ((token == XMLParser.COMMENT || token == XMLParser.TEXT) && token != XMLParser.END_DOCUMENT);

        }

        return param;    }
}
