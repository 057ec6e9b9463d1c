// Stand-in for Util (Minecraft), written from the mod's calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.LongSupplier;

public final class Util {
	private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "IO worker");
		t.setDaemon(true);
		return t;
	});

	private Util() {
	}

	public static ExecutorService ioPool() {
		return IO;
	}

	public static ExecutorService nonCriticalIoPool() {
		return IO;
	}

	/**
	 * Host hook: waits (a second at most) until the I/O workers have done what they were handed, as the
	 * game's ticks, 50 ms apart, leave them the time.
	 */
	public static void ioAbwarten() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) IO;
		long ende = System.nanoTime() + 1_000_000_000L;
		try {
			while (pool.getCompletedTaskCount() < pool.getTaskCount() && System.nanoTime() < ende) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Host hook: the clock getNanos reads, the machine's unless the host puts in one that it advances itself. */
	public static LongSupplier uhr = System::nanoTime;

	public static long getNanos() {
		return uhr.getAsLong();
	}
}
