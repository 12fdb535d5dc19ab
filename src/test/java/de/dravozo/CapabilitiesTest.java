/*
 * Checks that the remote management port is read as the number after the host's colon, whether or
 * not a path follows it.
 */
package de.dravozo;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class CapabilitiesTest {

	@Test
	public void remoteManagementPortIsReadFromAnAddressWithAndWithoutPath() {
		Capabilities caps = new Capabilities("test", new Vector());
		caps.setRemoteManagementAddress("http://left:22/right");
		assertEquals(22, caps.getRemoteManagementPort());
		caps.setRemoteManagementAddress("socket://127.0.0.1:60001");
		assertEquals(60001, caps.getRemoteManagementPort());
	}
}
