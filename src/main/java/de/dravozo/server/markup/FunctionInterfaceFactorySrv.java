package de.dravozo.server.markup;

import de.dravozo.FunctionInterface;
import de.dravozo.markup.FunctionInterfaceFactory;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Server-side writer for a function interface and its parameters.
 */
public final class FunctionInterfaceFactorySrv extends FunctionInterfaceFactory {

	/**
	 * Writes a function interface as XML
	 * @param writer				The writer to write to
	 * @param functionInterface		The function interface to write
	 * @throws IOException			
	 */
	public static void writeXML(XMLWriter writer, FunctionInterface functionInterface) throws IOException {

		if (functionInterface.getDescription() != null)
			writer.appendComment("@description " + functionInterface.getUrl() + " " + functionInterface.getDescription());
		
		writer.appendOpenElement("Function");
		writer.appendAttribute("url", functionInterface.getUrl());
		// Unlike type entries, required is written only when true.
		if (functionInterface.isRequired())
			writer.appendAttribute("required", "true");

		// In and Out are always written in this order, even when empty. Each parameter goes
		// through DravozoElementFactorySrv.
		writer.appendOpenElement("In");
		for (int cnt = 0; cnt < functionInterface.sizeIn(); cnt++) {
			DravozoType member = functionInterface.getIn(cnt);
			DravozoElementFactorySrv.writeXML(writer, member);
		}
		writer.appendCloseElement();
		
		writer.appendOpenElement("Out");
		for (int cnt = 0; cnt < functionInterface.sizeOut(); cnt++) {
			DravozoType member = functionInterface.getOut(cnt);
			DravozoElementFactorySrv.writeXML(writer, member);
		}
		writer.appendCloseElement();
		
		// Closes Function, after both In and Out.
		writer.appendCloseElement();
	}

}
