/*
 * Asks the server for its capabilities and parses the reply through CapabilitiesFactory into a
 * Capabilities object, which getCapabilities returns after execution.
 */
package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.Capabilities;
import de.dravozo.markup.CapabilitiesFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class CapabilitiesCommand extends ClientCommand {

  private Capabilities remoteCapabilities = null;

  public void configure() {

    // getCapabilities returns null until the next reply is parsed.
    this.remoteCapabilities = null;
    this.setConfigured(true);
  }

  public Capabilities getCapabilities() {
    return this.remoteCapabilities;
  }

  public void extractDataFromEnvelopeBody(XMLParser xmlp)
      throws XMLParserException, IOException {

    // Moves the parser to the first tag of the body before handing it to the factory.
    xmlp.nextTag();

    this.remoteCapabilities = CapabilitiesFactory.createServerInfoList(xmlp);
  }

  public void writeXML(final XMLWriter writer) throws IOException {

    // Protocol 1.0 names the request ServerInfo; every other version uses Capabilities.
    if ((writer.getProtocolMajorVersion() == 1)
        && (writer.getProtocolMinorVersion() == 0)){
      writer.appendOpenElement("ServerInfo");
    }
    else {
      writer.appendOpenElement("Capabilities");
    }
    writer.appendCloseElement();
  }

  @Override
  public AsyncCallback getCallback() {
    return null;
  }

  @Override
  public String getSignature() {
    return "Capabilities";
  }
}
