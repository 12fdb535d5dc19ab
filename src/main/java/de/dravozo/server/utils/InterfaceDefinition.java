package de.dravozo.server.utils;

import de.dravozo.AbstractInterface;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds one parsed service profile, keeping its interfaces both as an array and as a Hashtable
 * keyed by URL.
 */
public class InterfaceDefinition
{
	/**
	 * Description of this DravoZo service
	 */
	private final String			description;

	/**
	 * The service name
	 */
	private final String			serviceName;

	/**
	 * The service major version
	 */
	private final int				serviceMajorVersion;

	/**
	 * The service minor version
	 */
	private final int				serviceMinorVersion;

	/**
	 * Comment
	 */
	private final String			comment;

	/**
	 * The interfaces in the service
	 */
	private final AbstractInterface[]	interfaces;

	/**
	 * The Hashtable (key = url, value = AbstractInterface)
	 */
	private final Hashtable			interfacesHashtable;

	/**
	 * Builds the lookup table from the given array, so both views hold the same interface objects.
	 */
	public InterfaceDefinition(AbstractInterface[] interfaces,
			String description, String comment, String serviceName,
			int serviceMajorVersion, int serviceMinorVersion)
	{
		this.serviceName = serviceName;
		this.serviceMajorVersion = serviceMajorVersion;
		this.serviceMinorVersion = serviceMinorVersion;
		this.description = description;
		this.comment = comment;
		// The array is cloned, so later changes to the caller's array leave this definition
		// unchanged; the interface objects themselves are shared.
		this.interfaces = interfaces.clone();
		this.interfacesHashtable = new Hashtable();
		// If two interfaces have the same URL, the later one replaces the earlier in the
		// Hashtable, while the array still holds both.
		for (int cnt = 0; cnt < interfaces.length; cnt++)
		{
			interfacesHashtable.put(interfaces[cnt].getUrl(), interfaces[cnt]);
		}
	}

	/**
	 * Uses the given Hashtable directly rather than a copy, so later changes to it show through
	 * getInterfacesAsHashtable but not through the array built here.
	 */
	public InterfaceDefinition(Hashtable interfaces, String description,
			String comment, String serviceName, int serviceMajorVersion,
			int serviceMinorVersion)
	{
		this.serviceName = serviceName;
		this.serviceMajorVersion = serviceMajorVersion;
		this.serviceMinorVersion = serviceMinorVersion;
		this.description = description;
		this.comment = comment;
		this.interfacesHashtable = interfaces;
		this.interfaces = new AbstractInterface[interfaces.size()];
		int cnt = 0;
		// Array order follows the Hashtable's enumeration order, not the order in which entries
		// were added.
		Enumeration enumInterfaces = interfacesHashtable.elements();
		while (enumInterfaces.hasMoreElements())
		{
			this.interfaces[cnt] = (AbstractInterface) enumInterfaces
					.nextElement();
			cnt++;
		}
	}

	/**
	 * Returns the service major version number
	 * 
	 * @return int major Version Number
	 */
	public int getServiceMajorVersion()
	{
		return serviceMajorVersion;
	}

	/**
	 * Returns the service minor version number
	 * 
	 * @return int minor Version Number
	 */
	public int getServiceMinorVersion()
	{
		return serviceMinorVersion;
	}

	/**
	 * Get the description / About Section of the InterfaceDefinition File
	 * 
	 * @return String description / About Section
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Gets the service name
	 * 
	 * @return name
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * Gets the comment
	 * 
	 * @return comment as String
	 */
	public String getComment()
	{
		return comment;
	}

	/**
	 * Getter for the Interfaces as Hashtable
	 * 
	 * @return interfaces as Hashtable (key=url, value=AbstractInterface)
	 */
	public Hashtable getInterfacesAsHashtable()
	{
		// Returns the internal table itself, so changes made by the caller affect this definition.
		return interfacesHashtable;
	}

	/**
	 * Getter for the Interfaces as Array
	 * 
	 * @return Interfaces as AbstractInterface array
	 */
	public AbstractInterface[] getInterfacesAsArray()
	{
		// Returns the internal array itself; replacing an element changes what this definition
		// reports.
		return interfaces;
	}

	/**
	 * Gets a textual representation of the InterfaceDefinition (for debugging)
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer(100);
		buf.append("[InterfaceDefinition: Interfaces=" + interfaces.length
				+ ", serviceName=" + getServiceName() + ", version="
				+ getServiceMajorVersion() + "." + getServiceMinorVersion()
				+ ", description=" + getDescription() + ", comment="
				+ getComment());
		buf.append("]");
		return buf.toString();
	}
}
