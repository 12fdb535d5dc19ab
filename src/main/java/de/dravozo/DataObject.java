package de.dravozo;

import de.dravozo.types.DravozoType;
import de.dravozo.util.DateTZ;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A data object: an url, an optional time stamp and an ordered list of data elements.
 * Equality covers the url and the elements; the time stamp and the lock flag are left out.
 */
// -----------------------------------------------------------------------------
public class DataObject {
// -----------------------------------------------------------------------------
	private String url;
	private DateTZ timeStamp = null;
	/**
	 * Element order matters: equals compares the Vectors position by position.
	 */
	private final Vector elements = new Vector();
	/**
	 * Set only by lock() and never cleared.
	 */
	private boolean isImmutable = false;


	// -----------------------------------------------------------------------------
	public DataObject() {
	// -----------------------------------------------------------------------------
		this.url = null;
	}


	// -----------------------------------------------------------------------------
	public DataObject(String url) {
	// -----------------------------------------------------------------------------
		this.url = url;
	}


	/**
	 * Deep copy: url, time stamp and a copy of each element. The copy starts unlocked.
	 */
	// -----------------------------------------------------------------------------
	public DataObject(DataObject src) {
	// -----------------------------------------------------------------------------
		this.url = src.getUrl();
		// DateTZ is immutable, so the stamp is shared
		this.timeStamp = src.getTimeStampTZ();
		// addElement is allowed here because the new object is not locked yet.
		for (int cnt = 0; cnt < src.size(); cnt++) {
			this.addElement(new DataElement(src.getElement(cnt)));
		}
	}


	/**
	 * Empty data object for the url: if the table maps the url to a type or object interface,
	 * one element without value (state nodata) is added per member; otherwise only the url is set.
	 * 
	 * @param url the url of the object
	 * @param interfaces url to AbstractInterface
	 */
	// -----------------------------------------------------------------------------
	public DataObject(String url, Hashtable interfaces) {
	// -----------------------------------------------------------------------------
		this.url = url;
		// Hashtable.get throws NullPointerException on a null key, so url and interfaces must not
		// be null here.
		Object iface = interfaces.get(url);
		// Only a TypeInterface (or a subclass of it) adds members. Any other value, or no entry,
		// leaves the object with the url only.
		if (iface instanceof TypeInterface) {
			TypeInterface typeIface = (TypeInterface) iface;
			for (int cnt = 0; cnt < typeIface.sizeMember(); cnt++) {
				DravozoType member = typeIface.getMember(cnt);
				this.addElement(new DataElement(member.getName(), null, member.getType()));
			}
		}
	}


	// -----------------------------------------------------------------------------
	public String getUrl() {
	// -----------------------------------------------------------------------------
		return url;
	}


	// -----------------------------------------------------------------------------
	public void setUrl(String url) {
	// -----------------------------------------------------------------------------
		if (isImmutable) {
			// Url and elements form the value, so a locked object refuses changes to either.
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		this.url = url;
	}


	// -----------------------------------------------------------------------------
	public void addElement(DataElement element) {
	// -----------------------------------------------------------------------------
		if (isImmutable) {
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		// Duplicate names are accepted. getElement(String) then finds only the first of them.
		elements.addElement(element);
	}


	// -----------------------------------------------------------------------------
	public DataElement getElement(int elementNumber) throws ArrayIndexOutOfBoundsException {
	// -----------------------------------------------------------------------------
		return (DataElement) elements.elementAt(elementNumber);
	}


	/**
	 * Returns the first element with the given name, or null if there is none.
	 */
	// -----------------------------------------------------------------------------
	public DataElement getElement(String name) {
	// -----------------------------------------------------------------------------
		for (int cnt = 0; cnt < elements.size(); cnt++) {
			DataElement element = getElement(cnt);
			// name must not be null, since name.equals would throw. An element with a null name
			// never matches.
			if (name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}


	// -----------------------------------------------------------------------------
	public boolean containsElement(String name) {
	// -----------------------------------------------------------------------------
		return getElement(name) != null;
	}


	// -----------------------------------------------------------------------------
	public int size() {
	// -----------------------------------------------------------------------------
		return elements.size();
	}


	/**
	 * @return the time stamp or null if none is set
	 */
	// -----------------------------------------------------------------------------
	public DateTZ getTimeStampTZ() {
	// -----------------------------------------------------------------------------
		return timeStamp;
	}


	/**
	 * Sets the time stamp (null for none). The time stamp is not part of the value,
	 * so this is allowed on a locked object too.
	 */
	// -----------------------------------------------------------------------------
	public void setTimeStampTZ(DateTZ timeStamp) {
	// -----------------------------------------------------------------------------
		this.timeStamp = timeStamp;
	}


	/**
	 * Sets the time stamp to now with the offset of the default time zone. Does not throw on a
	 * locked object.
	 */
	// -----------------------------------------------------------------------------
	public void setTimeStamp() {
	// -----------------------------------------------------------------------------
		long now = System.currentTimeMillis();
		// getOffset(now) includes daylight saving for that instant. For example, a zone two hours
		// ahead of UTC gives 7200000.
		this.timeStamp = new DateTZ(now, TimeZone.getDefault().getOffset(now));
	}


	/**
	 * Makes 'this' object and all its elements immutable. Cannot be undone.
	 */
	// -----------------------------------------------------------------------------
	public void lock() {
	// -----------------------------------------------------------------------------
		isImmutable = true;
		// The flag is set first. After that addElement throws, so no element can escape the lock.
		for (int cnt = 0; cnt < elements.size(); cnt++) {
			getElement(cnt).lock();
		}
	}


	// -----------------------------------------------------------------------------
	public boolean isImmutable() {
	// -----------------------------------------------------------------------------
		return isImmutable;
	}


	// -----------------------------------------------------------------------------
	public int hashCode() {
	// -----------------------------------------------------------------------------
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		// Uses the same fields as equals. Objects that differ only in time stamp or lock state
		// therefore hash alike.
		result = prime * result + elements.hashCode();
		return result;
	}


	// -----------------------------------------------------------------------------
	public boolean equals(Object obj) {
	// -----------------------------------------------------------------------------
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataObject other = (DataObject) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		// Same elements in a different order are not equal.
		return elements.equals(other.elements);
	}


	// -----------------------------------------------------------------------------
	public String toString() {
	// -----------------------------------------------------------------------------
		StringBuffer result = new StringBuffer(100);
		result.append("[DataObject: url=");
		result.append(url);
		result.append(", timeStamp=");
		result.append(timeStamp);
		for (int cnt = 0; cnt < elements.size(); cnt++) {
			result.append("\r  ");
			result.append(getElement(cnt).toString());
		}
		result.append("]");
		return result.toString();
	}

} // DataObject
