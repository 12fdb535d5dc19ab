/*
 * Turns the Object start tag at the parser's current position into an interface description. It
 * reads the tag's attributes by index, checks each against its allowed values, and then walks the
 * child tokens until the matching Object end tag. The deprecated access attribute decides whether
 * the result is a subscribable ObjectInterface or a plain TypeInterface. A child Description
 * element supplies the description only when the caller passed none. Every other child start tag
 * becomes a member through DravozoElementFactory, paired with the @param comment read before it.
 */
package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.ObjectInterface;
import de.dravozo.TypeInterface;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 *    This class builds ObjectInterface objects according to the XML syntax used in Dravozo based service
 *    communications.
 *
**/
public class ObjectInterfaceFactory {

    // object tag
    protected static final String OBJECT_ELEMENT="Object";
    /**
     * This is the same text as the Description element name in InterfaceDescriptionFactory.
     */
    protected static final String OBJECT_DESCRIPTION_ELEMENT="Description";
    // object attributes
    protected static final String OBJECT_ATTRIBUTE_URL="url";
    protected static final String OBJECT_ATTRIBUTE_REQUIRED="required";
    /**
     * The value must be one of the entries of OBJECT_ATTRIBUTE_CONTEXT_VALUE.
     */
    protected static final String OBJECT_ATTRIBUTE_CONTEXT="context";   
    /** deprecated */
    protected static final String OBJECT_ATTRIBUTE_ACCESS_DEPRECATED="access";
    /**
     * The interval text is parsed as a decimal int into meanIval.
     */
    protected static final String OBJECT_ATTRIBUTE_INTERVAL="interval";
    /**
     * The characteristic attribute is only checked when the object is subscribable.
     */
    protected static final String OBJECT_ATTRIBUTE_CHARACTERISTIC="characteristic";

    /**
     * InterfaceFactory.extractParamComment looks for this tag in comments. The text after it
     * becomes the description of the member that follows.
     */
    protected static final String COMMENT_PARAM_TAG = "@param";

    // Required values
    protected static final String OBJECT_ATTRIBUTE_REQUIRED_VALUE_TRUE="true";
    protected static final String OBJECT_ATTRIBUTE_REQUIRED_VALUE_FALSE="false";
    protected static final String OBJECT_ATTRIBUTE_SUBSCRIBEABLE_VALUE_TRUE="true";
    protected static final String OBJECT_ATTRIBUTE_SUBSCRIBEABLE_VALUE_FALSE="false";
    // characteristic have only an effect on subscribable objects
    public static final String[] OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE={"static","dynamic","event"};
    /**
     * Index 0 means global and index 1 means session. The method compares by index, so reordering
     * this public array swaps how the context attribute is read.
     */
    public static final String[] OBJECT_ATTRIBUTE_CONTEXT_VALUE={ "global","session"};

    /**
     *    Creates a ObjectInterface object from a String (XML-interface-description) received by a
     *    connected server or client implementation.
     *    
     *    @param xmlp XMLParser object to extract xml current tag events.
     *    @param description description of the element
     *    @return A new ObjectInterface (or TypeInterface if not subscribable) object with elements.
     *    @throws IllegalArgumentException The xml-String processed by this method expects
     *    an DRAVOZO object node, therefore any other xml command token throws this Exception.
     *    @throws XMLParserException Some Exception while processing interface xml string
     *    @see ObjectInterface
     *
    **/
    public static final AbstractInterface createObjectInterface(XMLParser xmlp, String description) throws IllegalArgumentException, XMLParserException, IOException {

        // This stays null unless the Object start tag is found, and it is only created at that
        // point.
        Vector memberElements = null;

        String attrName = null;
        String attrURL = null;
        String attrAccess = null;
        String attrChar = null;
        String attrInterval = null;
        String attrRequired = null;
        String attrContext = null;

        // These are the defaults when attributes are missing: not required, global context,
        // subscribable, interval 0 and characteristic 0.
        boolean required = false;
        // required is true if required == true, is false if required == false
        int context = ObjectInterface.CONTEXT_GLOBAL;
        boolean subscribable = true;

        int meanIval=0;
        int characteristic = 0;

        if (xmlp.isStartTagEventAndNameEquals(OBJECT_ELEMENT)) {
            memberElements = new Vector();
            // Attributes are scanned by index. Names not listed below are skipped without error,
            // and if a name repeats, its last occurrence wins.
            int numAttrs = xmlp.getAttributeCount();

            for (int attrIdx=0; attrIdx<numAttrs; attrIdx++){
                attrName = xmlp.getAttributeName(attrIdx);
                if (attrName.equals(OBJECT_ATTRIBUTE_REQUIRED)){
                    attrRequired = xmlp.getAttributeValue(attrIdx);
                }else if (attrName.equals(OBJECT_ATTRIBUTE_URL)){
                    attrURL = xmlp.getAttributeValue(attrIdx);
               }else if (attrName.equals(OBJECT_ATTRIBUTE_ACCESS_DEPRECATED)){
                   // deprecated attribute
                   attrAccess = xmlp.getAttributeValue(attrIdx);                    
               }else if (attrName.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC)){
                   attrChar = xmlp.getAttributeValue(attrIdx);
               }else if (attrName.equals(OBJECT_ATTRIBUTE_INTERVAL)){
                   attrInterval = xmlp.getAttributeValue(attrIdx);
               }else if (attrName.equals(OBJECT_ATTRIBUTE_CONTEXT)){
                   attrContext = xmlp.getAttributeValue(attrIdx);
               }
            }

            // An empty url is rejected the same way as a missing one.
            if (attrURL == null || attrURL.length() == 0 ){
                throw new IllegalArgumentException("Attribute \""+OBJECT_ATTRIBUTE_URL+"\" for <"+OBJECT_ELEMENT+"> expected");
            } else {

                // A missing required attribute leaves false. Any other text than exactly true or
                // false throws, for example TRUE.
                if (attrRequired != null) {
                    if (attrRequired.equals(OBJECT_ATTRIBUTE_REQUIRED_VALUE_TRUE)) {
                        // required in application context
                        required = true;
                    }else if (attrRequired.equals(OBJECT_ATTRIBUTE_REQUIRED_VALUE_FALSE)) {
                        // not required in application context
                        required = false;
                    }else {
                        throw new IllegalArgumentException("Illegal value \""+attrRequired+"\" for attribute \""+OBJECT_ATTRIBUTE_REQUIRED+"\" in <"+OBJECT_ELEMENT+">!");
                    }
                }

                if (attrContext != null){
                   // Matching is exact and case-sensitive, so Session throws.
                   if (attrContext.equals(OBJECT_ATTRIBUTE_CONTEXT_VALUE[1])){
                       context = ObjectInterface.CONTEXT_SESSION;                       
                   } else if (attrContext.equals(OBJECT_ATTRIBUTE_CONTEXT_VALUE[0])){
                       context = ObjectInterface.CONTEXT_GLOBAL;
                   } else {
                       throw new IllegalArgumentException("Illegal value \""+attrContext+"\" for attribute \""+OBJECT_ATTRIBUTE_CONTEXT+"\" in <"+OBJECT_ELEMENT+">!");
                   }
               }
               
                // read and readwrite keep the object subscribable, while write and none produce a
                // TypeInterface. Without the attribute the object stays subscribable.
                if (attrAccess != null){
                    if (attrAccess.equals("read") ) {
                        // read, read write
                        subscribable = true;   
                    }else if (attrAccess.equals("readwrite") ) {
                        // read, read write
                        subscribable = true;                      
                    }else if (attrAccess.equals("write") ) {
                        // write
                        subscribable = false;
                    }else if (attrAccess.equals("none") ) {
                        // none
                        subscribable = false;
                    }else {
                        throw new IllegalArgumentException("Illegal value \""+attrAccess+"\" for attribute \""+OBJECT_ATTRIBUTE_ACCESS_DEPRECATED+"\" in <"+OBJECT_ELEMENT+">!");
                    }
                }

                // For example, interval="250" sets meanIval to 250. Text such as 2.5 or an empty
                // string makes parseInt throw, and that is rethrown as IllegalArgumentException.
                if (attrInterval != null){
                    try {
                        meanIval = Integer.parseInt(attrInterval);
                    }catch (NumberFormatException nfe) {
                        throw new IllegalArgumentException("Attribute \""+OBJECT_ATTRIBUTE_INTERVAL+"\" contains invalid content \""+ (attrInterval==null?"<null>":attrInterval)+"\"!");
                    }
                }

                // characteristic: 0 static, 1 dynamic, 2 event
                if (subscribable){
                    // When access is write or none, this block is skipped. Any characteristic text
                    // is then accepted unchecked, and characteristic stays 0.
                    if (attrChar == null){
                        // default: dynamic
                        characteristic = ObjectInterface.CHARACTERISTIC_DYNAMIC;
                    }else if (attrChar.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[0])){
                        characteristic = ObjectInterface.CHARACTERISTIC_STATIC;
                    }else if (attrChar.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[1])){
                        characteristic = ObjectInterface.CHARACTERISTIC_DYNAMIC;                        
                   }  else if (attrChar.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[2])){
                       characteristic = ObjectInterface.CHARACTERISTIC_EVENT;
                    }else {
                        throw new IllegalArgumentException("Illegal value \""+attrChar+"\" for attribute \""+OBJECT_ATTRIBUTE_CHARACTERISTIC+"\" in <"+OBJECT_ELEMENT+">!");
                    }
                }

               // The parser still sits on the Object start tag, so this call also moves it to the
               // first child token. Without it, the loop would treat the Object tag itself as a
               // member.
               String paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
               DravozoType newDravozoType;
               // The loop ends only by returning at the Object end tag or by throwing.
               while(true) {
                    if (xmlp.isEndTagEventAndNameEquals(OBJECT_ELEMENT)) {
                            // return result
                        if (subscribable){
                            // meanIval, characteristic and context reach only the ObjectInterface;
                            // a TypeInterface keeps just the url, description and members.
                            return new ObjectInterface(attrURL, required, characteristic, context, meanIval, description, memberElements);
                         } else {
                            return new TypeInterface(attrURL, description, memberElements);
                        }
                    } else if(xmlp.isStartTagEventAndNameEquals(OBJECT_DESCRIPTION_ELEMENT)){
                        // This leaves the parser on the Description end tag. The
                        // extractParamComment call at the bottom of the loop moves it on.
                        String descriptionElemValue = InterfaceDescriptionFactory.createDescriptionElement(xmlp);
                        if (description == null) {
                            description = descriptionElemValue; // take first value as default description
                        }
                    } else if (xmlp.isStartTagEvent()) {
                        // any starting tag should correspond to an element tag in object
                        newDravozoType = DravozoElementFactory.createElement(xmlp, paramDescription);
                        // Members are kept in document order.
                        memberElements.addElement(newDravozoType);
                    } else {
                        // This is reached on an end tag that is not Object's, or at the end of the
                        // document.
                        throw new IllegalArgumentException("Member type or Description start tag in <"+OBJECT_ELEMENT+"> expected!");
                    }
                    // This also moves the parser past the element just handled. A comment without
                    // @param is passed whole as the next member's description, and the description
                    // is null when there is no comment.
                    paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
                }
            }
        }

        // This is reached when the current token is not an Object start tag.
        throw new IllegalArgumentException("Opening tag for <"+OBJECT_ELEMENT+"> expected!");
    }
}
