/*
 * Fires events through TestServer console lines (chat, join, quit, place, break and kill) and
 * checks the plug-in's chat and console caches, the packets an app session receives, and the rows
 * in the statistics database. One App session, logged in as root, is shared by every test and
 * closed after them. Database writes happen away from the test thread, so counts are polled with
 * await.
 */
package fr.seltezo.androidremotebukkit;

import static fr.seltezo.androidremotebukkit.TestServer.await;
import static fr.seltezo.androidremotebukkit.TestServer.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.avaje.ebean.EbeanServer;

/** The plug-in's event handlers, as the stand-in fires the events of its console lines. */
public class EventsTest {
	/**
	 * Shared by all tests. next waits for a packet of the given class, optionally one that matches
	 * a predicate.
	 */
	private static App app;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		app = App.session("root", "secret");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.close();
	}

	private static EbeanServer db() {
		return TestServer.plugin.getDatabase();
	}

	/** The sum of the rows of the last hour. */
	private static int total(Class<? extends DBStatSchema1> table) {
		// Summing toValue over all rows gives the count however the rows are split.
		int sum = 0;
		for (Object row : db().find(table).findList())
			sum += ((DBStatSchema1) row).toValue();
		return sum;
	}

	private static ChatMessage lastChat() {
		// getLastUsedSlot is the index of the newest entry in the cache array.
		return Main.chatCache.messages[Main.chatCache.getLastUsedSlot()];
	}

	@Test
	public void chatLinesAreCachedGroupedByAuthorPushedAndCounted() throws Exception {
		line("chat bob hello all");
		assertEquals("bob", lastChat().username);
		// Each line is stored with a bracketed prefix that ends in the author's name.
		assertTrue(lastChat().message[0].endsWith("] [bob] hello all"));
		PacketChat pushed = app.next(PacketChat.class, c -> c.messages[0].username.equals("bob"));
		assertEquals(PacketChat.ADD_TO_END, pushed.mode);
		await("chat counted", () -> total(DBChatSendLog.class) == 1);

		// A second line from the same author joins the same slot and is pushed as OVERRIDE_END,
		// replacing the last entry on the app with both lines.
		int slot = Main.chatCache.getLastUsedSlot();
		line("chat bob second line");
		assertEquals(slot, Main.chatCache.getLastUsedSlot());
		assertEquals(2, lastChat().message.length);
		pushed = app.next(PacketChat.class, c -> c.messages[0].username.equals("bob"));
		assertEquals(PacketChat.OVERRIDE_END, pushed.mode);
		assertEquals(2, pushed.messages[0].message.length);
		await("chat counted", () -> total(DBChatSendLog.class) == 2);

		line("chat carol hi");
		// A different author moves to the next slot.
		assertEquals(slot + 1, Main.chatCache.getLastUsedSlot());
		assertEquals("carol", lastChat().username);
		await("chat counted", () -> total(DBChatSendLog.class) == 3);
		// Three messages give a total of 3, yet there is one row: the hour's row keeps counting
		// up.
		assertEquals(1, db().find(DBChatSendLog.class).findRowCount());
	}

	@Test
	public void aFullChatCacheDropsItsOldestEntries() {
		ChatCache cache = new ChatCache();
		// 145 messages fill slots 0 to 144. The 146th drops the oldest 75 (author0 to author74)
		// and moves author75 to author145 into slots 0 to 70, leaving slot 71 empty.
		for (int i = 0; i < 145; i++)
			cache.addChatMessage("line " + i, "author" + i);
		assertEquals(144, cache.getLastUsedSlot());
		cache.addChatMessage("line 145", "author145");
		assertEquals("author75", cache.messages[0].username);
		assertEquals("author145", cache.messages[70].username);
		assertNull(cache.messages[71]);
	}

	@Test
	public void joinAndQuitPushTheListGreetAndAreNoted() throws Exception {
		// Each join notes the peak in a task of its own: one at a time, as rows are made once.
		await("earlier joins noted", () -> total(DBMaxConnectedLog.class) == Bukkit.getOnlinePlayers().length);
		// dora is made op before joining and receives welcomeMsg. eve, never opped, receives
		// nothing.
		line("op dora");
		line("join dora");
		// A join pushes the full online list to the app.
		PacketPlayerList list = app.next(PacketPlayerList.class);
		assertEquals(Packet.ID_PLAYER_ONLINE_LIST, list.type);
		assertTrue(names(list).contains("dora"));
		Player dora = Bukkit.getPlayer("dora");
		assertEquals(Arrays.asList(Main.welcomeMsg), dora.received);
		assertEquals(1, Main.welcomeMsg.length);
		// The join notice is the last line of an entry authored "Server", so only that last line
		// is compared.
		assertEquals(Collections.singletonList("dora joined the server"), Arrays.asList(lastChat().message).subList(lastChat().message.length - 1, lastChat().message.length));
		assertEquals("Server", lastChat().username);
		await("peak noted", () -> total(DBMaxConnectedLog.class) == Bukkit.getOnlinePlayers().length);

		line("join eve");
		assertTrue(Bukkit.getPlayer("eve").received.isEmpty());
		// The online count is taken before eve quits, so the rejoin can be checked against the
		// same peak.
		int online = Bukkit.getOnlinePlayers().length;
		await("peak noted", () -> total(DBMaxConnectedLog.class) == online);

		line("quit eve");
		// The filter skips any list packet sent before eve left.
		list = app.next(PacketPlayerList.class, l -> !names(l).contains("eve"));
		assertTrue(names(list).contains("dora"));
		String[] lines = lastChat().message;
		assertEquals("eve left the server", lines[lines.length - 1]);
		// The peak stays after a quit.
		line("join eve");
		await("peak noted", () -> total(DBMaxConnectedLog.class) == online);
	}

	private static List<String> names(PacketPlayerList list) {
		List<String> names = new ArrayList<String>();
		for (Object p : list.players)
			names.add(((PlayerObj) p).name);
		return names;
	}

	@Test
	public void aliasesRunInsteadOfTheTypedCommand() throws Exception {
		Main.alias.put("tpx", "tp {{arg1}} {{name}}");
		Main.alias.put("gx", "gamemode");
		Main.alias.put("sayx", "say hi{{args}} {{arg2}}");
		// {{arg1}} is the first argument and {{name}} the sender. The "Unknown command" reply
		// shows the rewritten line that ran.
		assertEquals(Collections.singletonList("Unknown command: tp Bob fred"), TestServer.player("fred", "tpx Bob"));
		assertEquals(Collections.singletonList("Unknown command: gamemode 1"), TestServer.player("fred", "gx 1"));
		// {{args}} adds each argument after a space, and {{arg2}} the second one: "sayx a b"
		// becomes "say hi a b b".
		assertEquals(Collections.singletonList("Unknown command: say hi a b b"), TestServer.player("fred", "sayx a b"));
		assertEquals(Collections.singletonList("Unknown command: other 1"), TestServer.player("fred", "other 1"));
		// Only a whole command name is an alias, and one alias runs for a command.
		assertEquals(Collections.singletonList("Unknown command: gxy 1"), TestServer.player("fred", "gxy 1"));
		Main.alias.put("gx 2", "gamemode 2");
		// Even with both "gx" and "gx 2" present, a single reply shows only one command ran.
		assertEquals(1, TestServer.player("fred", "gx 2").size());
	}

	@Test
	public void blocksPlacedAndBrokenAreCountedByTypeId() throws Exception {
		line("place gus 4");
		// Placed blocks are counted in one row per type id, so a second placement of id 4 raises
		// that row to 2.
		await("placed", () -> placed(4) == 1);
		line("place gus 4");
		await("placed", () -> placed(4) == 2);
		line("place gus 5");
		await("placed", () -> placed(5) == 1);
		line("break gus 4");
		await("broken", () -> {
			// The broken table filters on "block", while the placed table filters on "blockId".
			DBBrokenBLockLog row = db().find(DBBrokenBLockLog.class).where().eq("block", 4).findUnique();
			return row != null && row.toValue() == 1;
		});
		// Breaking a block leaves the placed count unchanged.
		assertEquals(2, placed(4));
	}

	private static int placed(int id) {
		DBPlacedBLockLog row = db().find(DBPlacedBLockLog.class).where().eq("blockId", id).findUnique();
		return row == null ? 0 : row.toValue();
	}

	@Test
	public void deathsOfPlayersAndOfMobsAreCountedApart() throws Exception {
		line("kill player");
		await("player death", () -> total(DBPlayerKilledLog.class) == 1);
		// Mob deaths go to their own table, and the player death total stays at 1.
		line("kill zombie");
		await("mob death", () -> total(DBMonsterKilledLog.class) == 1);
		line("kill skeleton");
		await("mob death", () -> total(DBMonsterKilledLog.class) == 2);
		assertEquals(1, total(DBPlayerKilledLog.class));
	}

	@Test
	public void theStatisticsTasksWriteTheirRows() throws Exception {
		Bukkit.getOfflinePlayer("banned1").setBanned(true);
		Bukkit.getOfflinePlayer("white1").setWhitelisted(true);
		Bukkit.getOfflinePlayer("white2").setWhitelisted(true);
		// The runnable is called directly on the test thread, so its rows can be checked without
		// waiting.
		new StatsPlayerSaveRunnable().run();
		assertEquals(Bukkit.getOfflinePlayers().length, total(DBRegistredPlayersLog.class));
		assertEquals(1, total(DBBannedPlayersLog.class));
		assertEquals(2, total(DBWhitelistedPlayersLog.class));
		assertEquals(Bukkit.getOperators().size(), total(DBOpPlayersLog.class));
		// A later run of the hour overwrites the row.
		Bukkit.getOfflinePlayer("banned2").setBanned(true);
		new StatsPlayerSaveRunnable().run();
		assertEquals(2, total(DBBannedPlayersLog.class));
		assertEquals(1, db().find(DBBannedPlayersLog.class).findRowCount());

		// Two runs append two samples to the list of the same single row.
		new StatsRamSaveRunnable().run();
		new StatsRamSaveRunnable().run();
		DBRamUsedLog ram = db().find(DBRamUsedLog.class).findUnique();
		assertEquals(2, ram.getList().size());
		assertTrue(ram.toValue() > 0);
	}

	@Test
	public void printedLinesAndLogRecordsReachTheConsoleCacheAndTheApps() throws Exception {
		// The ANSI codes are stripped, so the cache holds the plain text. Printed lines reach the
		// cache later, so the test polls for them.
		System.out.println(Main.ANSI_GREEN + "printed for the capture" + Main.ANSI_RESET);
		await("printed line cached", () -> Arrays.asList(Main.consoleCache.messages).contains("printed for the capture"));
		PacketConsole pushed = app.next(PacketConsole.class, c -> c.lines[0].equals("printed for the capture"));
		assertFalse(pushed.rebuildAll);

		Bukkit.getServer().getLogger().info(Main.ANSI_RED + "logged for the capture" + Main.ANSI_RESET);
		// A log record is cached before info returns, so no wait is needed.
		assertTrue(Arrays.asList(Main.consoleCache.messages).contains("logged for the capture"));
		app.next(PacketConsole.class, c -> c.lines[0].equals("logged for the capture"));
		// Pushed once: the next console packet is another line.
		System.out.println("after the log record");
		assertArrayEquals(new String[] {"after the log record"}, app.next(PacketConsole.class).lines);
	}
}
