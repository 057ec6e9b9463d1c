// Stand-in host: the console line "run S [T]", which lets the server run in real time for S seconds as the game's main
// loop does (MinecraftServer.runFor), each tick with the client's, and tells what the loop did. With T it runs on a clock
// the host advances in place of the machine's: each tick takes T ms of it and a wait moves it on to the time waited for,
// so the loop does the same on any machine.
package standin.spiel;

import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;

final class Echtzeit {
	private Echtzeit() {}

	static void laufen(String[] w) {
		double sekunden = w.length > 1 ? Double.parseDouble(w[1]) : 1;
		MinecraftServer.Lauf lauf;
		if (w.length > 2) {
			long jeTick = (long) (Double.parseDouble(w[2]) * 1e6);
			long[] zeit = {System.nanoTime()};
			Util.uhr = () -> zeit[0];
			try {
				lauf = Spiel.server.runFor((long) (sekunden * 1e9), () -> {
					zeit[0] += jeTick;
					Spiel.tick();
				}, bis -> zeit[0] = bis);
			} finally {
				Util.uhr = System::nanoTime;
			}
		} else {
			lauf = Spiel.server.runFor((long) (sekunden * 1e9), Spiel::tick, bis -> LockSupport.parkNanos(bis - Util.getNanos()));
		}
		Spiel.aus(String.format(Locale.ROOT, "[Host] run %s s: %d Ticks (%.0f je Sekunde), Tickrate %s, Plan %d-mal vorgesetzt (%d ms verworfen), Rückstand %d ms, Spielzeit %d",
				w.length > 1 ? w[1] : "1", lauf.ticks(), lauf.ticks() / sekunden, Spiel.server.tickRateManager().tickrate(), lauf.vorgesetzt(),
				lauf.verworfen() / 1_000_000, lauf.rueckstand() / 1_000_000, Spiel.server.overworld().getGameTime()));
	}
}
