package de.dravozo.markup;

import de.dravozo.UrlList;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Support for creating a <tt>UrlList</tt> object from a
 * <tt>XMLParser</tt> input stream.
 * The API is used internally and has not to be used by clients.
 *
 * <p>The UrlList XML schema:
 * &lt;UrlList&gt;<br/>
 *  [&lt;Match url="url" [type="object"]&gt;]*<br/>
 * &lt;/UrlList&gt; <br/>
 *
 */
public class UrlListFactory {

  protected static final String URLLIST_ELEMENT = "UrlList";
  public static final String URLLIST_MATCH_ELEMENT = "Match";

  /**
   * Creates a <tt>UrlList</tt> object from a <tt>XMLParser</tt>.
   * This method reads from the source until the &lt;/UrlList&gt; element.
   *
   * <p>The parser MUST be positioned at the open tag event
   * &lt;UrlList&gt;.
   *
   * @param xmlp The <tt>XMLParser</tt> to read the url list definition from.
   * @return the created <tt>UrlList</tt> instance.
   * @throws IllegalArgumentException if the source does
   * not contain a well-formed definition of a UrlList.
   */
  public static final UrlList createUrlList(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {

    Vector directoryElements = new Vector();

    // == UrlList ==
    if (xmlp.isStartTagEventAndNameEquals(URLLIST_ELEMENT)) {

      // An empty <UrlList></UrlList> or <UrlList/> skips the loop and returns an empty list.
      xmlp.nextTag();

      // == Match? ==
      if (xmlp.isStartTagEventAndNameEquals(URLLIST_MATCH_ELEMENT)) {
	// The loop walks the alternating <Match> start and </Match> end events. The first other event
	// stops it, and that event must then be </UrlList>.
	while (xmlp.isStartTagEventAndNameEquals(URLLIST_MATCH_ELEMENT) ||
		xmlp.isEndTagEventAndNameEquals(URLLIST_MATCH_ELEMENT)) {

	  // Only start tags create a Url. End tags are just stepped over by the nextTag() below.
	  if (xmlp.isStartTagEvent()) {
	    directoryElements.addElement(UrlFactory.createUrl(xmlp));
	  }
	  xmlp.nextTag();
	}
      }

      // == </UrlList>
      if (xmlp.isEndTagEventAndNameEquals(URLLIST_ELEMENT)) {
	return new UrlList(directoryElements);
      }
      throw new IllegalArgumentException("Closing tag for <" + URLLIST_ELEMENT + "> expected");

    }
    throw new IllegalArgumentException("Opening tag for <" + URLLIST_ELEMENT + "> expected");
  }
}
