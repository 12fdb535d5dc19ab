package de.dravozo.server.markup;

import de.dravozo.TypeInterface;
import de.dravozo.markup.TypeInterfaceFactory;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The sever type interface factory is able to write a type interface object to a XML file.
 * <p><code>
 * public final class TypeInterfaceFactorySrv<br>
 * extends TypeInterfaceFactory<br>
 * </code><p>
 * <b>Methods</b>:
 * <li>writeXML</li>
 * <p>
 */
public final class TypeInterfaceFactorySrv extends TypeInterfaceFactory
{
    /**
     * Writes an interface object to an XML file. Is only available on server side.
     * @param writer is an XML writer
     * @param typeInterface is the interface object, which should be written to file.
     * @throws IOException
     */
    public static void writeXML(XMLWriter writer, TypeInterface typeInterface) throws IOException
    {
        // add comment, which can be ignored
        if(typeInterface.getDescription() != null)
        {
            // Written as an XML comment so that readers which do not understand it can ignore it;
            // the url is placed first, for example "@description /x text".
            writer.appendComment("@description " + typeInterface.getUrl() + " " + typeInterface.getDescription());
        }
        
        // create open element:
        // In version 1.1 and below the open tag is called Object,
        // in later versions the open tag is called Type.
        if(writer.getProtocolMajorVersion() <= 1 && writer.getProtocolMinorVersion() <= 1)
        {
            // create open element
            writer.appendOpenElement("Object");
            writer.appendAttribute("url", typeInterface.getUrl());
            
            // add attributes, which are only necessary for the old version
            // (protocol version 1.1 and below).
            writer.appendAttribute("characteristic", "dynamic");
            // These fixed values are written only for the old format and are not taken from the
            // interface object.
            writer.appendAttribute("access", "none");
        }
        else
        {
            // create open element
            writer.appendOpenElement("Type");
            writer.appendAttribute("url", typeInterface.getUrl());
        }
        
        // add all members
        for (int cnt = 0; cnt < typeInterface.sizeMember(); cnt++)
        {
            DravozoType member = typeInterface.getMember(cnt);
            // Members are written in index order as children of the Object or Type element opened
            // above.
            DravozoElementFactorySrv.writeXML(writer, member);
        }
        
        // Closes the Object or Type element opened in either branch above.
        writer.appendCloseElement();
    }
}
