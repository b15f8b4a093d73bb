/*
 * Checks that when the FTP port is already held, enabling prints the FTP failure and the plug-in
 * still answers console commands.
 */
package fr.seltezo.androidremotebukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;

/** The enable goes on when the FTP port cannot be bound. */
public class FtpBusyPortTest {

	@Test
	public void theFailureIsPrintedAndTheEnableGoesOn() throws Exception {
		// Port 0 gives a free port that stays held while the enable runs.
		try (ServerSocket busy = new ServerSocket(0)) {
			TestServer.start("enable_ftp", true, "ftp_port", busy.getLocalPort());
			assertTrue(TestServer.printed().contains("The FTP server can't start on port " + busy.getLocalPort()));
		}
		assertEquals(Collections.singletonList("Version 1.0 (kernel 9)"), TestServer.console("bs version"));
	}
}
