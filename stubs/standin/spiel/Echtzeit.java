// Stand-in host: the console line "run N", which lets the server run in real time for N seconds as the game's main loop
// does (MinecraftServer.runFor), each tick with the client's, and tells what the loop did.
package standin.spiel;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;

final class Echtzeit {
	private Echtzeit() {}

	static void laufen(String[] w) {
		double sekunden = w.length > 1 ? Double.parseDouble(w[1]) : 1;
		MinecraftServer.Lauf lauf = Spiel.server.runFor((long) (sekunden * 1e9), Spiel::tick);
		System.out.println(String.format(Locale.ROOT, "[Host] run %s s: %d Ticks (%.0f je Sekunde), Tickrate %s, Plan %d-mal vorgesetzt (%d ms verworfen), Rückstand %d ms, Spielzeit %d",
				w.length > 1 ? w[1] : "1", lauf.ticks(), lauf.ticks() / sekunden, Spiel.server.tickRateManager().tickrate(), lauf.vorgesetzt(),
				lauf.verworfen() / 1_000_000, lauf.rueckstand() / 1_000_000, Spiel.server.overworld().getGameTime()));
	}
}
