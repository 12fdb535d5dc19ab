package de.dravozo.markup;

import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

/**
 *    This class builds a CapabilitiesOfVersion object according to the XML syntax used in Dravozo based service
 *    communications.
 *
**/
public class ImplementsFactory {   
    
    protected static final String CAPABILITIES_ATTRIBUTE_PROTOCOL_SLAPV1_1 = "protocol";
    protected static final String CAPABILITIES_ATTRIBUTE_OBJECTINFOCMD_SLAPV1_1 = "objectInfoCmd";
    protected static final String CAPABILITIES_ATTRIBUTE_INTERFACECMD_SLAPV1_1 = "interfaceCmd";
    protected static final String CAPABILITIES_ATTRIBUTE_AUTHCMD_SLAPV1_1 = "authCmd";
    protected static final String CAPABILITIES_ATTRIBUTE_HEARTBEATCMD_SLAPV1_1 = "heartbeatCmd";
    protected static final String CAPABILITIES_ATTRIBUTE_TIMESTAMPINGDAT_SLAPV1_1 = "timeStampingDat";
    protected static final String CAPABILITIES_ATTRIBUTE_VALUE_SUPPORTED_SLAPV1_1 = "supported";
    protected static final String CAPABILITIES_ATTRIBUTE_VALUE_NOTSUPPORTED_SLAPV1_1 = "notSupported";
    
    /**
     *    Creates a CapabilitiesOfVersion object from XMLParser 
     *  (Capabilities xml-String received by an DRAVOZO server implementation).
     *    
     *    @param xmlp XMLParser object to process the XML information.
     *    @return A new CapabilitiesOfVersion of the object sent by the server.
     *    @throws IllegalArgumentException Raised if some parsing errors occurs.
     *    @throws XMLParserException Raised if some parsing errors occurs.
     *
    **/
    public static final CapabilitiesOfVersion createImplements(XMLParser xmlp) throws IllegalArgumentException, XMLParserException {
        int protocolVersionMajor = 0;
        int protocolVersionMinor = 0;
        
        /** InterfaceCmd */
        boolean interfaceCmdSupported = 
            checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_INTERFACECMD_SLAPV1_1)
            || checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_OBJECTINFOCMD_SLAPV1_1);
        
        /** AuthCmd */
        boolean authCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_AUTHCMD_SLAPV1_1);
        
        /** TimestampingDat */
        boolean timeStampingDatSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_TIMESTAMPINGDAT_SLAPV1_1);
        
        /** HeartbeatCmd */
        boolean heartbeatCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_HEARTBEATCMD_SLAPV1_1);

        /** parse the protocol version */
        String protocolVersion = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_PROTOCOL_SLAPV1_1);
        // The capability flags are read first; a missing or empty protocol attribute still rejects
        // the whole element.
        if (protocolVersion != null && protocolVersion.length() > 0) {
            int posDot = protocolVersion.indexOf(".");
            // A dot at position 0 or no dot at all is rejected, e.g. ".1" or "1".
            if (posDot > 0) {
                // For example "1.2" gives major 1 and minor 2; "1.2.3" leaves "2.3" as the minor,
                // and a non-numeric part throws NumberFormatException, which is an
                // IllegalArgumentException.
                protocolVersionMajor = Integer.valueOf(protocolVersion.substring(0, posDot));
                protocolVersionMinor = Integer.valueOf(protocolVersion.substring(posDot + 1));
            } else {
                throw new IllegalArgumentException("Illegal protocol version information in protocol attribute: "+protocolVersion);
            }
        }else{
            throw new IllegalArgumentException("Mandatory attribute protocol is missing");
        }

        return new CapabilitiesOfVersion(protocolVersionMajor, protocolVersionMinor, interfaceCmdSupported, authCmdSupported, timeStampingDatSupported, heartbeatCmdSupported);
    }
    
    /** returns true if supported */
    private static final boolean checkSupported(XMLParser xmlp, String forAttribute) throws XMLParserException {
        String supported = xmlp.getAttribute(forAttribute);
        // Only the exact value "supported" counts; a missing attribute, "notSupported" or any
        // other text gives false.
        if (supported != null && supported.equals(CAPABILITIES_ATTRIBUTE_VALUE_SUPPORTED_SLAPV1_1)){
            return true;
        }
        return false;
    }
}
