package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.kirche.Kirche;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.Repertoire;
import io.github.galvoto.schuetzenfest.strassen.Planerweg;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.umzug.KutscheEntity;
import io.github.galvoto.schuetzenfest.umzug.MarkerArt;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Die Umzugspläne der Dörfer, als persistent angehängte Daten an der Oberwelt gespeichert. Der Umzug
 * fährt die eingezeichnete Route des Ausrichterdorfs, wenn dessen Plan eine hat (→ {@link Umzug});
 * die Halte werden hier zu Ansagen, Musik, Freibier, Kutsche und Glocken.
 */
public final class Umzugsplaene {

	/** Lang-Schlüssel-Präfix der Ansage an den Halten. */
	public static final String STATION = "dorf.schuetzenfest.umzugsplan.ansage.";

	/** Wie nah ein Halt an einem Planpunkt liegen muss, damit dessen Station abläuft. */
	static final double STATION_RADIUS = 3.0;
	/** Spieler in diesem Umkreis um den Halt bekommen Freibier. */
	static final double FREIBIER_RADIUS = 16.0;
	/** Schlüssel, über den die Umzugskapelle an den Halten spielt. */
	private static final String KAPELLE = "umzug_station";

	/** Ein Plan samt dem Zentrum seines Dorfs, zu dem er gehört. */
	record Eintrag(BlockPos zentrum, Umzugsplan plan) {
		static final Codec<Eintrag> CODEC = RecordCodecBuilder.create(i -> i
			.group(
				BlockPos.CODEC.fieldOf("zentrum").forGetter(Eintrag::zentrum),
				Umzugsplan.CODEC.fieldOf("plan").forGetter(Eintrag::plan))
			.apply(i, Eintrag::new));
	}

	/** Alle Umzugspläne der Welt, an der Oberwelt gespeichert – sie überleben so Neustarts. */
	@SuppressWarnings("deprecation")
	public static final AttachmentType<List<Eintrag>> PLAENE = AttachmentRegistry.create(
		Schuetzenfest.id("umzugsplaene"),
		builder -> builder.persistent(Eintrag.CODEC.listOf()).initializer(List::of));

	/** Wie weit die Tribüne eines Marktplatzes höchstens vom Halt entfernt sein darf, damit
	 * dessen Kirche läutet. */
	static final int KIRCHE_WEIT = 160;

	private Umzugsplaene() {}

	/** Der Umzugsplan des Dorfs am Zentrum – leer, solange nichts gezeichnet ist. */
	public static Umzugsplan plan(MinecraftServer server, BlockPos zentrum) {
		// The list is never null; the initializer supplies an empty one. The first match wins, and
		// speichern keeps at most one entry per centre.
		for (Eintrag e : server.overworld().getAttachedOrCreate(PLAENE)) {
			if (e.zentrum().equals(zentrum)) return e.plan();
		}
		return Umzugsplan.LEER;
	}

	/** Speichert den Umzugsplan eines Dorfs (leere streichen den Eintrag). */
	public static void speichern(MinecraftServer server, BlockPos zentrum, Umzugsplan plan) {
		// The stored list is unmodifiable, so it is rebuilt instead of edited. Every entry for
		// this centre is dropped, so at most one entry per centre can remain.
		List<Eintrag> neu = new ArrayList<>();
		for (Eintrag e : server.overworld().getAttachedOrCreate(PLAENE)) {
			if (!e.zentrum().equals(zentrum)) neu.add(e);
		}
		// immutable() keeps the stored key fixed even if the caller passes a mutable position. An
		// empty plan is not added back, so saving it deletes the entry.
		if (!plan.leer()) neu.add(new Eintrag(zentrum.immutable(), plan));
		// A fresh, unmodifiable list is attached, so readers of the old list never see it change.
		server.overworld().setAttached(PLAENE, List.copyOf(neu));
	}

	/** Der Umzugsplan des Ausrichterdorfs – leer, wenn es keinen Ausrichter gibt. */
	static Optional<Umzugsplan> ausrichterPlan(MinecraftServer server) {
		return Schuetzendorf.ausrichter(server).map(z -> plan(server, z));
	}

	/** Die im Plan eingezeichnete Geister-Route (bereits auf die Straßen eingerastet) – oder leer.*/
	static Optional<Route> eigeneRoute(ServerLevel level) {
		// Nur in der Oberwelt.
		if (level.dimension() != Level.OVERWORLD) return Optional.empty();
		return Schuetzendorf.ausrichter(level.getServer()).flatMap(z -> route(level, z));
	}

	/** Die gezeichnete Route des Dorfs am Zentrum als Wegpunkte: auf die Straßenmitte eingerastet und
	 * dazwischen dem gespeicherten Straßennetz folgend – oder leer, wenn der Plan keine Route hat. */
	public static Optional<Route> route(ServerLevel level, BlockPos zentrum) {
		Optional<Strassennetz> netz = Strassennetze.gespeichert(level, zentrum);
		// Order matters: first keep only plans with at least two points, then snap them to the
		// street centre, then add ground heights, and only then weave in the street paths between
		// them.
		return Optional.of(plan(level.getServer(), zentrum)).filter(Umzugsplan::hatRoute)
			.map(p -> p.eingerastet(Routenstab.strassenmitte(level, zentrum)))
			.map(p -> new Route(aufStrassen(netz, p.alsWegpunkte(
				(x, z) -> level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)))));
	}

	/** Flicht zwischen je zwei Punkten den Straßenweg aus dem Netz ein. Ohne Netz oder mit weniger
	 * als zwei Punkten bleibt es bei den Punkten selbst. */
	static List<Wegpunkt> aufStrassen(Optional<Strassennetz> netz, List<Wegpunkt> punkte) {
		if (netz.isEmpty() || punkte.size() < 2) return punkte;
		List<Wegpunkt> voll = new ArrayList<>();
		voll.add(punkte.getFirst());
		for (int i = 1; i < punkte.size(); i++) {
			BlockPos a = punkte.get(i - 1).pos();
			BlockPos b = punkte.get(i).pos();
			// If there is no connection, the path is empty and the two plan points follow each
			// other directly.
			List<Punkt> weg = Planerweg.verbinden(netz.get(), a.getX(), a.getZ(), b.getX(), b.getZ())
				.orElse(List.of());
			// The first and last point of each street path are skipped; the plan points themselves
			// are added instead and keep their START/HALT/ZIEL markers. A 5-point path adds 3
			// points in between.
			for (int j = 1; j + 1 < weg.size(); j++) {
				Punkt q = weg.get(j);
				voll.add(new Wegpunkt(new BlockPos(q.x(), q.y(), q.z()), MarkerArt.WEG));
			}
			voll.add(punkte.get(i));
		}
		return voll;
	}

	/** Der Paradeort des Ausrichterdorfs auf Bodenhöhe samt Blickrichtung – oder leer, wenn
	 * keiner gesetzt ist. */
	static Optional<Vec3[]> paradeort(MinecraftServer server) {
		ServerLevel level = server.overworld();
		return ausrichterPlan(server).flatMap(Umzugsplan::parade).map(o -> {
			// This is the heightmap height at that column, so the position sits on the ground
			// surface.
			int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, o.x(), o.z());
			double[] r = o.richtung();
			// Index 0 is the position at the block centre; index 1 is the horizontal view
			// direction with y = 0.
			return new Vec3[] {
				new Vec3(o.x() + 0.5, y, o.z() + 0.5),
				new Vec3(r[0], 0, r[1]) };
		});
	}

	/** Der Zapfenstreich-Ort des Ausrichterdorfs auf Bodenhöhe – oder leer ohne gezeichneten Ort. */
	public static Optional<Vec3> zapfenstreichOrt(MinecraftServer server) {
		ServerLevel level = server.overworld();
		return ausrichterPlan(server).flatMap(Umzugsplan::zapfenstreich).map(o -> new Vec3(o.x() + 0.5,
			level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, o.x(), o.z()), o.z() + 0.5));
	}

	// ---------------------------------------------------------------- Stationen

	/** Der Umzug hält an: liegt dort ein Punkt des Ausrichterplans mit Station, läuft diese
	 * Station ab. */
	private static void halt(ServerLevel level, Vec3 wo) {
		MinecraftServer server = level.getServer();
		Optional<Umzugsplan> plan = ausrichterPlan(server);
		if (plan.isEmpty() || level.dimension() != Level.OVERWORLD) return;
		for (Umzugsplan.Punkt p : plan.get().punkte()) {
			// Plan points are compared at their block centre. Squared distances are used, so a
			// radius of 3 means dx² + dz² ≤ 9.
			double dx = p.x() + 0.5 - wo.x;
			double dz = p.z() + 0.5 - wo.z;
			// Points without a station never trigger. Only the first matching point in plan order
			// runs its station.
			if (p.station() == Umzugsplan.Station.KEINE || dx * dx + dz * dz > STATION_RADIUS * STATION_RADIUS) continue;
			station(level, wo, p.station());
			return;
		}
	}

	/** Lässt die Kirche des nächsten Marktplatzes läuten, dessen Tribüne höchstens
	 * {@link #KIRCHE_WEIT} entfernt ist. Liefert das Ergebnis von {@link Kirche#festgelaeut},
	 * 0 ohne Marktplatz in Reichweite. */
	static int kirchengelaeut(ServerLevel level, Vec3 wo) {
		Marktplatz naechster = null;
		// The bound is squared: 160² = 25600. The comparison is strict, so a grandstand exactly
		// 160 blocks away does not count.
		double best = (double) KIRCHE_WEIT * KIRCHE_WEIT;
		for (Dorf d : Schuetzendorf.lesen(level.getServer()).doerfer()) {
			if (d.marktplatz().isEmpty()) continue;
			BlockPos t = d.marktplatz().get().tribuene();
			double dx = t.getX() + 0.5 - wo.x;
			double dz = t.getZ() + 0.5 - wo.z;
			if (dx * dx + dz * dz < best) {
				best = dx * dx + dz * dz;
				naechster = d.marktplatz().get();
			}
		}
		// A result of 0 tells GLOCKEN to play its own bell instead.
		return naechster == null ? 0 : Kirche.festgelaeut(level, naechster);
	}

	/** Was an einer Halt passiert – die kleinen Auftritte des Umzugs. */
	static void station(ServerLevel level, Vec3 wo, Umzugsplan.Station station) {
		MinecraftServer server = level.getServer();
		// The announcement goes to every player on the server, not just those in this level.
		server.getPlayerList().broadcastSystemMessage(
			Component.translatable(STATION + station.getSerializedName()).withStyle(ChatFormatting.GOLD),
			false);
		switch (station) {
			case STAENDCHEN -> Kapelle.spielen(KAPELLE, Repertoire.TROMMELMARSCH, level, () -> wo, false);
			case FREIBIER -> {
				for (ServerPlayer p : level.players()) {
					// The distance is measured in 3D, so height counts towards the 16 blocks.
					// Spectators get nothing.
					if (p.isSpectator() || p.position().distanceTo(wo) > FREIBIER_RADIUS) continue;
					// Each player gets a fresh stack, because add can use up the stack it is
					// given.
					ItemStack bier = new ItemStack(FestplatzItems.getraenk(Getraenk.PILS));
					// Only what did not fit into the inventory is dropped at the player.
					if (!p.getInventory().add(bier) && !bier.isEmpty()) p.spawnAtLocation(level, bier);
				}
			}
			// Spieler mit einem Platz in der Dorfkutsche steigen ein, falls es eine Kutsche gibt.
			case KOENIG_ABHOLEN -> DorfKutsche.kutsche().ifPresent(k -> {
				for (ServerPlayer spieler : level.players()) {
					// A negative seat number means the player has no seat.
					int platz = KutscheEntity.platzFuer(spieler);
					if (platz >= 0 && !spieler.isSpectator() && k.einsteigen(spieler, platz)) {
						spieler.sendSystemMessage(
							Component.translatable("meldung.schuetzenfest.kutsche.eingestiegen")
								.withStyle(ChatFormatting.GOLD));
					}
				}
			});
			case GLOCKEN -> {
				// Ohne Kirche in Reichweite läutet eine einfache Glocke.
				if (kirchengelaeut(level, wo) == 0) {
					// Three strikes, 4 blocks above the stop, with the pitch falling 1.0, 0.9,
					// 0.8.
					for (int i = 0; i < 3; i++)
						level.playSound(null, wo.x, wo.y + 4, wo.z,
							SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 3.0F, 1.0F - i * 0.1F);
				}
			}
			case KRANZNIEDERLEGUNG -> level.playSound(null, wo.x, wo.y + 4, wo.z,
				SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, 0.6F);
			case EHRUNG -> Kapelle.spielen(KAPELLE, Repertoire.TUSCH, level, () -> wo, false);
			case KEINE -> { }
		}
	}

	/** Hängt eigene Route und Halte an den Umzug und registriert Menü, Routenstab und
	 * Anmeldung. */
	public static void register() {
		Umzug.setzeEigeneRoute(Umzugsplaene::eigeneRoute);
		UmzugEvents.HALT.register(Umzugsplaene::halt);
		UmzugsplanMenue.register();
		Routenstab.register();
		Umzugsanmeldung.register();
	}
}
