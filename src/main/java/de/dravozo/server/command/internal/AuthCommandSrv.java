package de.dravozo.server.command.internal;

import de.dravozo.extra.MD5;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Class which implements a Auth command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class AuthCommandSrv extends AbstractServerCommand {

	/**
	 * Specifies that this command represents the authentication challenge sent
	 * from the server.
	 */
	public static final int PHASE_CHALLENGE = 0;

	/**
	 * Specifies that this command represents the authentication response sent
	 * from the client.
	 */
	public static final int PHASE_RESPONSE = 1;

	private final int phase;

	private final String username;

	private final byte[] cnonce;

	private final byte[] digest;

	/**
	 * Nonces are kept per session id and shared by all instances. A new challenge for a session
	 * replaces that session's earlier nonce.
	 */
	private static volatile Hashtable nonceTable = new Hashtable();

	/**
	 * Use this ctor on server side to provide the nonce for the challenge
	 * 
	 * @param requestID
	 * @param sessionID
	 *            The session the command belongs to.
	 */
	public AuthCommandSrv(Integer requestID, int sessionID) {
		super(sessionID);

		setID(requestID);
		/*
		 * generate nonce
		 */
		SecureRandom random = new SecureRandom();
		// A 16-byte nonce is drawn from SecureRandom for each challenge.
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);

		/*
		 * Save nonce in table. We need that in order to check the received
		 * digest after the user responded with his password
		 */

		nonceTable.put(new Integer(sessionID), nonce);

		// These fields are null in the challenge phase. Only the response constructor sets them.
		this.username = null;
		this.cnonce = null;
		this.digest = null;

		this.phase = PHASE_CHALLENGE;
	}

	/**
	 * Use this ctor for the response received from the client, which provides
	 * the cnonce and the digest
	 * 
	 * @param requestID
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param username
	 *            The username the user entered.
	 * @param cnonce
	 *            A random value, choosed by the client.
	 * @param digest
	 *            The calculated digest.
	 */

	public AuthCommandSrv(Integer requestID, int sessionID, String username,
			byte[] cnonce, byte[] digest) {
		super(sessionID);

		setID(requestID);
		this.username = username;

		// clone to prevent changes from outside
		this.cnonce = cnonce.clone();
		// The client arrays are copied, so later changes by the caller cannot alter the digest
		// that is checked. Null arguments throw NullPointerException.
		this.digest = digest.clone();

		this.phase = PHASE_RESPONSE;
	}

	/**
	 * The username from the response.
	 * 
	 * @return The username the user responded.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * If this object is used on server side to inform the client about the
	 * challenge, this method returns the nonce.
	 * 
	 * @return The nonce which is required to calculate the md5 digest for the
	 *         authentication.
	 */
	public byte[] getNonce() {
		if (nonceTable != null) {
			// Returns the nonce stored for this session, or null if none has been issued or it was
			// already removed.
			return (byte[]) nonceTable.get(new Integer(getSessionID()));
		}
		return null;
	}

	/**
	 * If this object was received from the client, this method returns the
	 * cnonce.
	 * 
	 * @return a random value, chosen by the client.
	 */
	public byte[] getCnonce() {
		return cnonce;
	}

	/**
	 * If this object was received from the client this method returns the
	 * digest sent from the client.
	 * 
	 * @return The digest sent from the client. Note: this is not the
	 *         calculated value, but the value the client sent. The digest is
	 *         calculated by a different method.
	 */
	public byte[] getDigest() {
		return digest;
	}

	/**
	 * Getter method.
	 * 
	 * @return The phase of the authentication, this object describes.
	 */
	public int getPhase() {
		return phase;
	}

	/**
	 * Use this method to check whether the client used the right password.
	 * 
	 * @param password
	 *            The password the user entered.
	 * @return true if the digest calculated by the password and the nonce which
	 *         was sent to the client matches the received digest from the
	 *         client. False if the passwords does not match, or the PHASE_CHALLENGE
	 *         has not been completed yet.
	 */
	public boolean testPassword(String password) {
		if (nonceTable != null) {
			// The nonce is looked up by session id, not taken from the challenge object. A
			// response therefore needs an earlier challenge in the same session.
			byte[] nonce = (byte[]) nonceTable.get(new Integer(getSessionID()));

			if (nonce != null) {
				byte[] myDigest = MD5.calculateDigest(username, password,
						nonce, cnonce);

				// If the lengths differ, the check fails without comparing any bytes.
				if (myDigest.length == digest.length) {

					// Byte-by-byte comparison that returns false at the first mismatching byte.
					for (int cnt = 0; cnt < myDigest.length; cnt++) {
						if (myDigest[cnt] != digest[cnt]) {
							return false;
						}
					}

					return true;
				} else {
					return false;
				}
			} else {
				// no nonce for user available
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Writes this command to the output stream.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {
		// The challenge writes the stored nonce as Base64. It leaves the nonce in the table,
		// because testPassword needs it later.
		if (this.phase == PHASE_CHALLENGE) {
			writer.appendOpenElement("Challenge");
			/*
			 * Write nonce, but do not remove from nonce table, as we need that
			 * in order to check the digest when the PHASE_RESPONSE command is
			 * received from the client
			 */
			writer
					.appendAttribute("nonce", Base64.byteArrayToBase64((byte[]) nonceTable.get(new Integer(getSessionID()))));
			writer.appendCloseElement();
		} else if (this.phase == PHASE_RESPONSE) {
			if (nonceTable != null) {
				// Writing the response removes the nonce, so testPassword must be called before
				// writeXML. After that, a replayed digest fails.
				nonceTable.remove(new Integer(getSessionID()));
			}
		}
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Authenticate";
	}

}
