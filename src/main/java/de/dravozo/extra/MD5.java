package de.dravozo.extra;

/**
 * Helper class to do MD5 digest.
 *
 */
public class MD5 extends MD5Digest {

	/**
	 * Calculatest the MD5 digest.
	 * @param text	The string for digest
	 * @return	The MD5 digest of <code>text</code> in the platform default encoding.
	 */
	public static byte[] calculateDigest(String text) {

		MD5Digest digest = new MD5Digest();

		// getBytes uses the platform default charset, so a text with non-ASCII characters can give
		// different digests on different platforms.
		byte[] textBytes = text.getBytes();
		digest.update(textBytes, 0, textBytes.length);

		// MD5 always yields 16 bytes, so the buffer size is fixed and doFinal writes from offset
		// 0.
		byte[] digestBytes = new byte[16];
		
		digest.doFinal(digestBytes, 0);

		return digestBytes;
	}

	/**
	 * Calculate the MD5 digest for use inside authentication challenge response.
	 * @param username	user name
	 * @param password	password
	 * @param nonce	nonce of the server
	 * @param cnonce	nonce of the client
	 * @return MD5 digest of "hex(MD5(username:password)):hex(MD5(hex(nonce):hex(cnonce)))"
	 */
	public static byte[] calculateDigest(String username, String password,
			byte[] nonce, byte[] cnonce) {

		String inputHA1 = new String(username + ":" + password);
		// The nonces are hashed as lowercase hex text, so both sides must hex-encode the same way;
		// "ab" and "AB" give different digests.
		String inputHA2 = new String(byteArrayToHexString(nonce) + ":"
				+ byteArrayToHexString(cnonce));

		MD5Digest HA1 = new MD5Digest();
		MD5Digest HA2 = new MD5Digest();
		
		byte[] inputHA1Bytes = inputHA1.getBytes();
		HA1.update(inputHA1Bytes, 0, inputHA1Bytes.length);
		HA2.update(inputHA2.getBytes(), 0, inputHA2.length());

		byte[] HA1ByteArray = new byte[16];
		byte[] HA2ByteArray = new byte[16];

		HA1.doFinal(HA1ByteArray, 0);
		HA2.doFinal(HA2ByteArray, 0);

		// The final input is hex(HA1) + ":" + hex(HA2), which is 32 + 1 + 32 = 65 characters.
		String inputDigest = new String(byteArrayToHexString(HA1ByteArray)
				+ ":" + byteArrayToHexString(HA2ByteArray));

		MD5Digest digest = new MD5Digest();
		
		digest.update(inputDigest.getBytes(), 0, inputDigest.length());

		byte[] digestBytes = new byte[16];
		
		digest.doFinal(digestBytes, 0);

		return digestBytes;

	} // end calculateDigest(username, password, nonce, cnonce)

	/**
	 * Converts a byte array into a hex string.
	 * @param block	block to parse to hex
	 * @return	hex string
	 */
	private static String byteArrayToHexString(byte[] block) {
		StringBuffer buf = new StringBuffer();
		int len = block.length;
		for (int i = 0; i < len; i++) {
			byte2hex(block[i], buf);
		}
		return buf.toString();
	}

	/**
	 * Appends the one byte to the string buffer
	 * @param b	byte 
	 * @param buf	buffer
	 */
	private static void byte2hex(byte b, StringBuffer buf) {
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		// Masking before the shift keeps a negative byte in 0..15. Byte 0xAB (-85) gives high 10
		// and low 11, so "ab". Without the mask the sign-extended shift gives -6, which is not a
		// valid index.
		int high = ((b & 0xf0) >> 4);
		int low = (b & 0x0f);
		buf.append(hexChars[high]);
		buf.append(hexChars[low]);
	}

} // end class MD5
