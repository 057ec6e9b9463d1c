// Stand-in for Util (Minecraft), written from the mod's calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

	public static long getNanos() {
		return System.nanoTime();
	}
}
