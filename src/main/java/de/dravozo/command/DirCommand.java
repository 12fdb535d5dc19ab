/*
 * Requests a directory listing of URLs matching a pattern, optionally limited to a window of
 * entries, and parses the reply into a UrlList that getUrlList returns. The three-argument
 * configure validates and stores the pattern and range. The shorter configure methods delegate to
 * it with the full range 1 to 999999999.
 */
package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.UrlList;
import de.dravozo.markup.UrlListFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

public final class DirCommand extends ClientCommand {

  private static final int DIR_FIRSTENTRY = 1;

  /**
   * Upper bound for both fromEntry and numOfEntries.
   */
  private static final int DIR_MAXENTRIES = 999999999;

  /**
   * 1-based index of the first entry requested.
   */
  private int fromEntry;

  private int numOfEntries;

  private String urlPattern;

  private AsyncCallback resultListener;

  private UrlList directoryData = null;

  public UrlList getUrlList() {
    return this.directoryData;
  }

  public void configure(String urlPattern, AsyncCallback listener)
      throws IllegalArgumentException {
    this.configure(urlPattern);
    this.resultListener = listener;
  }

  public void configure(String urlPattern, int fromEntry, int numOfEntries)
      throws IllegalArgumentException {

    this.directoryData = null;
    this.fromEntry = fromEntry;
    this.numOfEntries = numOfEntries;
    this.urlPattern = urlPattern;
    checkUrl(this.urlPattern);
    // Both values must lie in 1 to 999999999. For example, configure("a*", 0, 10) throws because
    // fromEntry is 0, while (1, 999999999) is accepted. The fields are assigned before this check,
    // and a null or empty pattern fails earlier in checkUrl.
    if ((fromEntry < DIR_FIRSTENTRY)
        || (numOfEntries > DIR_MAXENTRIES)
        || (fromEntry > DIR_MAXENTRIES)
        || (numOfEntries < DIR_FIRSTENTRY)){
      throw new IllegalArgumentException(
          "FromEntry or numOfEntries out of range (1-999999999)");
    }

    this.setConfigured(true);
  }

  public void configure(String urlPattern) throws IllegalArgumentException {
    this.directoryData = null;
    this.configure(urlPattern, DIR_FIRSTENTRY, DIR_MAXENTRIES);
  }

  public void extractDataFromEnvelopeBody(XMLParser xmlp)
      throws IllegalArgumentException, XMLParserException, IOException {

    xmlp.nextTag();
    // Advances to the first tag of the body and lets the factory build the UrlList.
    this.directoryData = UrlListFactory.createUrlList(xmlp);
  }

  public void writeXML(final XMLWriter writer) throws IOException {
    writer.appendOpenElement("Dir");
    writer.appendAttribute("urlPattern", this.urlPattern);
    // The numbers are written as decimal attribute text.
    writer.appendAttribute("fromEntry", new Integer(this.fromEntry).toString());
    writer.appendAttribute("numOfEntries", new Integer(this.numOfEntries)
        .toString());
    // typeFilter="none" is added only for protocol 1.0 and 1.1; later versions omit the attribute.
    if ((writer.getProtocolMajorVersion() == 1)
        && (writer.getProtocolMinorVersion() <= 1)){
      writer.appendAttribute("typeFilter", "none");
    }
    writer.appendCloseElement();
  }

  @Override
  public AsyncCallback getCallback() {
    return this.resultListener;
  }

  @Override
  public String getSignature() {
    return "Dir";
  }
}
