/*
 * Tracks which seated players have switched rocking on and turns their jump presses into on/off
 * toggles. It also counts rockers and the occupied seats beside them for a Feier, and sways those
 * seats on each beat. The two static UUID sets are shared by all Feiern: tasten writes them,
 * zaehlen reads them to fill the Feier's schunkelSitze, and takt sways only those seats, so a new
 * rocker moves only after zaehlen has run.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.sitzen.SitzEntity;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/** Schunkeln: Tasten, Zaehlen und Takt. */

final class Schunkeln {
	static final double AUSSCHLAG = 0.15;
	static final double NACHBAR_RADIUS = 2.5;
	static final int HINWEIS_NACH = 50;

	/**
	 * Players with rocking switched on; an entry stays until tasten, vergessen or alleVergessen
	 * removes it.
	 */
	private static final Set<UUID> SCHUNKLER = new HashSet<>();
	/**
	 * Players whose jump input was held at the previous tasten call, so holding the key counts as
	 * one press instead of toggling on every call.
	 */
	private static final Set<UUID> SPRUNG = new HashSet<>();

	private Schunkeln() {}

	static boolean schunkelt(ServerPlayer p) {
		return SCHUNKLER.contains(p.getUUID());
	}

	static void setzen(ServerPlayer p, boolean an) {
		if (an) SCHUNKLER.add(p.getUUID());
		else SCHUNKLER.remove(p.getUUID());
	}

	static void tasten(MinecraftServer server, boolean erlaubt) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			UUID id = p.getUUID();
			boolean sitzt = p.getVehicle() instanceof SitzEntity && !p.isSpectator();
			boolean sprung = sitzt && p.getLastClientInput().jump();
			// Rising edge only: the key is held now but was not held at the last call.
			boolean gedrueckt = sprung && !SPRUNG.contains(id);
			if (sprung) SPRUNG.add(id);
			else SPRUNG.remove(id);
			// Wer nicht sitzt oder gerade nicht schunkeln darf, schunkelt nicht.
			if (!sitzt || !erlaubt || !(p.level() instanceof ServerLevel level)) {
				SCHUNKLER.remove(id);
				continue;
			}
			// Liegt in Reichweite eine Feier?
			Optional<Feier> feier = Feiern.naechste(level, p.position());
			if (feier.isEmpty()) {
				if (gedrueckt) p.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.schunkeln.keine_feier").withStyle(ChatFormatting.GRAY));
				SCHUNKLER.remove(id);
				continue;
			}
			if (gedrueckt) {
				if (SCHUNKLER.remove(id)) p.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.schunkeln.aus").withStyle(ChatFormatting.GRAY));
				else {
					SCHUNKLER.add(id);
					p.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.schunkeln.an").withStyle(ChatFormatting.YELLOW));
				}
			}
			else if (p.getVehicle().tickCount == HINWEIS_NACH && !SCHUNKLER.contains(id)) {
				p.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.schunkeln.hinweis"));
			}
		}
	}

	/** Setzt Schunklerzahl, Nachbarzahl und die Liste der Sitze, die mitschunkeln duerfen. */
	static void zaehlen(Feier f) {
		f.schunkelSitze.clear();
		Set<SitzEntity> eigene = new LinkedHashSet<>();
		for (ServerPlayer p : f.level.players()) {
			if (SCHUNKLER.contains(p.getUUID()) && p.getVehicle() instanceof SitzEntity sitz && f.inReichweite(p.position())) eigene.add(sitz);
		}
		// LinkedHashSet drops duplicates, so a seat next to two rockers counts once, and it keeps
		// rockers ahead of neighbours in schunkelSitze.
		Set<SitzEntity> nachbarn = new LinkedHashSet<>();
		for (SitzEntity sitz : eigene) {
			// The box around the seat's block is widened by 2.5 blocks on each horizontal side and
			// by 1 vertically; only alive, occupied seats that are not themselves rocking become
			// neighbours.
			AABB umkreis = new AABB(sitz.block()).inflate(NACHBAR_RADIUS, 1.0, NACHBAR_RADIUS);
			for (SitzEntity n : f.level.getEntitiesOfClass(SitzEntity.class, umkreis, s -> s.isAlive() && !s.getPassengers().isEmpty())) {
				if (!eigene.contains(n)) nachbarn.add(n);
			}
		}
		f.schunkler = eigene.size();
		f.schunkelNachbarn = nachbarn.size();
		f.schunkelSitze.addAll(eigene);
		f.schunkelSitze.addAll(nachbarn);
	}

	/**
	 * Lehnt alle Schunkelnden im Takt der Musik zur Seite, abwechselnd nach links und rechts.
	 * Der Ausschlag haelt bis 15 Tick nach dem Schlag.
	 */
	static void takt(Feier f, long schlag) {
		if (f.schunkelSitze.isEmpty()) return;
		// Even beats lean by +0.15 and odd beats by -0.15; floorMod keeps negative beats
		// alternating too, e.g. schlag 3 gives -0.15 and -2 gives +0.15.
		double ausschlag = Math.floorMod(schlag, 2) == 0 ? AUSSCHLAG : -AUSSCHLAG;
		long bis = f.level.getGameTime() + 10 + 5;
		for (SitzEntity sitz : f.schunkelSitze) {
			if (sitz.isAlive() && !sitz.getPassengers().isEmpty()) sitz.schunkeln(ausschlag, bis);
		}
	}

	static void vergessen(java.util.UUID id) {
		SCHUNKLER.remove(id);
		SPRUNG.remove(id);
	}

	static void alleVergessen() {
		SCHUNKLER.clear();
		SPRUNG.clear();
	}
}
