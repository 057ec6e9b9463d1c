// Stand-in host: further players on the same server (what another player's game with the mod does when it connects):
// the join with its own configuration phase (the version check) and join events, console lines run as that player, and
// what reaches it printed with its name. Its client runs outside this process: payloads to it go through their codecs
// and are printed, its client receivers and screens don't run.
package standin.spiel;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.impl.networking.Netz;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

final class Mitspieler {
	private Mitspieler() {}

	/** The views of the one client in this process (the first player's); a further player has none here. */
	private static final Set<String> ANSICHTEN = Set.of("screen", "click", "type", "scroll", "tooltip", "hud", "render");
	/** The further players by name, and how many of the packets sent to each are printed. */
	private static final Map<String, ServerPlayer> SPIELER = new LinkedHashMap<>();
	private static final Map<ServerPlayer, Integer> GEZEIGT = new HashMap<>();

	/**
	 * join Name: a client with the mod connects as that player, goes through the configuration phase and joins; with
	 * --server, where this process has no client with the mod, a bare client connects, as the start's own.
	 */
	static void beitreten(String[] w) {
		if (w.length != 2) {
			Spiel.aus("[Host] join <Name>");
			return;
		}
		String name = w[1];
		if (Spiel.server.getPlayerList().getPlayerByName(name) != null) {
			Spiel.aus("[Host] " + name + " ist schon im Spiel");
			return;
		}
		// an offline-mode profile, as the first player's; no operator rights
		boolean mitMod = Spiel.mc != null;
		ServerPlayer p = Spiel.verbinden(new NameAndId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name),
				mitMod ? Netz.CLIENT_KONFIG.keySet() : Set.of(), "von " + name + (mitMod ? " mit Mod" : " ohne Mod"), 0, paket -> zeige(name, paket), neu -> {
					SPIELER.put(name, neu);
					GEZEIGT.put(neu, 0);
					Netz.ANDERE.add(neu);
				});
		if (p == null) return;
		Spiel.aus("[Host] Spieler " + name + " ist im Spiel (@" + p.getId() + ")");
	}

	/** as Name line: runs the console line as that player (a command, an input); the client's half of an input is left out. */
	static void als(String zeile) throws Exception {
		String[] w = zeile.split("\\s+", 3);
		ServerPlayer p = w.length < 3 ? null : SPIELER.get(w[1]);
		if (p == null) {
			Spiel.aus("[Host] as <Name> <Zeile>: " + (w.length < 3 ? "keine Zeile" : "kein Mitspieler " + w[1]));
			return;
		}
		if (ANSICHTEN.contains(w[2].split("\\s+")[0])) {
			Spiel.aus("[Host] " + w[1] + " hat keinen Client in diesem Prozess");
			return;
		}
		ServerPlayer spieler = Spiel.spieler;
		LocalPlayer lokal = Spiel.lokal;
		Spiel.spieler = p;
		Spiel.lokal = null;
		Spiel.vorsatz = "[" + w[1] + "] ";
		try {
			Spiel.befehl(w[2]);
		} finally {
			Spiel.spieler = spieler;
			Spiel.lokal = lokal;
			Spiel.vorsatz = "";
		}
	}

	/** Prints what reached each further player since the last call, with its name in front. */
	static void nachrichten() {
		SPIELER.forEach((name, p) -> {
			int i = GEZEIGT.get(p);
			while (i < p.connection.sent.size()) zeige(name, p.connection.sent.get(i++));
			GEZEIGT.put(p, i);
		});
	}

	private static void zeige(String name, Object paket) {
		Spiel.vorsatz = "[" + name + "] ";
		try {
			Spiel.zeige(paket);
		} finally {
			Spiel.vorsatz = "";
		}
	}
}
