package de.dravozo.command;

/**
 * A &lt;Status&gt; message: 1 Init, 2 Dataloss, 3 Alive, 4 Bye, with an optional message.
 */
public class Status {

  private final int status;

  private final String msg;

  public Status(final int status) {
    // A status with no message. toString then shows "<n.a.>".
    this(status, null);
  }

  public Status(final int status, final String msg) {
    this.status = status;
    this.msg = msg;
  }

  public int getStatus() {
    return this.status;
  }

  /**
   * @return the message, null if none.
   */
  public String getMsg() {
    return this.msg;
  }

  public String toString() {
    return "[Status: status=" + this.status + ";msg="
        + (this.msg == null ? "<n.a.>" : this.msg) + "]";
  }

}
