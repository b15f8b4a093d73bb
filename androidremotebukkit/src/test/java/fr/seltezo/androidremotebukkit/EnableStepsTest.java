/*
 * Checks the steps onEnable takes for the settings it is given. It starts with an old conf_version
 * and with the update check and website on. A local JSON file, named by the updater.url system
 * property, serves as the update list, and a log handler records each message. Some tests change a
 * setting and call reEnable, then set download_update and dynmap_port back so later tests see the
 * starting values.
 */
package fr.seltezo.androidremotebukkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.imageio.ImageIO;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.BeforeClass;
import org.junit.Test;

/** The steps of onEnable that settings ask for: update check, dynmap, resources, old config. */
public class EnableStepsTest {
	/**
	 * Synchronized, because log records may be published from threads other than the test's.
	 */
	private static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Absolute paths give stable file URIs for updater.url and for the download link.
	 */
	private static final File list = new File("files.json").getAbsoluteFile();
	private static final File newJar = new File("new.jar").getAbsoluteFile();

	/** Stands for a dynmap plug-in: only its name and data folder matter. */
	public static class Dynmap extends JavaPlugin {
	}

	@BeforeClass
	public static void start() throws Exception {
		Files.write(newJar.toPath(), "the new jar".getBytes());
		// v1.1 is newer than the plug-in's 1.0, so the first enable finds an update.
		writeList("BukkitStream v1.1", newJar.toURI().toString());
		System.setProperty("updater.url", list.toURI().toString());
		// The handler is attached before enable, so the update check's messages during enable are
		// recorded.
		TestServer.beforeEnable = () -> TestServer.server.getLogger().addHandler(new Handler() {
			@Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
			@Override public void flush() {}
			@Override public void close() {}
		});
		// The key/value pairs set the settings. conf_version 5 marks the config as outdated, and
		// the null values leave allowsStop and skin_server unset, so their defaults apply.
		TestServer.start("conf_version", 5, "check_update", true, "allowsStop", null, "skin_server", null,
				"enable_website", true, "website_addr", "http://example.org/");
	}

	private static void writeList(String name, String url) throws Exception {
		// The list has two entries: the fixed old v0.9 first, then the entry the tests vary.
		Files.write(list.toPath(), ("[{\"name\":\"old v0.9\",\"downloadUrl\":\"x\"},{\"name\":\"" + name + "\",\"downloadUrl\":\"" + url + "\"}]").getBytes());
	}

	@Test
	public void anOldConfigIsReportedAndItsMissingKeysTakeTheDefaults() {
		assertTrue(TestServer.printed().contains("Your config.yml is outdated: missing keys take their default values"));
		assertTrue(Main.allowsStop);
		assertEquals("http://localhost/skins/{{name}}.png", Main.skinServer);
	}

	@Test
	public void resourcesAreCopiedReadAndSentWithTheLinks() throws Exception {
		byte[] bundled = Main.class.getResourceAsStream("/server_logo.png").readAllBytes();
		assertArrayEquals(bundled, Files.readAllBytes(new File(TestServer.dataFolder, "res/server_logo.png").toPath()));
		// The bundled logo is copied into res/ and loaded into Main.logoServer byte for byte.
		assertArrayEquals(bundled, Main.logoServer);
		BufferedImage background = ImageIO.read(new ByteArrayInputStream(Main.background));
		// The background is a 1×1 image.
		assertEquals(1, background.getWidth());
		assertEquals(1, background.getHeight());
		// The session logs in as root, and its update request is answered with a PacketResources
		// carrying the images and website settings.
		try (App app = App.session("root", "secret")) {
			app.send(new PacketRequestUpdate(24));
			PacketResources res = app.next(PacketResources.class);
			assertArrayEquals(Main.background, res.background);
			assertArrayEquals(bundled, res.logo);
			assertTrue(res.enableWebsite);
			assertEquals("http://example.org/", res.websiteAddr);
			assertFalse(res.enableTwitter);
		}
	}

	@Test
	public void theUpdateCheckReportsDownloadsOrStaysQuiet() throws Exception {
		// With download_update off, the update is only reported, and nothing is written to
		// plugins/update.
		assertTrue(logged.contains("An update is available: BukkitStream v1.1"));
		File updated = new File("plugins/update/BukkitStream.jar");
		assertFalse(updated.exists());

		logged.clear();
		writeList("BukkitStream v1.1", newJar.toURI().toString());
		TestServer.plugin.getConfig().set("download_update", true);
		// reEnable runs the check again, and this time the jar named in the list is downloaded to
		// plugins/update/BukkitStream.jar.
		TestServer.reEnable();
		assertTrue(logged.contains("The update is downloaded, it applies at the next restart"));
		assertEquals("the new jar", new String(Files.readAllBytes(updated.toPath())));

		logged.clear();
		// A listed version equal to the current one gives no update message at all.
		writeList("BukkitStream v1.0", newJar.toURI().toString());
		TestServer.reEnable();
		assertFalse(logged.stream().anyMatch(l -> l.startsWith("An update") || l.startsWith("The update")));
		TestServer.plugin.getConfig().set("download_update", false);
	}

	@Test
	public void failedRequestsAndDownloadsGiveAFailure() throws Exception {
		File jar = new File("plugins/BukkitStream.jar");
		writeList("BukkitStream v2.0", new File("missing.jar").getAbsoluteFile().toURI().toString());
		// A missing jar fails the DEFAULT type at download. NO_DOWNLOAD never fetches it, so it
		// still reports UPDATE_AVAILABLE.
		assertEquals(Updater.UpdateResult.FAIL_DOWNLOAD, new Updater(TestServer.plugin, 80303, jar, Updater.UpdateType.DEFAULT, true).getResult());
		assertEquals(Updater.UpdateResult.UPDATE_AVAILABLE, new Updater(TestServer.plugin, 80303, jar, Updater.UpdateType.NO_DOWNLOAD, true).getResult());
		list.delete();
		// With the list file gone, the request itself fails with FAIL_DBO. The list is then
		// rewritten for later tests.
		assertEquals(Updater.UpdateResult.FAIL_DBO, new Updater(TestServer.plugin, 80303, jar, Updater.UpdateType.NO_DOWNLOAD, true).getResult());
		writeList("BukkitStream v1.0", newJar.toURI().toString());
	}

	@Test
	public void dynmapPortFromItsConfigurationOrFromTheSetting() throws Exception {
		assertFalse(Main.dynmapAvariable);
		File dynmapFolder = new File("plugins/dynmap");
		dynmapFolder.mkdirs();
		// The port is read from the webserver-port line of dynmap's configuration.txt.
		Files.write(new File(dynmapFolder, "configuration.txt").toPath(), "webserver-port: 8123\n".getBytes());
		// Loading a plug-in named dynmap is what the next enable looks for.
		TestServer.server.loadPlugin(new PluginDescriptionFile(new ByteArrayInputStream(
				("name: dynmap\nversion: '1'\nmain: " + Dynmap.class.getName() + "\n").getBytes())));
		TestServer.reEnable();
		assertTrue(Main.dynmapAvariable);
		assertEquals(8123, Main.dynmapPort);
		assertTrue(TestServer.printed().contains("Dynmap found on port 8123"));
		try (App app = App.session("root", "secret")) {
			// This request is answered with a PacketDynmap that reports the detected port.
			app.send(new PacketRequestUpdate(18));
			PacketDynmap dynmap = app.next(PacketDynmap.class);
			assertTrue(dynmap.isWorking);
			assertEquals(8123, dynmap.port);
		}

		// An explicit dynmap_port overrides the file. Setting it back to "auto" restores reading
		// from the file.
		TestServer.plugin.getConfig().set("dynmap_port", 8200);
		TestServer.reEnable();
		assertEquals(8200, Main.dynmapPort);
		TestServer.plugin.getConfig().set("dynmap_port", "auto");
	}
}
