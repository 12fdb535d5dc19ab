/*
 * Holds an ordered Vector of DataObject entries with index access, enumeration and appending, plus
 * a lock that only turns on. lock() sets the flag and then calls lock() on every contained object.
 * After that, addObject throws, while size, getObject and elements keep working. The Vector passed
 * to the first constructor is stored as given, so the caller and the list share it.
 */
package de.dravozo;

import java.util.Enumeration;
import java.util.Vector;

// -----------------------------------------------------------------------------
public class DataObjectList {
// -----------------------------------------------------------------------------
	private final Vector dataObjects;
	/**
	 * Starts false, becomes true only in lock(), and no method sets it back.
	 */
	private boolean isImmutable = false;
	
	
	// -----------------------------------------------------------------------------
	public DataObjectList(final Vector dataObjects) throws IllegalArgumentException {
	// -----------------------------------------------------------------------------
		if (dataObjects == null) {
			// Rejecting null here keeps the field non-null, so size() and the other methods never
			// need a null check.
			throw new IllegalArgumentException("Null argument for dataObjects not allowed");
		}
		// The caller's Vector is stored by reference, not copied, so additions made through it are
		// visible in this list.
		this.dataObjects = dataObjects;
	}
	
	// -----------------------------------------------------------------------------
	public DataObjectList() throws IllegalArgumentException {
	// -----------------------------------------------------------------------------
		this.dataObjects = new Vector();
	}


	// -----------------------------------------------------------------------------
	public DataObjectList(DataObjectList list) {
	// -----------------------------------------------------------------------------
		this.dataObjects = new Vector();
		// The copy starts unlocked even if the source list is locked, because isImmutable is false
		// here and addObject checks only this object's flag.
		for (int cnt = 0; cnt < list.size(); cnt++) {
			this.addObject(new DataObject(list.getObject(cnt)));
		}		
	}

	
	// -----------------------------------------------------------------------------
	public void lock() {
	// -----------------------------------------------------------------------------
		isImmutable = true;
		// The flag is set before the loop, so appends are refused from this point on, and the
		// contained objects are then locked in index order.
		for (int cnt = 0; cnt < this.size(); cnt++) {
			this.getObject(cnt).lock();
		}
	}


	// -----------------------------------------------------------------------------
	public boolean isImmutable() {
	// -----------------------------------------------------------------------------
		return isImmutable;
	}


	// -----------------------------------------------------------------------------
	public int size() {
	// -----------------------------------------------------------------------------
		return dataObjects.size();
	}
	
	
	// -----------------------------------------------------------------------------
	public Enumeration elements() {
	// -----------------------------------------------------------------------------
		return dataObjects.elements();
	}
		
	
	// -----------------------------------------------------------------------------
	public DataObject getObject(final int elementNumber) throws ArrayIndexOutOfBoundsException {
	// -----------------------------------------------------------------------------
		return (DataObject)dataObjects.elementAt(elementNumber);
	}
	
	
	// -----------------------------------------------------------------------------
	public void addObject(final DataObject dataObject) {
	// -----------------------------------------------------------------------------
		if (isImmutable) {
			// Only addObject checks the flag; reading methods are unaffected by the lock.
			throw new IllegalArgumentException("The data object list is locked (immutable).");
		}
		dataObjects.addElement(dataObject);
	}
	
	
	// -----------------------------------------------------------------------------
	public int hashCode() {
	// -----------------------------------------------------------------------------
		final int prime = 31;
		// Only the Vector feeds the hash. An empty Vector hashes to 1 under the List contract, so
		// an empty list gives 31 * 1 + 1 = 32. The lock state is ignored.
		int result = 1;
		result = prime * result
				+ ((dataObjects == null) ? 0 : dataObjects.hashCode());
		return result;
	}


	// -----------------------------------------------------------------------------
	public boolean equals(Object obj) {
	// -----------------------------------------------------------------------------
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a DataObjectList.
		if (getClass() != obj.getClass())
			return false;
		DataObjectList other = (DataObjectList) obj;
		// Equality is the Vector's element-by-element comparison in order; the lock state is not
		// compared.
		if (dataObjects == null) {
			if (other.dataObjects != null)
				return false;
		} else if (!dataObjects.equals(other.dataObjects))
			return false;
		return true;
	}

	
	// -----------------------------------------------------------------------------
	public String toString() {
	// -----------------------------------------------------------------------------
		StringBuffer result = new StringBuffer(100);
		result.append("[List: ");
		for (int cnt = 0; cnt < this.size(); cnt++) {
			// Each item starts on a new line after a carriage return, for example "[List: \r
			// [Item 0:...]]". An empty list gives "[List: ]".
			result.append("\r  [Item "+cnt+":");
			result.append(this.getObject(cnt).toString());
			result.append("]");
		}
		result.append("]");
		return result.toString();
	}
	
		
} // DataObjectList
