package de.dravozo.server.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.FunctionInterface;
import de.dravozo.ObjectInterface;
import de.dravozo.TypeInterface;
import de.dravozo.markup.InterfaceFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class InterfaceFactorySrv extends InterfaceFactory {

	/**
	 * Writes a function, object or type interface as XML
	 * @param writer				The writer to write to
	 * @param iface					The interface to write
	 * @throws IOException			
	 */
	public static void writeXML(XMLWriter writer, AbstractInterface iface) throws IOException {
		// Type 0 is a function and 1 an object. Any other value is cast to TypeInterface, and the
		// cast throws if it is not one.
		if (iface.getInterfaceType() == 0)
			FunctionInterfaceFactorySrv.writeXML(writer, (FunctionInterface) iface);
		else if (iface.getInterfaceType() == 1)
			ObjectInterfaceFactorySrv.writeXML(writer, (ObjectInterface) iface);
		else
			TypeInterfaceFactorySrv.writeXML(writer, (TypeInterface) iface);
	}
}
