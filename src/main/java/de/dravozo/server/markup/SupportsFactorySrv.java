package de.dravozo.server.markup;

import de.dravozo.Capabilities;
import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.markup.SupportsFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The server supports factory is able to write a supports object to a XML file.
 * <p><code>
 * public final class SupportsFactorySrv<br>
 * extends SupportsFactory<br>
 * </code><p>
 * <b>Methods</b>:
 * <li>writeXML</li>
 * <p>
 */
public final class SupportsFactorySrv extends SupportsFactory
{
    /**
     * Writes a capabilities object to an XML file. Is only available on server side.
     * @param writer is an XML writer
     * @param capabilities is the capabilities object, which should be written to file.
     * @throws IOException
     */
    public static void writeXML(XMLWriter writer, Capabilities capabilities) throws IOException
    {
        // Only protocol versions 1 to 10 are queried. Versions with no capabilities return null
        // and are skipped, so each supported version gets one Supports element in ascending order.
        for (int cnt = 1; cnt <= 10; cnt++)
        {
            CapabilitiesOfVersion versionCapabilities = capabilities.getProtocolVersionCapabilities(cnt);
            if(versionCapabilities != null)
            {
                writer.appendOpenElement("Supports");
                // Written as "major.minor", for example major 1 and minor 2 give protocol="1.2".
                writer.appendAttribute("protocol", (new Integer(versionCapabilities.getProtocolVersionMajor())).toString() + '.' +
                                                    (new Integer(versionCapabilities.getProtocolVersionMinor())).toString());
                // Flags are written only when true, so a missing attribute means the feature is
                // unsupported.
                if (versionCapabilities.isHeartbeatCmdSupported())
                {
                    writer.appendAttribute("heartbeat", "true");
                }
                if (versionCapabilities.isAuthCmdSupported())
                {
                    writer.appendAttribute("authenticate", "true");
                }
                if (versionCapabilities.isInterfaceCmdSupported())
                {
                    writer.appendAttribute("interface", "true");
                }
                if (versionCapabilities.isTimeStampingDatSupported())
                {
                    writer.appendAttribute("datTimeStamp", "true");
                }
                writer.appendCloseElement();
            }
        }
    }
}
