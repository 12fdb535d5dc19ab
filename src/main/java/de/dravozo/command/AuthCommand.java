/*
 * Performs a two-round challenge-response login within one synchronous execution. The first round
 * sends an Authenticate challenge request and reads the server's nonce from the Challenge reply.
 * The second round builds a random client nonce and computes a digest from user name, password and
 * both nonces with MD5.calculateDigest. It then sends the user, the client nonce and the digest,
 * but not the password itself. The phase field decides what writeXML writes and whether the reply
 * body is parsed, so configure must be called before each login to restart at the challenge phase.
 */
package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DravozoException;
import de.dravozo.extra.MD5;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public final class AuthCommand extends ClientCommand {

  private static final int PHASE_CHALLENGE = 0;

  private static final int PHASE_RESPONSE = 1;

  private String username;

  private String password;

  /**
   * PHASE_CHALLENGE after configure, PHASE_RESPONSE during the second round of executeSync.
   */
  private int phase;

  private byte[] cnonce;

  /**
   * Decoded from the Base64 nonce attribute of the Challenge reply.
   */
  private byte[] nonce;

  private byte[] digest;

  public void configure(String username, String password) {

    this.username = username;
    this.password = password;
    this.phase = PHASE_CHALLENGE;
    this.setConfigured(true);
  }

  public void executeSync(final CommandProcessor cm) throws IOException,
      DravozoException {
    // First round: the challenge request, whose reply sets nonce through
    // extractDataFromEnvelopeBody.
    super.executeSync(cm);
    this.phase = PHASE_RESPONSE;
    // The first execution cleared the configured flag, so it is set again here; otherwise the
    // second execution would throw.
    this.setConfigured(true);
    Random r = new SecureRandom();
    this.cnonce = new byte[16];
    // nextInt(255) yields 0 to 254, which is cast to a signed byte.
    for (int cnt = 0; cnt < 16; cnt++)
      this.cnonce[cnt] = (byte) r.nextInt(255);

    this.digest = MD5.calculateDigest(this.username, this.password,
        this.nonce, this.cnonce);

    // Second round: writeXML now writes the response form, and the reply body is not parsed.
    super.executeSync(cm);
  }

  public int executeAsync(final CommandProcessor cm) throws IOException {
    // Both rounds must run in sequence on the same command, so asynchronous execution is refused.
    throw new RuntimeException("Command does not support async operation");
  }

  public void extractDataFromEnvelopeBody(XMLParser xmlp)
      throws XMLParserException, IOException {

    if (this.phase == PHASE_CHALLENGE){
      xmlp.nextTag();
      // Expects exactly a Challenge start tag carrying a nonce attribute, followed directly by its
      // end tag; a missing nonce, a different start tag or extra content throws
      // IllegalArgumentException.
      if (xmlp.isStartTagEventAndNameEquals("Challenge")){
        if (xmlp.isAttributeThere("nonce")){
          this.nonce = Base64.base64ToByteArray(xmlp.getAttribute("nonce"));
        }
        else
          throw new IllegalArgumentException(
              "Mandatory attribute 'nonce' is missing.");

        xmlp.nextTag();
        if (!xmlp.isEndTagEventAndNameEquals("Challenge")){
          throw new IllegalArgumentException(
              "Closing tag for <Challenge> expected");
        }
      }
      else {
        throw new IllegalArgumentException(
            "Opening tag for <Challenge> expected");
      }
    }
  }

  public void writeXML(final XMLWriter writer) throws IOException {

    if (this.phase == PHASE_CHALLENGE){
      writer.appendOpenElement("Authenticate");
      writer.appendAttribute("phase", "challenge");
      writer.appendCloseElement();
    }
    else {
      writer.appendOpenElement("Authenticate");
      writer.appendAttribute("phase", "response");
      // cnonce and digest are sent Base64-encoded.
      writer.appendAttribute("cnonce", Base64.byteArrayToBase64(this.cnonce));
      writer.appendAttribute("digest", Base64.byteArrayToBase64(this.digest));
      writer.appendAttribute("user", this.username);
      writer.appendCloseElement();
    }
  }

  @Override
  public AsyncCallback getCallback() {
    return null;
  }

  @Override
  public String getSignature() {
    return "Authenticate";
  }

}
