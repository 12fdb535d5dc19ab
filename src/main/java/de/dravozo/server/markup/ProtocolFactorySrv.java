/*
 * Writes a Capabilities element describing the service. Its attributes are the service name,
 * version, description, id and remote management address and port, and each one except the version
 * is skipped when unset. Output from SupportsFactorySrv follows before the element closes.
 */
package de.dravozo.server.markup;

import de.dravozo.Capabilities;
import de.dravozo.markup.CapabilitiesFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class ProtocolFactorySrv extends CapabilitiesFactory {
	
	public static void writeXML(XMLWriter writer, Capabilities capabilities) throws IOException {
		writer.appendOpenElement("Capabilities");	
		if (capabilities.getServiceName() != null && capabilities.getServiceName().length() > 0)
			writer.appendAttribute("service", capabilities.getServiceName());
		// Major and minor are joined with a dot, so 2 and 5 give "2.5".
		writer.appendAttribute("version", capabilities.getServiceMajorVersion() + "." + capabilities.getServiceMinorVersion());

		if (capabilities.getDescription() != null)
			writer.appendAttribute("description", capabilities.getDescription());
		if (capabilities.getId() != null)
			writer.appendAttribute("id", capabilities.getId());	
		// A port of zero or below counts as unset and is left out.
		if (capabilities.getRemoteManagementPort() > 0 )
			writer.appendAttribute("remoteManagementPort", String.valueOf(capabilities.getRemoteManagementPort()));	
		if (capabilities.getRemoteManagementAddress() != null)
			writer.appendAttribute("remoteManagementAddress", capabilities.getRemoteManagementAddress());
		
		// Runs after every attribute is written and before the closing tag, so its output sits
		// inside Capabilities.
		SupportsFactorySrv.writeXML(writer, capabilities);
	
		writer.appendCloseElement();
	}

}
