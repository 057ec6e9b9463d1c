/*
 * Mutable state of one party at one DJ console. It holds the world and position, a music key
 * unique per dimension and position, and a boss bar that shows the mood. It also keeps counters,
 * timestamps, the current title and many position lists of lights, speakers and subwoofers that
 * the package's classes fill and read. The fields are package-private and unsynchronised, so they
 * are meant to be touched on the server thread that owns the level.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.musik.Stueck;
import io.github.galvoto.schuetzenfest.sitzen.SitzEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.phys.Vec3;

/** Der Zustand einer laufenden Feier an einem DJ-Pult. */
final class Feier {

    final ServerLevel level;
    final BlockPos pult;
    final String musikSchluessel;
    /** Die Stimmungsanzeige als Bossleiste. */
    final ServerBossEvent anzeige;

	final Polonaise polonaise = new Polonaise();

	double stimmung;
	int glaeser;

	long letzteSekunde;

	/** Zeitpunkt des letzten Scans; {@code -1}, solange noch keiner lief. */
	long letzterScan = -1;

	Stimmungsstufe stufe = Stimmungsstufe.FLAU;

	boolean schunkelnAngesagt;

	boolean polonaiseAngesagt;

	Stueck sonderstueck;

	long sonderEnde;

    int lautsprecherMitMusik;

	boolean djLive;

	/** Der laufende eigene Titel, oder {@code null}. */
	EigenerTitel eigenerTitel;

	SoundEvent titelSound;

	long eigenerTitelEnde;

	long titelDauer;

	long eigenerSeed;

	final List<Vec3> eigeneQuellen = new ArrayList<>();

	final List<BlockPos> subQuellen = new ArrayList<>();

	BandRegeln.Lied bandLied;

	final Tonspurhoerer hoerer = new Tonspurhoerer();

	final List<BlockPos> lichter = new ArrayList<>();

	final List<BlockPos> grundlichter = new ArrayList<>();

	final List<BlockPos> szenenlichter = new ArrayList<>();

	final List<BlockPos> lautsprecher = new ArrayList<>();

	final List<BlockPos> subwoofer = new ArrayList<>();

	final List<BlockPos> barometer = new ArrayList<>();

	final List<BlockPos> alleBoxen = new ArrayList<>();

	final List<BlockPos> alleSubs = new ArrayList<>();

	Feiern.Anlage titelAnlage;

	long anlageGeprueft;

	final List<SitzEntity> schunkelSitze = new ArrayList<>();

	int schunkler;

	int schunkelNachbarn;

	Feier(ServerLevel level, BlockPos pult) {
		this.level = level;
		// Storing an immutable copy keeps later changes to a mutable position passed in from
		// moving this party's console.
		this.pult = pult.immutable();
		// The packed position alone could repeat across dimensions, so the dimension identifier is
		// part of the key.
		this.musikSchluessel = "festabend:" + level.dimension().identifier() + ":" + pult.asLong();
		// The random UUID gives each party its own boss bar. The title starts at mood 0 and the
		// FLAU level to match the initial stufe field.
		this.anzeige = new ServerBossEvent(
				UUID.randomUUID(),
				Component.translatable("festabend.schuetzenfest.barometer", 0,
						Component.translatable(Stimmungsstufe.FLAU.sprachSchluessel())),
				BossEvent.BossBarColor.WHITE,
				BossEvent.BossBarOverlay.NOTCHED_10);
		// Progress starts at 0 so the bar matches the initial mood value of 0.
		anzeige.setProgress(0);
	}

	/** Die Mitte einen Block über dem Pult. */
	Vec3 mitte() {
		// X and Z are shifted by 0.5 to the block centre, and Y by 1.0 to the top face of the
		// console.
		return new Vec3(pult.getX() + 0.5, pult.getY() + 1.0, pult.getZ() + 0.5);
	}

	/** Bis 16 Blöcke waagerecht und 8 senkrecht um das Pult, oder unter dem Zeltdach. */
	boolean inReichweite(Vec3 wo) {
		double dx = wo.x - (pult.getX() + 0.5);
		double dy = wo.y - pult.getY();
		double dz = wo.z - (pult.getZ() + 0.5);
		// Squared distances avoid a square root. For example, dx 10 and dz 12 give 244, which is
		// at most 256, so the point is in range if dy is within 8.
		if (dx * dx + dz * dz <= 16.0 * 16.0 && Math.abs(dy) <= 8.0) {
			return true;
		}
		// Points outside the cylinder still count if they lie under the tent roof that belongs to
		// this party.
		return Feiern.unterZeltdach(this, BlockPos.containing(wo));
	}
}
