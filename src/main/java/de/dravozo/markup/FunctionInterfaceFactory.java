package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.FunctionInterface;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 *    This class builds FunctionInterface objects according to the XML syntax used in DRAVOZO based service
 *    communications.
 *
 **/
public class FunctionInterfaceFactory {
    protected static final String COMMENT_PARAM_TAG = "@param";
    // function tag
    protected static final String FUNCTION_ELEMENT = "Function";
    protected static final String FUNCTION_IN_ELEMENT = "In";
    protected static final String FUNCTION_OUT_ELEMENT = "Out";
    protected static final String FUNCTION_DESCRIPTION_ELEMENT = "Description";
    // function attributes
    protected static final String FUNCTION_ATTRIBUTE_URL = "url";
    protected static final String FUNCTION_ATTRIBUTE_REQUIRED = "required";
    // Required values
    protected static final String FUNCTION_ATTRIBUTE_REQUIRED_VALUE_TRUE = "true";
    protected static final String FUNCTION_ATTRIBUTE_REQUIRED_VALUE_FALSE = "false";

    /**
     *    Creates a functionInterface object from a String (XML-interface-description) received by a
     *    connected server or client implementation.
     *
     *    @param xmlp    XMLParser object to extract xml current tag events.
     *    @param description    Description of the object, optional.
     *
     *    @return A new interface object with elements.
     *    @throws IllegalArgumentException    The xml-String processed by this method expects
     *    an DRAVOZO function node, therefore any other xml command token throws this Exception.
     *    @throws XMLParserException    Some Exception while processing interface xml string
     *    @throws IOException
     *    @see de.dravozo.TypeInterface
     *    @see de.dravozo.ObjectInterface
     *
     **/
    public static final AbstractInterface createFunctionInterface(XMLParser xmlp, String description) throws IllegalArgumentException, XMLParserException, IOException {

        Vector inElements = new Vector();
        Vector outElements = new Vector();
        String attrURL;
        boolean required = false;
        String attrRequired;
        // required is true if required == true, is false if required == false
        String paramDescription;
        String descriptionElemValue;

        // The parser must already be on the opening Function tag; any other position falls through
        // to the exception at the end.
        if (xmlp.isStartTagEventAndNameEquals(FUNCTION_ELEMENT)) {
            attrURL = xmlp.getAttribute(FUNCTION_ATTRIBUTE_URL);
            attrRequired = xmlp.getAttribute(FUNCTION_ATTRIBUTE_REQUIRED);
            // Only a missing url is rejected here; an empty url string is accepted.
            if (attrURL == null){
                throw new IllegalArgumentException("Attribute \"url\" for <"+FUNCTION_ELEMENT+"> expected");
            }
            // A missing required attribute leaves the default false, and only the exact strings
            // "true" and "false" are accepted.
            if (attrRequired != null) {
                if (attrRequired.equals(FUNCTION_ATTRIBUTE_REQUIRED_VALUE_TRUE)) {
                    // required in application context
                    required = true;
                } else if (attrRequired.equals(FUNCTION_ATTRIBUTE_REQUIRED_VALUE_FALSE)) {
                    // not required in application context
                    required = false;
                } else {
                    throw new IllegalArgumentException("Illegal value \""+ attrRequired+"\" for attribute \""+FUNCTION_ATTRIBUTE_REQUIRED+"\" in <"+FUNCTION_ELEMENT+">!");
                }
            }
            // This moves off the Function start tag so the loop sees the first child or the
            // closing tag.
            xmlp.nextTag();
            while (!xmlp.isEndTagEventAndNameEquals(FUNCTION_ELEMENT)) {
                if (xmlp.isStartTagEventAndNameEquals(FUNCTION_DESCRIPTION_ELEMENT)) {
                    descriptionElemValue = InterfaceDescriptionFactory.createDescriptionElement(xmlp);
                    // A description passed in by the caller, taken from a preceding comment, wins
                    // over any Description child; only the first Description child counts.
                    if (description == null) {
                        description = descriptionElemValue; // take first value as default description
                    }
                } else if (xmlp.isStartTagEventAndNameEquals(FUNCTION_IN_ELEMENT)) {
                    // This reads a "@param" comment placed before the first parameter, so each
                    // parameter can get its own description.
                    paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
                    while (!xmlp.isEndTagEventAndNameEquals(FUNCTION_IN_ELEMENT)) {
                        if (xmlp.isStartTagEvent()) {
                            // any start tag should correspond to an element tag in function
                            inElements.addElement(DravozoElementFactory.createElement(xmlp, paramDescription));
                        }
                        // The comment is read again after every token, so a description applies
                        // only to the element that follows it.
                        paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
                    }
                } else if (xmlp.isStartTagEventAndNameEquals(FUNCTION_OUT_ELEMENT)) {
                    paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
                    while (!xmlp.isEndTagEventAndNameEquals(FUNCTION_OUT_ELEMENT)) {
                        if (xmlp.isStartTagEvent()) {
                            // any start tag should correspond to an element tag in function
                            outElements.addElement(DravozoElementFactory.createElement(xmlp, paramDescription));
                        }
                        paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
                    }
                } else {
                    // Any child other than Description, In or Out rejects the whole function.
                    throw new IllegalArgumentException("Member type or description in <"+FUNCTION_ELEMENT+"> element for function with url='"+attrURL+"' expected.");
                }
                // This steps past the end tag of the child just handled, either In, Out or
                // Description.
                xmlp.nextTag();
            }
            return new FunctionInterface(attrURL, required, description, inElements, outElements);
        }
        // This is reached only when the parser was not on a Function start tag.
        throw new IllegalArgumentException("Opening tag for <"+FUNCTION_ELEMENT+"> expected.");
    }
}
