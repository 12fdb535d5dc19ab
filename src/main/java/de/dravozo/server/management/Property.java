package de.dravozo.server.management;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.util.DataObjectAccess;

/**
 * A property of the remote management service (type "Property"): Name, Value and RestartValue
 * (Text), Writeable and Persistable (Activity).
 */
public class Property implements DataObjectAccess
{
	/**
	 * This is the url ("Property") of the object.
	 */
	public static final String OBJECT_URL = "Property";

	private static final String MEMBER_NAME				= "Name";
	private static final String MEMBER_VALUE			= "Value";
	private static final String MEMBER_RESTARTVALUE		= "RestartValue";
	private static final String MEMBER_WRITEABLE		= "Writeable";
	private static final String MEMBER_PERSISTABLE		= "Persistable";

	private DataObject dataObject;

	/**
	 * Creates a property whose members all have no value.
	 */
	public Property()
	{
		initNoData();
	}

	/**
	 * Accesses the given DataObject; its url is set to "Property".
	 *
	 * @param dataObject
	 *            the Data Object.
	 */
	public Property(DataObject dataObject)
	{
		// A null object gives the same empty property as the default constructor.
		if(dataObject == null)
			initNoData();
		else
		{
			// The given object is wrapped, not copied, so later changes show up in the caller's
			// object.
			this.dataObject = dataObject;
			// A nested object arrives without url.
			this.dataObject.setUrl(OBJECT_URL);
		}
	}

	private void initNoData()
	{
		dataObject = new DataObject(OBJECT_URL);
		// Member order matters, because DataObject equality compares elements position by
		// position.
		dataObject.addElement(new DataElement(MEMBER_NAME, null, DravozoElementFactory.TYPE_STRING));
		dataObject.addElement(new DataElement(MEMBER_VALUE, null, DravozoElementFactory.TYPE_STRING));
		dataObject.addElement(new DataElement(MEMBER_RESTARTVALUE, null, DravozoElementFactory.TYPE_STRING));
		dataObject.addElement(new DataElement(MEMBER_WRITEABLE, null, DravozoElementFactory.TYPE_ACTIVITY));
		dataObject.addElement(new DataElement(MEMBER_PERSISTABLE, null, DravozoElementFactory.TYPE_ACTIVITY));
	}

	/* (non-Javadoc)
	 * @see de.dravozo.util.DataObjectAccess#getDataObject()
	 */
	public DataObject getDataObject()
	{
		return dataObject;
	}

	public String getName()
	{
		return getText(MEMBER_NAME);
	}

	public void setName(String name) throws IllegalArgumentException
	{
		setMember(MEMBER_NAME, name, DravozoElementFactory.TYPE_STRING);
	}

	public String getValue()
	{
		return getText(MEMBER_VALUE);
	}

	/**
	 * @param value the value; null leaves the member without value
	 */
	public void setValue(String value) throws IllegalArgumentException
	{
		setMember(MEMBER_VALUE, value, DravozoElementFactory.TYPE_STRING);
	}

	public String getRestartValue()
	{
		return getText(MEMBER_RESTARTVALUE);
	}

	public void setRestartValue(String restartValue) throws IllegalArgumentException
	{
		setMember(MEMBER_RESTARTVALUE, restartValue, DravozoElementFactory.TYPE_STRING);
	}

	/**
	 * @return true only if the member is set to true
	 */
	public boolean getWriteable()
	{
		return getFlag(MEMBER_WRITEABLE);
	}

	public void setWriteable(Boolean writeable) throws IllegalArgumentException
	{
		setMember(MEMBER_WRITEABLE, writeable, DravozoElementFactory.TYPE_ACTIVITY);
	}

	/**
	 * @return true only if the member is set to true
	 */
	public boolean getPersistable()
	{
		return getFlag(MEMBER_PERSISTABLE);
	}

	public void setPersistable(Boolean persistable) throws IllegalArgumentException
	{
		setMember(MEMBER_PERSISTABLE, persistable, DravozoElementFactory.TYPE_ACTIVITY);
	}

	// ----------------------------------------------------------------------

	/**
	 * @return the text of the member, or null if it is missing or has no value
	 */
	private String getText(String member)
	{
		DataElement elem = dataObject.getElement(member);
		// A member without value yields null rather than whatever getValueAsString gives for it.
		if(elem != null && elem.hasValue())
			return elem.getValueAsString();
		return null;
	}

	private boolean getFlag(String member)
	{
		DataElement elem = dataObject.getElement(member);
		// A missing member, or one without value, reads as false.
		if(elem != null && elem.hasValue())
			return elem.getBoolean();
		return false;
	}

	/**
	 * Replaces the value of the member, or adds the member if a wrapped object lacks it.
	 */
	private void setMember(String member, Object value, int type) throws IllegalArgumentException
	{
		DataElement elem = dataObject.getElement(member);
		// An added member goes to the end with the given type, while an existing member keeps its
		// own type. addElement throws IllegalArgumentException on a locked object.
		if(elem == null)
			dataObject.addElement(new DataElement(member, value, type));
		else
			elem.setValue(value);
	}
}
