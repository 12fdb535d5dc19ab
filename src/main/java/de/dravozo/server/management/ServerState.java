package de.dravozo.server.management;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.util.DataObjectAccess;

/**
 * Object to indicate the current state of the Dravozo-compliant service
 * <UL>
 * <li>starting - the server is starting up.</li>
 * <li>running - the server is in regular operation.</li>
 * <li>stopping - the server is shutting down.</li>
 * <li>stopped - the server has been shut down.</li>
 * <li>restarting - the server will be restarted.</li>
 * <li>terminating - the server will be terminated.</li>
 * </UL>
 */
public class ServerState implements DataObjectAccess
{
	/**
	 * This is the url ("ServerState") of the object.
	 */
    public static final String OBJECT_URL = "ServerState";

    /**
     * Element name under which the state text is stored; getState, setState and initNoData must
     * all use this same name.
     */
    private static final String MEMBER_STATE				= "State";
    
    /**
     * Enumeration value "starting" (mState getters and setters)
     */
    public final static int STATE_STARTING				= 0;

    /**
     * Enumeration value "running" (mState getters and setters)
     */
    public final static int STATE_RUNNING				= 1;

    /**
     * Enumeration value "stopping" (mState getters and setters)
     */
    public final static int STATE_STOPPING				= 2;

    /**
     * Enumeration value "stopped" (mState getters and setters)
     */
    public final static int STATE_STOPPED				= 3;

    /**
     * Enumeration value "restarting" (mState getters and setters)
     */
    public final static int STATE_RESTARTING				= 4;

    /**
     * Enumeration value "terminating" (mState getters and setters)
     */
    public final static int STATE_TERMINATING				= 5;

    private DataObject dataObject;
    
    /**
     * Creates an empty object with an unset state.
     */
    public ServerState()
    {
    	initNoData();
    }
    
    /**
     * Accesses the given DataObject.
     * 
     * @param dataObject
     *            the Data Object.
     */
    public ServerState(DataObject dataObject)
    {
    	// A null argument falls back to an empty object. The state element exists but has no
    	// value, so hasState is false and getState returns -1.
    	if(dataObject == null)
    		initNoData();
    	else
    	{
    		this.dataObject = dataObject;
    		// The URL of the given object is overwritten, so a wrapped object always reports
    		// "ServerState", whatever it carried before.
    		this.dataObject.setUrl(OBJECT_URL);
    	}
    }

    private void initNoData()
    {
		dataObject = new DataObject(OBJECT_URL);
    	// The element is created without a value. setState passes the same element type when
    	// it has to add the element, so keep the two in step.
    	dataObject.addElement(new DataElement(MEMBER_STATE, null, DravozoElementFactory.TYPE_ENUMERATION));
    	
    }

    /* (non-Javadoc)
	 * @see de.dravozo.util.DataObjectAccess#getDataObject()
	 */
    public DataObject getDataObject()
    {
    		return dataObject;
    }
    
    public boolean isImmutable()
    {
    	return dataObject.isImmutable();
    }
    
    public void lock()
    {
    	dataObject.lock();
    }
    

    /**
     * tells if 'state' is set.
     * @return true if the state element exists and has a value.
     */
	public boolean hasState()
	{
		DataElement elem = dataObject.getElement(MEMBER_STATE);
		if(elem != null && elem.hasValue())
			return true;
		
		return false;
	}
    
    /**
     * Retrieves current mState and returns according number values from getters.
     * @return Current val of mState, or -1 if not set.
     */
    public int getState()
    {
    	DataElement elem = dataObject.getElement(MEMBER_STATE);
    	// A missing element and an element without a value both give -1. Only a stored text
    	// outside the six known names throws.
    	if(elem != null && elem.hasValue())
    	{
    		String stateText = elem.getValueAsString();

    		int stateValue = -1;
    		// A null text is treated like an unknown text and ends in the exception below.
    		if (stateText != null)
    		{
	    		if(stateText.equals("starting"))
	    			stateValue = STATE_STARTING;
	    		else if(stateText.equals("running"))
	    			stateValue = STATE_RUNNING;
	    		else if(stateText.equals("stopping"))
	    			stateValue = STATE_STOPPING;
	    		else if(stateText.equals("stopped"))
	    			stateValue = STATE_STOPPED;
	    		else if(stateText.equals("restarting"))
	    			stateValue = STATE_RESTARTING;
	    		else if(stateText.equals("terminating"))
	    			stateValue = STATE_TERMINATING;
	    		else
	    			stateValue = -1;
    		}
    		
    		// -1 cannot clash with a real state because the enumeration constants run from 0 to 5.
    		if(stateValue == -1)
    			throw new IllegalArgumentException("Illegal enumeration value present.");
    		
    		return stateValue;
    	} else
    		return -1;
    }
    
    
    /**
     * Sets mState with a number.
     * @param mState which is given by enumerated integer constants.
     * @throws IllegalArgumentException
     *         If the specified mState is not a valid enumeration constant.
     */
    public void setState(int mState) throws IllegalArgumentException
    {
    	String stateText = null;
    	
    	// These texts must match the ones parsed in getState exactly, or a state set here cannot
    	// be read back.
    	switch (mState)
    	{
    	case STATE_STARTING:
    		stateText = "starting";    			
    		break;
    	case STATE_RUNNING:
    		stateText = "running";    			
    		break;
    	case STATE_STOPPING:
    		stateText = "stopping";    			
    		break;
    	case STATE_STOPPED:
    		stateText = "stopped";    			
    		break;    			
    	case STATE_RESTARTING:
    		stateText = "restarting";    			
    		break;
    	case STATE_TERMINATING:
    		stateText = "terminating";    			
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid enumeration value for mState");
    	}
    	// A wrapped DataObject may lack the element, in which case it is added; otherwise its
    	// value is replaced in place.
    	if(dataObject.getElement(MEMBER_STATE) == null)
    		dataObject.addElement(new DataElement(MEMBER_STATE, stateText, DravozoElementFactory.TYPE_ENUMERATION));
    	else
    		dataObject.getElement(MEMBER_STATE).setValueByString(stateText);
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
    	if(dataObject == null)
    		return super.toString();
    	
		return  dataObject.toString();
   }

    /* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dataObject == null) ? 0 : dataObject.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Equality and hashCode both follow the wrapped DataObject, so two wrappers around equal
		// data are equal.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ServerState other = (ServerState) obj;
		if (dataObject == null) {
			if (other.dataObject != null) {
				return false;
			}
		} else if (!dataObject.equals(other.dataObject)) {
			return false;
		}
		return true;
	}


}
