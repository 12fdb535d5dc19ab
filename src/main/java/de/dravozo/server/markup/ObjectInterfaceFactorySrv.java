package de.dravozo.server.markup;

import de.dravozo.ObjectInterface;
import de.dravozo.markup.ObjectInterfaceFactory;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class ObjectInterfaceFactorySrv extends ObjectInterfaceFactory {

	/**
	 * Writes an object interface and its members as XML
	 * @param writer				The writer to write to
	 * @param objectInterface		The object interface to write
	 * @throws IOException			
	 */
	public static void writeXML(XMLWriter writer, ObjectInterface objectInterface) throws IOException {

		if (objectInterface.getDescription() != null)
			writer.appendComment("@description " + objectInterface.getUrl() + " " + objectInterface.getDescription());

		writer.appendOpenElement("Object");
		writer.appendAttribute("url", objectInterface.getUrl());
		if(objectInterface.isRequired())
		writer.appendAttribute("required","true");
		
		// Characteristic and context index the inherited value tables directly, so a value outside
		// a table throws ArrayIndexOutOfBoundsException.
		writer.appendAttribute("characteristic", OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[(objectInterface.getCharacteristic())]);
		// a static object carries no context
		if (objectInterface.getCharacteristic() != ObjectInterface.CHARACTERISTIC_STATIC)
			writer.appendAttribute("context", OBJECT_ATTRIBUTE_CONTEXT_VALUE[objectInterface.getContext()]);
		
		// The interval is written only when positive; zero or a negative value leaves it out.
		if (objectInterface.getInterval() > 0)
			writer.appendAttribute("interval", (new Integer(objectInterface.getInterval())).toString());

		// Members are written as direct children of Object, with no wrapper element like a
		// function's In and Out.
		for (int cnt = 0; cnt < objectInterface.sizeMember(); cnt++) {
			DravozoType member = objectInterface.getMember(cnt);
			DravozoElementFactorySrv.writeXML(writer, member);
		}

		writer.appendCloseElement();
	}

}
