package de.dravozo;

import de.dravozo.extra.CapabilitiesOfVersion;

import java.util.Vector;

/**
 * 
 * Defines a class that can be used to construct objects that self descript the
 * capabilities of an EXAP service. It contains a number of
 * {@link CapabilitiesOfVersion} sub elements. They describe which version(s) of
 * the DRAVOZO protocol are/is supported by the service. Each of these sub
 * elements node Capabilities sub elements that describe which protocol operates
 * are supported.
 * 
 * 
 */

public class Capabilities {

	/**
	 * Option id of the authenticate command, see {@link #isProtocolOptionSupported(int)}
	 */
	final static public int OPTION_AUTHENTICATE_CMD = 0;

	/**
	 * Option id of the heartbeat command, see {@link #isProtocolOptionSupported(int)}
	 */
	final static public int OPTION_HEARTBEAT_CMD = 2;

	/**
	 * Option id of the interface command, see {@link #isProtocolOptionSupported(int)}
	 */
	final static public int OPTION_INTERFACE_CMD = 3;

	/**
	 * Option id of the data time stamping, see {@link #isProtocolOptionSupported(int)}
	 */
	final static public int OPTION_DAT_TIMESTAMP = 4;

	/**
	 * A Array of {@link CapabilitiesOfVersion} objects that represents the
	 * entries of this class
	 */
	private java.util.Vector serverCapabilityElements = null;

	/**
	 * The address of a servers remote management interface (where one exists,
	 * else null).
	 */
	private String remoteManagementAddress;
	
	/**
	 * The IP Port of a servers remote management interface (where one exists,
	 * else 0)
	 */
	private int remoteManagementPort;

	/**
	 * The name of the service that produced this data element
	 */
	private String serviceName;

	/**
	 * The unique identifier of the service that produced this data element
	 */
	private String serviceId;

	/**
	 * Holds a text that labels the id
	 */
	private final String description;

	/**
	 * The major version of the service
	 */
	private int serviceMajorVersion;

	/**
	 * The minor version of the service
	 */
	private int serviceMinorVersion;

	/**
	 * Creates a new {@link Capabilities} object. This object can be used by an
	 * DRAVOZO service to self describes its capabilities to the clients connected
	 * to it.<p>
	 * The <I>vector</I> <i>serverCapabilityElements <i> can contain as sub elements objects of the class
	 * {@link CapabilitiesOfVersion}. With these objects a DRAVOZO service can
	 * describe different versions of the protocol that this service supports.</p>
	 * 
	 * @param description
	 *            the description text that describes the capabilities object
	 * @param serverCapabilityElements
	 *            a vector of {@link CapabilitiesOfVersion} sub elements or NULL
	 *            if the service offers no capabilities
	 * @see #Capabilities(Vector, String, String, String,int,int,String)
	 */
	public Capabilities(String description, Vector serverCapabilityElements) {
		// Both this constructor and the long ones never leave serverCapabilityElements null, so
		// the loops in getProtocolVersionCapabilities and toString need no null check. The Vector
		// passed in is kept, not copied, so later changes by the caller show up here.
		this.description = description;
		// A null argument becomes an empty Vector, meaning "no protocol versions supported".
		// Version lookups then return null rather than failing on the list itself.
		if (serverCapabilityElements == null)
			this.serverCapabilityElements = new Vector();
		else
			this.serverCapabilityElements = serverCapabilityElements;
	}

	/**
	 * Creates a new {@link Capabilities} object. This object can be used by an
	 * DRAVOZO service to self describes its capabilities to the clients connected
	 * to it.<p>
	 * The <I>vector</I> <i>serverCapabilityElements </i> holds as sub elements objects of the class
	 * {@link CapabilitiesOfVersion}. With these objects a DRAVOZO service can
	 * describe different versions of the protocol that this service supports.</p>
	 * 
	 * @param serverCapabilityElements
	 *            a vector of {@link CapabilitiesOfVersion} sub elements or NULL
	 *            if the service offers no capabilities
	 * @param remoteManagementAddress
	 *            the address where the service offers remote management
	 *            capabilities. The format of the address is like defined in the
	 *            XAR specification (like "http://left:22/right") If the service
	 *            does not support remote management, use NULL.
	 * @param serviceId
	 *            the unique identifier of the service
	 * @param description
	 *            a short text that describes the service
	 * @param serviceName
	 *            the name of the service
	 * @param serviceVersionMajor
	 *            the major version of the service (not of the DRAVOZO protocol!)
	 * @param serviceVersionMinor 
	 *         		the minor version of the service
	 * @see CapabilitiesOfVersion
	 */
	public Capabilities(Vector serverCapabilityElements, String serviceId, String description, String serviceName, int serviceVersionMajor, int serviceVersionMinor, String remoteManagementAddress) {
		// This constructor does not assign remoteManagementPort directly. It is set through
		// setRemoteManagementAddress two steps further down.
		this.description = description;
		this.serviceMajorVersion = serviceVersionMajor;
		this.serviceMinorVersion = serviceVersionMinor;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		// This goes through the setter so the port is parsed from the address. An address with no
		// number after its last ':' makes the constructor throw IllegalArgumentException. With a
		// null address, the port keeps its default of 0.
		this.setRemoteManagementAddress(remoteManagementAddress);
		if (serverCapabilityElements == null)
			this.serverCapabilityElements = new Vector();
		else
			this.serverCapabilityElements = serverCapabilityElements;
	}
	
	
	/**
	 * Creates a new {@link Capabilities} object. This object can be used by an
	 * DRAVOZO service to self describes its capabilities to the clients connected
	 * to it.<p>
	 * The <I>vector</I> <i>serverCapabilityElements </i> holds as sub elements objects of the class
	 * {@link CapabilitiesOfVersion}. With these objects a DRAVOZO service can
	 * describe different versions of the protocol that this service supports.</p>
	 * 
	 * @param serverCapabilityElements
	 *            a vector of {@link CapabilitiesOfVersion} sub elements or NULL
	 *            if the service offers no capabilities
	 * @param remoteManagementPort
	 *            the port where the XAR Manager is offering remote management
	 *            capabilities. 
	 * @param serviceId
	 *            the unique identifier of the service
	 * @param description
	 *            a short text that describes the service
	 * @param serviceName
	 *            the name of the service
	 * @param serviceVersionMajor
	 *            the major version of the service (not of the DRAVOZO protocol!)
	 * @param serviceVersionMinor 
	 *         		the minor version of the service
	 * @see CapabilitiesOfVersion
	 */
	public Capabilities(Vector serverCapabilityElements, String serviceId, String description, String serviceName, int serviceVersionMajor, int serviceVersionMinor, int remoteManagementPort) {
		// In this variant the port is given explicitly and the address is left null. So
		// getRemoteManagementAddress returns null even when a port is set.
		this.description = description;
		this.serviceMajorVersion = serviceVersionMajor;
		this.serviceMinorVersion = serviceVersionMinor;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		this.remoteManagementPort = remoteManagementPort;
		this.remoteManagementAddress = null;
		if (serverCapabilityElements == null)
			this.serverCapabilityElements = new Vector();
		else
			this.serverCapabilityElements = serverCapabilityElements;
	}

	/**
	 * Returns the short text that describes the <code>Capabilities</code> element
	 * 
	 * @return the desccription of the <code>Capabilities</code> element
	 * @see #getId()
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the unique identifier of the service.
	 * 
	 * @return the id or a empty string
	 * @see #getDescription()
	 */
	public String getId() {
		// A null id is reported as an empty string, so callers can compare the result without a
		// null check.
		if (serviceId == null)
			return "";
		return serviceId;
	}

	/**
	 * Returns the {@link CapabilitiesOfVersion} element of the service
	 * Capabilities that belong to a certain protocol version or null if this
	 * version is not supported.
	 * 
	 * @param majorVersion
	 *            the major protocol version that is addressed
	 * @return the entry or null
	 */
	public CapabilitiesOfVersion getProtocolVersionCapabilities(int majorVersion) throws IllegalArgumentException {
		// This is a linear scan that returns the first entry whose major version matches. If two
		// entries share a major version, the later one is never returned. Every element must be a
		// CapabilitiesOfVersion, or the cast throws ClassCastException.
		for (int cnt = 0; cnt < serverCapabilityElements.size(); cnt++) {
			CapabilitiesOfVersion data = (CapabilitiesOfVersion) serverCapabilityElements.elementAt(cnt);
			if (data.getProtocolVersionMajor() == majorVersion) {
				return data;
			}
		}
		// The result is null when no entry has this major version, including when the list is
		// empty.
		return null;
	}

	/**
	 * Returns the major version of DRAVOZO protocol description that is best
	 * supported by this service
	 * 
	 * @return the version
	 */
	public int getProtocolMajorVersion() {
		// Only major version 1 is looked up here. If the service has no version 1 entry, data is
		// null and the next line throws NullPointerException.
		CapabilitiesOfVersion data = getProtocolVersionCapabilities(1);
		return data.getProtocolVersionMajor();
	}

	/**
	 * Returns the minor version of DRAVOZO protocol description that is best
	 * supported by this service
	 * 
	 * @return the version
	 */
	public int getProtocolMinorVersion() {
		// This uses the same version-1 lookup as getProtocolMajorVersion and has the same
		// NullPointerException when no version 1 entry exists.
		CapabilitiesOfVersion data = getProtocolVersionCapabilities(1);
		return data.getProtocolVersionMinor();
	}

	/**
	 * Returns the major version of the service (not the DRAVOZO protocol!).
	 * Please check also the {@link #getId()} and the {@link #getServiceName()}
	 * 
	 * @return the major version
	 */
	public int getServiceMajorVersion() {
		return this.serviceMajorVersion;
	}

	/**
	 * Returns the minor version of the service (not the DRAVOZO protocol!).
	 * Please check also the {@link #getId()} and the {@link #getServiceName()}
	 * 
	 * @return the minor version
	 */
	public int getServiceMinorVersion() {
		return this.serviceMinorVersion;
	}

	/**
	 * Returns the address of the services remote management XAR or null if no
	 * remote management is supported. The returned address has the format like
	 * defined in the XAR specification (like "http://left:22/right")
	 * 
	 * @return the address or null if this service does not support remote
	 *         management
	 */
	public String getRemoteManagementAddress() {
		return remoteManagementAddress;
	}

	/**
	 * Sets the address of the services XAR Manager.
	 * The format of the address has to be like defined in the XAR specification (like "http://left:22/right")
	 * 
	 * @param newRemoteManagementAddress
	 *            the address or null if this service does not support remote
	 *            management
	 */
	public void setRemoteManagementAddress(String newRemoteManagementAddress) {
		// The address is stored before it is parsed. If parsing throws, the new address stays set
		// but the port keeps its previous value.
		remoteManagementAddress = newRemoteManagementAddress;
		
		/* If remote management is provided: Determine port number */
		if(remoteManagementAddress != null)
		{
			/* Cut port number */
			try{
				// The port runs from the last colon to the path, if the address has one.
				int portStart = this.remoteManagementAddress.lastIndexOf(":")+1;
				int portEnd = this.remoteManagementAddress.indexOf("/", portStart);
				remoteManagementPort = Integer.parseInt(remoteManagementAddress.substring(portStart, portEnd < 0 ? this.remoteManagementAddress.length() : portEnd));
			}catch(NumberFormatException e)
			{
				// The parse error is rethrown as IllegalArgumentException, which is the exception
				// this class uses for bad input.
				throw new IllegalArgumentException("Illegal address format (error in port number scheme).");
			}
		}
	}
	
	/**
	 * Returns the port of the services remote management XAR or 0 if no
	 * port was set.
	 * 
	 * @return the port
	 */
	public int getRemoteManagementPort() {
		return this.remoteManagementPort;
	}	

	/**
	 * Returns the name of the service that announced the Capabilities object.
	 * To get a more exact service identification use also the Id ({@link #getId()})
	 * 
	 * @return the service name or a empty string
	 * @see #getId()
	 */
	public String getServiceName() {
		if (serviceName == null)
			return "";
		return serviceName;
	}

	/**
	 * Returns information if the protocol <code>option</code> is supported by
	 * the latest supported DRAVOZO protocol version of this services or not.
	 * 
	 * @param option
	 *            the id number of the option. Use one of the <code>OPTION_</code>
	 *            constants of this class to select the right value (like
	 *            {@link #OPTION_AUTHENTICATE_CMD})
	 * @return <code>true</code> if this option is supported
	 * @throws IllegalArgumentException
	 *             if an invalid option is given
	 * @see #getProtocolMajorVersion()
	 */
	public boolean isProtocolOptionSupported(int option) throws IllegalArgumentException {
		// Option lookups always use the version-1 entry. If it is missing, data is null and every
		// known option throws NullPointerException; only unknown options throw
		// IllegalArgumentException first.
		CapabilitiesOfVersion data = getProtocolVersionCapabilities(1); // At the
																		// moment
																		// only
																		// version
																		// 1
																		// exists
		switch (option) {
			// The option ids are 0, 2, 3 and 4. The value 1 is not an option and ends up in the
			// default branch.
			case OPTION_AUTHENTICATE_CMD:
				return data.isAuthCmdSupported();
			case OPTION_HEARTBEAT_CMD:
				return data.isHeartbeatCmdSupported();
			case OPTION_INTERFACE_CMD:
				return data.isInterfaceCmdSupported();
			case OPTION_DAT_TIMESTAMP:
				return data.isTimeStampingDatSupported();
			default:
				// Any value not listed above, including 1, is rejected here.
				throw new IllegalArgumentException("Illegal option value.");
		}
	}

	/**
	 * Sets the IP Port of the remote management interface of the service.
	 * @param remoteManagementPort
	 */
	public void setRemoteManagementPort(int remoteManagementPort) {
		// The port is set without checking its range, and the stored address is left as it is. The
		// two values can therefore disagree.
		this.remoteManagementPort = remoteManagementPort;
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(100);
		buf.append("[Capabilities: description=" + this.getDescription() + ", service:" + getServiceName() + ", version=" + getServiceMajorVersion() + "." + getServiceMinorVersion() + ", remoteManagementAddress=" + getRemoteManagementAddress());
		// This check never fails, because every constructor assigns a non-null Vector.
		if (serverCapabilityElements != null) {
			for (int cnt = 0; cnt < serverCapabilityElements.size(); cnt++) {
				buf.append("\r  "); // separator before each version entry
				buf.append(((CapabilitiesOfVersion) serverCapabilityElements.elementAt(cnt)).toString());
			}
		}
		buf.append("]");
		return buf.toString();
	}
}
