package de.dravozo;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.util.DateTZ;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XSDate;

import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * Since the DRAVOZO data model is very generic, it can support
 * also data within the objects that live outside the Java 
 * based object oriented view. Furthermore we cannot assume, 
 * that invalid values (other than empty values) are
 * rejected immediately within our framework (especially
 * when we receive data from others services).
 * 
 * Although typed attribute members is necessary to meet
 * the notations of JAVA, a Class describing the data element
 * might not enforce the respective operations. Instead, we
 * introduce a Java class block for meta data, like get-state 
 * for accessing the state of a data element.
 * 
 * Note, that a data element is not used as the main primitive
 * for data willing to be transferred, but as a way of capsulation
 * for meta information like the current transferred state.  
 *
 */

public class DataElement
{
	// Definition of those constants that represent the states
	// of a data element
	
	/**
	 * A data element can have in state {@link #STATE_ERROR}
	 * the value NULL and has an error text in attribute {@link #msg}
	 */
	public static final int STATE_ERROR = -1;
	
	/**
	 * A data element can have in state {@link #STATE_NODATA}
	 * the value NULL and has an error text in attribute {@link #msg}
	 */
	public static final int STATE_NODATA = 0;
	
	/**
	 * A data element can have in state {@link #STATE_OK}
	 * a value not equal to NULL and has an the value as defined by the type 
	 */
	public static final int STATE_OK = 1;	
	
	/*
	 * Attributes as defined by DRAVOZO.
	 */
	private String name;
	
	/**
	 * The state of the element. See also {@link #getState()}
	 */
	private int state;

	/**
	 * The error message of the element. If a error message was received along with the element it will be stored in
	 * this variable.
	 */
	private String msg;
	
	/**
	 * The DRAVOZO type of the data element. See also {@link DravozoElementFactory}
	 */
	private final int eType;

	/**
	 * The payload of 'this' element. See also {@link #getValue()}
	 */
	private Object value;	
	
	/**
	 * Defines if 'this' element is immutable 
	 */
	private boolean isImmutable; 
	
	/**
	 * 
	 * Createa a new element for a given name and a given value.<br>
	 * A new DataElement will be in state {@link #STATE_OK}
	 * 
	 * @param name The name of the data element
	 * @param value The value of the element or null if its no value current value (then its {@link #getState()}  will be STATE_NODATA) 
	 * @param dravozoType The DRAVOZO type of the value
	 */
	public DataElement(String name, Object value, int dravozoType){
		
		// Every constructor sets isImmutable to false first, because setValue refuses to run on a
		// locked element.
		this.isImmutable = false;
		this.name  = name;
		this.eType  = dravozoType;
		this.msg = null;
		// The state comes from setValue: STATE_NODATA for null, otherwise STATE_OK. A value the
		// type cannot accept makes the constructor throw.
		setValue(value);			
	}

	/**
	 * 
	 * Createa a new element for a given name and a given value as well as a associated text
	 * <p>
	 * A new DataElement will be in state {@link #STATE_OK} if a non null value is passed as parameter or
	 * {@link #STATE_NODATA} if a null value is passed as parameter
	 * </p>
	 * @param name The name of the data element
	 * @param value The value of the element or null if it has no current value 
	 * @param dravozoType The DRAVOZO type of the value
	 * @param msg The associated text;
	 */
	public DataElement(String name, Object value, int dravozoType, String msg){
		
		this.isImmutable = false;
		this.name  = name;
		this.eType  = dravozoType;
		this.msg = msg;
		setValue(value);	
	};

	/**
	 * 
	 * Createa a new element for a given name and a given value as well as a associated text and state
	 * <p>
	 * The given state replaces the state derived from the value.
	 * </p>
	 * @param name The name of the data element
	 * @param value The value of the element or null if it has no current value 
	 * @param dravozoType The DRAVOZO type of the value
	 * @param state The state of the element
	 * @param msg The associated text;
	 */
	public DataElement(String name, Object value, int dravozoType, int state, String msg)
	{
		this.isImmutable = false;
		this.name  = name;
		this.eType  = dravozoType;
		this.msg = msg;
		// setValue runs before the given state is assigned, so the explicit state always wins. For
		// example, passing a value with STATE_ERROR keeps both the value and the error state.
		setValue(value);	
		this.state = state;
	}
	
	
	
	 /**
	  * Makes a clone of the given {@link DataElement} object
	  * 
	  * @param element
	  */
	public DataElement(DataElement element)
	{
		this.isImmutable = false;
		// This constructor makes a deep copy, so the clone is never locked even if the source was.
		// A null element throws NullPointerException.
		if(element.getName() != null)
			this.name = new String(element.getName());
		else
			this.name = null;
		if(element.getMsg() != null)
			this.msg = new String(element.getMsg());
		else
			this.msg =  null;
		eType = element.getType();
		this.state = element.getState();
		Object srcvalue = element.getValue();	
		if(srcvalue!=null) {
			switch(element.getType())
				{
				case DravozoElementFactory.TYPE_ABSOLUTE:
				case DravozoElementFactory.TYPE_RELATIVE:
					// These casts assume the stored value matches eType. ABSOLUTE and RELATIVE
					// values always do, because setValue converts Integer and Long to Double.
					Double d = (Double) srcvalue;	
					this.value = new Double(d.doubleValue());
					break;
				case DravozoElementFactory.TYPE_ACTIVITY: 
					Boolean b = (Boolean) srcvalue;
					this.value = new Boolean(b.booleanValue());
					break;
				case DravozoElementFactory.TYPE_DATA:{
					byte[] buf = (byte[]) srcvalue;
					int len = buf.length;
					byte[] nBuf = new byte[len];
					System.arraycopy(srcvalue, 0, nBuf, 0, len);
					this.value = nBuf;
					break;
				}
				case DravozoElementFactory.TYPE_ALTERNATIVE:
				case DravozoElementFactory.TYPE_OBJECTENTITY:			
					// ALTERNATIVE and OBJECTENTITY both hold a DataObject and are copied with the
					// DataObject copy constructor.
					this.value = new DataObject( (DataObject)srcvalue);
					break;
				case DravozoElementFactory.TYPE_ENUMERATION:
				case DravozoElementFactory.TYPE_STRING:
					this.value = new String((String)srcvalue);
					break;
				case DravozoElementFactory.TYPE_TIME: 
					// Time values are copied with both the instant and the offset kept.
					this.value = new DateTZ(((DateTZ)srcvalue).getTime(),((DateTZ)srcvalue).getOffset());
					break;
				case DravozoElementFactory.TYPE_LISTENTITY:
					this.value = new DataObjectList( (DataObjectList)srcvalue);
					break;
				default:
					//This should never happen.
					throw new RuntimeException("Illegal DRAVOZO type");			
				}
		}else{
			this.value = null;
		}
	}
	
	
	/**
	 * Define 'this' data element as being immutable.
	 * CAUTION!!!!! This operation cannot be undone
	 */
	final public void lock() {
		// Locking is one-way: the element is marked immutable first, and then a nested object or
		// list is locked too. A null value has nothing nested to lock.
		this.isImmutable = true;
		if(value == null)
			return;
		if(getType() == DravozoElementFactory.TYPE_OBJECTENTITY || getType() == DravozoElementFactory.TYPE_ALTERNATIVE)
			((DataObject)value).lock();
		else if(getType() == DravozoElementFactory.TYPE_LISTENTITY)
			((DataObjectList)value).lock();
	}
	
	/**
	 * If this method returns true then the element object is immutable & will cause an exeption when
	 * the {@link DataElement#setValue(Object)} is called.
	 * 
	 * @return isImmutable
	 */
	final public boolean isImmutable()
	{
		return this.isImmutable;
	}
	

	/**
	 * Returns the name of 'this' data element
	 * @return the name
	 */
	final public String getName()
	{
		return name;
	}	

	/**
	 * Returns the text message of that belongs to 'this' data element.
	 * <p>
	 * For example if the value is in {@link #STATE_ERROR} then this text will contain the error message that was received 
	 *  along with the element
	 * </p>
	 * @return msg
	 */
	final public String getMsg()
	{
		return this.msg;
	}	
	
	/**
	 * Returns the payload of 'this' element. The returned object represents the value of the element,
	 * therefore you must take care which {@link DataElement#getType()} is assigned to the element.
	 * 
	 * <dl>
	 * <dt> {@link DravozoElementFactory#TYPE_ABSOLUTE} and {@link DravozoElementFactory#TYPE_RELATIVE}</dt>
	 * <dd> The payload of these items is returned as a <code>Double</code> and can accessed by {@link #getDouble()} </dd>
	 * <dt>{@link DravozoElementFactory#TYPE_ACTIVITY} </dt>
	 * <dd> The payload of this item is returned as {@link Boolean} and can be accessed by {@link #getBoolean()}</dd>
	 * <dt>{@link DravozoElementFactory#TYPE_DATA} </dt>
	 * <dd> The payload of this item is returned as array of bytes and can be accessed by {@link #getValueAsByteArray()} </dd>
	 * <dt> {@link DravozoElementFactory#TYPE_ALTERNATIVE} and {@link DravozoElementFactory#TYPE_OBJECTENTITY}</dt>
	 * <dd> The payload of this items is returned as {@link DataObject} and can be accessed by {@link #getDataObject()}</dd>
	 * <dt> {@link DravozoElementFactory#TYPE_STRING}, {@link DravozoElementFactory#TYPE_ENUMERATION}</dt>
	 * <dd> The payload of this items is returned as a <code>String</code> and can accessed by {@link #getString()}</dd>
	 * <dt>  {@link DravozoElementFactory#TYPE_TIME} </dt>
	 * <dd> The payload of this items is returned as a {@link DateTZ} and can accessed by {@link #getValueAsDateTZ()} or as <code>Date</code> by {@link #getDate()}</dd>
	 * <dt> Note:{@link DravozoElementFactory#TYPE_LISTENTITY} </dt>
	 * <dd>  The payload of this item is returned as {@link DataObjectList} and can be accessed by {@link #getDataObjectList()}</dd>
	 * </dl>
	 * <p>
	 * The value may be <code>null</code>, if no specific value is set for a {@link DataElement}.</p>
	 * <p> Note, that instead of accessing the value using reflection it is better to use 
	 * the typed getters of this class. These methods
	 * help (by taking Exceptions when data is not matching the request) to manage 
	 * the access to typed fields.
	 * </p>
	 * @see #getName()
	 * @see #getType()
	 * @return the payload
	 * @see DravozoElementFactory
	 */
	final public Object getValue()
	{
		return value;
	}
	
	/**
	 * Returns the state of 'this' data object.<p>
	 * Conceptually this state can take the following values: <br/>
	 * - {@link #STATE_OK} if the element holds a payload (which can be accessed using {@link #getValue()}<br>
	 * - {@link #STATE_NODATA} if the element has no payload at the specified time <br>
	 * - {@link #STATE_ERROR} if there was an error requesting the value of the element
	 * </p> 
	 * @return the state
	 * @see #getValue()
	 */
	final public int getState()
	{
		return state;
	}	
	

    
	
    
	/**
	 * Sets the payload of 'this' element. The set data must match the defined type
	 * (see {@link #getType()}) otherwise a {@link IllegalArgumentException} will be thrown.
	 * @param value the payload as one of the DRAVOZO data types
	 * @see #getType()
	 * @throws IllegalArgumentException if the element is locked (isImmutable == true)
	 */
	@SuppressWarnings("deprecation")
	public final void setValue(Object value) throws IllegalArgumentException
	{
		// Any change to a locked element is rejected, including setting null.
		if(this.isImmutable)
			throw new IllegalArgumentException("The data element is locked (immutable).");
		if(value == null){
			this.value = null;
			// A null value always gives NODATA. STATE_ERROR is set only by the constructor that
			// takes a state, or by a failed cast below.
			this.state = STATE_NODATA; // Fehlerrueckgabe darf nur von der Datenvermittlung zurückgegeben werden
		}else{
			try {
			switch(eType)
				{
				case DravozoElementFactory.TYPE_ABSOLUTE:
				case DravozoElementFactory.TYPE_RELATIVE:
					// ABSOLUTE and RELATIVE are the only types that convert their input: Integer and
					// Long become Double. Any other Java type is rejected, and the element keeps its
					// previous value and state.
					if(value instanceof Double) 
						this.value = value;
					else if(value instanceof Integer)
						this.value = new Double( ((Integer)value).doubleValue() );
					else if(value instanceof Long)
						this.value = new Double( ((Long)value).doubleValue() );
					else	
						throw new IllegalArgumentException("The given Java type does not match the DRAVOZO type of this element.");
					break;
				case DravozoElementFactory.TYPE_ACTIVITY: 
				case DravozoElementFactory.TYPE_OBJECTENTITY:
				case DravozoElementFactory.TYPE_ALTERNATIVE:			
				case DravozoElementFactory.TYPE_LISTENTITY:
				case DravozoElementFactory.TYPE_DATA:	
				case DravozoElementFactory.TYPE_ENUMERATION:
				case DravozoElementFactory.TYPE_STRING:
					// These types are stored without any type check. A mismatch shows up only
					// later, when a getter or the copy constructor casts the value.
					this.value = value;
					break;
				case DravozoElementFactory.TYPE_TIME:
					// A plain Date is stored as a DateTZ that carries the default time zone's
					// offset at that instant. Any other object is stored as it is.
					if( value instanceof Date
						) { 
						// a plain Date is stored with the default time zone offset
						this.value = new DateTZ(((Date)value).getTime(),TimeZone.getDefault().getOffset(((Date)value).getTime())); 
					}else{
						this.value = value;
					}
					break;
				default:
					//This should never happen.
					throw new RuntimeException("Illegal member type");			
				}
				this.state = STATE_OK;
			}catch(ClassCastException cce) {
				// This branch is reached only if a ClassCastException escapes the switch. The
				// state becomes ERROR, but the value field keeps its old contents.
				this.state = STATE_ERROR;
				throw new IllegalArgumentException("The given Java type does not match the DRAVOZO type of this element. Root cause: " + cce.getMessage());
			}
		}
	}

	/** Checks, if we have an non NULL value 
	 * 
	 * @throws NullPointerException
	 */
	private void checkForValue() throws NullPointerException {
		if(!hasValue())
			throw new NullPointerException("Can't access value, since value is null or its state is 'nodata' or 'error'");
	}
	
	
	/**
	 * @return the value as string or representation if possible
	 * @throws ClassCastException 
	 */
	final public String getValueAsString() throws ClassCastException {
		// The getters below throw NullPointerException instead of returning null when there is no
		// value or the state is not OK.
		checkForValue();
		switch(getType())
			{
			case DravozoElementFactory.TYPE_RELATIVE:			
			case DravozoElementFactory.TYPE_ABSOLUTE:				
				return ((Double) value).toString();
			case DravozoElementFactory.TYPE_ACTIVITY: 
				return ((Boolean) value).toString();				
			case DravozoElementFactory.TYPE_DATA:	
				return Base64.byteArrayToBase64((byte[])value);
			case DravozoElementFactory.TYPE_ENUMERATION:			
			case DravozoElementFactory.TYPE_STRING:				
				return (String)value;
			case DravozoElementFactory.TYPE_TIME:
				// Time is formatted as XML Schema date text. The 3 is passed through to dateTZToXs
				// without further meaning here.
				return XSDate.dateTZToXs((DateTZ)value, 3);
			// OBJECTENTITY, ALTERNATIVE and LISTENTITY have no string form and end up here.
			// toString handles them separately.
			default:
				//This should never happen.
				throw new ClassCastException("Type can not be represented as string");			
			}
	}
		
	final public Double getValueAsDouble() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_ABSOLUTE)
			return (Double)value;
		if(getType() == DravozoElementFactory.TYPE_RELATIVE)
			return (Double)value;
		throw new ClassCastException("Value is not an Absolute or Relative");		
	}

	/** Returns the value rounded to the nearest integer
	 * @return
	 * @throws ClassCastException
	 */
	public final Integer getValueAsInteger() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_ABSOLUTE)
		{
			double val = ((Double)value).doubleValue();
			// This rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. Values outside the
			// int range are clamped by the double-to-int conversion.
			if(val < 0)
				return new Integer(new Double(val-0.5).intValue());
			else	
				return new Integer(new Double(val+0.5).intValue());
		}
		// RELATIVE TYPES are not mapable to INTEGER
		throw new ClassCastException("Value is not an Absolute");		
	}

	public final Long getValueAsLong() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_ABSOLUTE)
		{
			double val = ((Double)value).doubleValue();
			// This uses the same half-away-from-zero rounding as getValueAsInteger, but clamped to
			// the long range.
			if(val < 0)
				return new Long(new Double(val-0.5).longValue());
			else	
				return new Long(new Double(val+0.5).longValue());
		}
		// RELATIVE TYPES are not mapable to LONG
		throw new ClassCastException("Value is not an Absolute");		
	}
	
	final public boolean hasValue() {
		// A value counts as present only when it is non-null and the state is OK. A value forced
		// to ERROR or NODATA through the state constructor therefore reads as absent.
		if(value == null || getState() != STATE_OK)
			return false;
		else
			return true;				
	}
	
	/** Returns the time shifted from its own offset to the local time zone
	 * @return
	 * @throws ClassCastException
	 */
	@SuppressWarnings("deprecation")
	public final Date getValueAsDate() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_TIME){
			// The result is moved from the value's own offset to the local one. For example, with
			// the value at +3600000 ms and local time at 0, the result is one hour earlier than
			// the stored instant.
			int msOffset = TimeZone.getDefault().getOffset(((DateTZ)value).getTime()); 
			int tzOffset = ((DateTZ)value).getOffset();
			return new Date(((DateTZ)value).getTime() + msOffset - tzOffset);
		}
		throw new ClassCastException("Value is not a Time");		
	}
	
	/**
	 * @return
	 * @throws ClassCastException
	 */
	public final DateTZ getValueAsDateTZ() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_TIME){
			return ((DateTZ)value);
		}
		throw new ClassCastException("Value is not a Time");		
	}
	
	final public Boolean getValueAsBoolean() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_ACTIVITY)
			return (Boolean)value;
		throw new ClassCastException("Value is not an Activity");		
	}

	final public DataObject getValueAsDataObject() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_OBJECTENTITY ||
		   getType() == DravozoElementFactory.TYPE_ALTERNATIVE)
			return (DataObject)value;
		throw new ClassCastException("Value is not an ObjectEntity or Alternative");
	}
	
	final public DataObjectList getValueAsDataObjectList() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_LISTENTITY)
			return (DataObjectList)value;
		throw new ClassCastException("Value is not an ListEntity");		
	}
	
	final public byte[] getValueAsByteArray() throws ClassCastException {
		checkForValue();
		if(getType() == DravozoElementFactory.TYPE_DATA)
			return (byte[])value;
		// This branch is the failure path for every non-DATA type, whatever the message text says.
		throw new ClassCastException("Value is not an ListEntity");		
	}

	/**
	 * 
	 * @param valstr
	 * @throws IllegalArgumentException
	 */
    final public void setValueByString(String valstr) throws IllegalArgumentException{	  
    	setValue(valstr);
    }

	final public void setValueByInteger(Integer valint) throws IllegalArgumentException{
		setValue(valint);
    }
	
	final public void setValueByBoolean(Boolean valbool) throws IllegalArgumentException{
    	setValue(valbool);
    }
	
	final public void setValueByLong(Long val) throws IllegalArgumentException{
		setValue(val);
    }	
	
	final public void setValueByDouble(Double valdobj) throws IllegalArgumentException{
		setValue(valdobj);
    }
	
	final public void setValueByDate(Date valdate) throws IllegalArgumentException{
		setValue(valdate);
    }
	
	final public void setValueByDateTZ(DateTZ valdate) throws IllegalArgumentException{
		setValue(valdate);
    }
	
	final public void setValueByDataObject(DataObject valobj) throws IllegalArgumentException{
		setValue(valobj);
    }
	
	final public void setValueByDataObjectList(DataObjectList valobj) throws IllegalArgumentException{
		setValue(valobj);
    }
	
	final public void setValueByByteArray(byte[] val) throws IllegalArgumentException{
		setValue(val);
    }
	
	/**
	 * Returns the DRAVOZO type of this element.
	 * @return the type
	 * @see DravozoElementFactory#TYPE_ABSOLUTE
	 * @see DravozoElementFactory#TYPE_ACTIVITY
	 * @see DravozoElementFactory#TYPE_ALTERNATIVE
	 * @see DravozoElementFactory#TYPE_DATA
	 * @see DravozoElementFactory#TYPE_ENUMERATION					
	 * @see DravozoElementFactory#TYPE_LISTENTITY
	 * @see DravozoElementFactory#TYPE_OBJECTENTITY									
	 * @see DravozoElementFactory#TYPE_RELATIVE
	 * @see DravozoElementFactory#TYPE_STRING
	 * @see DravozoElementFactory#TYPE_TIME
	 */
	final public int getType()
	{
		return this.eType;
	}
    
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// eType is not part of the hash, which matches equals. It also leaves out msg.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		result = PRIME * result + state;
		// For DATA values this is the identity hash of the array, so copies with equal bytes hash
		// differently.
		result = PRIME * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	final public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Two elements with the same name, state and value but different types compare equal. Byte
		// arrays compare by identity.
		if (getClass() != obj.getClass())
			return false;
		final DataElement other = (DataElement) obj;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (state != other.state)
			return false;
		if (value == null)
		{
			if (other.value != null)
				return false;
		}
		else if (!value.equals(other.value))
			return false;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	final public String toString()
	{
		StringBuffer result = new StringBuffer(100);
		result.append( "[Element: name=");
		result.append(getName());
		result.append(", state=");
		switch(getState()){
		case DataElement.STATE_OK:
			result.append("ok");
			break;
		case DataElement.STATE_NODATA:
			result.append("nodata");
			break;
		case DataElement.STATE_ERROR:
			result.append("error");
			break;
		}
		result.append(", dravozoType=");
		result.append(DravozoElementFactory.getDravozoTypeAsString(getType()));
		result.append(", val=");
		// Elements that are not OK print "N.A." even if a value is stored. That avoids the
		// NullPointerException getValueAsString would throw.
		if(this.value == null || getState()!=STATE_OK)
			result.append("N.A.");
		else
		{
			if(this.eType == DravozoElementFactory.TYPE_LISTENTITY)
				result.append(((DataObjectList)this.value).toString());
			else if(this.eType == DravozoElementFactory.TYPE_OBJECTENTITY ||
					this.eType == DravozoElementFactory.TYPE_ALTERNATIVE)
				result.append(((DataObject)this.value).toString());
			else
				result.append(getValueAsString());
		}
		result.append( "]");
		return result.toString();
	}	
	
	
	/**
	 * 
	 * <br/>This method is a convenience method for {@link #getValueAsString()}
	 * @return the value as String provided the underlying type is string.
	 * @throws ClassCastException 
	 */
	final public String getString() throws ClassCastException {
	   	return getValueAsString();
	}    
	

	/**
	 * 
	 * <br/>This method is a convenience method for {@link #getValueAsDouble()}
	 * @return the value as Double provided the underlying type is numeric.
	 * @throws ClassCastException 
	 */
	final public Double getDouble() throws ClassCastException {
	   	return getValueAsDouble();
	}    
	

		/**
	 * 
	 * <br/>This method is a convenience method for {@link #getValueAsDate()}
	 * @return the value as Date provided the underlying type is DravozoElementFactory.TYPE_TIME.
	 * @throws ClassCastException 
	 */
	final public Date getDate() throws ClassCastException {
	   	return getValueAsDate();
	}  

	/**
	 * 
	 * <br/>This method is a convenience method for {@link #getValueAsBoolean()}
	 * @return boolean
	 * @throws ClassCastException 
	 */
	final public boolean getBoolean() throws ClassCastException {
	   	// Unboxing happens here, so a missing value throws NullPointerException through
	   	// checkForValue and never returns false.
	   	return getValueAsBoolean().booleanValue();
	}   
		
	/**
	 * 
	 * <br/>This method is a convenience method for {@link #getValueAsDataObject()}
	 * @return DataObject
	 * @throws ClassCastException 
	 */
	final public DataObject getDataObject() throws ClassCastException {
	   	return getValueAsDataObject();
	}
	
	/**
	 * <br/>This method is a convenience method for {@link #getValueAsDataObjectList()}
	 * @return DataObjectList or null
	 * @throws ClassCastException 
	 */
	final public DataObjectList getDataObjectList() throws ClassCastException {
	   	return getValueAsDataObjectList();
	}

}//END OF CLASS
