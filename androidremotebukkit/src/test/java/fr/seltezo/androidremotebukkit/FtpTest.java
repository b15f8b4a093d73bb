/*
 * Enables the plug-in once with FTP on a free port and checks that the bs ftp reply agrees with
 * the PacketFTP an app session receives. It then checks that a client logs in with those values,
 * lists and uploads in the working directory, and fails with a wrong password.
 */
package fr.seltezo.androidremotebukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.BeforeClass;
import org.junit.Test;

/** The embedded FTP server, when enable_ftp is on. */
public class FtpTest {
	private static int ftpPort;

	@BeforeClass
	public static void start() throws Exception {
		ftpPort = TestServer.freePort();
		TestServer.start("enable_ftp", true, "ftp_port", ftpPort);
	}

	@Test
	public void anFtpClientLogsInWithWhatBsFtpAndTheAppReport() throws Exception {
		assertTrue(TestServer.printed().contains("FTP server started on port " + ftpPort));
		// Groups 1 to 3 capture port, user and password from the first console line; the § codes
		// are chat formatting around each value.
		Matcher m = Pattern.compile("Port : \u00a79(\\d+) \u00a7rUser : \u00a79(\\w+) \u00a7rPass : \u00a79(\\w+)")
				.matcher(TestServer.console("bs ftp").get(0));
		assertTrue(m.matches());
		assertEquals(ftpPort, Integer.parseInt(m.group(1)));
		PacketFTP reported;
		try (App app = App.session("root", "secret")) {
			app.send(new PacketRequestUpdate(20));
			reported = app.next(PacketFTP.class);
		}
		assertEquals(Arrays.asList(ftpPort, m.group(2), m.group(3)), Arrays.asList(reported.port, reported.identifiant, reported.password));

		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", reported.port);
		try {
			assertTrue(ftp.login(reported.identifiant, reported.password));
			// Passive mode lets the client open the data connections to the server over loopback.
			ftp.enterLocalPassiveMode();
			assertTrue(Arrays.asList(ftp.listNames()).contains("plugins"));
			assertTrue(ftp.storeFile("uploaded.txt", new ByteArrayInputStream("sent by ftp".getBytes())));
			// The upload appears relative to the working directory, which is therefore the FTP
			// root.
			assertEquals("sent by ftp", new String(Files.readAllBytes(new File("uploaded.txt").toPath())));
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
		FTPClient wrong = new FTPClient();
		wrong.connect("127.0.0.1", reported.port);
		assertTrue(!wrong.login(reported.identifiant, "not" + reported.password));
		wrong.disconnect();
	}
}
