package de.dravozo.server.markup;

import de.dravozo.UrlList;
import de.dravozo.markup.UrlListFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The server url list factory is able to write an url list object to a XML file.
 * <p><code>
 * public final class UrlListFactorySrv<br>
 * extends UrlListFactory<br>
 * </code><p>
 * <b>Methods</b>:
 * <li>writeXML</li>
 * <p>
 */
public final class UrlListFactorySrv extends UrlListFactory
{
    /**
     * Writes an urlList object to an XML file. Is only available on server side.
     * @param writer is an XML writer
     * @param urlList is the urlList object, which should be written to file.
     * @throws IOException
     */
    public static void writeXML(XMLWriter writer, UrlList urlList) throws IOException
    {
        writer.appendOpenElement("UrlList");
        
        // An empty list still produces an empty UrlList element; each entry becomes a Match child
        // in list order.
        for (int cnt = 0; cnt < urlList.size(); cnt++)
        {
            UrlFactorySrv.writeXML(writer, urlList.getElement(cnt));
        }
    
        writer.appendCloseElement();
    }
}
