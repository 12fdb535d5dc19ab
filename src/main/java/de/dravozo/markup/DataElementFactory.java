/*
 * Converts a single data element between its XML form and a DataElement, in both directions.
 * createDataElement starts on the element's start tag. It maps the tag name to a
 * DravozoElementFactory type and walks the attributes, turning val into a Boolean, Double, String,
 * date or byte array by that type. For List, Obj and Alt in state ok it hands the parser to
 * DataObjectListFactory or DataObjectFactory for the children. writeXML reverses this, and both
 * directions rely on the two name/type mapping methods staying in step with the element name
 * constants.
 */
package de.dravozo.markup;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class is responsible to write or parse the <code>&lt;Abs&gt;</code>,
 * <code>&lt;Txt&gt;</code>,... elements.
 * 
 */
public class DataElementFactory {

  // Markup elements
  private static final String MEMBER_ELEMENT_ABS = "Abs";
  private static final String MEMBER_ELEMENT_ENM = "Enm";
  private static final String MEMBER_ELEMENT_ACT = "Act";
  private static final String MEMBER_ELEMENT_TIM = "Tim";
  private static final String MEMBER_ELEMENT_REL = "Rel";
  private static final String MEMBER_ELEMENT_TXT = "Txt";
  private static final String MEMBER_ELEMENT_BIN = "Bin";
  private static final String MEMBER_ELEMENT_OBJ = "Obj";
  private static final String MEMBER_ELEMENT_LIST = "List";
  private static final String MEMBER_ELEMENT_ALT = "Alt";
  
  // Attributes
  private static final String MEMBER_ATTRIBUTE_NAME = "name";
  private static final String MEMBER_ATTRIBUTE_STATE = "state";
  private static final String MEMBER_ATTRIBUTE_VAL = "val";
  private static final String MEMBER_ATTRIBUTE_MSG = "msg";
  
  // Values
  private static final String MEMBER_ATTRIBUTE_STATE_NODATA = "nodata";
  private static final String MEMBER_ATTRIBUTE_STATE_OK = "ok";
  private static final String MEMBER_ATTRIBUTE_STATE_ERROR = "error";
  
  
  /**
   * Creates a data element object corresponding to the current tag in the
   * XMLParser parser.
   * 
   * @param xmlp
   *          XMLParser instance
   * @return The DataElement object corresponding to the current tag
   */
  public final static DataElement createDataElement(XMLParser xmlp) throws IllegalArgumentException,
      XMLParserException, IOException {

    // Attribute storage for three members attributes
    int state = DataElement.STATE_OK; // "ok" (default), "nodata" or "error"
    // Stays null when there is no val attribute; for List, Obj and Alt it is filled from the
    // children after the attribute loop, never from an attribute.
    Object value = null; // attribute 'value' value, null if no Value attribute
            // exists
    String msg = null; // attribute 'msg' value, null if no 'msg' attribute
            // exists
    String name = null; // attribute 'name' value, null e.g. if no 'name'
            // attribute exists

    String typeName = xmlp.getName(); // tag name of element
    // An unknown tag name throws IllegalArgumentException here, before any attribute is read.
    int eType = getDravozoTypeByShortName(typeName);
    int attrs = xmlp.getAttributeCount();

    // Attributes are handled in document order. Unrecognized attribute names are skipped silently,
    // and a repeated one keeps its last value.
    for (int attributeCnt = 0; attributeCnt < attrs; attributeCnt++) {

      String currentAttribute = xmlp.getAttributeName(attributeCnt);

      if (currentAttribute.equals(MEMBER_ATTRIBUTE_NAME)) {
        name = xmlp.getAttributeValue(attributeCnt);
      } else if (currentAttribute.equals(MEMBER_ATTRIBUTE_VAL)) {
        // Case: attribute is 'val'

        if (eType == DravozoElementFactory.TYPE_ACTIVITY) { // <Act>
          // Only the exact text "true" yields TRUE; "TRUE", "1" or any other text yields FALSE
          // rather than an error.
          if (xmlp.getAttributeValue(attributeCnt).equals("true")) {
            value = Boolean.TRUE;
          } else {
            value = Boolean.FALSE;
          } // end if

        } else if (eType == DravozoElementFactory.TYPE_ABSOLUTE || eType == DravozoElementFactory.TYPE_RELATIVE) { // NUMBER: <Abs> or <Rel>
          // Plain numbers such as "1e3" parse directly to 1000.0. The xs:double spellings "INF"
          // and "-INF" make parseDouble throw, so the catch maps them to the infinities; any other
          // unparsable text becomes an XMLParserException.
          try {
            value = new Double(Double.parseDouble(xmlp.getAttributeValue(attributeCnt)));
          } catch (NumberFormatException e) {
            String number = xmlp.getAttributeValue(attributeCnt);

            if (number.equals("INF")) {
              value = new Double(Double.POSITIVE_INFINITY);
            } else if (number.equals("-INF")) {
              value = new Double(Double.NEGATIVE_INFINITY);
            } else if (number.equals("NaN")) {
              value = new Double(Double.NaN);
            } else {
              throw new XMLParserException("Data element pasing error: <Abs> or <Rel> with given value of '"
                  + xmlp.getAttributeValue(attributeCnt)
                  + "'content is not of type xs:double.");
            }
          }
        } else if (eType == DravozoElementFactory.TYPE_ENUMERATION || eType == DravozoElementFactory.TYPE_STRING) { // <Enm> or <Txt>
          // enum means one of the "EnumIndexedValues" but this check can not be done
          value = xmlp.getAttributeValue(attributeCnt);
        } else if (eType == DravozoElementFactory.TYPE_TIME) { // <Tim>
          // Unlike the other branches, the value is looked up by attribute name instead of by the
          // loop index.
          value = xmlp.getAttributeAsDateTZ(MEMBER_ATTRIBUTE_VAL);
        } else if (eType == DravozoElementFactory.TYPE_DATA) { // <Bin>
          // decode the Base64 content
          value = Base64.base64ToByteArray(xmlp.getAttributeValue(attributeCnt));
        } else {
          // Reached for List, Obj and Alt, so a val attribute on one of those elements is
          // rejected.
          throw new XMLParserException("Data element parsing error: Unknown DRAVOZO type mapping format.");
        } // end if
        
      } else if(currentAttribute.equals(MEMBER_ATTRIBUTE_STATE)) {
        // state may come before or after val. val is still converted when state turns out to be
        // nodata or error. The comparison is case-sensitive, so "OK" throws.
        state = getStateByStringValue(xmlp.getAttributeValue(attributeCnt));
        
      } else if (currentAttribute.equals(MEMBER_ATTRIBUTE_MSG)) {
        msg = xmlp.getAttributeValue(attributeCnt);
      } // end if
    } // end for

    // The children of List, Obj and Alt are parsed only when a name is present; without one the
    // name check further down throws.
    if (state == DataElement.STATE_OK) {
      if (eType == DravozoElementFactory.TYPE_LISTENTITY) { // <List>

        name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
        if (name != null) {
          value = DataObjectListFactory.createObjectList(xmlp);
        }
      } else if (eType == DravozoElementFactory.TYPE_OBJECTENTITY) { // <Obj>

        name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
        if (name != null) {
          value = DataObjectFactory.createDataObject(xmlp);
        }
      } else if (eType == DravozoElementFactory.TYPE_ALTERNATIVE) { // <Alt>
        name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
        if (name != null) {
          value = DataObjectFactory.createDataObject(xmlp);
        } // end if
      }
    } else { // state is "error" or "nodata"

      // read closing tag of current data element
      if (eType == DravozoElementFactory.TYPE_LISTENTITY || eType == DravozoElementFactory.TYPE_OBJECTENTITY || eType == DravozoElementFactory.TYPE_ALTERNATIVE) {

        // The only token allowed after the start tag is this element's end tag. Flat elements such
        // as Abs are not advanced here.
        xmlp.nextTag(); // advances to closing tag of this element

        if (!xmlp.isEndTagEvent()) {

          // there should not be any subelements if attribute "state" was
          // "error" or "nodata"
          throw new IllegalArgumentException(
              "Data element parsing error: No sub elements allowed in <Alt>, <List> or <Obj> when their state is 'nodata' or 'error'");
        }
      } // only closing tag allowed
    } // if

    // An empty name is rejected like a missing one, e.g. <Abs name="" val="1"/> throws.
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException(
          "Data element parsing error: \"name\" attribute in data element <Abs|Rel....> expected");

    } else if (state == DataElement.STATE_OK && value == null) {
      // With no state attribute the state defaults to ok, so <Abs name="x"/> throws here. <Abs
      // name="x" state="nodata"/> is accepted with a null value.
      throw new IllegalArgumentException(
          "Data element parsing error: \"val\" attribute in data element <Abs|Rel....> expected since state is 'ok'");
    } else {
      return new DataElement(name, value, eType, state, msg);
    } // end if

  }
  
  /**
   * Turns the state attribute text into a DataElement state constant; exact, case-sensitive match
   * on "ok", "nodata" or "error", and anything else throws IllegalArgumentException.
   */
  private static final int getStateByStringValue(String valueState) {
    int state;
    
    if (valueState.equals(MEMBER_ATTRIBUTE_STATE_OK)) {
      state = DataElement.STATE_OK;
    } else if (valueState.equals(MEMBER_ATTRIBUTE_STATE_NODATA)) {
      state = DataElement.STATE_NODATA;
    } else if (valueState.equals(MEMBER_ATTRIBUTE_STATE_ERROR)) {
      state = DataElement.STATE_ERROR;
    } else {
      throw new IllegalArgumentException("Unexpected value state: " + valueState);
    } // end if

    return state;
  }

  /**
   * Inverse of getDravozoTypeByShortName, used when writing. An unmapped type throws
   * RuntimeException, since types here come from a DataElement rather than from input.
   */
  private static final String getShortNameByDravozoType(int dravozoType) {
    String shortName;
    
    switch (dravozoType) {
    case DravozoElementFactory.TYPE_DATA:
      shortName = MEMBER_ELEMENT_BIN;
      break;
    case DravozoElementFactory.TYPE_TIME:
      shortName = MEMBER_ELEMENT_TIM;
      break;
    case DravozoElementFactory.TYPE_STRING:
      shortName = MEMBER_ELEMENT_TXT;
      break;
    case DravozoElementFactory.TYPE_RELATIVE:
      shortName = MEMBER_ELEMENT_REL;
      break;
    case DravozoElementFactory.TYPE_ENUMERATION:
      shortName = MEMBER_ELEMENT_ENM;
      break;
    case DravozoElementFactory.TYPE_ABSOLUTE:
      shortName = MEMBER_ELEMENT_ABS;
      break;
    case DravozoElementFactory.TYPE_ACTIVITY:
      shortName = MEMBER_ELEMENT_ACT;
      break;
    case DravozoElementFactory.TYPE_LISTENTITY:
      shortName = MEMBER_ELEMENT_LIST;
      break;
    case DravozoElementFactory.TYPE_OBJECTENTITY:
      shortName = MEMBER_ELEMENT_OBJ;
      break;
    case DravozoElementFactory.TYPE_ALTERNATIVE:
      shortName = MEMBER_ELEMENT_ALT;
      break;
    // unknown type found
    default:
      throw new RuntimeException("Illegal DRAVOZO type, programming error.");
    } // end switch
    
    return shortName;
    
  }
  
  /**
   * Maps a tag name to its type constant using exact, case-sensitive comparison. For example "Rel"
   * yields TYPE_RELATIVE, while "rel" throws IllegalArgumentException.
   */
  private static final int getDravozoTypeByShortName(String typeName) {
    int dravozoType;

    if (typeName.equals(MEMBER_ELEMENT_ABS)) {
      dravozoType = DravozoElementFactory.TYPE_ABSOLUTE;
    } else if (typeName.equals(MEMBER_ELEMENT_TXT)) {
      dravozoType = DravozoElementFactory.TYPE_STRING;
    } else if (typeName.equals(MEMBER_ELEMENT_REL)) {
      dravozoType = DravozoElementFactory.TYPE_RELATIVE;
    } else if (typeName.equals(MEMBER_ELEMENT_ACT)) {
      dravozoType = DravozoElementFactory.TYPE_ACTIVITY;
    } else if (typeName.equals(MEMBER_ELEMENT_ENM)) {
      dravozoType = DravozoElementFactory.TYPE_ENUMERATION;
    } else if (typeName.equals(MEMBER_ELEMENT_TIM)) {
      dravozoType = DravozoElementFactory.TYPE_TIME;
    } else if (typeName.equals(MEMBER_ELEMENT_BIN)) {
      dravozoType = DravozoElementFactory.TYPE_DATA;
    } else if (typeName.equals(MEMBER_ELEMENT_LIST)) {
      dravozoType = DravozoElementFactory.TYPE_LISTENTITY;
    } else if (typeName.equals(MEMBER_ELEMENT_OBJ)) {
      dravozoType = DravozoElementFactory.TYPE_OBJECTENTITY;
    } else if (typeName.equals(MEMBER_ELEMENT_ALT)) {
      dravozoType = DravozoElementFactory.TYPE_ALTERNATIVE;
    } else {
      throw new IllegalArgumentException("Unexpected DRAVOZO element type '" + typeName
          + "' in <Dat>");
    } // end if

    // just to make sure...
    if (dravozoType < 0 || dravozoType > 9) {
      // This range check holds only while all ten type constants lie between 0 and 9.
      throw new IllegalArgumentException("The DRAVOZO type value is illegal");
    }
    return dravozoType;
  }

  /**
   * Writes one data element. List, Obj and Alt keep their nested form when the state is ok or the
   * writer's protocol is 1.0 or 1.1. For example, a nodata Obj goes to DataObjectFactory with a
   * null object under protocol 1.1. Under 1.2 it is instead written as a flat <Obj> tag carrying
   * state="nodata".
   */
  public final static void writeXML(XMLWriter writer, DataElement dataElement) throws IOException {
    
    // <List>, <Obj> and <Alt> are written with their content only if the state is ok
    // or the protocol version is 1.0 or 1.1
    boolean writeStructured = dataElement.getState() == DataElement.STATE_OK 
        || ( writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() <= 1);
      
    if (writeStructured && dataElement.getType() == DravozoElementFactory.TYPE_LISTENTITY) {
        
      DataObjectList dataObjectList = null;
        
      // A structured element without a value still goes to the factory, with null and its name.
      if (dataElement.hasValue()) {
        dataObjectList = dataElement.getValueAsDataObjectList();
      } // end if
        
      DataObjectListFactory.writeXML(writer, dataObjectList, dataElement.getName());
        
    } else if (writeStructured && dataElement.getType() == DravozoElementFactory.TYPE_OBJECTENTITY) {
        
      DataObject dataObject = null;
        
      if (dataElement.hasValue()) {
        dataObject = dataElement.getValueAsDataObject();
      } // end if
        
      DataObjectFactory.writeXML(writer, dataObject, true, DataObjectFactory.OBJECT_ENVELOPE_OBJ, dataElement.getName());
        
    } else if (writeStructured && dataElement.getType() == DravozoElementFactory.TYPE_ALTERNATIVE) {

      DataObject dataObject = null;

      if (dataElement.hasValue()) {
        dataObject = dataElement.getValueAsDataObject();
      } // end if

      DataObjectFactory.writeXML(writer, dataObject, true, DataObjectFactory.OBJECT_ENVELOPE_ALTERNATIVE, dataElement.getName());

    } else { // <Abs>, <Act>, <Enm>,....
        
      // This path also writes List, Obj and Alt when they are not in state ok under a newer
      // protocol. That is why getShortNameByDravozoType must cover the structured types too.
      writer.appendOpenElement(getShortNameByDravozoType(dataElement.getType()));
        
      writer.appendAttribute(DataElementFactory.MEMBER_ATTRIBUTE_NAME, dataElement.getName());
        
        
      // Exactly one of state or val can be written. The ok state is never written, because parsing
      // treats a missing state as ok, and an ok element without a value gets neither attribute.
      switch (dataElement.getState()) {
        case DataElement.STATE_ERROR:
          writer.appendAttribute(DataElementFactory.MEMBER_ATTRIBUTE_STATE, DataElementFactory.MEMBER_ATTRIBUTE_STATE_ERROR);
          break;
        case DataElement.STATE_NODATA:
          writer.appendAttribute(DataElementFactory.MEMBER_ATTRIBUTE_STATE, DataElementFactory.MEMBER_ATTRIBUTE_STATE_NODATA);
          break;
        case DataElement.STATE_OK:
  
          if (dataElement.hasValue()) {
              
            // Txt values go through appendAttributeProtected, as msg does below; all other types
            // use plain appendAttribute.
            if(dataElement.getType() == DravozoElementFactory.TYPE_STRING) {
              writer.appendAttributeProtected("val", dataElement.getValueAsString());
            } else {
              writer.appendAttribute("val", dataElement.getValueAsString());
            }
          } // end if
  
          break;
      } // end switch
        
      // msg is written for every state whenever it is non-null.
      if (dataElement.getMsg() != null) {
          writer.appendAttributeProtected(DataElementFactory.MEMBER_ATTRIBUTE_MSG, dataElement.getMsg());
      } // end if
        
      // Close tag
      writer.appendCloseElement();
    } // end if
  }
  
  
}
