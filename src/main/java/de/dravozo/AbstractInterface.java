/*
 * Holds the url, required flag and description shared by the three kinds of interface, and defines
 * equality over exactly those three fields. Subclasses set the fields directly and report their
 * kind through getInterfaceType.
 */
package de.dravozo;

/**
 * Common part of function, object and type interfaces: url, required flag and description.
 * Subclasses assign the fields directly.
 */
// -----------------------------------------------------------------------------
public abstract class AbstractInterface {
// -----------------------------------------------------------------------------

	protected String url;

	protected boolean required;

	protected String description;


	// -----------------------------------------------------------------------------
	public String getUrl() {
	// -----------------------------------------------------------------------------
		return url;
	}


	// -----------------------------------------------------------------------------
	public String getDescription() {
	// -----------------------------------------------------------------------------
		return description;
	}


	// -----------------------------------------------------------------------------
	public void setDescription(String description) {
	// -----------------------------------------------------------------------------
		this.description = description;
	}


	// -----------------------------------------------------------------------------
	public boolean isRequired() {
	// -----------------------------------------------------------------------------
		return required;
	}


	/**
	 * @return 0 function, 1 object, 2 type interface
	 */
	// -----------------------------------------------------------------------------
	public abstract int getInterfaceType();


	// -----------------------------------------------------------------------------
	public int hashCode() {
	// -----------------------------------------------------------------------------
		final int prime = 31;
		// The hash mixes url, required and description in the same order equals compares them, so
		// equal interfaces always hash alike.
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		// 1231 and 1237 are the hash codes Boolean uses for true and false.
		result = prime * result + (required ? 1231 : 1237);
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		return result;
	}


	// -----------------------------------------------------------------------------
	public boolean equals(Object obj) {
	// -----------------------------------------------------------------------------
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison: two interfaces of different kinds are never equal, even with the
		// same url, flag and description.
		if (getClass() != obj.getClass())
			return false;
		AbstractInterface other = (AbstractInterface) obj;
		// A null url equals only another null url; the same null handling applies to description
		// below.
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (required != other.required)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		return true;
	}

} // AbstractInterface
