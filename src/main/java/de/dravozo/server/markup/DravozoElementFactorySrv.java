/*
 * Writes one typed parameter or member as an XML element. An optional description comment comes
 * first. Then comes an element named after the type code, carrying the name and, when not
 * required, required="false". Attributes or child elements specific to the type follow, and the
 * element is closed last. The switch casts data to the class matching its type code, so a code
 * that disagrees with the object's class ends in a ClassCastException.
 */
package de.dravozo.server.markup;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.Absolute;
import de.dravozo.types.Alternative;
import de.dravozo.types.Binary;
import de.dravozo.types.Enumeration;
import de.dravozo.types.DravozoType;
import de.dravozo.types.ListEntity;
import de.dravozo.types.ObjectEntity;
import de.dravozo.types.Relative;
import de.dravozo.types.Text;
import de.dravozo.types.Time;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class DravozoElementFactorySrv extends DravozoElementFactory {

	/**
	 * Writes a Simple-, List-, Object-Entity or Alternative as XML
	 * @param writer	The writer to write to
	 * @param data	The object to write
	 */
	public static void writeXML(XMLWriter writer, DravozoType data) throws IOException {
		
		// The comment is written before the element is opened, so it precedes the tag rather than
		// sitting inside it.
		if (data.getDescription() != null)
			writer.appendComment("@param " + data.getName() + " " + data.getDescription());

		// The element name comes from the inherited mapping of the numeric type code to its markup
		// name.
		writer.appendOpenElement(DravozoElementFactorySrv.getDravozoTypeAsString(data.getType()));
		writer.appendAttribute("name", data.getName());
		// The attribute appears only for optional entries, so a required entry is written with no
		// required attribute at all.
		if (!data.isRequired())
			writer.appendAttribute("required", "false");

		// TYPE_ACTIVITY and any unknown code fall to default and get only name and required.
		switch (data.getType()) {
			case TYPE_ABSOLUTE:
				// Unit is always written, while min, max and resolution are each skipped when
				// null.
				writer.appendAttribute("unit", ((Absolute) data).getUnit());
				if (((Absolute) data).getMin() != null)
					writer.appendAttribute("min", ((Absolute) data).getMin().toString());
				if (((Absolute) data).getMax() != null)
					writer.appendAttribute("max", ((Absolute) data).getMax().toString());
				if (((Absolute) data).getResolution() != null)
					writer.appendAttribute("resolution", ((Absolute) data).getResolution().toString());
				break;
			case TYPE_ALTERNATIVE:
				// Each choice yields a comment with its description, then an empty Choice child
				// that points to the choice through typeRef.
				for (int cnt = 0; cnt < ((Alternative) data).size(); cnt++) {
					writer.appendComment("@choice " + ((Alternative) data).getChoice(cnt) + " "
							+ ((Alternative) data).getChoiceDescription(((Alternative) data).getChoice(cnt)));
					writer.appendOpenElement("Choice");
					writer.appendAttribute("typeRef", ((Alternative) data).getChoice(cnt));
					writer.appendCloseElement();
				}
				
				break;
			case TYPE_DATA: // Binary
				if (((Binary) data).getContentType() != null)
					writer.appendAttribute("contentType", ((Binary) data).getContentType());
				break;
			case TYPE_ENUMERATION:
				// Each member yields a comment with its description, then an empty Member child
				// whose id is the member name.
				for (int cnt = 0; cnt < ((Enumeration) data).size(); cnt++) {
					writer.appendComment("@enum " + ((Enumeration) data).getMember(cnt) + " "
							+ ((Enumeration) data).getMemberDescription(((Enumeration) data).getMember(cnt)));
					writer.appendOpenElement("Member");
					writer.appendAttribute("id", ((Enumeration) data).getMember(cnt));
					writer.appendCloseElement();
				}
				break;
			case TYPE_LISTENTITY:
				if (((ListEntity) data).getTypeRef() != null)
					writer.appendAttribute("typeRef", ((ListEntity) data).getTypeRef());
				break;
			case TYPE_OBJECTENTITY:
				if (((ObjectEntity) data).getTypeRef() != null)
					writer.appendAttribute("typeRef", ((ObjectEntity) data).getTypeRef());
				break;
			case TYPE_RELATIVE:
				// The bounds and their labels are independent, so a min can appear without a
				// minLabel and the other way round.
				if (((Relative) data).getMin() != null)
					writer.appendAttribute("min", ((Relative) data).getMin().toString());
				if (((Relative) data).getMinLabel() != null)
					writer.appendAttribute("minLabel", ((Relative) data).getMinLabel());
				if (((Relative) data).getMax() != null)
					writer.appendAttribute("max", ((Relative) data).getMax().toString());
				if (((Relative) data).getMaxLabel() != null)
					writer.appendAttribute("maxLabel", ((Relative) data).getMaxLabel());
				if (((Relative) data).getResolution() != null)
					writer.appendAttribute("resolution", ((Relative) data).getResolution().toString());
				break;
			case TYPE_STRING: // Text
				if (((Text) data).getRegExp() != null)
					writer.appendAttributeProtected("regExp", ((Text) data).getRegExp());
				break;
			case TYPE_TIME:
				// Only true is written, so a time that is not local carries no isLocalTime
				// attribute.
				if (((Time) data).isLocalTime()) 
					writer.appendAttribute("isLocalTime", "true");
				break;
			default:
				break;
			}

		// Closes the element opened for the type, after any Choice or Member children.
		writer.appendCloseElement();
	}
}
