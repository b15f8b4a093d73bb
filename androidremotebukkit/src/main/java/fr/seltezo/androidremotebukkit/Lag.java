package fr.seltezo.androidremotebukkit;

/**
 * Runs every tick on the main thread and keeps the time of the recent ticks, from which getTPS
 * measures the ticks per second.
 */
public class Lag implements Runnable {

	private static final int SAMPLE = 100;
	private static final long[] tickTimes = new long[SAMPLE + 1];
	private static long tickCount = 0;

	@Override
	public void run() {
		synchronized (tickTimes) {
			tickTimes[(int) (tickCount % tickTimes.length)] = System.nanoTime();
			tickCount++;
		}
	}

	/**
	 * Ticks per second over the last 100 ticks, or 20 until that many ticks have passed.
	 */
	public static double getTPS() {
		synchronized (tickTimes) {
			if (tickCount <= SAMPLE)
				return 20;
			long newest = tickTimes[(int) ((tickCount - 1) % tickTimes.length)];
			long oldest = tickTimes[(int) ((tickCount - 1 - SAMPLE) % tickTimes.length)];
			return SAMPLE / ((newest - oldest) / 1e9);
		}
	}
}
