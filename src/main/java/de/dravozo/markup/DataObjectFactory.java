package de.dravozo.markup;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.util.DateTZ;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;
import de.dravozo.xml.XSDate;

import java.io.IOException;

/**
 * This class provides static methods for creating DataObjects from an XML data file
 * and for writing DataObjects in XML format.
 *
 */
public class DataObjectFactory {

	// The XML constants
	// The object envelope elements
	public final static int OBJECT_ENVELOPE_CALL = 5;

	/**
	 * The envelope constants are indexes into OBJECT_ELEMENT, so each value must match the
	 * position of its tag name there, e.g. OBJECT_ENVELOPE_CALL 5 selects "Call".
	 */
	public final static int OBJECT_ENVELOPE_RESULT = 4;

	public final static int OBJECT_ENVELOPE_OBJ = 3;

	public final static int OBJECT_ENVELOPE_ELEM = 2;

	public final static int OBJECT_ENVELOPE_OBJECTDATA = 1;

	public final static int OBJECT_ENVELOPE_DAT = 0;

	public final static int OBJECT_ENVELOPE_ALTERNATIVE = 6;

	/**
	 * Order matters: writeXML looks up the tag name by envelope type, so reordering this array
	 * changes the written element names.
	 */
	private final static String[] OBJECT_ELEMENT = 
	                              { "Dat", "ObjectData", "Elem", "Obj", "Result", "Call", "Alt" };
	
	private final static String OBJECT_ATTRIBUTE_URL = "url";
	private final static String OBJECT_ATTRIBUTE_NAME = "name";
	private final static String OBJECT_ATTRIBUTE_TYPE = "type";
	/**
	 * Member tags are found with indexOf on this string, so any name that is a substring also
	 * matches, e.g. "Ab" or "List|Obj" would be accepted as a member.
	 */
	private final static String OBJECT_MEMBER_ELEMENT_ALL = "Abs|Act|Alt|Bin|Enm|List|Obj|Rel|Tim|Txt";

	/**
	 * Optional time stamp attribute of <Dat> element. An optional attribute of the top
	 * level data set.
	 */
	private final static String DAT_ATTRIBUTE_TIMESTAMP = "timeStamp";


	/**
	 * Extracts the envelope type from the xml parse instance. For this static method
	 * the parse instance must be positioned on an start tag event.
	 * @param xmlp
	 * @return envelope type
	 * @throws XMLParserException 
	 * @throws IllegalArgumentException
	 * @throws IOException 
	 */
	private final static int extractEnvelopeType( XMLParser xmlp )
		throws XMLParserException, IllegalArgumentException, IOException {
		// Determine envelope type
		int envelopeType = -1;
		// Returns -1 is never reached here; an unknown tag throws instead, so callers get either a
		// valid type or an exception.
		String envelopeElement = xmlp.getName();
		if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_DAT] ) ) {
			envelopeType = OBJECT_ENVELOPE_DAT;
		} else if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_ELEM] ) ) {
			envelopeType = OBJECT_ENVELOPE_ELEM;
		} else if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_OBJ] ) ) {
			envelopeType = OBJECT_ENVELOPE_OBJ;
		} else if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_OBJECTDATA] ) ) {
			envelopeType = OBJECT_ENVELOPE_OBJECTDATA;
		} else if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_RESULT] ) ) {
			envelopeType = OBJECT_ENVELOPE_RESULT;
		} else if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_CALL] ) ) {
			envelopeType = OBJECT_ENVELOPE_CALL;
		} else if( envelopeElement.equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_ALTERNATIVE] ) ) {
			envelopeType = OBJECT_ENVELOPE_ALTERNATIVE;
		} else {
			throw  new IllegalArgumentException( "Data object parsing error: Valid opening tag"
				+ " for data object expected (e.g. <Alt>, <Dat>, <ObjectData>,"
				+ " <Obj>, <Result>, <Elem>, <Call>), but was:"
				+ xmlp.getName() );
		}
		return envelopeType;
	}
	
	
	/**
	 * Creates an DataObject from an XMLParser instance. The target XMLParser object
	 * received from the calling method must be positioned on a valid Dravozo DataObject
	 * element (Dat, DataObject, Obj, Elem, Result) or on an dravozo data tag which is part
	 * of an DataObject. In case of an object envelope element the <code>nextTag()</code>
	 * method must be called to position the parser stream on the first Dravozo element.
	 * After parsing the stream the XMLParser instance is positioned on the next process tag.
	 * @param xmlp
	 * @exception IllegalArgumentException
	 * @exception XMLParserException
	 * @exception IOException 
	 * @return DataObject
	 */
	public final static DataObject createDataObject( XMLParser xmlp )
		throws IllegalArgumentException, XMLParserException, IOException {

		// The instance to be created/returned
		DataObject dataObject;

		// Data member
		DataElement dataElement;
		
		// Determine envelope type
		DateTZ timeStamp = null;
		// Stays -1 when the parser is not on a start tag, which takes the branch that builds a
		// DataObject without url or time stamp.
		int envelopeType = -1;
		if ( xmlp.isStartTagEvent() ) {
			envelopeType = extractEnvelopeType( xmlp );
		} // if

		// Create the object (if there is no envelope checking the url and
		// time stamp attribute is not required)
		if( envelopeType == OBJECT_ENVELOPE_DAT
			|| envelopeType == OBJECT_ENVELOPE_OBJECTDATA
			|| envelopeType == OBJECT_ENVELOPE_RESULT
			|| envelopeType == OBJECT_ENVELOPE_CALL
			|| envelopeType == OBJECT_ENVELOPE_ALTERNATIVE ) {
			int attrs;
			int attributeCnt;
			String currentAttribute;
			String url = null;
			
			// Get optional time stamp or return type
			attrs = xmlp.getAttributeCount();
			for ( attributeCnt = 0; attributeCnt < attrs; attributeCnt++ ) {
				currentAttribute = xmlp.getAttributeName( attributeCnt );
				// An <Alt> envelope carries its url in the "type" attribute, while the other
				// envelopes use "url"; only <Dat> also reads a time stamp.
				if( envelopeType == OBJECT_ENVELOPE_ALTERNATIVE ) {
					if ( currentAttribute.equals( OBJECT_ATTRIBUTE_TYPE ) )
						url = xmlp.getAttributeValue( attributeCnt );
				} else {
					if ( currentAttribute.equals( OBJECT_ATTRIBUTE_URL ) )
						url = xmlp.getAttributeValue( attributeCnt );
					else if ( envelopeType == OBJECT_ENVELOPE_DAT
						&& currentAttribute.equals( DAT_ATTRIBUTE_TIMESTAMP ) ) {
						// The time stamp is only read for <Dat>; on other envelopes the attribute
						// is ignored and the time stamp stays null.
						timeStamp = XSDate.xsToDateTZ( xmlp.getAttributeValue( attributeCnt ),
											             3 );
					}
				} // if
			} // for
			// A missing or empty url is rejected for all envelopes that reach this branch; the
			// message names "type" for <Alt> so it matches the attribute actually read.
			if( url == null || url.length() == 0 ) {
				String attrName = OBJECT_ATTRIBUTE_URL;
				if( envelopeType == OBJECT_ENVELOPE_ALTERNATIVE ) {
					attrName = OBJECT_ATTRIBUTE_TYPE;
				}
				throw new IllegalArgumentException( "Data object parsing error: '"
					+ attrName + "'"
					+ " attribute required, but not present!" );
			}
			
			// Create data object
			dataObject = new DataObject( url );
			dataObject.setTimeStampTZ( timeStamp );

		} else {
			// <Obj> and <Elem> envelopes, and a parser not on a start tag, produce an object
			// without url.
			dataObject = new DataObject();
		} // if

		// Try to process optional data set members
		xmlp.nextTag();
		if( xmlp.isStartTagEvent() ) {
			// The loop also sees end tags of member elements, because their names pass the same
			// indexOf test; any other tag name ends the loop.
			while( OBJECT_MEMBER_ELEMENT_ALL.indexOf( xmlp.getName() ) >= 0 ) {

				// Process start tag event for data element
				if( xmlp.isStartTagEvent() ) {
					dataElement =  DataElementFactory.createDataElement( xmlp );
					dataObject.addElement( dataElement );

					
				// Event is end tag. Process end tag event.
				} else if( xmlp.isEndTagEvent() ) {

					// An <Obj> or <Alt> end tag finishes objects of these envelopes
					if( envelopeType == OBJECT_ENVELOPE_OBJ
						|| envelopeType == OBJECT_ENVELOPE_ALTERNATIVE ) {
						// Only for <Obj> or <Alt> envelopes does their own closing tag stop the
						// loop early, so a nested object does not consume its parent's remaining
						// members.
						if( xmlp.getName().equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_OBJ] )
							|| xmlp.getName().equals( OBJECT_ELEMENT[OBJECT_ENVELOPE_ALTERNATIVE] ) ) {
							break;
						} // if
					} // if
				} else {
					// Unreachable while the parser only reports start or end tags, but guards
					// against any other event type.
					throw new IllegalArgumentException( "Data object parsing error: "
						+ "Closing element tag for"
						+ " <Abs|Rel..> expected, but was: "
						+ xmlp.getName() );
				} // if

				// Next tag (has to be a proper tag, because end tag is returned
				// also if in an start tag is skipped, e.g. empty normal user
				// defined types. )
				xmlp.nextTag();
			}// while
		} // if

		// The parser has to be positioned on an envelope tag here
		// (an empty envelope is possible)
		if( extractEnvelopeType( xmlp ) < 0 ) {
			// extractEnvelopeType throws for unknown tags before returning, so this check only
			// fails if that method is changed to return -1.
			throw  new IllegalArgumentException( "Data object parsing error: "
				+ "Opening tag for <Abs|Rel..> or closing tag for"
				+ " <Dat>, <DataObject>, <Obj>, <Elem> or <Result> expected,"
				+ " but was: "
				+ xmlp.getName() );
		}
		return dataObject;
	}


	/**
	 * Adds XML to a target XMLWriter object to represent the DataObject as an object
	 * without envelope element.
	 * @param writer
	 * @param dataObject
	 * @throws IOException
	 */
	public final static void writeXML( XMLWriter writer,
                                     DataObject dataObject ) throws IOException {
		// No envelope is written, so envelopeType 0 and the null name have no effect here.
		writeXML( writer, dataObject, false, 0, null );
	}


	/**
	 * Adds XML to a target XMLWriter object to represent the DataObject with the desired
	 * envelope (if any).
	 * @param writer
	 * @param dataObject
	 * @param createEnvelope
	 * @param envelopeType OBJECT_ENVELOPE_DAT,..
	 * @param objectUrlOrName
	 * @throws IOException
	 */
	public final static void writeXML( XMLWriter writer,
		DataObject dataObject, boolean createEnvelope, int envelopeType,
		String objectUrlOrName )
		throws IOException {
		int cnt;

		// Write envelope for desired dataObject type
		if( createEnvelope ) {
			// envelopeType is used as an array index, so a value outside 0 to 6 throws
			// ArrayIndexOutOfBoundsException.
			writer.appendOpenElement( OBJECT_ELEMENT[envelopeType] );
			if( objectUrlOrName != null ) {
				if( envelopeType == OBJECT_ENVELOPE_OBJ
					|| envelopeType == OBJECT_ENVELOPE_ALTERNATIVE ) {
					// <Obj> and <Alt> are named by "name"; <Alt> additionally records the object's
					// url as "type", the attribute createDataObject reads back for it.
					writer.appendAttribute( OBJECT_ATTRIBUTE_NAME, objectUrlOrName );
					if( envelopeType == OBJECT_ENVELOPE_ALTERNATIVE && dataObject != null ) {
						writer.appendAttribute( 
							OBJECT_ATTRIBUTE_TYPE, dataObject.getUrl() );
					} // if
				} else {
					writer.appendAttribute( OBJECT_ATTRIBUTE_URL, objectUrlOrName );
				} // if
			}
			// The time stamp is written only for <Dat>, matching the parser, which reads it only
			// there.
			if( envelopeType == OBJECT_ENVELOPE_DAT
					&& dataObject != null && dataObject.getTimeStampTZ() != null ) {
				writer.appendAttribute( DAT_ATTRIBUTE_TIMESTAMP,
				XSDate.dateTZToXs( dataObject.getTimeStampTZ(),
						             3 ))  ;
			}
		}
		
		// Write unconditional object data
		if ( dataObject != null ) {
			// A null dataObject still yields an empty envelope when one is requested.
			for ( cnt = 0; cnt < dataObject.size(); cnt++ ) {
				DataElementFactory.writeXML( writer, dataObject.getElement(cnt) );
			} // for
		} // if

		// Finish envelope of DataObject
		if( createEnvelope ) {
			writer.appendCloseElement();
		}
	}
	
}
