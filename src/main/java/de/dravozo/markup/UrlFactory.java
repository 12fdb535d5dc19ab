package de.dravozo.markup;

import de.dravozo.Url;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

/**
 * Support for creating a <tt>Url</tt> object from a
 * <tt>XMLParser</tt> input stream.
 * The API is used internally and has not to be used by clients.
 *
 * <p>The Url XML schema:
 * &lt;Match url="url" [type="function|object"] [isSubscribed="true|false"]&gt;<br/>
 *
 */
public class UrlFactory {

  protected static final String URL_ATTRIBUTE_URL = "url";
  protected static final String URL_ATTRIBUTE_SUBSCRIBTION = "subscription";
  protected static final String URL_ATTRIBUTE_SUBSCRIBTION_WITHCONTENT = "withContent";
  protected static final String URL_ATTRIBUTE_SUBSCRIBTION_WITHOUTCONTENT = "withoutContent";
  protected static final String URL_ATTRIBUTE_TYPE = "type";
  protected static final String URL_ATTRIBUTE_TYPE_FUNCTION = "function";
  protected static final String URL_ATTRIBUTE_TYPE_OBJECT = "object";
  protected static final String URL_ATTRIBUTE_ISSUBSCRIBED = "isSubscribed";
  protected static final String URL_ATTRIBUTE_ISSUBSCRIBED_TRUE = "true";
  protected static final String URL_ATTRIBUTE_ISSUBSCRIBED_FALSE = "false";

  /**
   * Creates a <tt>Url</tt> object from a <tt>XMLParser</tt>.
   * The parser MUST be positioned at the following situation:<br/>
   * &lt;Match&gt;|&lt;/Match&gt; {@link #createUrl(XMLParser)}<br/>
   * The close tag (if present) will not be treated here.
   *
   * @param xmlp The <tt>XMLParser</tt> to read the url definition from.
   * @return the created <tt>Url</tt> instance.
   * @throws IllegalArgumentException if the source does
   * not contain a well-formed definition of a <tt>Url</tt>.
   */
  public static final Url createUrl(XMLParser xmlp) throws XMLParserException, IllegalArgumentException {

    // The url attribute is fetched twice. Only a non-null value gets past either check.
    if (xmlp.getAttribute(URL_ATTRIBUTE_URL) != null) {
      String url = xmlp.getAttribute(URL_ATTRIBUTE_URL);
      if (url != null) {

	boolean isSubscribed = false;
	// function or object
	int type = Url.TYPE_OBJECT;

	// Attribute values are compared case-sensitively, so "Function" is rejected as illegal.
	String attributeValue = xmlp.getAttribute(URL_ATTRIBUTE_TYPE);
	if (attributeValue != null) {
	  if (attributeValue.equals(URL_ATTRIBUTE_TYPE_FUNCTION)) {
	    type = Url.TYPE_FUNTION;
	  } else if (attributeValue.equals(URL_ATTRIBUTE_TYPE_OBJECT)) {
	    type = Url.TYPE_OBJECT;
	  } else {
	    throw new IllegalArgumentException("Illegal argument in type attribute: " + attributeValue);
	  }
	}

	// A missing isSubscribed attribute leaves the default false.
	attributeValue = xmlp.getAttribute(URL_ATTRIBUTE_ISSUBSCRIBED);
	if (attributeValue != null) {
	  if (attributeValue.equals(URL_ATTRIBUTE_ISSUBSCRIBED_TRUE)) {
	    isSubscribed = true;
	  } else if (attributeValue.equals(URL_ATTRIBUTE_ISSUBSCRIBED_FALSE)) {
	    isSubscribed = false;
	  } else {
	    throw new IllegalArgumentException("Illegal argument in isSubscribed attribute:" + attributeValue);
	  }
	}

	// The parser is not advanced here. The caller handles the </Match> close tag.
	return new Url(url, type, isSubscribed);
      }
      throw new IllegalArgumentException("Illegal argument in url attribute: empty");
    }
    throw new IllegalArgumentException(URL_ATTRIBUTE_URL + " attribute expected");
  }
}
