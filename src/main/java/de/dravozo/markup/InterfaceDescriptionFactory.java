package de.dravozo.markup;

import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/** This class is a help class for receiving information out of a XML/DRAVOZO network request.
 *  
 *  @see de.dravozo.AbstractInterface
 *
**/
public class InterfaceDescriptionFactory  {
    protected static final String INTERFACE_ATTRIBUTE_LANG="language";
    protected static final String INTERFACE_DESCRIPTION_ELEMENT="Description";

    /**  This method processes a Description xml element and
     *  extracts its text characters.
     */
    public static final String createDescriptionElement(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {
        String description = null;
        // The parser must be on the Description start tag when this is called.
        xmlp.next(); // should be the text node
        if (xmlp.isTextEvent()){
            description = xmlp.getText().trim();
            xmlp.nextTag(); // should be the end tag of description
        }else{
            // An empty element such as <Description/> gives an empty string, not null.
            description = "";
        }
        // On return the parser is on the Description end tag, so callers must advance past it.
        if (!xmlp.isEndTagEventAndNameEquals(INTERFACE_DESCRIPTION_ELEMENT)){
            throw new IllegalArgumentException("Closing tag for <"+INTERFACE_DESCRIPTION_ELEMENT+"> expected");
        }
        return description;
    }


}
