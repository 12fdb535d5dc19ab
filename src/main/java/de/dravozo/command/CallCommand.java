/*
 * Invokes a remote function by URL, sending an optional DataObject parameter inside a Call
 * element. It reads the DataObject from the Result element of the reply, which getDataObject
 * returns after execution. An optional listener is returned from getCallback.
 */
package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DataObject;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class CallCommand extends ClientCommand {

  private String url;

  private DataObject callResult;

  private DataObject callParameter;

  private AsyncCallback resultListener;

  public void configure(String url, DataObject callParameter,
      AsyncCallback listener) throws IllegalArgumentException {

    // The two-argument configure resets the listener to null, so the listener must be stored after
    // this call.
    this.configure(url, callParameter);
    this.resultListener = listener;
  }

  public void configure(String url, DataObject callParameter)
      throws IllegalArgumentException {

    this.resultListener = null;
    this.url = url;
    // A null or empty url throws IllegalArgumentException here, so setConfigured is not reached.
    checkUrl(this.url);
    // Clears the result of any earlier call.
    this.callResult = null;
    this.callParameter = callParameter;
    this.setConfigured(true);
  }

  public void extractDataFromEnvelopeBody(XMLParser xmlp)
      throws IllegalArgumentException, XMLParserException, IOException {

    xmlp.nextTag();
    // Any element other than Result throws; the factory reads the Result element into a
    // DataObject.
    if (xmlp.isStartTagEvent() && xmlp.getName().equals("Result")){
      this.callResult = DataObjectFactory.createDataObject(xmlp);
    }
    else {
      throw new IllegalArgumentException(
          "Expected a <Result> element but found a <" + xmlp.getName()
              + "> element.");
    }
  }

  public void writeXML(final XMLWriter writer) throws IOException {

    writer.appendOpenElement("Call");
    writer.appendAttribute("url", this.url);
    // Without a parameter, the Call element is written with only its url attribute.
    if (null != this.callParameter){
      DataObjectFactory.writeXML(writer, this.callParameter);
    }
    writer.appendCloseElement();
  }

  public DataObject getDataObject() {
    return this.callResult;
  }

  @Override
  public AsyncCallback getCallback() {
    return this.resultListener;
  }

  @Override
  public String getSignature() {
    return "Call";
  }

}
