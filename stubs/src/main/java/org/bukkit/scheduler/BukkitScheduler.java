/*
 * Stand-in for the Bukkit API (not the real server): sync tasks run on one main thread at 20 ticks
 * a second, async tasks on a thread pool. Delays and periods are in ticks.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextTick;

		Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private final List<Task> syncTasks = new ArrayList<Task>();
	private final Map<ScheduledFuture<?>, Plugin> asyncTasks = new ConcurrentHashMap<ScheduledFuture<?>, Plugin>();
	private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r, "Scheduler async");
		t.setDaemon(true);
		return t;
	});
	private long currentTick;
	private int lastId;

	/** Starts the main thread, which runs the due sync tasks once every 50 ms at most. */
	public void start() {
		Thread main = new Thread(() -> {
			long next = System.nanoTime();
			while (true) {
				tick();
				// A late tick is not caught up: the next one comes 50 ms after the later of the two.
				next = Math.max(next, System.nanoTime()) + 50_000_000L;
				long wait = next - System.nanoTime();
				if (wait > 0)
					try {
						TimeUnit.NANOSECONDS.sleep(wait);
					} catch (InterruptedException e) {
						return;
					}
			}
		}, "Server thread");
		main.start();
	}

	private void tick() {
		List<Task> due = new ArrayList<Task>();
		synchronized (syncTasks) {
			currentTick++;
			for (Task t : new ArrayList<Task>(syncTasks))
				if (t.nextTick <= currentTick) {
					due.add(t);
					if (t.period > 0)
						t.nextTick = currentTick + t.period;
					else
						syncTasks.remove(t);
				}
		}
		for (Task t : due)
			runLogged(t.runnable);
	}

	private static void runLogged(Runnable r) {
		try {
			r.run();
		} catch (Throwable e) {
			Bukkit.getServer().getLogger().log(Level.WARNING, "Task threw an exception", e);
		}
	}

	private int addSync(Plugin plugin, Runnable task, long delay, long period) {
		synchronized (syncTasks) {
			syncTasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), period));
			return ++lastId;
		}
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return addSync(plugin, task, delay, Math.max(1, period));
	}

	public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		asyncTasks.put(async.scheduleAtFixedRate(() -> runLogged(task), delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS), plugin);
		synchronized (syncTasks) {
			return ++lastId;
		}
	}

	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
		async.execute(() -> runLogged(task));
		synchronized (syncTasks) {
			return ++lastId;
		}
	}

	/** Runs the task on the main thread at the next tick; the future gives its result. */
	public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
		FutureTask<T> future = new FutureTask<T>(task);
		addSync(plugin, future, 0, 0);
		return future;
	}

	/** Called by the host when it disables the plug-in. */
	public void cancelTasks(Plugin plugin) {
		synchronized (syncTasks) {
			syncTasks.removeIf(t -> t.plugin == plugin);
		}
		asyncTasks.forEach((future, owner) -> {
			if (owner == plugin)
				future.cancel(false);
		});
	}
}
