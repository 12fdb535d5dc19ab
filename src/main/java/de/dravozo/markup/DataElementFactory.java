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
    int state = 1; // 1="ok" (default), 0="nodata", -1="error"
    Object value = null; // attribute 'value' value, null if no Value attribute
            // exists
    String msg = null; // attribute 'msg' value, null if no 'msg' attribute
            // exists
    String name = null; // attribute 'name' value, null e.g. if no 'name'
            // attribute exists

    String typeName = xmlp.getName(); // tag name of element
    int eType = getDravozoTypeByShortName(typeName);
    int attrs = xmlp.getAttributeCount();

    for (int attributeCnt = 0; attributeCnt < attrs; attributeCnt++) {

      String currentAttribute = xmlp.getAttributeName(attributeCnt);

      if (currentAttribute.equals(MEMBER_ATTRIBUTE_NAME)) {
        name = xmlp.getAttributeValue(attributeCnt);
      } else if (currentAttribute.equals(MEMBER_ATTRIBUTE_VAL)) {
        // Case: attribute is 'val'

        if (eType == 1) { // <Act>
          if (xmlp.getAttributeValue(attributeCnt).equals("true")) {
            value = Boolean.TRUE;
          } else {
            value = Boolean.FALSE;
          } // end if

        } else if (eType == 0 || eType == 7) { // NUMBER: <Abs> or <Rel>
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
        } else if (eType == 4 || eType == 8) { // <Enm> or <Txt>
          // enum means one of the "EnumIndexedValues" but this check can not be done
          value = xmlp.getAttributeValue(attributeCnt);
        } else if (eType == 9) { // <Tim>
          value = xmlp.getAttributeAsDateTZ(MEMBER_ATTRIBUTE_VAL);
        } else if (eType == 3) { // <Bin>
          // decode the Base64 content
          value = Base64.base64ToByteArray(xmlp.getAttributeValue(attributeCnt));
        } else {
          throw new XMLParserException("Data element parsing error: Unknown DRAVOZO type mapping format.");
        } // end if
        
      } else if(currentAttribute.equals(MEMBER_ATTRIBUTE_STATE)) {
        state = getStateByStringValue(xmlp.getAttributeValue(attributeCnt));
        
      } else if (currentAttribute.equals(MEMBER_ATTRIBUTE_MSG)) {
        msg = xmlp.getAttributeValue(attributeCnt);
      } // end if
    } // end for

    if (state == 1) {
      if (eType == 5) { // <List>

        name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
        if (name != null) {
          value = DataObjectListFactory.createObjectList(xmlp);
        }
      } else if (eType == 6) { // <Obj>

        name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
        if (name != null) {
          value = DataObjectFactory.createDataObject(xmlp);
        }
      } else if (eType == 2) { // <Alt>
        name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
        if (name != null) {
          value = DataObjectFactory.createDataObject(xmlp);
        } // end if
      }
    } else { // state is "error" or "nodata"

      // read closing tag of current data element
      if (eType == 5 || eType == 6 || eType == 2) {

        xmlp.nextTag(); // advances to closing tag of this element

        if (!xmlp.isEndTagEvent()) {

          // there should not be any subelements if attribute "state" was
          // "error" or "nodata"
          throw new IllegalArgumentException(
              "Data element parsing error: No sub elements allowed in <Alt>, <List> or <Obj> when their state is 'nodata' or 'error'");
        }
      } // only closing tag allowed
    } // if

    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException(
          "Data element parsing error: \"name\" attribute in data element <Abs|Rel....> expected");

    } else if (state == 1 && value == null) {
      throw new IllegalArgumentException(
          "Data element parsing error: \"val\" attribute in data element <Abs|Rel....> expected since state is 'ok'");
    } else {
      return new DataElement(name, value, eType, state, msg);
    } // end if

  }
  
  private static final int getStateByStringValue(String valueState) {
    int state;
    
    if (valueState.equals(MEMBER_ATTRIBUTE_STATE_OK)) {
      state = 1;
    } else if (valueState.equals(MEMBER_ATTRIBUTE_STATE_NODATA)) {
      state = 0;
    } else if (valueState.equals(MEMBER_ATTRIBUTE_STATE_ERROR)) {
      state = -1;
    } else {
      throw new IllegalArgumentException("Unexpected value state: " + valueState);
    } // end if

    return state;
  }

  private static final String getShortNameByDravozoType(int dravozoType) {
    String shortName;
    
    switch (dravozoType) {
    case 3:
      shortName = MEMBER_ELEMENT_BIN;
      break;
    case 9:
      shortName = MEMBER_ELEMENT_TIM;
      break;
    case 8:
      shortName = MEMBER_ELEMENT_TXT;
      break;
    case 7:
      shortName = MEMBER_ELEMENT_REL;
      break;
    case 4:
      shortName = MEMBER_ELEMENT_ENM;
      break;
    case 0:
      shortName = MEMBER_ELEMENT_ABS;
      break;
    case 1:
      shortName = MEMBER_ELEMENT_ACT;
      break;
    case 5:
      shortName = MEMBER_ELEMENT_LIST;
      break;
    case 6:
      shortName = MEMBER_ELEMENT_OBJ;
      break;
    case 2:
      shortName = MEMBER_ELEMENT_ALT;
      break;
    // unknown type found
    default:
      throw new RuntimeException("Illegal DRAVOZO type, programming error.");
    } // end switch
    
    return shortName;
    
  }
  
  private static final int getDravozoTypeByShortName(String typeName) {
    int dravozoType;

    if (typeName.equals(MEMBER_ELEMENT_ABS)) {
      dravozoType = 0;
    } else if (typeName.equals(MEMBER_ELEMENT_TXT)) {
      dravozoType = 8;
    } else if (typeName.equals(MEMBER_ELEMENT_REL)) {
      dravozoType = 7;
    } else if (typeName.equals(MEMBER_ELEMENT_ACT)) {
      dravozoType = 1;
    } else if (typeName.equals(MEMBER_ELEMENT_ENM)) {
      dravozoType = 4;
    } else if (typeName.equals(MEMBER_ELEMENT_TIM)) {
      dravozoType = 9;
    } else if (typeName.equals(MEMBER_ELEMENT_BIN)) {
      dravozoType = 3;
    } else if (typeName.equals(MEMBER_ELEMENT_LIST)) {
      dravozoType = 5;
    } else if (typeName.equals(MEMBER_ELEMENT_OBJ)) {
      dravozoType = 6;
    } else if (typeName.equals(MEMBER_ELEMENT_ALT)) {
      dravozoType = 2;
    } else {
      throw new IllegalArgumentException("Unexpected DRAVOZO element type '" + typeName
          + "' in <Dat>");
    } // end if

    // just to make sure...
    if (dravozoType < 0 || dravozoType > 9) {
      throw new IllegalArgumentException("The DRAVOZO type value is illegal");
    }
    return dravozoType;
  }

  public final static void writeXML(XMLWriter writer, DataElement dataElement) throws IOException {
    
    // <List>, <Obj> and <Alt> are written with their content only if the state is ok
    // or the protocol version is 1.0 or 1.1
    boolean writeStructured = dataElement.getState() == 1 
        || ( writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() <= 1);
      
    if (writeStructured && dataElement.getType() == 5) {
        
      DataObjectList dataObjectList = null;
        
      if (dataElement.hasValue()) {
        dataObjectList = dataElement.getValueAsDataObjectList();
      } // end if
        
      DataObjectListFactory.writeXML(writer, dataObjectList, dataElement.getName());
        
    } else if (writeStructured && dataElement.getType() == 6) {
        
      DataObject dataObject = null;
        
      if (dataElement.hasValue()) {
        dataObject = dataElement.getValueAsDataObject();
      } // end if
        
      DataObjectFactory.writeXML(writer, dataObject, true, 3, dataElement.getName());
        
    } else if (writeStructured && dataElement.getType() == 2) {

      DataObject dataObject = null;

      if (dataElement.hasValue()) {
        dataObject = dataElement.getValueAsDataObject();
      } // end if

      DataObjectFactory.writeXML(writer, dataObject, true, 6, dataElement.getName());

    } else { // <Abs>, <Act>, <Enm>,....
        
      writer.appendOpenElement(getShortNameByDravozoType(dataElement.getType()));
        
      writer.appendAttribute(DataElementFactory.MEMBER_ATTRIBUTE_NAME, dataElement.getName());
        
        
      switch (dataElement.getState()) {
        case -1:
          writer.appendAttribute(DataElementFactory.MEMBER_ATTRIBUTE_STATE, DataElementFactory.MEMBER_ATTRIBUTE_STATE_ERROR);
          break;
        case 0:
          writer.appendAttribute(DataElementFactory.MEMBER_ATTRIBUTE_STATE, DataElementFactory.MEMBER_ATTRIBUTE_STATE_NODATA);
          break;
        case 1:
  
          if (dataElement.hasValue()) {
              
            if(dataElement.getType() == 8) {
              writer.appendAttributeProtected("val", dataElement.getValueAsString());
            } else {
              writer.appendAttribute("val", dataElement.getValueAsString());
            }
          } // end if
  
          break;
      } // end switch
        
      if (dataElement.getMsg() != null) {
          writer.appendAttributeProtected(DataElementFactory.MEMBER_ATTRIBUTE_MSG, dataElement.getMsg());
      } // end if
        
      // Close tag
      writer.appendCloseElement();
    } // end if
  }
  
  
}
