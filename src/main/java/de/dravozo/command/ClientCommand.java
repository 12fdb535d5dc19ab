/*
 * Base for commands a client sends, holding per-execution state: whether the last execution was
 * asynchronous, a send time, and, through inherited members, the configured flag and the reply's
 * message, status and id. Subclasses set themselves up in a configure method that must mark them
 * configured. executeSync or executeAsync then pass the command to a CommandProcessor and clear
 * the flag, so every execution needs a fresh configure. extractEnvelopeAttributes reads the reply
 * envelope, and subclasses parse the body in extractDataFromEnvelopeBody.
 */
package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DravozoConstants;
import de.dravozo.DravozoException;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

public abstract class ClientCommand extends Command {

  private boolean isAsync;

  private long timeSend;

  public void executeSync(final CommandProcessor cm) throws IOException,
      DravozoException {
    // Running without configure first throws RuntimeException.
    if (!this.isConfigured())
      throw new RuntimeException(
          "Command was not configured before execute was called");

    this.isAsync = false;
    // Reset for this execution; setTimeSend can record a value later.
    this.timeSend = 0;
    cm.executeSyncCommandRequest(this);
    // Cleared only after the processor returns, so the command must be configured again before the
    // next execution; if the processor throws, the flag stays set.
    this.setConfigured(false);
  }

  public int executeAsync(final CommandProcessor cm) throws IOException {
    if (!this.isConfigured())
      throw new RuntimeException(
          "Command was not configured before execute was called");

    this.isAsync = true;
    this.timeSend = 0;
    // Here the flag is cleared before handing over, and the returned int is whatever the processor
    // returns.
    this.setConfigured(false);
    return cm.executeAsyncCommandRequest(this);
  }

  public void extractEnvelopeAttributes(final XMLParser xmlp)
      throws IllegalArgumentException, XMLParserException, IOException {
    this.setMsg(xmlp.getAttribute("msg"));
    this.setResponseStatus(xmlp.getAttribute("status"));

    // Cleared first so that a missing id, or one that is not a decimal integer, leaves null rather
    // than an earlier value; the NumberFormatException is dropped.
    setID(null);
    final String strID = xmlp.getAttribute("id");
    if (strID != null)
      try {
        setID(new Integer(strID));
      }
      catch (final NumberFormatException ne) {
      }
  }

  public abstract void extractDataFromEnvelopeBody(XMLParser xmlp)
      throws IllegalArgumentException, XMLParserException, IOException;

  public abstract AsyncCallback getCallback();

  /**
   * Maps the status attribute text to a DravozoConstants code with case-sensitive comparisons. For
   * example, "noMatchingUrl" gives STATUS_NOMATCHINGURL, while unknown text such as "OK" throws
   * IllegalArgumentException.
   */
  protected final synchronized void setResponseStatus(final String responseStatus)
      throws IllegalArgumentException {

    // A missing status counts as ok; noSubscription shares STATUS_ERROR with error, and
    // STATUS_TIMEOUT is never set.
    if (null == responseStatus)
      this.status = DravozoConstants.STATUS_OK;
    else if (responseStatus.equals("ok"))
      this.status = DravozoConstants.STATUS_OK;
    else if (responseStatus.equals("error"))
      this.status = DravozoConstants.STATUS_ERROR;
    else if (responseStatus.equals("notImplemented"))
      this.status = DravozoConstants.STATUS_NOTIMPLEMENTED;
    else if (responseStatus.equals("subscriptionLimitReached"))
      this.status = DravozoConstants.STATUS_SUBSCRIPTIONLIMIT;
    else if (responseStatus.equals("noMatchingUrl"))
      this.status = DravozoConstants.STATUS_NOMATCHINGURL;
    else if (responseStatus.equals("versionNotSupported"))
      this.status = DravozoConstants.STATUS_PROTOCOLNOTSUPPORTED;
    else if (responseStatus.equals("authenticationFailed"))
      this.status = DravozoConstants.STATUS_AUTHENTICATIONFAILED;
    else if (responseStatus.equals("syntaxError"))
      this.status = DravozoConstants.STATUS_SYNTAXERROR;
    else if (responseStatus.equals("internalError"))
      this.status = DravozoConstants.STATUS_INTERNALERROR;
    else if (responseStatus.equals("accessViolation"))
      this.status = DravozoConstants.STATUS_ACCESSVIOLATION;
    else if (responseStatus.equals("invalidParameter"))
      this.status = DravozoConstants.STATUS_INVALIDPARAMATER;
    else if (responseStatus.equals("processing"))
      this.status = DravozoConstants.STATUS_PROCESSING;
    else if (responseStatus.equals("noSubscription"))
      this.status = DravozoConstants.STATUS_ERROR;
    else throw new IllegalArgumentException("Illegal response status: "
        + responseStatus);
  }

  public boolean isAsync() {
    return this.isAsync;
  }

  /**
   * Both execute methods reset this value to 0 before each execution.
   */
  public void setTimeSend(final long timeSend) {
    this.timeSend = timeSend;
  }

  public long getTimeSend() {
    return this.timeSend;
  }

  /**
   * Rejects only null and the empty string; a blank string such as " " passes.
   */
  protected void checkUrl(final String url) throws IllegalArgumentException {
    if ((url != null) && (0 != url.length())) return;

    throw new IllegalArgumentException(
        "The parameter url must not be null or empty!");
  }

}
