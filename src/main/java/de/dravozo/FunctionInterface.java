/*
 * Describes a function signature: an inherited url, a required flag and a description, plus two
 * ordered Vectors of DravozoType for the input and output parameters. Each side has add, lookup by
 * index, lookup by name, enumeration and size. getInterfaceType always returns 0 for this kind of
 * interface. equals and hashCode combine the superclass result with both Vectors.
 */
package de.dravozo;

import de.dravozo.types.DravozoType;

import java.util.Enumeration;
import java.util.Vector;

// -----------------------------------------------------------------------------
public class FunctionInterface extends AbstractInterface {
// -----------------------------------------------------------------------------

	// Stores the InElements of the FunctionInterface, contains DravozoType objects
	private Vector inElements = null;
	
	// Stores the OutElements Element of the FunctionInterface, containt DravozoType objects
	private Vector outElements = null;
	
	// -----------------------------------------------------------------------------
	public FunctionInterface(final String url, final boolean mandatory) {
	// -----------------------------------------------------------------------------
		this.url = url;
		// The mandatory argument is stored in the inherited required field.
		this.required = mandatory;
		this.description = null;
		// Both Vectors start empty, so the add, get and size methods work straight after
		// construction.
		inElements = new Vector();
		outElements = new Vector();
	}	
	
	// -----------------------------------------------------------------------------
	public FunctionInterface(
			final String url, final boolean mandatory, final String description,
			final Vector inElements, final Vector outElements) {
	// -----------------------------------------------------------------------------
		this(url, mandatory);
		
		// A null argument leaves the empty Vector set by this(url, mandatory) in place, so neither
		// field is null after construction. A non-null Vector is kept by reference and shared with
		// the caller.
		if (inElements != null) {
			this.inElements = inElements;
		}
		if (outElements != null) {
			this.outElements = outElements;
		}
		// A null description stays null, and toString then prints it as "null".
		if (description != null) {
			this.description = description;
		}
	}
	
	// -----------------------------------------------------------------------------
	public int getInterfaceType() {
	// -----------------------------------------------------------------------------
		return 0;
	}

	//
	// Methods for the InElements
	//
	// -----------------------------------------------------------------------------
	public void addIn(final DravozoType dravozoType) {
	// -----------------------------------------------------------------------------
		inElements.addElement(dravozoType);
	}
	
	// -----------------------------------------------------------------------------
	public Enumeration elementsIn() {
	// -----------------------------------------------------------------------------
		return inElements.elements();
	}
	
	// -----------------------------------------------------------------------------
	public DravozoType getIn(final int elementNr)
	throws ArrayIndexOutOfBoundsException{
	// -----------------------------------------------------------------------------
		return (DravozoType) inElements.elementAt(elementNr);
	}

	/**
	 * Returns the InElement with the given name, if it exists. Otherwise null. 
	 * @param elementName Name of the desired InElement.
	 * @return The desired InElement or null.
	 */
	// -----------------------------------------------------------------------------
	public DravozoType getIn(String elementName) {
	// -----------------------------------------------------------------------------
		int inElems = this.inElements.size();
		// This is a linear scan in insertion order, so the first element with a matching name wins
		// when names repeat. A null elementName matches nothing, because equals(null) is false.
		for (int cnt = 0; cnt < inElems; cnt++) {
			if ( this.getIn(cnt).getName().equals(elementName) ) {
				return this.getIn(cnt);
			}
		}
		// Also reached when the input list is empty.
		return null;
	}
	
	// -----------------------------------------------------------------------------
	public int sizeIn() {
	// -----------------------------------------------------------------------------
		return inElements.size();
	}



	//
	// Methods for the OutElements
	//
	// -----------------------------------------------------------------------------
	public void addOut(final DravozoType dravozoType) {
	// -----------------------------------------------------------------------------
		outElements.addElement(dravozoType);
	}
	
	// -----------------------------------------------------------------------------
	public DravozoType getOut(final int elementNr)
	throws ArrayIndexOutOfBoundsException{
	// -----------------------------------------------------------------------------
		return (DravozoType) outElements.elementAt(elementNr);
	}

	/**
	 * Returns the OutElement with the given name, if it exists. Otherwise null. 
	 * @param elementName Name of the desired OutElement.
	 * @return The desired OutElement or null.
	 */
	// -----------------------------------------------------------------------------
	public DravozoType getOut(String elementName) {
	// -----------------------------------------------------------------------------
		int outElems = this.outElements.size();
		// Same first-match scan as getIn(String), run over the output parameters.
		for (int cnt = 0; cnt < outElems; cnt++) {
			if ( this.getOut(cnt).getName().equals(elementName) ) {
				return this.getOut(cnt);
			}
		}
		return null;
	}
	
	
	// -----------------------------------------------------------------------------
	public Enumeration elementsOut() {
	// -----------------------------------------------------------------------------
		return outElements.elements();
	}
	
	// -----------------------------------------------------------------------------
	public int sizeOut() {
	// -----------------------------------------------------------------------------
		return outElements.size();
	}
	
	
	// -----------------------------------------------------------------------------
	public int hashCode() {
	// -----------------------------------------------------------------------------
		final int prime = 31;
		// The superclass hash is folded in first, then each Vector in turn. With both Vectors
		// empty (hash 1 each), the result is 31 * (31 * s + 1) + 1 = 961 * s + 32, where s is the
		// superclass hash.
		int result = super.hashCode();
		result = prime * result
				+ ((inElements == null) ? 0 : inElements.hashCode());
		result = prime * result
				+ ((outElements == null) ? 0 : outElements.hashCode());
		return result;
	}


	// -----------------------------------------------------------------------------
	public boolean equals(Object obj) {
	// -----------------------------------------------------------------------------
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Rejects other AbstractInterface kinds and subclasses even when the superclass fields
		// match.
		if (getClass() != obj.getClass())
			return false;
		FunctionInterface other = (FunctionInterface) obj;
		// Vector equality compares elements in order, so the same parameters declared in a
		// different order make two interfaces unequal.
		if (inElements == null) {
			if (other.inElements != null)
				return false;
		} else if (!inElements.equals(other.inElements))
			return false;
		if (outElements == null) {
			if (other.outElements != null)
				return false;
		} else if (!outElements.equals(other.outElements))
			return false;
		return true;
	}
	
	
	// -----------------------------------------------------------------------------
	public String toString() {
	// -----------------------------------------------------------------------------
		StringBuffer buf = new StringBuffer(200);
		buf.append("[FunctionInterface: url="+this.url);
		buf.append("\n  [description:"+this.description);
		buf.append("\n  [inElements:");
		// Each parameter is printed on its own line, indented four spaces, using the element's
		// toString.
		for (Enumeration ie = this.inElements.elements(); ie.hasMoreElements(); ) {
			buf.append("\n    "+ie.nextElement().toString());
		}
		buf.append("]\n  [outElements:");
		for (Enumeration oe = this.outElements.elements(); oe.hasMoreElements(); ) {
			buf.append("\n    "+oe.nextElement().toString());
		}
		buf.append("]]");
	
		return buf.toString();
	}
	
} // FunctionInterface
