package de.dravozo.markup;

import de.dravozo.types.Absolute;
import de.dravozo.types.Activity;
import de.dravozo.types.Alternative;
import de.dravozo.types.Binary;
import de.dravozo.types.Enumeration;
import de.dravozo.types.ListEntity;
import de.dravozo.types.ObjectEntity;
import de.dravozo.types.Relative;
import de.dravozo.types.Text;
import de.dravozo.types.Time;
import de.dravozo.types.impl.AbstractType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/** 
 * An dravozo element factory creates instances of the dravozo data types (e.g. "Absolute")
 * which provides methods for getting the type properties and values. 
 * 
 */
public class DravozoElementFactory
{

	protected final static String COMMENT_ENUM_TAG   = "@enum";
	protected final static String COMMENT_CHOICE_TAG = "@choice";

	protected final static String TYPE_ELEMENT_MEMBER         = "Member";
	protected final static String TYPE_ELEMENT_CHOICE         = "Choice";
	protected final static String TYPE_ATTRIBUTE_NAME         = "name";
	protected final static String TYPE_ATTRIBUTE_REQUIRED     = "required";
	protected final static String TYPE_ATTRIBUTE_UNIT         = "unit";
	protected final static String TYPE_ATTRIBUTE_MIN          = "min";
	protected final static String TYPE_ATTRIBUTE_MAX          = "max";
	protected final static String TYPE_ATTRIBUTE_RES          = "resolution";
	protected final static String TYPE_ATTRIBUTE_ID           = "id";
	protected final static String TYPE_ATTRIBUTE_REGEXP       = "regExp";
	protected final static String TYPE_ATTRIBUTE_MINLABEL     = "minLabel";
	protected final static String TYPE_ATTRIBUTE_MAXLABEL     = "maxLabel";
	protected final static String TYPE_ATTRIBUTE_ISLOCALTIME  = "isLocalTime";
	protected final static String TYPE_ATTRIBUTE_TYPEREF      = "typeRef";
	protected final static String TYPE_ATTRIBUTE_CONTENTTYPE  = "contentType";

	protected final static String TYPE_ATTRIBUTE_REQUIRED_VALUE_FALSE = "false";
	protected final static String TYPE_ATTRIBUTE_REQUIRED_VALUE_TRUE  = "true";

	public static final int TYPE_ABSOLUTE     = 0;
	public static final int TYPE_ACTIVITY     = 1;
	public static final int TYPE_ALTERNATIVE  = 2;
	public static final int TYPE_DATA         = 3;
	public static final int TYPE_ENUMERATION  = 4;
	public static final int TYPE_LISTENTITY   = 5;
	public static final int TYPE_OBJECTENTITY = 6;
	public static final int TYPE_RELATIVE     = 7;
	public static final int TYPE_STRING       = 8;
	public static final int TYPE_TIME         = 9;

	/**
	 * The type constants used throughout this class are indexes into this array, e.g. 0 for
	 * "Absolute" and 9 for "Time", so its order must not change.
	 */
	private final static String[] TYPE_ELEMENT_STRING =
	            {
	            	"Absolute",      "Activity",    "Alternative",
	            	"Binary",        "Enumeration", "ListEntity",
	            	"ObjectEntity",  "Relative",    "Text",
	            	"Time"
	            };
	
	/**
	 * Get a string representation for the numeric dravozo type.
	 * @param dravozoType Index of the type element name
	 * @return String type representation, e.g. "Absolute"
	 */
	public static final String getDravozoTypeAsString( int dravozoType ) {
		// An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
		return TYPE_ELEMENT_STRING[dravozoType];
	}

	/**
	 * Creates an dravozo element type from the XMLParser instance.
	 * The target XMLParser object received from the calling method must be positioned
	 * on a valid Dravozo element.
	 * <p>
	 * The returned dravozo element object is a specialized subtype
	 * of the AbstractType class (e.g. Absolute, Relative, ..)
	 * <p>
	 * After parsing the stream the XMLParser instance is positioned on the closing tag
	 * of the element.
	 * @param xmlp
	 * @param paramDescription The description according to the given element name
	 *  e.g. '@param entity_name entity_description'.
	 * @return The created dravozo type as a subclass of AbstractType
	 * @exception IllegalArgumentException
	 * @exception XMLParserException
	 * @exception IOException 
	 */
	public final static AbstractType createElement( XMLParser xmlp, String paramDescription )
		throws IllegalArgumentException, XMLParserException, IOException
	{

		// Type attributes
		String    typeStr;
		String    name;
		// An element counts as required unless the attribute is given as exactly "false".
		boolean   required = true;

		// Determine type
		typeStr = xmlp.getName();

		// Extract name (mandatory)
		name = xmlp.getAttribute( TYPE_ATTRIBUTE_NAME );
		if( name == null ) throw new IllegalArgumentException( 
			"Attribute \"" + TYPE_ATTRIBUTE_NAME
			+ "\" for <" + typeStr + "> expected."
			+ " Position: " + xmlp.getPositionDescription() );

		// Identify attribute
		String requiredStr = xmlp.getAttribute( TYPE_ATTRIBUTE_REQUIRED );
		if ( requiredStr != null ) {
			if ( requiredStr.equals( TYPE_ATTRIBUTE_REQUIRED_VALUE_FALSE ) ) {
				required = false;
			} else if ( !requiredStr.equals( TYPE_ATTRIBUTE_REQUIRED_VALUE_TRUE ) ) {
				throw new IllegalArgumentException( "Illegal value \""
					+ requiredStr + "\" in \""
					+ TYPE_ATTRIBUTE_REQUIRED + "\" detected."
					+ " Position: " + xmlp.getPositionDescription() );
			}
		} // if

		// Try to extract actual description
		String descriptionText = null;
		if ( paramDescription != null ) {
			// The description is expected as "<name> <text>"; it is only used when its first word
			// equals the element name, e.g. "speed Current speed" gives "Current speed" for name
			// "speed".
			int delimeterPos = paramDescription.indexOf( " " );
		  // A leading space gives position 0 and is treated as having no name, so no description
		  // is taken.
		  if ( delimeterPos > 0 ) {
		  	String descriptionName = paramDescription.substring( 0, delimeterPos );
				if ( descriptionName.equals( name ) ) {
					descriptionText = paramDescription.substring( delimeterPos ).trim();
				}
			} // if
		} // if

		// Process element type
		AbstractType newElement;
		if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_ABSOLUTE] ) ) {
			newElement = createAbsolute( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_RELATIVE] ) ) {
			newElement = createRelative( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_ACTIVITY] ) ) {
			newElement = createActivity( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_ENUMERATION] ) ) {
			newElement = createEnumeration( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_TIME] ) ) {
			newElement = createTime( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_STRING] ) ) {
			newElement = createText( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_DATA] ) ) {
			newElement = createBinary( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_OBJECTENTITY] ) ) {
			newElement = createObjectEntity( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_LISTENTITY] ) ) {
			newElement = createListEntity( xmlp, name, descriptionText, required );
		} else if ( typeStr.equals( TYPE_ELEMENT_STRING[TYPE_ALTERNATIVE] ) ) {
			newElement = createAlternative( xmlp, name, descriptionText, required );
		} else {
			throw new IllegalArgumentException( "Illegal DRAVOZO type element <"
				+ typeStr + ">"
				+ " expected. Position: " + xmlp.getPositionDescription() );
		} // if

		return( newElement );
	}


	private final static Absolute createAbsolute( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		String    unit;
		Double    min;
		Double    max;
		Double    res;

		// Attributes
		unit = xmlp.getAttribute( TYPE_ATTRIBUTE_UNIT );
		if ( unit == null ) throw new IllegalArgumentException( "Attribute \""
			+ TYPE_ATTRIBUTE_UNIT
			+ "\" for <" + TYPE_ELEMENT_STRING[TYPE_ABSOLUTE] + "> expected."
			+ " Position: " + xmlp.getPositionDescription() );

		// Optional numeric bounds stay null when absent rather than defaulting to a number.
		min = ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_MIN ) ?
			xmlp.getAttributeAsDouble( TYPE_ATTRIBUTE_MIN ) : null );
		max = ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_MAX ) ? 
			xmlp.getAttributeAsDouble( TYPE_ATTRIBUTE_MAX ) : null );
		res = ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_RES ) ?
			xmlp.getAttributeAsDouble( TYPE_ATTRIBUTE_RES ) : null );

		// No further tag information - next tag
		xmlp.nextTag();

		// Tag </absolute
		assertClosingElement( xmlp, TYPE_ABSOLUTE );

		// Create absolute
		return new Absolute( name, description, required, unit, min, max, res );
	}


	private final static Relative createRelative( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		Double min;
		Double max;
		String minLabel;
		String maxLabel;
		Double res;

		// Attributes
		min  = ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_MIN ) ?
			xmlp.getAttributeAsDouble( TYPE_ATTRIBUTE_MIN ) : null );
		max  = ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_MAX ) ?
			xmlp.getAttributeAsDouble( TYPE_ATTRIBUTE_MAX ) : null );
		// Labels are optional and may be null.
		minLabel  = xmlp.getAttribute( TYPE_ATTRIBUTE_MINLABEL );
		maxLabel =  xmlp.getAttribute( TYPE_ATTRIBUTE_MAXLABEL );
		res  = ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_RES ) ?
			xmlp.getAttributeAsDouble( TYPE_ATTRIBUTE_RES ) : null );

		// No further tag information - next
		xmlp.nextTag();
		assertClosingElement( xmlp, TYPE_RELATIVE );

		// Create relative
		return new Relative( name, description, required, min, max,
			minLabel, maxLabel, res );
	}


	private final static AbstractType createActivity( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {

		// No further tag information - next
		xmlp.nextTag();
		assertClosingElement( xmlp, TYPE_ACTIVITY );

		// Create activity
		return new Activity( name, description, required );
	}


	private final static AbstractType createEnumeration( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		Enumeration newEnum = new Enumeration( name, description, required );
		String memberName;
		String enumDescription;

		// Description is handled as comment!
		// Further information is read after comment.
		enumDescription = InterfaceFactory.extractParamComment( xmlp, COMMENT_ENUM_TAG );

		// Read members with optional description
		while ( xmlp.isStartTagEventAndNameEquals( TYPE_ELEMENT_MEMBER ) ) {
			memberName = xmlp.getAttribute( TYPE_ATTRIBUTE_ID );
			if( memberName == null ) throw new IllegalArgumentException( 
				"A " + TYPE_ELEMENT_MEMBER
				+ " element must have a '" + TYPE_ATTRIBUTE_ID + "' attribute."
				+ " Position: " + xmlp.getPositionDescription() );

			// Get description for item
			if ( enumDescription != null ) {
				try {
					// The comment text is expected to start with the member id, which is cut off,
					// e.g. "ON switched on" for id "ON" gives "switched on". A comment shorter
					// than the id raises the error below; the text is not checked to really start
					// with the id.
					enumDescription = enumDescription.substring( memberName.length() ).trim();
				} catch ( Exception e ) {
					throw new IllegalArgumentException(
						"Illegal @enum description format."
						+ " The format: '@enum <enum-name> <description>' is expected."
						+ " Position: " + xmlp.getPositionDescription() );
				}
			} // if

			// Add member and description
			newEnum.addMember( memberName, enumDescription );

			// No further tag information - next
			xmlp.nextTag();
			if( !xmlp.isEndTagEventAndNameEquals( TYPE_ELEMENT_MEMBER ) ) {
				throw new IllegalArgumentException( "Closing tag for <"
					+ TYPE_ELEMENT_MEMBER + "> expected."
					+ " Position: " + xmlp.getPositionDescription() );
			}

			// Get next comment
			enumDescription = InterfaceFactory.extractParamComment( xmlp, COMMENT_ENUM_TAG );
		} // while

		// Test number of members
		if ( newEnum.size() < 1 ) {
			throw new IllegalArgumentException( "An <" + TYPE_ELEMENT_STRING[TYPE_ENUMERATION] + ">"
				+ " must have at least one <" + TYPE_ELEMENT_MEMBER + "> elements."
				+ " Position: " + xmlp.getPositionDescription() );
		}

		// Tag </enumeration
		assertClosingElement( xmlp, TYPE_ENUMERATION );

		// Create Enumeration
		return newEnum;
	}


	private final static AbstractType createAlternative( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		Alternative newAlt = new Alternative( name, description, required );
		String typeRef;
		String choiceDescription;

		// Description is handled as comment!
		// Further information is read after comment.
		choiceDescription = InterfaceFactory.extractParamComment( xmlp, COMMENT_CHOICE_TAG );

		// Read members with optional description
		while ( xmlp.isStartTagEventAndNameEquals( TYPE_ELEMENT_CHOICE ) ) {
			typeRef = xmlp.getAttribute( TYPE_ATTRIBUTE_TYPEREF );
			if( typeRef == null || typeRef.length() == 0 ) throw new IllegalArgumentException( 
				"A <" + TYPE_ELEMENT_CHOICE
				+ "> element must have a '" + TYPE_ATTRIBUTE_TYPEREF + "' attribute."
				+ " Position: " + xmlp.getPositionDescription() );

			// Get description for item
			if ( choiceDescription != null ) {
				try {
					// As for enumerations, the leading typeRef is cut off from the @choice comment
					// by length only, without checking the text.
					choiceDescription = choiceDescription.substring( typeRef.length() ).trim();
				} catch ( Exception e ) {
					throw new IllegalArgumentException(
						"Illegal @choice description format."
						+ " The format: '@choice <choice-name> <description>' is expected."
						+ " Position: " + xmlp.getPositionDescription() );
				}
			} // if

			// Add member and description
			newAlt.addChoice( typeRef, choiceDescription );

			// No further tag information - next
			xmlp.nextTag();
			if( !xmlp.isEndTagEventAndNameEquals( TYPE_ELEMENT_CHOICE ) ) {
				throw new IllegalArgumentException( "Closing tag for <"
					+ TYPE_ELEMENT_CHOICE + "> expected."
					+ " Position: " + xmlp.getPositionDescription() );
			}

			// Get next comment
			choiceDescription = InterfaceFactory.extractParamComment( xmlp, COMMENT_CHOICE_TAG );
		} // while

		// Test number of members
		if ( newAlt.size() < 2 ) {
			throw new IllegalArgumentException( "An <" + TYPE_ELEMENT_STRING[TYPE_ALTERNATIVE] + ">"
				+ " must have at least two <" + TYPE_ELEMENT_CHOICE + "> elements."
				+ " Position: " + xmlp.getPositionDescription() );
		}


		// Tag </alternative
		assertClosingElement( xmlp, TYPE_ALTERNATIVE );

		// Create Alternative
		return newAlt;
	}


	private final static AbstractType createTime( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		boolean   isLocalTime = false;

		// Attributes
		if ( xmlp.isAttributeThere( TYPE_ATTRIBUTE_ISLOCALTIME ) ) {
			// Defaults to false when the attribute is absent.
			isLocalTime  = xmlp.getAttributeAsBool( TYPE_ATTRIBUTE_ISLOCALTIME );
		}
		
		// No further tag information - next
		xmlp.nextTag();

		// Tag </time
		assertClosingElement( xmlp, TYPE_TIME );

		// Create time
		return new Time( name, description, required, isLocalTime );
	}


	private final static AbstractType createText( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		String regExp;
		
		// Attributes
		regExp = xmlp.getAttribute( TYPE_ATTRIBUTE_REGEXP );

		// No further tag information - next
		xmlp.nextTag();

		// Tag </text
		assertClosingElement( xmlp, TYPE_STRING );

		// Create text
		return new Text( name, description, required, regExp );
	}


	private final static AbstractType createObjectEntity( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		String typeRef;

		// Attribute
		typeRef = xmlp.getAttribute( TYPE_ATTRIBUTE_TYPEREF );
		if ( typeRef == null || typeRef.length() == 0 )
			throw new IllegalArgumentException(
				"'" + TYPE_ATTRIBUTE_TYPEREF + "' attribute is missing"
				+ " for <" + TYPE_ELEMENT_STRING[TYPE_OBJECTENTITY] + ">."
				+ " Position: " + xmlp.getPositionDescription() );

		// No further tag information - next
		xmlp.nextTag();

		// Tag </objectEntity
		assertClosingElement( xmlp, TYPE_OBJECTENTITY );

		// Create objectEntity
		return new ObjectEntity( name, description, required, typeRef );
	}


	private final static AbstractType createListEntity( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		String typeRef;

		// Attribute
		typeRef = xmlp.getAttribute( TYPE_ATTRIBUTE_TYPEREF );
		if ( typeRef == null || typeRef.length() == 0 )
			throw new IllegalArgumentException(
				"'" + TYPE_ATTRIBUTE_TYPEREF + "' attribute is missing"
				+ " for <" + TYPE_ELEMENT_STRING[TYPE_LISTENTITY] + ">."
				+ " Position: " + xmlp.getPositionDescription() );

		// No further tag information - next
		xmlp.nextTag();

		// Tag </listEntity
		assertClosingElement( xmlp, TYPE_LISTENTITY );

		// Create listEntity
		return new ListEntity( name, description, required, typeRef );
	}


	private final static AbstractType createBinary( XMLParser xmlp, String name, String description, boolean required )
		throws IllegalArgumentException, XMLParserException, IOException {
		String contentType;

		// Attributes
		contentType = xmlp.getAttribute( TYPE_ATTRIBUTE_CONTENTTYPE );
		if ( contentType == null || contentType.length() == 0 )
			throw new IllegalArgumentException(
				"'" + TYPE_ATTRIBUTE_CONTENTTYPE + "' attribute is missing"
				+ " for <" + TYPE_ELEMENT_STRING[TYPE_DATA] + ">."
				+ " Position: " + xmlp.getPositionDescription() );

		// Tag </binary
		xmlp.nextTag();
		assertClosingElement( xmlp, TYPE_DATA );

		// Create binary
		return new Binary( name, description, required, contentType );
	}


	/**
	 * Throws unless the parser is on the closing tag of the given type; forDravozoType is an index
	 * into TYPE_ELEMENT_STRING.
	 */
	private static void assertClosingElement( XMLParser xmlp, int forDravozoType )
		throws XMLParserException, IllegalArgumentException, IOException {

		// Tag </Dravozo type
		if( !xmlp.isEndTagEventAndNameEquals( TYPE_ELEMENT_STRING[forDravozoType] ) )
			throw new IllegalArgumentException( "Closing tag for <"
				+ TYPE_ELEMENT_STRING[forDravozoType] + "> expected."
				+ " Position: " + xmlp.getPositionDescription() );
	}
}
