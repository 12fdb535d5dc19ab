package de.dravozo.server.markup;

import de.dravozo.Url;
import de.dravozo.markup.UrlFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The server url factory is able to write an url object to a XML file.
 * <p><code>
 * public final class UrlFactorySrv<br>
 * extends UrlFactory<br>
 * </code><p>
 * <b>Methods</b>:
 * <li>writeXML</li>
 * <p>
 */
public final class UrlFactorySrv extends UrlFactory
{
    /**
     * Writes an url object to an XML file. Is only available on server side.
     * @param writer is an XML writer
     * @param url is the url object, which should be written to file.
     * @throws IOException
     */
    public static void writeXML(XMLWriter writer, Url url) throws IOException
    {
        writer.appendOpenElement("Match");
        writer.appendAttribute("url", url.getName());

        // A function url is marked as a function. Other types never get a type attribute and only carry
        // isSubscribed, which is written only when it is true.
        if (url.getType() == Url.TYPE_FUNTION)
        {
            writer.appendAttribute("type", "function");
        }
        else
        {
            if(url.isSubscribed())
            {
                writer.appendAttribute("isSubscribed", "true");
            }
        }

        writer.appendCloseElement();
    }
}
