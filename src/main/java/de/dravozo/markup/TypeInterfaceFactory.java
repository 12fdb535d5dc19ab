package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.TypeInterface;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Support for creating a <tt>TypeInterface</tt> object from a
 * <tt>XMLParser</tt> input stream.
 * The API is used internally and has not to be used by clients.
 *
 * <p>The 'Type' XML schema:
 * &lt;Type url="..."&gt;<br/>
 *   [&lt;Description&gt;...&lt;/Description&gt;]<br/>
 *   ({@link DravozoElementFactory#createElement(de.dravozo.xml.XMLParser, String) member type element}|<br/>
 *    &lt;Description&gt;...&lt;/Description&gt;)*<br/>
 * &lt;/Type&gt;.
 *
 */
public class TypeInterfaceFactory {

  protected static final String TYPE_ELEMENT = "Type";
  protected static final String TYPE_DESCRIPTION_ELEMENT = "Description";
  protected static final String TYPE_ATTRIBUTE_URL = "url";
  protected static final String COMMENT_PARAM_TAG = "@param";

 /**
   * Creates a <tt>TypeInterface</tt> object from a <tt>XMLParser</tt>.
   * This method will move the cursor to
   * the &lt;/Type&gt; close tag element.
   *
   * <p>The parser MUST be positioned at the open tag event
   * &lt;{@link #TYPE_ELEMENT}&gt;.
   * @param xmlp The <tt>XMLParser</tt> to read an interface definition from.
   * @param description the description of the top level <Interface> element.
   * @return the created <tt>TypeInterface</tt>.
   * @throws IllegalArgumentException if the source does
   * not contain a well-formed type-interface definition.
   */
  public static final AbstractInterface createTypeInterface(XMLParser xmlp, String description) throws IllegalArgumentException, XMLParserException, IOException {

    if (xmlp.isStartTagEventAndNameEquals(TYPE_ELEMENT)) {

      String attrURL = xmlp.getAttribute(TYPE_ATTRIBUTE_URL);
      Vector memberElements = new Vector();

      if (attrURL == null) {
	throw new IllegalArgumentException("Attribute \"url\" for <Type> expected");
      }

      // A @param comment found before a member element is handed to that member. It is
      // re-extracted after every child, so each comment applies only to the element that follows
      // it.
      String paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);

      // The loop ends only at </Type>. Each branch must leave the parser past the child it
      // consumed, otherwise the same event is handled again.
      while (!xmlp.isEndTagEventAndNameEquals(TYPE_ELEMENT)) {

	if (xmlp.isStartTagEventAndNameEquals(TYPE_DESCRIPTION_ELEMENT)) {

	  String descriptionElemValue = InterfaceDescriptionFactory.createDescriptionElement(xmlp);

	  // Optional, the first <Description> element in the source turns into the 
	  // description of the interface, if no explicit AbstractInterface
	  // description is given.
	  if (description == null) {
	    // An explicit description argument always wins. Later <Description> elements are consumed
	    // but their text is dropped.
	    description = descriptionElemValue;
	  }
	} else if (xmlp.isStartTagEvent()) {

	  DravozoType newDravozoType = DravozoElementFactory.createElement(xmlp, paramDescription);
	  memberElements.addElement(newDravozoType);

	} else {
	  // Text or an unexpected end tag inside <Type> is rejected rather than skipped.
	  throw new IllegalArgumentException("Member type or " +
	      TYPE_DESCRIPTION_ELEMENT +
	      " start tag for <Type> expected!");
	}

	paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
      }

      // Members keep their source order in the Vector.
      return new TypeInterface(attrURL, description, memberElements);
    } else {
      throw new IllegalArgumentException("Opening tag for <" +
	  TYPE_ELEMENT +
	  "> expected!");
    }
  }
}
