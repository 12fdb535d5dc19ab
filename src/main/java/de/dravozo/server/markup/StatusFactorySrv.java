package de.dravozo.server.markup;

import de.dravozo.command.Status;
import de.dravozo.markup.StatusFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The server status factory is able to write a status object to a XML file.
 * <p><code>
 * public final class StatusFactorySrv<br>
 * extends StatusFactory<br>
 * </code><p>
 * <b>Methods</b>:
 * <li>writeXML</li>
 * <p>
 */
public final class StatusFactorySrv extends StatusFactory
{
    /**
     * Writes a status object to an XML file. Is only available on server side.
     * @param writer is an XML writer
     * @param status is the status object, which should be written to file.
     * @throws IOException
     */
    public static void writeXML(XMLWriter writer, Status status) throws IOException
    {
        writer.appendOpenElement("Status");
        // Codes 1 to 4 each open an inner element. Any other code opens none, yet two close calls
        // still follow, so the writer's element nesting must be kept in mind if codes are added.
        switch (status.getStatus())
        {
            case 1:
                writer.appendOpenElement("Init");
                break;
            case 2:
                writer.appendOpenElement("Dataloss");
                break;
            case 3:
                writer.appendOpenElement("Alive");
                break;
            case 4:
                writer.appendOpenElement("Bye");
                break;
        }
        
        if (status.getMsg() != null)
        {
            // With a known code the msg attribute goes on the inner element, for example Init, and
            // not on Status.
            writer.appendAttribute("msg", status.getMsg());
        }

        // The first close ends the inner element and the second ends Status.
        writer.appendCloseElement();
        writer.appendCloseElement();
    }
}
