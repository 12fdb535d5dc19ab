package de.dravozo.command;

import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Base of all commands, client and server side: holds the request id, the numeric status (codes
 * in DravozoConstants, default 0 = ok), the status message and the configured flag. Instances are
 * used as monitors while a request waits for its reply.
 */
public abstract class Command {

  protected int status = 0;

  protected String msg;

  /**
   * Boxed so that "no id set" is null and stays distinct from an id of 0.
   */
  private Integer id;

  private boolean configured;

  protected Command() {
  }

  public int getStatus() {
    return this.status;
  }

  // Not final: AbstractServerCommand overrides it as final.
  public void setStatus(final int status) {
    // Any int is accepted. No check against the known codes is made.
    this.status = status;
  }

  public String getMsg() {
    return this.msg;
  }

  // Not final: AbstractServerCommand overrides it as final.
  public void setMsg(final String msg) {
    this.msg = msg;
  }

  /**
   * @return the request id, null if none was set.
   */
  public Integer getID() {
    return this.id;
  }

  protected void setID(final Integer id) {
    // Only subclasses assign the id.
    this.id = id;
  }

  protected boolean isConfigured() {
    return this.configured;
  }

  protected void setConfigured(final boolean configured) {
    this.configured = configured;
  }

  /**
   * @return the element name of the command, e.g. "Alive".
   */
  public abstract String getSignature();

  /**
   * Writes the command body: the request on the client, the response on the server.
   */
  public abstract void writeXML(XMLWriter writer) throws IOException;

}
