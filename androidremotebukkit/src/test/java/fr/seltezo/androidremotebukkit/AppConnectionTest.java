/*
 * Drives the running test server through App, a client speaking the app's protocol, and checks
 * both the packets received and the server state changed. start() prepares a skin file and users
 * once for the class. Each test opens its own connections, mostly through App.session, which logs
 * in and waits until the profile is registered. Tests that change shared permissions or PvP put
 * them back in finally blocks.
 */
package fr.seltezo.androidremotebukkit;

import static fr.seltezo.androidremotebukkit.TestServer.await;
import static fr.seltezo.androidremotebukkit.TestServer.console;
import static fr.seltezo.androidremotebukkit.TestServer.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.junit.BeforeClass;
import org.junit.Test;

/** The phone app's connection: login, the packets it sends, and what the server pushes to it. */
public class AppConnectionTest {
	/**
	 * Skins folder under the working directory, given to the plug-in as a file: URL in which
	 * {{name}} stands for the player name.
	 */
	private static final File skins = new File("skins").getAbsoluteFile();

	@BeforeClass
	public static void start() throws Exception {
		skins.mkdirs();
		// A 64x32 skin with one pixel set at (8,8). The skin test expects an 8-pixel-wide face
		// whose pixel (0,0) is that colour.
		BufferedImage skin = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		skin.setRGB(8, 8, 0xFF112233);
		ImageIO.write(skin, "png", new File(skins, "lea.png"));
		TestServer.start("allowsStop", false, "skin_server", "file:" + skins + "/{{name}}.png");
		// hank gets the login permission directly; ivy and noperm get none, so ivy logs in only
		// while public_perm grants it.
		console("bs setpass pw hank");
		console("bs permission add hank bs.external.login");
		console("bs setpass pw2 ivy");
		console("bs setpass pw3 noperm");
	}

	private static void assertClosed(App app) throws Exception {
		try {
			// Once the server closes the socket, readInt reaches end of stream and throws
			// EOFException; a packet read instead fails the check.
			app.read();
			throw new AssertionError("the socket is still open");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void rootLogsInAndAFirstPingIsEchoedThenClosed() throws Exception {
		try (App app = new App().connect("root", "secret", 9)) {
			assertEquals(Collections.singletonList("*"), app.next(PacketPermission.class).permissions);
			assertTrue(app.next(PacketConnectConfirm.class).isConnected);
			// Sent as the first packet, the ping takes the listener's echo-and-close path instead
			// of starting a session.
			app.send(new PacketPing());
			assertTrue(app.read() instanceof PacketPing);
			assertClosed(app);
		}
	}

	@Test
	public void aPlayerLogsInWithItsOwnOrThePublicPermission() throws Exception {
		try (App app = new App().connect("hank", "pw", 9)) {
			assertEquals(Collections.singletonList("bs.external.login"), app.next(PacketPermission.class).permissions);
			assertTrue(app.next(PacketConnectConfirm.class).isConnected);
		}
		// This public grant is what lets ivy in; the finally block removes it so that noperm stays
		// refused.
		console("bs permission add public_perm bs.external.login");
		try (App app = App.session("ivy", "pw2")) {
			assertTrue(AndroidProfil.profils.stream().anyMatch(p -> p.username.equals("ivy")));
		} finally {
			console("bs permission remove public_perm bs.external.login");
		}
	}

	@Test
	public void aFirstPacketOfUnknownIdOrSilenceDoesNotStopTheListener() throws Exception {
		App unknown = new App();
		// 99 matches no packet class, so the listener closes this socket at once.
		unknown.out.writeInt(99);
		unknown.out.flush();
		assertClosed(unknown);
		// The listener gives up on a silent client after 10 s and takes the next one.
		try (App silent = new App()) {
			// The listener waits 10 s on the silent client. After this 4 s pause the session's
			// connection waits about 6 s more, under App's 10 s read timeout.
			Thread.sleep(4000);
			App.session("root", "secret").close();
			assertClosed(silent);
		}
	}

	@Test
	public void badLoginsAreRefusedWithTheReason() throws Exception {
		// Each refusal is a false confirmation and then one toast. For hank the text comes from
		// canConnect's reason, since hank is neither the root name nor unknown.
		assertRefused(new App().connect("nobody", "pw", 9), "Invalide Username");
		assertRefused(new App().connect("root", "wrong", 9), "Invalide Password");
		assertRefused(new App().connect("hank", "wrong", 9), "Invalide Password");
		assertRefused(new App().connect("noperm", "pw3", 9), "You lack the permission bs.external.login");
		// Kernel 8 is below 9 and the credentials are right, so the only toast is the outdated-app
		// one. hank with 10 passes canConnect and gets only the outdated-plugin toast.
		App old = new App().connect("root", "secret", 8);
		assertEquals("Your app is outdated, please update it", old.toast());
		assertClosed(old);
		App newer = new App().connect("hank", "pw", 10);
		assertEquals("The server plug-in is outdated, please ask for an update", newer.toast());
		assertClosed(newer);
	}

	private static void assertRefused(App app, String reason) throws Exception {
		assertFalse(app.next(PacketConnectConfirm.class).isConnected);
		assertEquals(reason, app.toast());
		assertClosed(app);
	}

	@Test
	public void requestUpdatesAnswerWithTheServerState() throws Exception {
		// kate fills the online list, and banned3 gives the offline list one banned entry.
		line("join kate");
		Bukkit.getOfflinePlayer("banned3").setBanned(true);
		try (App app = App.session("root", "secret")) {
			app.send(new PacketRequestUpdate(2));
			PacketServerInfo info = app.next(PacketServerInfo.class);
			assertEquals(Bukkit.getOnlinePlayers().length, info.playersOnline);
			assertEquals(1, info.playersBanned);
			assertEquals(20, info.playersSlot);
			// ramUsed is compared in megabytes: totalMemory / 1024 / 1024.
			assertTrue(info.ramUsed <= Runtime.getRuntime().totalMemory() / 1024 / 1024);

			app.send(new PacketRequestUpdate(6));
			assertTrue(app.next(PacketConsole.class, c -> c.rebuildAll).lines.length > 0);

			app.send(new PacketRequestUpdate(8));
			assertEquals(worldsOf(app).get(0).name, "world");

			app.send(new PacketRequestUpdate(11));
			PacketPlayerList online = app.next(PacketPlayerList.class);
			assertEquals("kate", ((PlayerObj) online.players.get(0)).name);

			app.send(new PacketRequestUpdate(12));
			// Both lists arrive as PacketPlayerList; the type filter skips an online list pushed
			// in between.
			PacketPlayerList offline = app.next(PacketPlayerList.class, l -> l.type == 12);
			assertTrue(offline.players.stream().anyMatch(p -> ((PlayerOfflineObj) p).name.equals("banned3") && ((PlayerOfflineObj) p).banned));

			app.send(new PacketRequestUpdate(18));
			// Here dynmap reports not working and the FTP port is -1.
			assertFalse(app.next(PacketDynmap.class).isWorking);

			app.send(new PacketRequestUpdate(20));
			assertEquals(-1, app.next(PacketFTP.class).port);

			app.send(new PacketRequestUpdate(22));
			assertTrue(app.next(PacketPermissionsManager.class).permissions.containsKey("hank"));

			app.send(new PacketRequestUpdate(24));
			PacketResources res = app.next(PacketResources.class);
			assertArrayEquals(Main.logoServer, res.logo);
			assertEquals("", res.websiteAddr);
		}
	}

	private static List<WorldObj> worldsOf(App app, int request) throws Exception {
		app.send(new PacketRequestUpdate(request));
		return worldsOf(app);
	}

	private static List<WorldObj> worldsOf(App app) throws Exception {
		// worlds is private in PacketWorldList, so the body is read here. skipTo stops after the
		// world-list ID, then a count is read, followed by that many readWorld calls.
		app.skipTo(Packet.ID_WORLD_LIST);
		List<WorldObj> worlds = new ArrayList<WorldObj>();
		for (int n = app.in.readInt(); n > 0; n--)
			worlds.add(new PacketWorldList().readWorld(app.in));
		return worlds;
	}

	@Test
	public void chatFromTheAppIsCachedBroadcastAndRemovable() throws Exception {
		line("join liam");
		try (App app = App.session("root", "secret")) {
			// The cache keeps one entry of two lines under Mobile, while each line reaches the
			// player prefixed with the session's user name.
			ChatMessage msg = new ChatMessage(new String[] {"from the app", "twice"}, "Mobile");
			app.send(new PacketChat(new ChatMessage[] {msg}, PacketChat.ADD_TO_END));
			await("chat cached", () -> {
				ChatMessage last = Main.chatCache.messages[Main.chatCache.getLastUsedSlot()];
				return last.username.equals("Mobile") && last.message.length == 2;
			});
			List<String> got = Bukkit.getPlayer("liam").received;
			await("broadcast", () -> got.contains("[root] twice"));
			assertTrue(got.contains("[root] from the app"));

			int id = Main.chatCache.messages[Main.chatCache.getLastUsedSlot()].id;
			PacketChatRemove remove = new PacketChatRemove(id);
			// With player left empty, only the message with this ID is removed, and a full rebuild
			// of the chat comes back.
			remove.player = "";
			app.send(remove);
			PacketChat all = app.next(PacketChat.class, c -> c.mode == PacketChat.REBUILD_ALL);
			assertFalse(Arrays.stream(all.messages).anyMatch(m -> m.id == id));

			// Removing by name drops both of liam's lines and keeps mia's.
			line("chat liam one");
			line("chat mia two");
			line("chat liam three");
			app.send(new PacketChatRemove("liam"));
			all = app.next(PacketChat.class, c -> c.mode == PacketChat.REBUILD_ALL);
			assertFalse(Arrays.stream(all.messages).anyMatch(m -> m.username.equals("liam")));
			assertTrue(Arrays.stream(all.messages).anyMatch(m -> m.username.equals("mia")));
		}
	}

	@Test
	public void consoleLinesRunExceptStopAndOpWhenNotAllowed() throws Exception {
		try (App app = App.session("root", "secret")) {
			TestServer.server.getConsoleSender().received.clear();
			// Only bs version and bs ftp produce output. stop, op and deop are refused with a
			// printed notice, and the /stop and minecraft:op forms run nothing either, so nick
			// gets no op.
			app.send(new PacketConsole(new String[] {"bs version", "stop", "op nick", "deop nick", "/stop", "minecraft:op nick", "bs ftp"}, false));
			List<String> got = TestServer.server.getConsoleSender().received;
			await("commands run", () -> got.contains("The FTP server is off"));
			assertEquals(Arrays.asList("Version 1.0 (kernel 9)", "The FTP server is off"), got);
			assertFalse(Bukkit.getOfflinePlayer("nick").isOp());
			String printed = TestServer.printed();
			assertTrue(printed.contains("The command stop is not allowed from the app"));
			assertTrue(printed.contains("The command op is not allowed from the app"));
			assertTrue(printed.contains("The command deop is not allowed from the app"));
		}
	}

	@Test
	public void gcAndPingDuringASession() throws Exception {
		try (App app = App.session("root", "secret")) {
			// A GC request is answered by a PacketGC followed by a PacketServerInfo.
			app.send(new PacketGC(0));
			assertTrue(app.next(PacketGC.class).freeRam >= 0);
			app.next(PacketServerInfo.class);
			app.send(new PacketPing());
			app.next(PacketPing.class);
			// A ping inside a session is echoed without closing; the check compares the
			// server-side socket's local port with the port the app connected to.
			assertTrue(AndroidProfil.profils.stream().anyMatch(p -> p.emission.socket.getLocalPort() == app.socket.getPort()));
		}
	}

	@Test
	public void banKickAndWhitelist() throws Exception {
		line("join owen");
		try (App app = App.session("root", "secret")) {
			app.send(new PacketBan("owen", true));
			assertEquals("Player banned", app.toast());
			assertTrue(Bukkit.getOfflinePlayer("owen").isBanned());
			app.send(new PacketBan("owen", false));
			assertEquals("Player unbanned", app.toast());
			assertFalse(Bukkit.getOfflinePlayer("owen").isBanned());

			app.send(new PacketWhiteList("owen", true));
			assertEquals("Player whitelisted", app.toast());
			assertTrue(Bukkit.getOfflinePlayer("owen").isWhitelisted());
			app.send(new PacketWhiteList("owen", false));
			assertEquals("Player removed from the whitelist", app.toast());
			assertFalse(Bukkit.getOfflinePlayer("owen").isWhitelisted());

			app.send(new PacketKick("owen", "bye"));
			assertEquals("Player kicked", app.toast());
			assertFalse(Bukkit.getOfflinePlayer("owen").isOnline());
			// The kick also pushes an online player list without owen.
			PacketPlayerList list = app.next(PacketPlayerList.class);
			assertFalse(list.players.stream().anyMatch(p -> ((PlayerObj) p).name.equals("owen")));
		}
	}

	@Test
	public void worldPvpIsSetFromTheApp() throws Exception {
		World world = Bukkit.getWorlds().get(0);
		try (App app = App.session("root", "secret")) {
			WorldObj obj = worldsOf(app, 8).get(0);
			assertTrue(obj.pvp);
			obj.pvp = false;
			// This second copy gets a random UUID, so the server finds no world for it and passes
			// it over while applying obj's PvP off.
			WorldObj unloaded = worldsOf(app, 8).get(0);
			unloaded.uuid = java.util.UUID.randomUUID();
			app.send(new PacketWorldList(Arrays.asList(unloaded, obj)));
			// The non-empty list makes the server answer with the world list, now showing PvP off.
			assertFalse(worldsOf(app).get(0).pvp);
			assertFalse(world.getPVP());
		} finally {
			world.setPVP(true);
		}
	}

	@Test
	public void permissionListsAreReplacedAndSaved() throws Exception {
		// A copy of the current map plus paul, sent as a whole replacement with one public
		// permission.
		Map<String, List<String>> perms = new HashMap<String, List<String>>(Main.permissionManager.permissions);
		perms.put("paul", new ArrayList<String>(Arrays.asList("bs.external.chat.send")));
		try (App app = App.session("root", "secret")) {
			app.send(new PacketPermissionsManager(perms, new ArrayList<String>(Arrays.asList("bs.external.infos"))));
			await("permissions replaced", () -> Main.permissionManager.permissions.containsKey("paul"));
			assertEquals(Arrays.asList("bs.external.infos"), Main.permissionManager.publicPerm);
			// The new map is also written to permissions.yml in the data folder.
			await("saved", () -> TestServer.read(new File(TestServer.dataFolder, "permissions.yml")).contains("paul"));
		} finally {
			Main.permissionManager.publicPerm.clear();
		}
	}

	@Test
	public void skinFacesAreFetchedThenServedFromTheCache() throws Exception {
		try (App app = App.session("root", "secret")) {
			app.send(new PacketSkin("lea"));
			PacketSkin skin = app.next(PacketSkin.class);
			// The face arrives as an 8-pixel-wide image whose (0,0) is the skin's (8,8) pixel.
			assertEquals(PacketSkin.SEND_SKIN, skin.mode);
			assertEquals(8, skin.skin.skin.getWidth());
			assertEquals(0xFF112233, skin.skin.skin.getRGB(0, 0));
		}
		assertNotNull(Main.skinCache.findByName("lea"));
		// With the file gone, the second session can only get the face from the cache.
		new File(skins, "lea.png").delete();
		try (App app = App.session("root", "secret")) {
			app.send(new PacketSkin("lea"));
			assertEquals(0xFF112233, app.next(PacketSkin.class).skin.skin.getRGB(0, 0));
		}
	}

	@Test
	public void statsAreBuiltFromTheDatabaseRows() throws Exception {
		line("kill zombie");
		// The first kill makes one row; the second kill raises that row to 2 rather than adding a
		// row.
		await("kill counted", () -> TestServer.plugin.getDatabase().find(DBMonsterKilledLog.class).findRowCount() == 1);
		line("kill creeper");
		await("kills counted", () -> {
			DBMonsterKilledLog row = TestServer.plugin.getDatabase().find(DBMonsterKilledLog.class).findUnique();
			return row != null && row.toValue() == 2;
		});
		// Five chat lines on the 1st of this month, and a RAM row with no sample yet.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 30);
		DBChatSendLog chat = new DBChatSendLog();
		chat.setDateRef(first.getTime());
		chat.setNbMessages(5);
		TestServer.plugin.getDatabase().save(chat);
		DBRamUsedLog ram = new DBRamUsedLog();
		ram.setDateRef(new java.util.Date());
		TestServer.plugin.getDatabase().save(ram);
		try (App app = App.session("root", "secret")) {
			List<StatisticEntry> entries = stats(app, Statistic.TYPE_MOBS_DEATH, Statistic.SCALE_24_HOURS);
			// The 24-hour scale gives 24 entries, the last labelled with the current hour, for
			// example "14h" at 14:20, holding both kills.
			assertEquals(24, entries.size());
			assertEquals(new java.util.Date().getHours() + "h", entries.get(23).label);
			assertEquals(2, entries.get(23).value);

			entries = stats(app, Statistic.TYPE_CHAT_SEND, Statistic.SCALE_MONTH);
			// The month scale runs from day 1 to today, so on the 9th there are 9 entries and the
			// first holds the 5 chat lines.
			assertEquals(first.get(Calendar.DAY_OF_MONTH) + "", entries.get(0).label.split("/")[0]);
			assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), entries.size());
			assertEquals(5, entries.get(0).value);

			// A RAM row with no sample counts as 0 in the current hour.
			assertEquals(0, stats(app, Statistic.TYPE_RAM_USED, Statistic.SCALE_24_HOURS).get(23).value);
		}
	}

	private static List<StatisticEntry> stats(App app, int type, int scale) throws Exception {
		// The request is a container of the wanted type and scale with no entries; the reply must
		// carry the same type.
		app.send(new PacketStats(new StatisticContainer(type, scale, new ArrayList<StatisticEntry>())));
		StatisticContainer container = app.next(PacketStats.class).statsContainer;
		assertEquals(type, container.type);
		return container.entries;
	}

	@Test
	public void filesAreDuplicatedOnlyOntoANewName() throws Exception {
		File src = new File("source.txt").getAbsoluteFile(), dst = new File("copy.txt").getAbsoluteFile(), kept = new File("kept.txt").getAbsoluteFile();
		Files.write(src.toPath(), "content".getBytes());
		Files.write(kept.toPath(), "kept".getBytes());
		try (App app = App.session("root", "secret")) {
			// kept.txt already exists, so this copy leaves its content as "kept"; only the copy
			// onto the new name happens.
			app.send(new PacketDuplicateFile(src.getPath(), kept.getPath()));
			app.send(new PacketDuplicateFile(src.getPath(), dst.getPath()));
			await("copied", () -> TestServer.read(dst).equals("content"));
			assertEquals("kept", TestServer.read(kept));
		}
	}

	@Test
	public void pushesReachEveryAppOfAUserName() throws Exception {
		try (App root1 = App.session("root", "secret"); App root2 = App.session("root", "secret"); App hank = App.session("hank", "pw")) {
			// A push by user name reaches every registered session of that name: both root apps
			// get their toast, and hank gets only its own.
			Main.sendPacketToAndroid(new PacketToast("to root"), "root");
			Main.sendPacketToAndroid(new PacketToast("to hank"), "hank");
			assertEquals("to root", root1.toast());
			assertEquals("to root", root2.toast());
			assertEquals("to hank", hank.toast());
		}
	}

	@Test
	public void aClosedConnectionLeavesTheProfileList() throws Exception {
		App app = App.session("hank", "pw");
		// App.session waited for registration, so the newest profile is this one.
		AndroidProfil profil = AndroidProfil.profils.get(AndroidProfil.profils.size() - 1);
		assertEquals("hank", profil.username);
		app.close();
		// Closing the app's socket ends the server's reading loop, after which the profile is
		// removed.
		await("profile removed", () -> !AndroidProfil.profils.contains(profil));
	}

	@Test
	public void aUserWithoutThePermissionGetsTheMissingPermToast() throws Exception {
		try (App app = App.session("hank", "pw")) {
			app.send(new PacketRequestUpdate(2));
			assertEquals("You lack the permission bs.external.infos", app.toast());
			app.send(new PacketConsole(new String[] {"op hank"}, false));
			assertEquals("You lack the permission bs.external.console.send", app.toast());
			app.send(new PacketBan("root", true));
			assertEquals("You lack the permission bs.external.players.ban", app.toast());
			assertFalse(Bukkit.getOfflinePlayer("root").isBanned());
			WorldObj world = new WorldObj();
			world.uuid = Bukkit.getWorlds().get(0).getUID();
			// Only the UUID and the two strings are set, which is enough for write() to send the
			// world; the other fields keep their defaults.
			world.name = world.envName = "";
			app.send(new PacketWorldList(Collections.singletonList(world)));
			assertEquals("You lack the permission bs.external.world.manage", app.toast());
			// PvP stays on because the refused list was never applied.
			assertTrue(Bukkit.getWorlds().get(0).getPVP());
		}
	}
}
