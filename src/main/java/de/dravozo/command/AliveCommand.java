/*
 * Sends an empty Alive request that needs no parameters, ignores any body in the reply and
 * registers no callback; configure only has to mark the command ready before each execution.
 */
package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class AliveCommand extends ClientCommand {

  public void configure() {
    this.setConfigured(true);
  }

  public void extractDataFromEnvelopeBody(XMLParser xmlp)
      throws XMLParserException {}

  public void writeXML(final XMLWriter writer) throws IOException {
    writer.appendOpenElement("Alive");
    writer.appendCloseElement();
  }

  public AsyncCallback getCallback() {
    return null;
  }

  public String getSignature() {
    return "Alive";
  }

}
