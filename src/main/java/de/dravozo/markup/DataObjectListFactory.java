package de.dravozo.markup;

import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.util.Vector;

/**
 * This class provides static methods for creating DataList elements from an <List>
 * element in a XML data file and for writing DataList elements in XML format.
 */

public class DataObjectListFactory
{
	private final static String LIST_ELEMENT         = "List";
	private final static String LIST_ATTRIBUTE_NAME  = "name";
	private final static String ELEM_ELEMENT         = "Elem";

	/**
	 * Creates an DataList from an XMLParser instance. The target XMLParser object
	 * received from the calling method must be positioned on a valid <List>
	 * element. After parsing the stream the XMLParser instance is positioned on the next process tag.
	 * <P>
	 * An <List> element contains <Elem> elements. The method returns a DataObjectList.
	 * @param xmlp
	 * @exception IllegalArgumentException
	 * @return DataObjectList
	 * @throws XMLParserException 
	 * @throws IOException 
	 */
	public static final DataObjectList createObjectList( XMLParser xmlp )
		throws IllegalArgumentException, XMLParserException, IOException
	{
		// Name by attribute
		String name = null;
		
		// A dataObject
		DataObject dataObject;
		
		// Member list
		Vector listElements = new Vector();  // of type DataObject

		// Opening tag
		if ( xmlp.isStartTagEventAndNameEquals( LIST_ELEMENT ) ) {

			// Attribute
			name = xmlp.getAttribute( LIST_ATTRIBUTE_NAME );
			// The name attribute is mandatory; an empty value is accepted, only absence is
			// rejected.
			if( name == null )
				throw new IllegalArgumentException( "Mandatory attribute name not existing" );

			// Next tag of xml data stream has to be <Elem>
			xmlp.nextTag();

			// any elements?
			int elemCnt=1;
			// A list with no <Elem> children is valid and produces an empty DataObjectList.
			if( xmlp.isStartTagEventAndNameEquals( ELEM_ELEMENT )  ) {
				// End tags of <Elem> are stepped over as well, since createDataObject leaves the
				// parser on the closing envelope tag.
				while ( xmlp.isStartTagEventAndNameEquals( ELEM_ELEMENT )  
				        || xmlp.isEndTagEventAndNameEquals( ELEM_ELEMENT ) ) {

					// Check start tag
					if ( xmlp.isStartTagEvent() ) {
						// createDataObject sees the <Elem> start tag, so the object is built
						// without a url.
						dataObject = DataObjectFactory.createDataObject( xmlp );
						listElements.addElement( dataObject );
					}
	
					xmlp.nextTag();
					elemCnt++;
				}
			}
			
			// The end of list
			if ( !xmlp.isEndTagEventAndNameEquals( LIST_ELEMENT ) ) {
				// Anything between the last <Elem> and </List> other than <Elem> tags causes this
				// error.
				throw new IllegalArgumentException( "Closing tag for <List> expected" );
			}

		// No list
		} else {
			throw new IllegalArgumentException( "Opening tag for <List> expected" );
		}
		
		return new DataObjectList( listElements );
	}


	/**
	 * Adds XML to a target XMLWriter object to represent the DataList object as an
	 * <List> containing <Elem> elements.
	 * @param writer
	 * @param dataObjectList
	 * @param memberName
	 * @throws IOException
	 */
	public static final void writeXML( XMLWriter writer, DataObjectList dataObjectList, String memberName )
		throws IOException {
		int cnt;
		writer.appendOpenElement( LIST_ELEMENT );
		// The list name is written even if null is passed; how a null value is written depends on
		// the writer.
		writer.appendAttribute( LIST_ATTRIBUTE_NAME, memberName );
		if ( dataObjectList != null ) {
			for ( cnt = 0; cnt < dataObjectList.size(); cnt++ ) {
				writer.appendOpenElement( ELEM_ELEMENT );
				// Each object is written without its own envelope, because the surrounding <Elem>
				// already serves as one.
				DataObjectFactory.writeXML( writer, dataObjectList.getObject( cnt ) );
				writer.appendCloseElement();
			} // for
		} // if
		writer.appendCloseElement();
	}
	
}
