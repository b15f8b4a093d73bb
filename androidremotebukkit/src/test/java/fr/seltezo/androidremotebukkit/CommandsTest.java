/*
 * Runs the bs and arb commands through TestServer, typed either at its console or as a named
 * player, and compares the reply lines each sender gets. The server is started once for the class,
 * and alice is made an op so that she passes permission checks that bob fails. The tests read and
 * change static state in Main directly: commands, alias, userLoginDB and permissionManager. Some
 * commands save on their own thread, so those tests poll the files in the data folder with
 * TestServer.await before checking them.
 */
package fr.seltezo.androidremotebukkit;

import static fr.seltezo.androidremotebukkit.TestServer.console;
import static fr.seltezo.androidremotebukkit.TestServer.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.junit.BeforeClass;
import org.junit.Test;

/** The /bs and /arb commands, typed at the stand-in's console and by players. */
public class CommandsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// alice stays op for every test in the class, while bob is never opped, so the two names
		// give an allowed sender and a refused one.
		TestServer.line("op alice");
	}

	private static String joined(List<String> lines) {
		// Joining the reply lines lets a notice be found with one substring search, even when it
		// spans several lines.
		return String.join("\n", lines);
	}

	@Test
	public void versionFromTheConsoleAndAnOp() throws Exception {
		// The expected text is built from the loaded description, so it follows plugin.yml. The
		// pin to "1.0" below is also what CronTest expects from its player action.
		String expected = "Version " + TestServer.plugin.getDescription().getVersion() + " (kernel 9)";
		assertEquals(Collections.singletonList(expected), console("bs version"));
		assertEquals(Collections.singletonList(expected), player("alice", "bs version"));
		assertEquals("1.0", TestServer.plugin.getDescription().getVersion());
	}

	@Test
	public void arbPrintsTheNotice() throws Exception {
		assertTrue(joined(console("arb")).contains("Use 'bs' prefix for commands and permissions"));
		assertTrue(joined(player("bob", "arb")).contains("Use 'bs' prefix for commands and permissions"));
	}

	@Test
	public void helpWithoutArgumentOrForAnUnknownSubcommand() throws Exception {
		// A bare "bs" and an unknown subcommand must both fall back to the same help listing.
		for (String line : new String[] {"bs", "bs nosuchcommand"}) {
			List<String> got = console(line);
			// The header line frames the listing at both its first and its last line.
			assertTrue(got.get(0).contains("Bukkit Stream Help"));
			assertTrue(got.get(got.size() - 1).contains("Bukkit Stream Help"));
			// containsAll checks that each registered subcommand's help lines appear, whatever
			// their order.
			for (CommandExec exec : Main.commands.values())
				assertTrue(got.containsAll(Arrays.asList(exec.getHelp())));
		}
		assertEquals(7, Main.commands.size());
	}

	@Test
	public void aPlayerWhoIsNotOpIsRefused() throws Exception {
		assertEquals(Collections.singletonList("\u00a74 You don't have permission <bs.version>"), player("bob", "bs version"));
		// The alias count is taken before and compared after, so a refused "alias add" is shown to
		// leave the map unchanged.
		int aliases = Main.alias.size();
		assertTrue(player("bob", "bs alias add x y").get(0).contains("<bs.main>"));
		assertEquals(aliases, Main.alias.size());
	}

	@Test
	public void ram() throws Exception {
		// Group 1 is the used memory and group 2 the total, both in whole MB.
		Matcher m = Pattern.compile("RAM: (\\d+) MB used of (\\d+) MB").matcher(console("bs ram").get(0));
		assertTrue(m.matches());
		// Integer division truncates: a max heap of 2147483648 bytes gives 2147483648/1024/1024 =
		// 2048.
		long total = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		assertEquals(total, Long.parseLong(m.group(2)));
		// The used figure must be positive and no more than the heap the JVM currently holds,
		// which totalMemory reports.
		assertTrue(Long.parseLong(m.group(1)) > 0 && Long.parseLong(m.group(1)) <= Runtime.getRuntime().totalMemory() / 1024 / 1024);
		assertTrue(console("bs ram clear").get(0).matches("\\d+ MB freed"));
		// An argument that ram does not know, such as "help", prints CommandRam's help instead.
		assertEquals(Arrays.asList(new CommandRam().getHelp()), console("bs ram help"));
	}

	@Test
	public void tpsIsMeasuredAndColouredByItsRange() throws Exception {
		// Lag starts after 100 ticks and measures over the last 100.
		Thread.sleep(11000);
		// After the section sign comes one colour character, then the TPS value itself.
		Matcher m = Pattern.compile("TPS: \u00a7(.)(.+)").matcher(console("bs tps").get(0));
		assertTrue(m.matches());
		// Green "a" is expected at full speed, with a value above 17.
		assertEquals("a", m.group(1));
		assertTrue(Double.parseDouble(m.group(2)) > 17);
		// A main thread stalled for 3 s leaves about 100 ticks in 8 s.
		stallMainThread(3000);
		assertTrue(console("bs tps").get(0).startsWith("TPS: \u00a76"));
		// By the same reckoning, a 7 s stall spreads about 100 ticks over about 12 s, roughly 8
		// TPS, which is expected to turn red "c".
		stallMainThread(7000);
		assertTrue(console("bs tps").get(0).startsWith("TPS: \u00a7c"));
	}

	/**
	 * callSyncMethod runs the sleep on the server's main thread, so no ticks happen meanwhile. get
	 * waits for the stall to end before the caller asks for TPS, and it throws if 20 s pass first.
	 */
	private static void stallMainThread(long millis) throws Exception {
		TestServer.server.getScheduler().callSyncMethod(TestServer.plugin, () -> {
			Thread.sleep(millis);
			return null;
		}).get(20, TimeUnit.SECONDS);
	}

	@Test
	public void setpassAndAliasesAreSavedAndReadBackAtTheNextEnable() throws Exception {
		// Each command saves on a thread of its own, so the test waits for each save.
		assertEquals(Collections.singletonList("Password set"), player("alice", "bs setpass pw1"));
		// A fresh UserLoginDB is built on each poll, so the condition follows what has been saved
		// rather than the live Main.userLoginDB.
		TestServer.await("user_data.bin saved", () -> "pw1".equals(new UserLoginDB().usersData.get("alice")));
		// Naming herself as the target still gives the plain reply, not "Password set for alice".
		// Naming another player, as the console does for carol, adds "for <name>".
		assertEquals(Collections.singletonList("Password set"), player("alice", "bs setpass pw1b alice"));
		TestServer.await("user_data.bin saved", () -> "pw1b".equals(new UserLoginDB().usersData.get("alice")));
		assertEquals(Collections.singletonList("Password set for carol"), console("bs setpass pw2 carol"));
		TestServer.await("user_data.bin saved", () -> new UserLoginDB().usersData.containsKey("carol"));
		console("bs alias add g gamemode");
		TestServer.await("alias.yml saved", () -> read("alias.yml").contains("g:gamemode"));
		// The quotes keep a command with spaces as one argument. alias.yml stores each alias as
		// name:command.
		console("bs alias add tp \"tp {{arg1}} {{name}}\"");
		TestServer.await("alias.yml saved", () -> read("alias.yml").contains("tp:tp {{arg1}} {{name}}"));
		// Both maps are emptied, so after reEnable the values can only have come back from the
		// saved files.
		Main.userLoginDB.usersData.clear();
		Main.alias.clear();

		TestServer.reEnable();
		assertEquals("pw1b", Main.userLoginDB.usersData.get("alice"));
		assertEquals("pw2", Main.userLoginDB.usersData.get("carol"));
		assertEquals("gamemode", Main.alias.get("g"));
		assertEquals("tp {{arg1}} {{name}}", Main.alias.get("tp"));
	}

	@Test
	public void setpassWarningsHelpAndTheOtherPlayerPermission() throws Exception {
		// The console sender holds no bs.external.login in the plug-in's own lists.
		assertEquals(Arrays.asList("Password set", "Warning: you lack bs.external.login, so the app will refuse your login"),
				console("bs setpass pw0"));
		// setpass with no password prints its help rather than setting anything.
		assertEquals(Arrays.asList(new CommandPassword().getHelp()), console("bs setpass"));

		List<String> got = new ArrayList<String>();
		// The sender holds only bs.setpass and records every message it is sent in got.
		CommandSender onlySetpass = new CommandSender() {
			public void sendMessage(String message) { got.add(message); }
			public void sendMessage(String[] messages) { got.addAll(Arrays.asList(messages)); }
			public boolean hasPermission(String permission) { return permission.equals("bs.setpass"); }
			public String getName() { return "dave"; }
		};
		TestServer.server.dispatchCommand(onlySetpass, "bs setpass pw4 erin");
		// Setting another player's password also needs bs.setpass.other. Without it the command
		// stops, so no entry for erin is made.
		assertEquals(Collections.singletonList("You lack the permission bs.setpass.other"), got);
		assertFalse(Main.userLoginDB.usersData.containsKey("erin"));
	}

	@Test
	public void permissionAddAndRemoveForAPlayerAndThePublicList() throws Exception {
		// Both the console and the op alice may grant a permission to a player who has never
		// joined.
		assertEquals(Collections.singletonList("frank now has bs.external.infos"), console("bs permission add frank bs.external.infos"));
		TestServer.await("permissions.yml saved", () -> read("permissions.yml").contains("bs.external.infos"));
		assertEquals(Collections.singletonList("frank now has bs.external.chat.send"), player("alice", "bs permission add frank bs.external.chat.send"));
		// A player's permissions keep the order in which they were added.
		assertEquals(Arrays.asList("bs.external.infos", "bs.external.chat.send"), Main.permissionManager.permissions.get("frank"));
		TestServer.await("permissions.yml saved", () -> read("permissions.yml").contains("bs.external.chat.send"));
		console("bs permission remove frank bs.external.infos");
		assertEquals(Arrays.asList("bs.external.chat.send"), Main.permissionManager.permissions.get("frank"));
		TestServer.await("permissions.yml saved", () -> !read("permissions.yml").contains("bs.external.infos"));

		// The name public_perm targets the public list. Adding the same permission twice leaves a
		// single entry.
		console("bs permission add public_perm bs.external.login");
		console("bs permission add public_perm bs.external.login");
		assertEquals(Arrays.asList("bs.external.login"), Main.permissionManager.publicPerm);
		console("bs permission remove public_perm bs.external.login");
		assertTrue(Main.permissionManager.publicPerm.isEmpty());

		List<String> help = Arrays.asList(new CommandPermission().getHelp());
		// Too few arguments (no permission) and too many both print CommandPermission's help.
		assertEquals(help, console("bs permission add frank"));
		assertEquals(help, console("bs permission add frank a b"));
	}

	@Test
	public void ftpIsOff() throws Exception {
		assertEquals(Collections.singletonList("The FTP server is off"), console("bs ftp"));
		assertEquals(Collections.singletonList("The FTP server is off"), player("alice", "bs ftp"));
	}

	@Test
	public void aliasAddRemoveListAndTheirHelp() throws Exception {
		assertEquals(Collections.singletonList("Alias added"), console("bs alias add h help"));
		assertEquals("help", Main.alias.get("h"));
		// The quoted target is stored whole, placeholders and spaces included.
		console("bs alias add say2 \"say hello {{args}}\"");
		assertEquals("say hello {{args}}", Main.alias.get("say2"));
		List<String> list = console("bs alias list");
		// The first line of the list gives the alias count, followed by one "name => command" line
		// per alias.
		assertEquals(Main.alias.size() + " alias", list.get(0));
		assertTrue(list.contains("say2 => say hello {{args}}"));
		assertEquals(Collections.singletonList("Alias removed"), console("bs alias remove h"));
		assertFalse(Main.alias.containsKey("h"));

		// add with only a name, and remove with no name, each print their own help.
		assertEquals(Arrays.asList(new CommandAliasAdd().getHelp()), console("bs alias add onlyname"));
		assertEquals(Arrays.asList(new CommandAliasRemove().getHelp()), console("bs alias remove"));
		// A bare "bs alias" prints the group help, which includes the list subcommand's help.
		List<String> groupHelp = console("bs alias");
		assertTrue(groupHelp.containsAll(Arrays.asList(new CommandAliasList().getHelp())));
	}

	/**
	 * Reads a file from the plug-in's data folder as text, for polling what has been saved.
	 */
	private static String read(String name) {
		return TestServer.read(new File(TestServer.dataFolder, name));
	}
}
