/*
 * Checks the cron loader and runner by writing cron.yml before the plug-in enables. The file holds
 * a due action, a player action due soon, a far-future action, an already finished one, one of
 * unknown type and one with no timeManager. The test then follows which actions run, how many are
 * loaded as active or finished, and what is written back. The single timestamp now is shared by
 * the file and the assertions.
 */
package fr.seltezo.androidremotebukkit;

import static fr.seltezo.androidremotebukkit.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cron actions of cron.yml run once at their time and are saved as finished. */
public class CronTest {
	private static long now;

	@BeforeClass
	public static void start() throws Exception {
		// now is taken before enable, so now - 1000 is already due when the file loads, and now +
		// 8000 falls a few seconds into the test.
		now = System.currentTimeMillis();
		TestServer.beforeEnable = () -> {
			// The loader reports 4 actions from these 6 entries, so the unknown type and the entry
			// with no timeManager are not counted.
			String yml = "cron:\n"
					+ entry("op cronop", null, false, now - 1000)
					+ entry("bs version", "alice", false, now + 8000)
					+ entry("op future", null, false, now + 3600000)
					+ entry("op finishedop", null, true, now - 1000)
					+ "- {type: unknown, command: op nobody, finished: false, timeManager: {mode: atTime, time: " + now + "}}\n"
					+ "- {type: command, command: op nobody, finished: false}\n";
			try {
				Files.write(new File(TestServer.dataFolder, "cron.yml").toPath(), yml.getBytes());
			} catch (Exception e) {
				// The Runnable cannot throw the checked IOException of Files.write, so the
				// exception is rethrown unchecked.
				throw new RuntimeException(e);
			}
		};
		TestServer.start();
		TestServer.line("op alice");
		// alice must be online for the entry whose sender is alice to run as her.
		TestServer.line("join alice");
	}

	private static String entry(String command, String sender, boolean finished, long time) {
		// The command is single-quoted so YAML reads it as one string. The sender key is left out
		// when there is none.
		return "- {type: command, command: '" + command + "'" + (sender != null ? ", sender: " + sender : "")
				+ ", finished: " + finished + ", timeManager: {mode: atTime, time: " + time + "}}\n";
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> saved() {
		// The cron list is read from disk on each call, so polls see the latest save.
		return (List<Map<String, Object>>) YamlConfiguration.loadConfiguration(new File(TestServer.dataFolder, "cron.yml")).get("cron");
	}

	@Test
	public void dueActionsRunOnceAreSavedFinishedAndReadBackSo() throws Exception {
		assertTrue(TestServer.printed().contains("4 cron actions loaded: 3 active, 1 finished"));
		await("due action run", () -> Bukkit.getOfflinePlayer("cronop").isOp());
		await("saved", () -> saved().stream().anyMatch(m -> m.get("command").equals("op cronop") && (Boolean) m.get("finished")));
		// cronop's op is removed here, so a second run of the due action would show up again.
		Bukkit.getOfflinePlayer("cronop").setOp(false);

		// As the online player named by sender, when its time comes.
		await("player action run", () -> Bukkit.getPlayer("alice").received.contains("Version 1.0 (kernel 9)"));
		// The 1.5 s pause gives an action that repeated wrongly time to run again before the
		// checks.
		Thread.sleep(1500);
		assertFalse(Bukkit.getOfflinePlayer("cronop").isOp());
		assertEquals(1, Bukkit.getPlayer("alice").received.stream().filter(l -> l.startsWith("Version")).count());
		assertFalse(Bukkit.getOfflinePlayer("future").isOp());
		assertFalse(Bukkit.getOfflinePlayer("finishedop").isOp());
		// Only the far-future action is left active.
		assertEquals(1, Main.activeCronActions.size());

		List<Map<String, Object>> saved = saved();
		// The saved file holds 4 entries, so the two that were not loaded are not written back.
		assertEquals(4, saved.size());
		for (Map<String, Object> m : saved) {
			assertEquals("command", m.get("type"));
			assertEquals("atTime", ((Map<?, ?>) m.get("timeManager")).get("mode"));
			// Every saved entry is finished except "op future".
			assertEquals(!m.get("command").equals("op future"), m.get("finished"));
		}
		TestServer.reEnable();
		assertTrue(TestServer.printed().contains("4 cron actions loaded: 1 active, 3 finished"));
		assertEquals("op future", ((CommandCronAction) Main.activeCronActions.get(0)).command);
		// The next execute time comes back unchanged from the saved file.
		assertEquals(now + 3600000, Main.activeCronActions.get(0).getNextExecuteTime());
	}
}
