package io.github.galvoto.schuetzenfest.orden;

import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festplan;
import io.github.galvoto.schuetzenfest.fest.Festzustand;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Regeln für den Festorden: Er wird verliehen, sobald das Fest das Antreten
 * erreicht, und Spielern, die danach beitreten, beim Anmelden.
 */
public final class OrdenRegeln {

	private OrdenRegeln() {
	}

	/** Fällig, sobald ein aktives Fest den Schritt des Antretens erreicht hat. */
	public static boolean festordenFaellig(Festzustand zustand) {
		// The order stays due for the ANTRETEN step and every step after it, until the fest ends.
		return zustand.aktiv() && zustand.schritt() >= Festplan.finde(FestPhase.ANTRETEN, 0);
	}

	private static void festGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
		// Nur beim Übergang in die Fälligkeit oder bei einem neuen Fest verleihen.
		boolean neueNacht = !festordenFaellig(vorher) || vorher.festNummer() != nachher.festNummer();
		if (!festordenFaellig(nachher) || !neueNacht) {
			return;
		}
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			// Whether a player already holding the order gets it again is decided by verleihbar.
			Orden.verleihen(p, OrdenArt.FESTORDEN);
		}
	}

	/** Verbindet die Regeln mit dem Festablauf und dem Anmelden der Spieler. */
	public static void register() {
		FestEvents.ZUSTAND_GEAENDERT.register(OrdenRegeln::festGeaendert);

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			if (festordenFaellig(Festablauf.lesen(server))) {
				// Runs on every join while the order is due. verleihen decides whether anything is
				// actually awarded.
				Orden.verleihen(handler.player, OrdenArt.FESTORDEN);
			}
		});
	}
}
