package de.dravozo.extra;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest (RFC 1321) with the update/doFinal calls of a lightweight digest; the work is done
 * by java.security.MessageDigest.
 */
public class MD5Digest {

	/**
	 * MessageDigest is not thread-safe, so one instance must not be shared across threads without
	 * locking.
	 */
	private final MessageDigest digest;

	public MD5Digest() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform must provide MD5
			throw new IllegalStateException("MD5 not available: " + e.getMessage());
		}
	}

	/**
	 * Adds <code>len</code> bytes of <code>in</code>, starting at <code>inOff</code>.
	 */
	public void update(byte[] in, int inOff, int len) {
		digest.update(in, inOff, len);
	}

	/**
	 * Writes the 16-byte digest to <code>out</code> at <code>outOff</code> and resets the digest.
	 * @return	the number of bytes written (16)
	 */
	public int doFinal(byte[] out, int outOff) {
		byte[] result = digest.digest();
		// out needs 16 bytes from outOff on, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(result, 0, out, outOff, result.length);
		return result.length;
	}

} // end class MD5Digest
