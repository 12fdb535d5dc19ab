/*
 * Checks MD5.calculateDigest in both forms: the one-string form against a known digest and against
 * MessageDigest for non-ASCII text, and the four-argument form against the layered scheme in the
 * comments, where "user:password" is hashed and combined with a hash of the hex nonce and cnonce.
 */
package de.dravozo.extra;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;

public class MD5Test {

	@Test
	public void digestFollowsTheAuthenticationScheme() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex(MD5.calculateDigest("abc")));
		// nonce holds bytes 0 to 15 and cnonce bytes 0xd0 to 0xdf, so their hex forms, and with
		// them the expected digest, are fixed.
		byte[] nonce = new byte[16];
		byte[] cnonce = new byte[16];
		for (int i = 0; i < 16; i++) {
			nonce[i] = (byte) i;
			cnonce[i] = (byte) (0xd0 + i);
		}
		// MD5(hex(MD5("alice:secret")) + ":" + hex(MD5(hex(nonce) + ":" + hex(cnonce)))), worked out apart
		assertEquals("51a4b49a8745a72400a4e55cb3a2a2ff",
				HexFormat.of().formatHex(MD5.calculateDigest("alice", "secret", nonce, cnonce)));
	}

	@Test
	public void nonAsciiTextIsHashedWhole() throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		HexFormat hex = HexFormat.of();
		assertEquals(hex.formatHex(md5.digest("Grüße".getBytes())), hex.formatHex(MD5.calculateDigest("Grüße")));
		// MD5(hex(MD5("jürgen:grün")) + ":" + hex(MD5("00:00"))), for a nonce and cnonce of one zero byte
		String ha1 = hex.formatHex(md5.digest("jürgen:grün".getBytes()));
		// A one-byte zero array formats as "00", so the nonce part for new byte[1] is
		// MD5("00:00").
		String ha2 = hex.formatHex(md5.digest("00:00".getBytes()));
		assertEquals(hex.formatHex(md5.digest((ha1 + ":" + ha2).getBytes())),
				hex.formatHex(MD5.calculateDigest("jürgen", "grün", new byte[1], new byte[1])));
	}
}
