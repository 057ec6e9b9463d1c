package io.github.galvoto.schuetzenfest.orden;

import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

/**
 * Ehrungen während des Antretens: Wer im Zelt steht (Zeltplane oder Zeltdach
 * über den Füßen), erhält seine fälligen Ehrennadeln. Alle Spieler in Hörweite
 * erfahren von der Ehrung.
 */
public final class Ehrungen {

	public static final String AUFRUF = "orden.schuetzenfest.ehrung.aufruf";
	public static final String GEEHRT = "orden.schuetzenfest.ehrung.geehrt";

	/** Abstand in Ticks zwischen den Prüfungen auf Zeltinsassen. */
	static final int TAKT = 20;

	/** Wie hoch über den Füßen nach dem Zeltdach gesucht wird. */
	static final int DACH_SUCHE = 24;

	/** Hörweite der Ehrungsmeldung in Blöcken. */
	static final double HOERWEITE = 64.0;

	private Ehrungen() {
	}

	/** Ehrungen liegen während des Antretens an. */
	public static boolean antreten(Festzustand zustand) {
		return zustand.laeuft(FestPhase.ANTRETEN);
	}

	/** Im Zelt: Zeltplane oder Zeltdach irgendwo über den Füßen. */
	public static boolean imZelt(ServerLevel level, BlockPos fuesse) {
		// Scans the 1 to 24 blocks above the feet; the block at the feet is not checked. One
		// matching block anywhere above is enough, with no test for walls.
		for (int h = 1; h <= DACH_SUCHE; h++) {
			Block b = level.getBlockState(fuesse.above(h)).getBlock();
			if (b == FestplatzBloecke.ZELTPLANE || b == FestplatzBloecke.ZELTPLANE_GRUEN
				|| b == FestplatzBloecke.ZELTDACH || b == FestplatzBloecke.ZELTDACH_GRUEN) {
				return true;
			}
		}
		return false;
	}

	/** Verleiht dem Spieler alle fälligen Ehrennadeln. Rückgabe: wie viele neu verliehen wurden. */
	public static int ehren(ServerPlayer spieler) {
		int n = 0;
		// If verleihen refuses, the pin is skipped with no announcement and does not count.
		for (OrdenArt art : Orden.sammlung(spieler).faelligeEhrungen()) {
			if (!Orden.verleihen(spieler, art)) {
				continue;
			}
			n++;
			Component text = Component.translatable(GEEHRT, spieler.getDisplayName(),
				Orden.item(art).getDefaultInstance().getHoverName(), art.festeFuerEhrung())
				.withStyle(ChatFormatting.GOLD);
			// Only players in the same level hear it, within 64 blocks. The honoured player is one
			// of them.
			for (ServerPlayer p : spieler.level().players()) {
				if (p.distanceTo(spieler) <= HOERWEITE) {
					p.sendSystemMessage(text);
				}
			}
		}
		return n;
	}

	private static void tick(MinecraftServer server) {
		// Runs once every 20 ticks, on ticks 3, 23, 43 and so on, and only while the assembly is
		// running.
		if (server.getTickCount() % TAKT != 3 || !antreten(Festablauf.lesen(server))) {
			return;
		}
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			// Spectators are never honoured.
			if (p.isSpectator() || !(p.level() instanceof ServerLevel level)) {
				continue;
			}
			if (imZelt(level, p.blockPosition()) && !Orden.sammlung(p).faelligeEhrungen().isEmpty()) {
				ehren(p);
			}
		}
	}

	private static void festGeaendert(MinecraftServer server, Festzustand vorher, Festzustand nachher) {
		// Nur der Anstoß zählt, nicht die Schritte des Festbetriebs.
		boolean schonAngetreten = vorher.aktiv() && vorher.schritt() == nachher.schritt()
			&& vorher.festNummer() == nachher.festNummer();
		if (!antreten(nachher) || schonAngetreten) {
			return;
		}
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			// Only players with pins due get the call.
			if (!Orden.sammlung(p).faelligeEhrungen().isEmpty()) {
				p.sendSystemMessage(Component.translatable(AUFRUF).withStyle(ChatFormatting.GOLD));
			}
		}
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(Ehrungen::tick);
		FestEvents.ZUSTAND_GEAENDERT.register(Ehrungen::festGeaendert);
	}
}
