package de.dravozo.discovery.impl;

import de.dravozo.discovery.ServiceDescription;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * The <SlapServer> or <SlapService> and ServiceBeacon element must have at least the address attribute defined.
 * Example:<br>
 * <table>
 * SlapServer: address="service:dravozo.example" service="Identifier of the DravoZo Service implementation that is used" status="[active|unavailable|offline]" (remoteManagementAddress="[protocol_prefix:ip:port]") (description="my DravoZo service") (id="urn:uuid:upnpid")
 * <br><br>
 * SlapService (for backward compatibility): url="service:dravozo.example" (remoteManagementPort="<port>") (description="my DravoZo service") (id="urn:uuid:upnpid")
 * <br><br>
 * ServiceBeacon: address="service:dravozo.example" service="Identifier of the DravoZo Service implementation that is used" status="[active|unavailable|offline]" version="[major].[minor]" (remoteManagementAddress="[protocol_prefix:ip:port]" (description="my DravoZo service") (id="urn:uuid:upnpid") 
 * </table>
 */
public class ServiceDescriptionFactory
{
	/* General attributes for the parsing of discovery messages */
	public static final String DISCO_ATTR_ID				 = "id";
	public static final String DISCO_ATTR_STATUS			 = "status";
	public static final String DISCO_ATTR_STATUS_OFFLINE	 = "offline";
	public static final String DISCO_ATTR_STATUS_UNAVAILABLE = "unavailable";
	public static final String DISCO_ATTR_STATUS_ACTIVE		 = "active";
	public static final String DISCO_ATTR_SERVICE			 = "service";
	
	/* These discovery attributes may be deprecated in the future */
	public static final String DISCO_ATTR_REMOTE_MANAGEMENT_PORT_DEPRECATED = "remoteManagementPort";
	public static final String DISCO_ATTR_REMOTE_MANAGEMENT_ADDRESS			= "remoteManagementAddress";
	
	public static final String DISCO_ATTR_VERSION			  = "version";
	public static final String DISCO_ATTR_URL_DEPRECATED	  = "url";			// This form is deprecated
	public static final String DISCO_ATTR_ADDRESS			  = "address";
	public static final String DISCO_ATTR_DESCRIPTION		  = "description";	// This attribute is optional for all - but recommended
	
	public static final String DISCO_ELEM_SLAPSERVER_DEPRECATED  = "SlapServer";
	public static final String DISCO_ELEM_SLAPSERVICE_DEPRECATED = "SlapService";
	public static final String DISCO_ELEM_SERVICEBEACON			 = "ServiceBeacon";
	
	/**
	 * This method creates a ServiceDescription from a XMLParser.
	 * @param xmlp the xmlParser.
	 * @return the ServiceDescription.
	 * @throws IllegalArgumentException if the given parameters are invalid.
	 * @throws IOException if an IOException occurs.
	 * @throws XMLParserException if the XML is malformed.
	 */
	public static ServiceDescription createServiceRecord(XMLParser xmlp)
	throws IllegalArgumentException, IOException, XMLParserException
	{
		String address;
		String description;
		String impl;
		String remoteManagementAddress;
		String port;
		String id;

		int versionMajor = 1;
		int versionMinor = 0;

		
		if (!xmlp.isStartTagEventAndNameEquals(DISCO_ELEM_SLAPSERVICE_DEPRECATED)		
		    && !xmlp.isStartTagEventAndNameEquals(DISCO_ELEM_SERVICEBEACON)
		    && !xmlp.isStartTagEventAndNameEquals(DISCO_ELEM_SLAPSERVER_DEPRECATED)			
		   )
			throw new IllegalArgumentException("Invalid starting tag, expected: <"	+ DISCO_ELEM_SLAPSERVER_DEPRECATED 
																					+ "> or <" 
																					+ DISCO_ELEM_SLAPSERVICE_DEPRECATED
																					+ ">.");
		/* Get the starting element */
		String startElem = xmlp.getName();
		
		/* Get the address */
		address = xmlp.getAttribute(DISCO_ATTR_ADDRESS); 
		// The url attribute is accepted as a fallback for the older SlapService format.
		if (address == null)	
			address = xmlp.getAttribute(DISCO_ATTR_URL_DEPRECATED); // <slapService> format

		// Addresses shorter than 10 characters are rejected, whichever attribute supplied them.
		if (address == null || address.length() < 10)
			throw new IllegalArgumentException("Invalid or no data for attribute:"+DISCO_ATTR_URL_DEPRECATED);
		
		/* Get the description */			
		description = xmlp.getAttribute(DISCO_ATTR_DESCRIPTION);
		if (description == null)
			description = "";	// optional attribute :-)
		
		
		/* Get the service implementation (service-id) */
		impl = xmlp.getAttribute(DISCO_ATTR_SERVICE);
		if (impl == null)
			impl = "";
		
		
		/* Status codes: 1 = active, 2 = unavailable, 0 = offline */
		int status;
		String stat = xmlp.getAttribute(DISCO_ATTR_STATUS); 
		// When the status attribute is missing, the service is treated as active. Any unknown
		// value is rejected.
		if (stat == null) 	
			status = 1;	// optional attribute :-)
		else
		{
			if (stat.equals(DISCO_ATTR_STATUS_ACTIVE))
				status = 1;
			else if (stat.equals(DISCO_ATTR_STATUS_UNAVAILABLE))
					status = 2;
			     else if (stat.equals(DISCO_ATTR_STATUS_OFFLINE))
			     		  status = 0;
			          else
			          	  throw new IllegalArgumentException("Invalid argument for status attribute: "+stat);
		}
			
		
		/* Address for remote host */
		remoteManagementAddress = xmlp.getAttribute(DISCO_ATTR_REMOTE_MANAGEMENT_ADDRESS);
		
		// only for backwards compatibility (deprecated)
		port = xmlp.getAttribute(DISCO_ATTR_REMOTE_MANAGEMENT_PORT_DEPRECATED);
		// A port attribute overrides remoteManagementAddress: the address is cut at its last colon
		// and the port appended, so "a:b:c" with port 42 gives "a:b:42".
		if (port != null)
		{
			remoteManagementAddress = address.substring(0, address.lastIndexOf(":")) + ":" + port;
		}	
		
		/* Get the ID of the advertising peer */
		id = xmlp.getAttribute(DISCO_ATTR_ID);
		if (id == null) id = "";
		
		
		String version = xmlp.getAttribute(DISCO_ATTR_VERSION);
		// Versions shorter than 3 characters are ignored and the default 1.0 is kept. Otherwise
		// "1.2" gives major 1 and minor 2, and a missing dot or non-numeric part throws.
		if (version != null && version.length() >= 3)
		{
			// Check the version-String
			try
			{
				versionMajor = Integer.valueOf(version.substring(0, version.indexOf('.')));
				versionMinor = Integer.valueOf(version.substring(version.indexOf('.') + 1));
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("Invalid argument in version attribute: " + version);
			}			
		}
		
			
		/* The elements has to be closed immediately */
		xmlp.next();
		// Child content is not allowed; the next event must be the end tag of the same element.
		if (!xmlp.isEndTagEvent())
			throw new XMLParserException("Expected: Closing "+startElem+" element.");
		
		if (!xmlp.getName().equals(startElem))
			throw new XMLParserException("Expected: Closing "+startElem+" element.");
		
		// return the new ServiceDescription object;
		return new ServiceDescription(address, id, description, impl, status, versionMajor, versionMinor, remoteManagementAddress);
		
	}
}
