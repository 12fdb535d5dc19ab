package de.dravozo.markup;

import de.dravozo.Capabilities;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * This class is responsible to parse the <code>&lt;Capabilities&gt;</code> element.
 *
 */
public class CapabilitiesFactory {

	/** <code>&lt;Implements&gt;</code> element in Capabilities Element*/
	public static final String CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1 = "Implements";
	
	/** <code>&lt;ServerData&gt;</code> element in Capabilities Element */
	protected static final String CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1 = "ServerData";
	
	/** <code>desc</code> 'Description' attribute in Capabilities element */
	protected static final String CAPABILITIES_ATTRIBUTE_DESC_SLAPV1_1 = "desc";
	
	/**
	 * <code>&lt;Supports&gt;</code> element in Capabilities (Abbrev. for 'Supporting list')
	 */
	public static final String CAPABILITIES_ELEM_SUPPORTS = "Supports";

	/** <code>&lt;Capabilities&gt;</code> element */
	public static final String CAPABILITIES_ELEM_CAPABILITIES = "Capabilities";
	
	/** <code>description</code> 'Description' attribute */
	protected static final String CAPABILITIES_ATTRIBUTE_DESCRIPTION = "description";
	
	/** <code>service</code> 'service' attribute */
	protected static final String CAPABILITIES_ATTRIBUTE_SERVICE = "service";
	
	/** <code>id</code> 'ID' attribute */
	protected static final String CAPABILITIES_ATTRIBUTE_ID = "id";
	
	/** <code>version</code> 'Version' attribute */
	protected static final String CAPABILITIES_ATTRIBUTE_VERSION = "version";

	/** <code>remoteManagementPort</code> 'RemoteManagementPort' attribute (deprecated) */
	protected static final String CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_PORT_DEPRECATED = "remoteManagementPort";
  /** <code>remoteManagementAddress</code> 'RemoteManagementAddress' attribute */
  protected static final String CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_ADDRESS = "remoteManagementAddress";

	
	/**
	 * This method parses the <code>ServerData</code> element.
	 * @param xmlp	parser positioned on the <code>ServerData</code> start tag
	 * @return	Capabilities object of <code>ServerData</code> element
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	public final static Capabilities createServerInfoList(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {

		// attributes
		String description;	
		String serviceName;
		int remoteManagementPort = 0; 
	
		// "implements" element must be there 1..*
		Vector serverInfoElements = new Vector();
		int implementsCnt = 0;
		
		int serviceVersionMajor = 1;
		int serviceVersionMinor = 0;
		
		
		// Precondition: the parser must stand on the ServerData start tag. Any other position is
		// rejected without reading further.
		if (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1)) {

			// The description stays null if the attribute is absent, while the service name falls
			// back to an empty string.
			description = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_DESC_SLAPV1_1);
			
			serviceName = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_SERVICE);
			if(serviceName==null) {
				serviceName="";
			} // end if
			
			String port = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_PORT_DEPRECATED);
			// A port that is not a number is ignored and the port stays 0.
			if(port!=null) {
				try {
					remoteManagementPort = Integer.parseInt(port);
				} catch (NumberFormatException e) {
				} // end try
			}// end if
			
			String version =  xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_VERSION);
			
			if(version!=null) {
				
				// The version must be "major.minor", so "1.2" gives 1 and 2. "1" (no dot) and
				// "1.2.3" (minor "2.3") make the parse fail, and the whole element is rejected.
				// Without the attribute the version stays 1.0.
				try {
					serviceVersionMajor = Integer.valueOf(version.substring(0, version.indexOf('.')));
					serviceVersionMinor = Integer.valueOf(version.substring(version.indexOf('.')+1));
				} catch (Exception e) {
					throw new IllegalArgumentException("Invalid argument in version attribute: " +  version);
				}// end try
			}// end if
			
			// Step past the start tag so the loop sees the first child.
			xmlp.nextTag();
			
			// Both start and end tags of Implements keep the loop going, so the end tag left after
			// each child parse is stepped over. The first other tag ends the loop and must be the
			// ServerData end tag.
			while (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1) 
					|| xmlp.isEndTagEventAndNameEquals(CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1) ) {

				if (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1)) {
					serverInfoElements.addElement(ImplementsFactory.createImplements(xmlp));
					implementsCnt++;
				}

				xmlp.nextTag();
			}


			// At least one Implements child is required. An empty ServerData fails here even when
			// it is closed correctly.
			if (implementsCnt == 0) {
				throw new IllegalArgumentException("At least one <Implements> element expected. Position: " + xmlp.getPositionDescription());
			} // end if

			
			// check closing tag
			if (!xmlp.isEndTagEventAndNameEquals(CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1)) {
				throw new IllegalArgumentException("Closing tag for <ServerData> expected. Position: " + xmlp.getPositionDescription());
			} // end if


			// implements elements and attributes are returned as Capabilities object
			return new Capabilities(serverInfoElements, null, description, serviceName, serviceVersionMajor, serviceVersionMinor, remoteManagementPort);
		} else {
			throw new IllegalArgumentException("Opening tag for <ServerData> expected. Position: " + xmlp.getPositionDescription());
		} // end if
	} // end createServerInfoList

	
	
	/**
	 * This method parses the <code>Capabilities</code> element.
	 * @param xmlp	parser positioned on the <code>Capabilities</code> start tag
	 * @return	Capabilities object of <code>Capabilities</code> element
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
  public final static Capabilities createCapabilities(XMLParser xmlp)
      throws IllegalArgumentException, XMLParserException, IOException {

    // attributes
    String id;
    String description;
    String serviceName;
    int remoteManagementPort = 0;
    String remoteManagementAddress;

    // "Supports" element must be there 1..*
    Vector serverInfoElements = new Vector();
    int supportsCnt = 0;

    int serviceVersionMajor = 1;
    int serviceVersionMinor = 0;

    // Same structure as ServerData, but with Supports children, an id attribute and a remote
    // management address.
    if (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_CAPABILITIES)) {

      description = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_DESCRIPTION);

      serviceName = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_SERVICE);
      if (serviceName == null) {
        serviceName = "";
      } // end if

      id = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_ID);

      remoteManagementAddress = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_ADDRESS);
      // The port is taken from after the last colon, so "host:4711" gives 4711. An address without
      // a colon is parsed whole, and a non-numeric tail leaves the port at 0.
      if (remoteManagementAddress != null) {
        try {
          remoteManagementPort = Integer.parseInt(remoteManagementAddress.substring(remoteManagementAddress.lastIndexOf(":") + 1, remoteManagementAddress.length()));
        } catch (NumberFormatException e) {
        } // end try
      }// end if

      // This is read after the address so that a numeric deprecated port attribute overrides the
      // port taken from the address.
      String port = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_PORT_DEPRECATED);
      if (port != null) {
        try {
          remoteManagementPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
        } // end try
      }// end if

      String version = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_VERSION);

      if (version != null) {

        try {
          serviceVersionMajor = Integer.valueOf(version.substring(0, version.indexOf('.')));
          serviceVersionMinor = Integer.valueOf(version.substring(version.indexOf('.') + 1));
        } catch (Exception e) {
          throw new IllegalArgumentException("Invalid argument in version attribute: " + version);
        }// end try
      }// end if

      xmlp.nextTag();

      while (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_SUPPORTS)
        || xmlp.isEndTagEventAndNameEquals(CAPABILITIES_ELEM_SUPPORTS)) {

        if (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_SUPPORTS)) {
          serverInfoElements.addElement(SupportsFactory.createSupports(xmlp));
          supportsCnt++;
        }

        xmlp.nextTag();
      }

      if (supportsCnt == 0) {
        throw new IllegalArgumentException("At least one <Supports> element expected");
      } // end if

      // check closing tag
      if (!xmlp.isEndTagEventAndNameEquals(CAPABILITIES_ELEM_CAPABILITIES)) {
        throw new IllegalArgumentException("Closing tag for <Capabilities> expected");
      } // end if

      // When an address is present, the address form is used and the port derived above is not
      // passed on. Otherwise only the port, possibly 0, is passed.
      if(remoteManagementAddress != null)
        return new Capabilities(serverInfoElements, id, description, serviceName, serviceVersionMajor, serviceVersionMinor, remoteManagementAddress);
      else
        return new Capabilities(serverInfoElements, id, description, serviceName, serviceVersionMajor, serviceVersionMinor, remoteManagementPort);

    } else {
      throw new IllegalArgumentException("Opening tag for <Capabilities> expected");
    } // end if
  } // end createCapabilities



}
