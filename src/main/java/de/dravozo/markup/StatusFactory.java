package de.dravozo.markup;

import de.dravozo.command.Status;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * Support for creating a <tt>Status</tt> object from a
 * <tt>XMLParser</tt> input stream.
 * The API is used internally and has not to be used by clients.
 *
 * <p>The Status XML schema:
 * &lt;Status msg="msg"&gt;<br/>
 *  &lt;[Init|Dataloss|Alive|Bye] /&gt;<br/>
 * &lt;/Status&gt;<br/>
 *
 */
public class StatusFactory {

  protected static final String STATUS_ELEMENT = "Status";
  protected static final String STATUS_ELEMENT_CONNECTIONINIT = "Init";
  protected static final String STATUS_ELEMENT_DATALOSS = "Dataloss";
  protected static final String STATUS_ELEMENT_ALIVE = "Alive";
  protected static final String STATUS_ELEMENT_BYE = "Bye";
  protected static final String STATUS_ATTRIBUTE_MSG = "msg";

  /**
   * Creates a <tt>Status</tt> object from a <tt>XMLParser</tt>.
   * This method will move the cursor to
   * the &lt;/Status&gt; close tag element.
   *
   * <p>The parser MUST be positioned at the open tag event
   * &lt;{@link #STATUS_ELEMENT}&gt;.
   * @param xmlp The <tt>XMLParser</tt> to read a Status definition from.
   * @return the created <tt>Status</tt> instance.
   * @throws IllegalArgumentException if the source does
   * not contain a well-formed definition of a Status.
   */
  public static final Status createStatus(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {

    // == Status ==
    if (xmlp.isStartTagEventAndNameEquals(STATUS_ELEMENT)) {

      // Attributes belong to the current start tag, so msg must be read before nextTag() moves the
      // cursor off <Status>.
      String msg = xmlp.getAttribute(STATUS_ATTRIBUTE_MSG);
      xmlp.nextTag();

      // == Concrete status element (Init,Dataloss,Alive,Bye)
      if (xmlp.isStartTagEvent()) {
        int status;
        String statusName = xmlp.getName();

        // Status codes passed to Status: Init=1, Dataloss=2, Alive=3, Bye=4. Any other child name
        // is rejected, so a new status kind needs a branch here.
        if (statusName.equals(STATUS_ELEMENT_CONNECTIONINIT)) {
          status = 1;
        } else if (statusName.equals(STATUS_ELEMENT_DATALOSS)) {
          status = 2;
        } else if (statusName.equals(STATUS_ELEMENT_ALIVE)) {
          status = 3;
        } else if (statusName.equals(STATUS_ELEMENT_BYE)) {
          status = 4;
        } else {
          throw new IllegalArgumentException("Unknown <Status> value/element name");
        }

        // == Closing tag of concrete status element (Init,Dataloss,Alive,Bye)
        xmlp.nextTag();
        // Only the matching close of the concrete element is expected here. A self-closing
        // <Alive/> also reaches this check as a start event followed by an end event. Any nested
        // child fails the check.
        if (xmlp.isEndTagEvent()) {

          // == </Status>
          xmlp.nextTag();
          // Exactly one concrete element is allowed. A second child before </Status> is reported
          // as a missing close tag.
          if (xmlp.isEndTagEventAndNameEquals(STATUS_ELEMENT)) {

            return new Status(status, msg);
          }
          // == No more </Status> element
          throw new IllegalArgumentException("Closing <" +
              STATUS_ELEMENT + "> element expected");
        }
        // == No more </Init>,...) element
        throw new IllegalArgumentException("Closing <" +
            statusName + "> element expected");

      }
      // Reached when <Status> is closed or followed by text instead of a child element. The
      // concrete status is mandatory.
      throw new IllegalArgumentException("Opening concrete status element-tag expected");
    }
    throw new IllegalArgumentException("Opening element-tag <" +
        STATUS_ELEMENT + "> expected");
  }
}
