package io.github.galvoto.schuetzenfest.festbesuch;

import com.mojang.brigadier.context.CommandContext;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.Feiern;
import io.github.galvoto.schuetzenfest.festabend.Kirmesbummel;
import io.github.galvoto.schuetzenfest.festabend.Zeltfeier;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.KassenConfig;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.vogelschuss.HolzvogelEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Gäste aus Nachbardörfern, die während des Schützenfests das
 * ausrichtende Dorf besuchen, dort feiern, im Hotel übernachten
 * und wieder heimgehen.
 */
public final class Festbesuch {
	/** Name eines Gastes mit seinem Heimatdorf. */
	public static final String NAME = "festbesuch.schuetzenfest.gast";

	/** Meldung, wenn eine Abordnung ankommt. */
	public static final String ANKUNFT = "festbesuch.schuetzenfest.ankunft";

	/** Kopfzeile von /festbesuch. */
	public static final String STATUS_KOPF = "festbesuch.schuetzenfest.status.kopf";

	/** Zeile je wartender Abordnung in /festbesuch. */
	public static final String STATUS_ZEILE = "festbesuch.schuetzenfest.status.zeile";

	/** Meldung, wenn kein Fest läuft. */
	public static final String STATUS_KEIN_FEST = "festbesuch.schuetzenfest.status.kein_fest";

	/** Meldung, wenn /festbesuch jetzt niemanden holen konnte. */
	public static final String JETZT_KEINE = "festbesuch.schuetzenfest.jetzt.keine";

	/** Meldung, wenn /festbesuch jetzt Gäste geholt hat. */
	public static final String JETZT_OK = "festbesuch.schuetzenfest.jetzt.ok";

	/** Markiert einen Dorfbewohner als Festgast; wird gespeichert und an Clients synchronisiert. */
	public static final AttachmentType<Gast> GAST = AttachmentRegistry.create(
			Schuetzenfest.id("festgast"),
			b -> b.persistent(Gast.CODEC).syncWith(Gast.STREAM_CODEC, AttachmentSyncPredicate.all()));

	/** Alle wie vielen Ticks die Gäste gesteuert werden. */
	static final int TAKT = 20;

	/** Ticks zwischen zwei Ankunftsversuchen. */
	static final int GRUPPEN_TAKT = 100;

	/** Wahrscheinlichkeit, dass bei einem Versuch eine Gruppe ankommt. */
	static final double GRUPPEN_CHANCE = 0.6;

	/** Größte Gruppe, die auf einmal ankommt. */
	static final int GRUPPE_MAX = 3;

	/** Abstände vom Dorfzentrum, an denen nach einer Ankunftsstelle gesucht wird. */
	static final int[] ANKUNFT_ABSTAENDE = {56, 44, 32};

	/** Ankunftsstellen müssen so nah an einem Spieler liegen. */
	static final int SPIELER_NAEHE = 96;

	/** Suchradius um das Dorfzentrum für Treffpunkte. */
	static final int FESTPLATZ_RADIUS = 176;

	/** Spieler in diesem Radius hören die Ankunftsmeldung. */
	static final int ANSAGE_RADIUS = 128;

	/** Ticks zwischen zwei Treffpunktsuchen. */
	static final int TREFFPUNKT_SUCHE = 600;

	/** Kürzeste Zeit bis zum nächsten Zielwechsel. */
	static final int ZIELWECHSEL_MIN = 400;

	/** Längste Zeit bis zum nächsten Zielwechsel. */
	static final int ZIELWECHSEL_MAX = 900;

	/** Nach so vielen Ticks unterwegs darf ein unbeobachteter Gast abkürzen. */
	static final int HEIMWEG_GEDULD = 2400;

	/** Radius, in dem ein Spieler einen Gast noch sieht. */
	static final int UNBEOBACHTET = 24;

	/**
	 * Speed factor for the walk goal set in hinGehen.
	 */
	static final float GEHTEMPO = 0.5F;

	/** Hoher Wert verhindert Nachwuchs bei Gästen. */
	static final int GAST_ALTER = 120_000;

	/**
	 * Insertion order is kept, so at night beds go to the guests registered earliest.
	 */
	private static final Map<UUID, Besucher> GAESTE = new LinkedHashMap<>();

	/** Abordnungen, die noch nicht ganz angekommen sind. */
	private static final Deque<Rest> WARTEN = new ArrayDeque<>();

	/** Geladene Gäste, die nicht zum laufenden Fest gehören und im nächsten Takt verschwinden. */
	private static final List<Villager> ZU_ENTFERNEN = new ArrayList<>();

	private static final List<Treffpunkt> TREFFPUNKTE = new ArrayList<>();

	private static final List<Treffpunkt> KIRMES = new ArrayList<>();

	/** Fest, Tag und Gastgeber des aktuellen Plans; ändert er sich, wird neu geplant. */
	private static @Nullable String planSchluessel;

	private static long naechsteGruppe;

	private static long naechsteSuche;

	/** Phase der letzten Treffpunktsuche. */
	private static @Nullable FestPhase suchPhase;

	private Festbesuch() {
	}

	/** Ein anwesender Besucher. */
	private static final class Besucher {
		final Villager v;
		Gast gast;
		@Nullable
		BlockPos ziel;
		boolean kirmesZiel;
		long naechsterZielwechsel;
		/**
		 * -1 means not on the way home; otherwise the tick at which the way home began.
		 */
		long heimwegSeit = -1;
		/** Seit wann der Gast auf dem Weg ins Hotelbett ist. */
		long hotelSeit = -1;

		boolean imHotel() {
			return gast.bett().isPresent();
		}

		Besucher(Villager v, Gast gast) {
			this.v = v;
			this.gast = gast;
		}

		boolean gehtHeim() {
			return heimwegSeit >= 0;
		}
	}

	/** Noch nicht angekommener Teil einer Abordnung. */
	private static final class Rest {
		final Besuchsplan.Nachbar dorf;
		int anzahl;
		boolean angesagt;

		Rest(Besuchsplan.Abordnung abordnung) {
			this.dorf = abordnung.dorf();
			this.anzahl = abordnung.anzahl();
		}
	}

	/** Ort, um den sich Gäste im Abstand {@code min} bis {@code max} verteilen. */
	public record Treffpunkt(BlockPos ort, int min, int max, boolean bodenSuchen) {
	}

	/** Anzahl der Gäste, die nicht auf dem Heimweg sind. */
	public static int feiernde() {
		return (int) GAESTE.values().stream().filter(b -> !b.gehtHeim()).count();
	}

	/** Anzahl der Gäste, die noch erwartet werden. */
	public static int erwartete() {
		return WARTEN.stream().mapToInt(r -> r.anzahl).sum();
	}

	public static boolean istGast(Entity e) {
		return e instanceof Villager v && v.hasAttached(GAST);
	}

	/** Das ausrichtende Dorf, sonst das erste Dorf, in dem ein Spieler steht. */
	public static Optional<Dorf> gastgeber(MinecraftServer server) {
		DorfRegister register = Schuetzendorf.lesen(server);
		Optional<Dorf> ausrichter = Schuetzendorf.ausrichter(server)
				.flatMap(register::dorfBei);
		if (ausrichter.isPresent()) {
			return ausrichter;
		}
		for (ServerPlayer p : server.overworld().players()) {
			Optional<Dorf> d = register.dorfUm(p.blockPosition());
			if (d.isPresent()) {
				return d;
			}
		}
		return Optional.empty();
	}

	/** Alle anderen Dörfer mit ihrer Entfernung zum Gastgeber. */
	public static List<Besuchsplan.Nachbar> nachbarn(DorfRegister register, Dorf gastgeber) {
		List<Besuchsplan.Nachbar> liste = new ArrayList<>();
		for (Dorf d : register.doerfer()) {
			// The host is recognised by its centre and skipped.
			if (d.zentrum().equals(gastgeber.zentrum())) {
				continue;
			}
			double dx = d.zentrum().getX() - gastgeber.zentrum().getX();
			double dz = d.zentrum().getZ() - gastgeber.zentrum().getZ();
			// Only horizontal distance; height does not count.
			liste.add(new Besuchsplan.Nachbar(d.zentrum(), d.name(), Math.sqrt(dx * dx + dz * dz)));
		}
		return liste;
	}

	// ----- Tick -----

	private static void tick(MinecraftServer server) {
		long jetzt = server.getTickCount();
		// Everything below runs only every TAKT ticks, so deadlines such as naechsteGruppe are
		// checked at multiples of 20 and may fire up to 19 ticks late.
		if (jetzt % TAKT != 0) {
			return;
		}
		// Guests marked during entity loading are discarded here, one takt later; entries already
		// removed in the meantime are skipped.
		for (Villager v : ZU_ENTFERNEN) {
			if (!v.isRemoved()) {
				heimgegangen(v);
			}
		}
		ZU_ENTFERNEN.clear();

		ServerLevel level = server.overworld();
		Festzustand z = Festablauf.lesen(server);
		BesuchConfig.Einstellungen e = BesuchConfig.aktuell();
		// Only with both a running festival and an enabled config is there a host; otherwise every
		// guest is sent home below.
		Optional<Dorf> gastgeber = z.aktiv() && e.aktiv() ? gastgeber(server) : Optional.empty();

		if (gastgeber.isEmpty()) {
			// Kein Fest: alle Gäste gehen heim.
			alleHeimschicken(jetzt);
			planSchluessel = null;
		} else {
			Dorf dorf = gastgeber.get();
			// Example: festival 3, day 2 gives "3:2:" plus the centre's packed long; a change in
			// any of the three parts triggers a new plan.
			String schluessel = z.festNummer() + ":" + z.tag() + ":" + dorf.zentrum().asLong();
			if (!schluessel.equals(planSchluessel)) {
				// Neuer Tag oder neuer Gastgeber: nur Übernachtungsgäste bleiben, nach einem
				// Neustart auch die Gäste des laufenden Tages.
				boolean neustart = planSchluessel == null;
				for (Besucher b : GAESTE.values()) {
					boolean bleibt = b.gast.uebernachtetVor(z.festNummer(), z.tag())
							|| (neustart && b.gast.gehoertZu(z.festNummer(), z.tag()));
					if (!bleibt) {
						heimschicken(b, jetzt);
					}
				}
				planSchluessel = schluessel;
				// planen must run before morgens, because morgens deducts from WARTEN, which
				// planen clears and refills; in the other order the deduction would be lost.
				planen(server, dorf);
				for (Besucher b : GAESTE.values()) {
					if (b.gast.uebernachtetVor(z.festNummer(), z.tag())) {
						morgens(b, z.tag());
					}
				}
			}
			long tageszeit = Besuchszeit.tageszeit(level.getOverworldClockTime());
			if (Besuchszeit.heimgehen(z.phase(), tageszeit)) {
				nachtruhe(level, dorf, z, jetzt);
			} else if (z.status() == Festzustand.Status.LAEUFT
					&& Besuchszeit.anreisen(z.phase(), tageszeit)
					&& jetzt >= naechsteGruppe) {
				// The next attempt is scheduled before the roll, so a failed roll also waits
				// GRUPPEN_TAKT; at 100 ticks and 0.6 that averages about one group per 167 ticks.
				naechsteGruppe = jetzt + GRUPPEN_TAKT;
				if (ThreadLocalRandom.current().nextDouble() < GRUPPEN_CHANCE) {
					ankommen(level, dorf, z, e);
				}
			}
			// A phase change forces an immediate search, so guests do not keep heading for the
			// previous phase's meeting points.
			if (jetzt >= naechsteSuche || suchPhase != z.phase()) {
				treffpunkteSuchen(level, dorf, z.phase());
				naechsteSuche = jetzt + TREFFPUNKT_SUCHE;
				suchPhase = z.phase();
			}
		}

		// z is passed only while there is a host; steuern skips morning wake-ups and keeping awake
		// when it is null.
		steuern(level, jetzt, gastgeber.isPresent() ? z : null);
	}

	/**
	 * Verteilt die Gäste auf freie Hotelbetten; ab Festtag 4 gibt es
	 * keine Betten mehr. Wer keins bekommt, geht heim.
	 */
	private static void nachtruhe(ServerLevel level, Dorf dorf, Festzustand z, long jetzt) {
		// From day 4 the list is empty, so every guest not already in the hotel goes home. It must
		// be mutable because beds are taken out with removeFirst.
		List<BlockPos> frei = z.tag() < 4 ? freieBetten(level, dorf) : new ArrayList<>();
		for (Besucher b : GAESTE.values()) {
			if (b.gehtHeim() || b.imHotel()) {
				continue;
			}
			if (frei.isEmpty()) {
				heimschicken(b, jetzt);
				continue;
			}
			// Each bed is handed out only once per call; beds already assigned to other guests are
			// excluded by freieBetten.
			BlockPos bett = frei.removeFirst();
			b.gast = b.gast.mitBett(bett);
			b.v.setAttached(GAST, b.gast);
			b.ziel = bett;
			b.hotelSeit = jetzt;
		}
	}

	/** Kopfteile freier Hotelbetten, die noch keinem Gast zugeteilt sind. */
	static List<BlockPos> freieBetten(ServerLevel level, Dorf dorf) {
		List<BlockPos> frei = new ArrayList<>();
		// Without a hotel, or with its entrance not loaded, no beds are offered.
		if (dorf.hotel().isEmpty() || !level.isLoaded(dorf.hotel().get().eingang())) {
			return frei;
		}
		for (BlockPos p : dorf.hotel().get().bettPlaetze()) {
			if (bettFrei(level, p)
					&& GAESTE.values().stream().noneMatch(b -> b.gast.bett().filter(p::equals).isPresent())) {
				frei.add(p);
			}
		}
		return frei;
	}

	private static boolean bettFrei(ServerLevel level, BlockPos kopf) {
		if (!level.isLoaded(kopf)) {
			return false;
		}
		BlockState s = level.getBlockState(kopf);
		// Only the head part of an unoccupied bed counts, so each bed appears once in the list.
		return s.getBlock() instanceof BedBlock && s.getValue(BedBlock.PART) == BedPart.HEAD
				&& !s.getValue(BedBlock.OCCUPIED);
	}

	public static boolean imHotel(Villager v) {
		Gast g = v.getAttached(GAST);
		return g != null && g.bett().isPresent();
	}

	/** Weckt einen Übernachtungsgast für den neuen Festtag. */
	private static void morgens(Besucher b, int festtag) {
		b.gast = b.gast.amNaechstenTag(festtag);
		b.v.setAttached(GAST, b.gast);
		if (b.v.isSleeping()) {
			b.v.stopSleeping();
		}
		b.ziel = null;
		b.hotelSeit = -1;
		// Der Gast ist schon da und zählt für sein Heimatdorf als angekommen.
		abziehen(b.gast.heimat());
	}

	/** Zieht einen erwarteten Gast von der Abordnung seines Heimatdorfs ab. */
	private static void abziehen(BlockPos heimat) {
		Iterator<Rest> it = WARTEN.iterator();
		while (it.hasNext()) {
			Rest r = it.next();
			// Only the first delegation of that home village with guests still to come is reduced;
			// it is dropped at zero. With no match, nothing changes.
			if (r.dorf.zentrum().equals(heimat) && r.anzahl > 0) {
				r.anzahl--;
				if (r.anzahl == 0) {
					it.remove();
				}
				return;
			}
		}
	}

	/** Führt den Gast zu seinem Bett; ist es belegt, nimmt er ein anderes freies. */
	private static void hotelSteuern(ServerLevel level, Besucher b, long jetzt) {
		Villager v = b.v;
		// Only called for guests with a bed, so orElseThrow does not fire here.
		BlockPos bett = b.gast.bett().orElseThrow();
		b.ziel = bett;
		if (v.isSleeping()) {
			return;
		}
		// After a reload, hotelSeit is -1 again, so the patience period starts anew from now.
		if (b.hotelSeit < 0) {
			b.hotelSeit = jetzt;
		}
		// Lange unterwegs und von keinem Spieler gesehen: direkt schlafen legen.
		boolean da = waagerecht(v, bett) < 2.0 && Math.abs(v.getY() - bett.getY()) < 1.5;
		// Counts as lost only after 2400 ticks, and only when no player is within 24 blocks of
		// either the guest or the bed.
		boolean verlaufen = jetzt - b.hotelSeit > HEIMWEG_GEDULD && !spielerNah(level, v.blockPosition(), UNBEOBACHTET)
				&& !spielerNah(level, bett, UNBEOBACHTET);
		if (!da && !verlaufen) {
			if (!v.isNoAi() && !v.isPassenger()) {
				hinGehen(v, bett);
			}
			return;
		}
		// If the bed is taken on arrival, the guest switches to the first free one; if there is
		// none, it stays awake and tries again next takt.
		if (!bettFrei(level, bett)) {
			Optional<Dorf> dorf = gastgeber(level.getServer());
			List<BlockPos> frei = dorf.map(d -> freieBetten(level, d)).orElse(new ArrayList<>());
			if (frei.isEmpty()) {
				return;
			}
			bett = frei.getFirst();
			b.gast = b.gast.mitBett(bett);
			v.setAttached(GAST, b.gast);
			b.ziel = bett;
		}
		// Navigation is stopped first so the walk goal does not pull the guest back out of bed.
		v.getNavigation().stop();
		v.startSleeping(bett);
	}

	/** Plant die Abordnungen der Nachbardörfer für den aktuellen Festtag. */
	private static void planen(MinecraftServer server, Dorf gastgeber) {
		WARTEN.clear();
		List<Besuchsplan.Abordnung> plan = Besuchsplan.planen(
				nachbarn(Schuetzendorf.lesen(server), gastgeber),
				BesuchConfig.aktuell(),
				ThreadLocalRandom.current());
		plan.forEach(a -> WARTEN.add(new Rest(a)));
		if (!plan.isEmpty()) {
			Schuetzenfest.LOGGER.debug("Festbesuch bei „{}“: {}", gastgeber.name(), plan);
		}
	}

	/**
	 * Lässt eine Gruppe der nächsten Abordnung am Dorfrand erscheinen
	 * und gibt zurück, wie viele angekommen sind.
	 */
	static int ankommen(ServerLevel level, Dorf gastgeber, Festzustand z,
			BesuchConfig.Einstellungen e) {
		if (!level.isLoaded(gastgeber.zentrum())) {
			return 0;
		}
		// Guests on their way home do not count towards the limit; zero or less means no room.
		int platz = e.gaesteHoechstens() - feiernde();
		Rest rest = WARTEN.pollFirst();
		if (rest == null || platz <= 0) {
			if (rest != null) {
				// Kein Platz: die Abordnung bleibt vorne.
				WARTEN.addFirst(rest);
			}
			return 0;
		}
		BlockPos ausgang = ankunftsstelle(level, gastgeber.zentrum(), rest.dorf.zentrum());
		if (ausgang == null) {
			// Keine geeignete Ankunftsstelle: die nächste Abordnung ist dran.
			WARTEN.addLast(rest);
			return 0;
		}
		ThreadLocalRandom zufall = ThreadLocalRandom.current();
		// Example: 5 still to come, room for 2, a roll of 3 gives 2. The roll is always 1 to
		// GRUPPE_MAX.
		int gruppe = Math.min(Math.min(rest.anzahl, platz), 1 + zufall.nextInt(GRUPPE_MAX));
		// The whole group shares one Gast record and therefore the same exit for the way home.
		Gast gast = new Gast(rest.dorf.zentrum(), rest.dorf.name(), ausgang, z.festNummer(), z.tag());
		int da = 0;
		for (int i = 0; i < gruppe; i++) {
			// nextInt excludes its upper bound, so each axis is shifted by -2 to +2.
			BlockPos spalte = ausgang.offset(zufall.nextInt(-2, 3), 0, zufall.nextInt(-2, 3));
			if (!level.isLoaded(spalte)) {
				spalte = ausgang;
			}
			BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte);
			if (!trocken(level, p)) {
				// Im Wasser: an der Ankunftsstelle selbst erscheinen.
				p = ausgang;
			}
			Villager v = EntityTypes.VILLAGER.spawn(level, p, EntitySpawnReason.NATURAL);
			if (v != null) {
				aufnehmen(v, gast);
				da++;
			}
		}
		// Only guests that actually spawned are deducted; failed spawns stay expected.
		rest.anzahl -= da;
		// Cast to long before multiplying, so a large fee cannot overflow int.
		Vereinskassen.buchen(level.getServer(), gastgeber.zentrum(), Buchungsart.EINTRITT,
				(long) da * KassenConfig.aktuell().eintrittJeGast());
		// Each delegation is announced only once, at its first group that arrives.
		if (da > 0 && !rest.angesagt) {
			rest.angesagt = true;
			Component meldung = Component.translatable(ANKUNFT, rest.dorf.name()).withStyle(ChatFormatting.GREEN);
			for (ServerPlayer p : level.players()) {
				if (gastgeber.umfasst(p.blockPosition(), ANSAGE_RADIUS)) {
					p.sendSystemMessage(meldung);
				}
			}
		}
		// Delegations with guests still to come go to the back, so villages take turns.
		if (rest.anzahl > 0) {
			WARTEN.addLast(rest);
		}
		return da;
	}

	/** Macht den Dorfbewohner zum Gast. */
	public static void aufnehmen(Villager v, Gast gast) {
		v.setAttached(GAST, gast);
		v.setCustomName(Component.translatable(NAME, gast.heimatName()));
		v.setAge(GAST_ALTER);
		heimatKleidung(v, gast.heimat());
		// Registered by UUID; a later entry for the same UUID replaces this one.
		GAESTE.put(v.getUUID(), new Besucher(v, gast));
	}

	/** Kleidet den Gast nach dem Biom seines Heimatdorfs. */
	static void heimatKleidung(Villager v, BlockPos heimat) {
		if (!(v.level() instanceof ServerLevel level)) {
			return;
		}
		Holder<Biome> biome = level.getBiome(heimat);
		v.setVillagerData(v.getVillagerData()
				.withType(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.byBiome(biome))));
	}

	/**
	 * Trockener Boden am Dorfrand in Richtung Heimatdorf, in der Nähe
	 * eines Spielers; sonst {@code null}.
	 */
	public static @Nullable BlockPos ankunftsstelle(ServerLevel level, BlockPos zentrum, BlockPos heimat) {
		double dx = heimat.getX() - zentrum.getX();
		double dz = heimat.getZ() - zentrum.getZ();
		double laenge = Math.sqrt(dx * dx + dz * dz);
		// If the home village lies on the centre, the direction defaults to +x.
		if (laenge < 1) {
			dx = 1;
			dz = 0;
			laenge = 1;
		}
		// The farthest distance is tried first; a point counts only when loaded, with a player
		// within 96 blocks and dry ground.
		for (int abstand : ANKUNFT_ABSTAENDE) {
			// Example: direction (30, 40), length 50, distance 56 gives the offset (34, 45).
			BlockPos p = zentrum.offset(
					(int) Math.round(dx / laenge * abstand),
					0,
					(int) Math.round(dz / laenge * abstand));
			if (!level.isLoaded(p) || !spielerNah(level, p, SPIELER_NAEHE)) {
				continue;
			}
			BlockPos boden = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
			if (trocken(level, boden)) {
				return boden;
			}
		}
		return null;
	}

	private static boolean trocken(ServerLevel level, BlockPos boden) {
		// Both the block itself and the one below must be free of fluid.
		return level.getFluidState(boden.below()).isEmpty() && level.getFluidState(boden).isEmpty();
	}

	static boolean spielerNah(ServerLevel level, BlockPos p, int radius) {
		for (ServerPlayer s : level.players()) {
			// Spectators do not count as nearby players.
			if (s.isSpectator()) {
				continue;
			}
			double dx = s.getX() - (p.getX() + 0.5);
			double dz = s.getZ() - (p.getZ() + 0.5);
			// Squared distances are compared to avoid a square root; the radius is widened to
			// double first.
			if (dx * dx + dz * dz <= (double) radius * radius) {
				return true;
			}
		}
		return false;
	}

	// ----- Unterwegs -----

	private static void treffpunkteSuchen(ServerLevel level, Dorf gastgeber, FestPhase phase) {
		TREFFPUNKTE.clear();
		KIRMES.clear();
		if (!level.isLoaded(gastgeber.zentrum())) {
			return;
		}
		TREFFPUNKTE.addAll(amFestplatz(level, gastgeber, phase));
		// The kirmes is only searched when a festival ground was found.
		if (TREFFPUNKTE.isEmpty()) {
			// Ohne Festplatz versammeln sich die Gäste um das Dorfzentrum.
			TREFFPUNKTE.add(new Treffpunkt(gastgeber.zentrum(), 3, 10, true));
		} else {
			KIRMES.addAll(kirmesAmAbend(level, gastgeber, phase));
		}
	}

	/** Kirmes-Treffpunkte, nur am Festzeltabend. */
	public static List<Treffpunkt> kirmesAmAbend(ServerLevel level, Dorf gastgeber, FestPhase phase) {
		if (phase != FestPhase.FESTZELT_ABEND) {
			return List.of();
		}
		int r = FESTPLATZ_RADIUS;
		return Kirmesbummel.treffpunkte(level, new AABB(gastgeber.zentrum()).inflate(r, 48, r));
	}

	/**
	 * Treffpunkte auf dem Festplatz. Je nach Phase haben Festzelt oder
	 * Vogelstange Vorrang; sonst zählen Zelt, Vogel und Kirmes gemeinsam.
	 */
	public static List<Treffpunkt> amFestplatz(ServerLevel level, Dorf gastgeber, FestPhase phase) {
		List<Treffpunkt> treffpunkte = new ArrayList<>();
		int r = FESTPLATZ_RADIUS;
		AABB bereich = new AABB(gastgeber.zentrum()).inflate(r, 48, r);
		List<Treffpunkt> zelt = new ArrayList<>();
		for (BlockPos pult : Feiern.pulte(level)) {
			if (!gastgeber.umfasst(pult, r)) {
				continue;
			}
			var tanzflaeche = Zeltfeier.tanzflaeche(level, pult);
			if (tanzflaeche.isEmpty()) {
				// Without a dance floor, guests spread 2 to 9 blocks around the desk; otherwise
				// each field is an exact target.
				zelt.add(new Treffpunkt(pult, 2, 9, false));
			}
			for (var feld : tanzflaeche) {
				zelt.add(new Treffpunkt(feld, 0, 0, false));
			}
		}
		List<Treffpunkt> vogel = new ArrayList<>();
		for (HolzvogelEntity h : level.getEntitiesOfClass(HolzvogelEntity.class, bereich, Entity::isAlive)) {
			vogel.add(new Treffpunkt(h.blockPosition(), 8, 13, true));
		}
		List<Treffpunkt> kirmes = new ArrayList<>();
		for (Fahrgeschaeft f : level.getEntitiesOfClass(Fahrgeschaeft.class, bereich, Entity::isAlive)) {
			// A ride appears anziehung times, so the random pick favours it by that weight.
			for (int i = 0; i < f.anziehung(); i++) {
				kirmes.add(new Treffpunkt(f.blockPosition(), 3, 7, false));
			}
		}
		var vorrang = switch (phase) {
			case FESTZELT_ABEND, ZAPFENSTREICH -> zelt;
			case PREISSCHIESSEN, KOENIGSSCHIESSEN, KROENUNG -> vogel;
			default -> List.<Treffpunkt>of();
		};
		if (!vorrang.isEmpty()) {
			treffpunkte.addAll(vorrang);
		} else {
			treffpunkte.addAll(zelt);
			treffpunkte.addAll(vogel);
			treffpunkte.addAll(kirmes);
		}
		return treffpunkte;
	}

	private static BlockPos zielWaehlen(ServerLevel level) {
		return zielWaehlen(level, TREFFPUNKTE);
	}

	/** Zufälliger Punkt um einen zufällig gewählten Treffpunkt. */
	public static BlockPos zielWaehlen(ServerLevel level, List<Treffpunkt> treffpunkte) {
		ThreadLocalRandom zufall = ThreadLocalRandom.current();
		// The list must not be empty, since nextInt(0) throws; steuern checks TREFFPUNKTE, and
		// kirmesZiel is only true with a non-empty KIRMES.
		Treffpunkt t = treffpunkte.get(zufall.nextInt(treffpunkte.size()));
		double winkel = zufall.nextDouble() * Math.PI * 2;
		// Uniform between min and max, e.g. 3 to 10 around the village centre.
		double abstand = t.min() + zufall.nextDouble() * (t.max() - t.min());
		BlockPos p = t.ort().offset(
				(int) Math.round(Math.cos(winkel) * abstand),
				0,
				(int) Math.round(Math.sin(winkel) * abstand));
		// Unloaded points keep the meeting point's height instead of the ground level.
		if (t.bodenSuchen() && level.isLoaded(p)) {
			return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
		}
		return p;
	}

	/** Steuert alle Gäste: Hotel, Heimweg oder nächstes Ziel auf dem Fest. */
	private static void steuern(ServerLevel level, long jetzt, @Nullable Festzustand z) {
		// An explicit iterator, because entries are removed while looping.
		Iterator<Besucher> it = GAESTE.values().iterator();
		while (it.hasNext()) {
			Besucher b = it.next();
			Villager v = b.v;
			if (v.isRemoved() || !v.isAlive()) {
				it.remove();
				continue;
			}
			// Guests loaded after the replanning are woken here as well, not only in the loop in
			// tick.
			if (z != null && b.gast.uebernachtetVor(z.festNummer(), z.tag())) {
				morgens(b, z.tag());
			}
			if (!b.gehtHeim() && b.imHotel()) {
				hotelSteuern(level, b, jetzt);
				continue;
			}
			// Auf dem Heimweg verschwindet der Gast am Ausgang oder, wenn er lange unbeobachtet unterwegs ist, sofort.
			if (b.gehtHeim()) {
				BlockPos aus = b.gast.ausgang();
				if (waagerecht(v, aus) < 3
						|| (jetzt - b.heimwegSeit > HEIMWEG_GEDULD && !spielerNah(level, v.blockPosition(), UNBEOBACHTET))) {
					// it.remove must come before heimgegangen; its GAESTE.remove then finds
					// nothing and does not disturb the iteration.
					it.remove();
					heimgegangen(v);
					continue;
				}
				b.ziel = aus;
			} else if (b.ziel == null || jetzt >= b.naechsterZielwechsel
					// Neues Ziel auch, wenn der Gast die Kirmes betritt oder verlässt.
					|| b.kirmesZiel != (!KIRMES.isEmpty() && Kirmesbummel.aufDerKirmes(v))) {
				if (TREFFPUNKTE.isEmpty()) {
					// Without meeting points the guest keeps no target and is not steered this
					// takt.
					continue;
				}
				b.kirmesZiel = !KIRMES.isEmpty() && Kirmesbummel.aufDerKirmes(v);
				b.ziel = b.kirmesZiel ? zielWaehlen(level, KIRMES) : zielWaehlen(level);
				// The upper bound is exclusive, hence +1 so that 900 ticks are possible.
				b.naechsterZielwechsel = jetzt + ThreadLocalRandom.current().nextInt(ZIELWECHSEL_MIN, ZIELWECHSEL_MAX + 1);
			}
			// Wer im Zelt feiert, wird nicht weggeschickt.
			if (!b.gehtHeim() && Zeltfeier.feiert(v)) {
				continue;
			}
			if (!b.gehtHeim() && z != null && z.phase() == FestPhase.FESTZELT_ABEND) {
				Kirmesbummel.wachHalten(v);
			}
			if (!v.isNoAi() && !v.isSleeping() && !v.isPassenger()
					&& waagerecht(v, b.ziel) > 3) {
				hinGehen(v, b.ziel);
			}
		}
	}

	/** Waagerechter Abstand des Dorfbewohners zur Blockmitte. */
	private static double waagerecht(Villager v, BlockPos p) {
		double dx = v.getX() - (p.getX() + 0.5);
		double dz = v.getZ() - (p.getZ() + 0.5);
		return Math.sqrt(dx * dx + dz * dz);
	}

	private static void hinGehen(Villager v, BlockPos ziel) {
		v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(ziel, GEHTEMPO, 1));
	}

	/** Verwirft alle wartenden Abordnungen und schickt alle Gäste heim. */
	static void alleHeimschicken(long jetzt) {
		WARTEN.clear();
		GAESTE.values().forEach(b -> heimschicken(b, jetzt));
	}

	/** Schickt einen Gast heim und gibt dabei sein Hotelbett frei. */
	private static void heimschicken(Besucher b, long jetzt) {
		// The bed is released first, so freieBetten can offer it to others at once.
		if (b.imHotel()) {
			b.gast = b.gast.ohneBett();
			b.v.setAttached(GAST, b.gast);
			if (b.v.isSleeping()) {
				b.v.stopSleeping();
			}
		}
		// heimwegSeit is set only the first time, so patience counts from the first sending home.
		if (!b.gehtHeim()) {
			b.heimwegSeit = jetzt;
			b.ziel = null;
		}
	}

	static void zuruecksetzen() {
		GAESTE.clear();
		WARTEN.clear();
		ZU_ENTFERNEN.clear();
		TREFFPUNKTE.clear();
		KIRMES.clear();
		planSchluessel = null;
		naechsteGruppe = 0;
		naechsteSuche = 0;
		suchPhase = null;
	}

	/** Entfernt den Gast und gibt seine belegten POIs frei. */
	private static void heimgegangen(Villager v) {
		GAESTE.remove(v.getUUID());
		// POIs are released before discarding, so they become available to other villagers.
		v.releasePoi(MemoryModuleType.HOME);
		v.releasePoi(MemoryModuleType.JOB_SITE);
		v.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
		v.releasePoi(MemoryModuleType.MEETING_POINT);
		v.discard();
	}

	/**
	 * Nimmt geladene Gäste wieder auf oder merkt sie zum Entfernen vor,
	 * wenn sie nicht zum laufenden Fest gehören.
	 */
	private static void geladen(Entity entity, ServerLevel level) {
		if (!(entity instanceof Villager v)) {
			return;
		}
		Besucher bekannt = GAESTE.get(v.getUUID());
		// The same instance is already tracked; any other entry with this UUID is stale and is
		// replaced or dropped.
		if (bekannt != null && bekannt.v == v) {
			return;
		}
		GAESTE.remove(v.getUUID());
		Gast gast = v.getAttached(GAST);
		if (gast == null) {
			return;
		}
		Festzustand z = Festablauf.lesen(level.getServer());
		// Guests stay if they belong to the current day or stayed overnight from an earlier day;
		// everything else is removed next takt.
		if (z.aktiv() && (gast.gehoertZu(z.festNummer(), z.tag())
				|| gast.uebernachtetVor(z.festNummer(), z.tag()))) {
			GAESTE.put(v.getUUID(), new Besucher(v, gast));
		} else {
			ZU_ENTFERNEN.add(v);
		}
	}

	// ----- Befehle: /festbesuch -----

	private static int status(CommandContext<CommandSourceStack> ctx) {
		MinecraftServer server = ctx.getSource().getServer();
		Optional<Dorf> dorf = Festablauf.lesen(server).aktiv() ? gastgeber(server) : Optional.empty();
		if (dorf.isEmpty()) {
			ctx.getSource().sendFailure(Component.translatable(STATUS_KEIN_FEST));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatable(STATUS_KOPF,
				dorf.get().name(), feiernde(), erwartete()).withStyle(ChatFormatting.GOLD), false);
		for (Rest r : WARTEN) {
			ctx.getSource().sendSuccess(() -> Component.translatable(STATUS_ZEILE,
					r.dorf.name(), r.anzahl, (int) Math.round(r.dorf.abstand())), false);
		}
		return 1;
	}

	private static int jetzt(CommandContext<CommandSourceStack> ctx) {
		MinecraftServer server = ctx.getSource().getServer();
		Festzustand z = Festablauf.lesen(server);
		Optional<Dorf> dorf = z.aktiv() ? gastgeber(server) : Optional.empty();
		if (dorf.isEmpty()) {
			ctx.getSource().sendFailure(Component.translatable(STATUS_KEIN_FEST));
			return 0;
		}
		// Niemand erwartet: das nächste Nachbardorf schickt eine Gruppe.
		if (WARTEN.isEmpty()) {
			nachbarn(Schuetzendorf.lesen(server), dorf.get()).stream()
					.min(Comparator.comparingDouble(Besuchsplan.Nachbar::abstand))
					.ifPresent(n -> WARTEN.add(new Rest(new Besuchsplan.Abordnung(n, GRUPPE_MAX))));
		}
		int da = ankommen(server.overworld(), dorf.get(), z, BesuchConfig.aktuell());
		if (da == 0) {
			ctx.getSource().sendFailure(Component.translatable(JETZT_KEINE));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatable(JETZT_OK, da), true);
		return da;
	}

	// ----- Einschalten -----

	public static void register() {
		BesuchConfig.register();
		FashionWilli.register();
		FotografEugen.register();
		ServerTickEvents.END_SERVER_TICK.register(Festbesuch::tick);
		// The static state would otherwise carry over to the next server in the same process.
		ServerLifecycleEvents.SERVER_STARTING.register(server -> zuruecksetzen());
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> zuruecksetzen());
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			// Only the overworld, matching tick, which steers guests only there.
			if (level.dimension() == Level.OVERWORLD) {
				geladen(entity, level);
			}
		});
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher
				.register(Commands.literal("festbesuch")
						.executes(Festbesuch::status)
						.then(Commands.literal("jetzt")
								.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
								.executes(Festbesuch::jetzt))));
	}
}
