package de.dravozo.extra;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

public class MD5Test {

	@Test
	public void digestFollowsTheAuthenticationScheme() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex(MD5.calculateDigest("abc")));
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
}
