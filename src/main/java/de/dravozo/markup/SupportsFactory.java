package de.dravozo.markup;

import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

/**
 * Support for creating a <tt>CapabilitiesOfVersion</tt> object from a
 * <tt>XMLParser</tt> input stream.
 * The API is used internally and has not to be used by clients.
 *
 * <p>The 'Supports' XML schema:
 * &lt;Supports protocol="major.minor" interface="true|false" authenticate="true|false" heartbeat="true|false" datTimeStamp="true|false"/&gt;<br/>
 *
 */
public class SupportsFactory {

  protected static final String CAPABILITIES_ATTRIBUTE_PROTOCOL = "protocol";
  protected static final String CAPABILITIES_ATTRIBUTE_INTERFACE = "interface";
  protected static final String CAPABILITIES_ATTRIBUTE_AUTHENTICATE = "authenticate";
  protected static final String CAPABILITIES_ATTRIBUTE_HEARTBEAT = "heartbeat";
  protected static final String CAPABILITIES_ATTRIBUTE_DATTIMESTAMP = "datTimeStamp";
  protected static final String CAPABILITIES_ATTRIBUTE_VALUE_TRUE = "true";
  protected static final String CAPABILITIES_ATTRIBUTE_VALUE_FALSE = "false";

  /**
   * Creates a <tt>CapabilitiesOfVersion</tt> object from the attributes
   * of the current element of a <tt>XMLParser</tt>.
   *
   * @param xmlp The <tt>XMLParser</tt> to read the capabilities from.
   * @return the created <tt>CapabilitiesOfVersion</tt>.
   * @throws IllegalArgumentException if the protocol attribute
   * is missing or malformed.
   */
  public static final CapabilitiesOfVersion createSupports(XMLParser xmlp) throws IllegalArgumentException, XMLParserException {

    int protocolVersionMajor = 0;
    int protocolVersionMinor = 0;

    // Every flag is true only for the exact string "true". A missing attribute, "TRUE" or any
    // other value counts as false.
    boolean interfaceCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_INTERFACE);
    boolean authCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_AUTHENTICATE);
    boolean timeStampingDatSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_DATTIMESTAMP);
    boolean heartbeatCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_HEARTBEAT);

    // The protocol value must have the form major.minor, for example "1.0" gives major 1 and minor
    // 0.
    String protocol = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_PROTOCOL);

    if (protocol != null) {
      if (protocol.length() > 0) {

        int posDot = protocol.indexOf(".");
        // A dot at index 0 (".5") or no dot at all ("1") is rejected. posDot must be at least 1 so
        // the major part is not empty.
        if (posDot > 0) {

          protocolVersionMajor = Integer.valueOf(protocol.substring(0, posDot));
          // Everything after the first dot is the minor part, so "1." or "1.2.3" makes
          // Integer.valueOf throw NumberFormatException. That is a subclass of
          // IllegalArgumentException, so callers see the documented exception type.
          protocolVersionMinor = Integer.valueOf(protocol.substring(posDot + 1));

          return new CapabilitiesOfVersion(
              protocolVersionMajor,
              protocolVersionMinor,
              interfaceCmdSupported,
              authCmdSupported,
              timeStampingDatSupported,
              heartbeatCmdSupported);
        }
        throw new IllegalArgumentException("Illegal protocol version information " +
            "in protocol attribute: " + protocol);
      }
    }
    // An empty protocol attribute ends up here as well, and is treated the same as a missing one.
    throw new IllegalArgumentException("Mandatory attribute 'protocol' is missing");
  }

  private static final boolean checkSupported(XMLParser xmlp, String forAttribute)
      throws XMLParserException {

    String supported = xmlp.getAttribute(forAttribute);
    if (supported != null) {
      if (supported.equals(CAPABILITIES_ATTRIBUTE_VALUE_TRUE)) {
        return true;
      }
    }
    return false;
  }
}
