package de.dravozo.server.management;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.util.DataObjectAccess;

/**
 * Event object ("PropertyEvent") published when a property of the server changes; its one member
 * "Property" holds the changed property.
 */
public class PropertyEvent implements DataObjectAccess
{
	/**
	 * This is the url ("PropertyEvent") of the object.
	 */
	public static final String OBJECT_URL = "PropertyEvent";

	private static final String MEMBER_PROPERTY = "Property";

	private final DataObject dataObject;

	/**
	 * Creates an event without property.
	 */
	public PropertyEvent()
	{
		dataObject = new DataObject(OBJECT_URL);
	}

	/* (non-Javadoc)
	 * @see de.dravozo.util.DataObjectAccess#getDataObject()
	 */
	public DataObject getDataObject()
	{
		return dataObject;
	}

	/**
	 * Sets the changed property; its data object is held, not copied.
	 */
	public void setProperty(Property property) throws IllegalArgumentException
	{
		// The member is created on the first call and reused afterwards, so calling this again
		// replaces the property instead of adding a second "Property" element.
		DataElement elem = dataObject.getElement(MEMBER_PROPERTY);
		if(elem == null)
			dataObject.addElement(new DataElement(MEMBER_PROPERTY, property.getDataObject(), DravozoElementFactory.TYPE_OBJECTENTITY));
		else
			elem.setValue(property.getDataObject());
	}
}
