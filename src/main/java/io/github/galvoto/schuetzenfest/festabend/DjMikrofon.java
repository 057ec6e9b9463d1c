package io.github.galvoto.schuetzenfest.festabend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Verwaltet, welche Spieler an welchem DJ-Pult als DJ gelten, wann zuletzt Ton von einem Pult
 * kam und wer den Livestream eingeschaltet hat.
 */
public final class DjMikrofon {

	/** Waagerechter Höchstabstand zur Pultmitte, in Blöcken. */
	public static final double PULT_ABSTAND = 2.5;

	public static final float REICHWEITE = 48.0F;

	/** Wie lange ein Pult nach dem letzten Paket noch als live gilt. */
	public static final long LIVE_NANOS = 2_000_000_000L;

	/** Pult, Welt, Tonquellen und Zuhörer im Zelt eines DJs. */
	public record Ziel(String pult, ServerLevel level, List<Vec3> orte, Set<UUID> imZelt) { }

	/** Ziel je DJ. */
	private static final Map<UUID, Ziel> DJS = new ConcurrentHashMap<>();
	/** Zeitpunkt ({@link System#nanoTime()}) des letzten Pakets je Pult. */
	private static final Map<String, Long> LETZTES_PAKET = new ConcurrentHashMap<>();
	/** Spieler mit eingeschaltetem Livestream. */
	private static final Set<UUID> LIVESTREAM = ConcurrentHashMap.newKeySet();
	/** Spieler, die den Hinweis schon bekommen haben. */
	private static final Set<UUID> HINWEIS = ConcurrentHashMap.newKeySet();

	/** Wird beim Ende einer Feier, an der DJs beteiligt waren, mit dem Pult aufgerufen. */
	private static volatile Consumer<String> beiEnde = p -> { };
	/**
	 * False until verfuegbarMachen runs. Volatile so other threads see the change.
	 */
	private static volatile boolean verfuegbar;

	private DjMikrofon() { }

	/** Steht der Spieler nah genug am Pult (waagerecht und bis zu zwei Blöcke senkrecht)? */
	static boolean amPult(Vec3 spieler, BlockPos pult) {
		// The horizontal distance is measured from the block centre and the height from the block
		// bottom. Example: a pult at (10, 64, 10) and a player at (12, 65, 11) give 1.5² + 0.5² =
		// 2.5, which is within 6.25.
		double dx = spieler.x - (pult.getX() + 0.5);
		double dz = spieler.z - (pult.getZ() + 0.5);
		double dy = spieler.y - pult.getY();
		return dx * dx + dz * dz <= PULT_ABSTAND * PULT_ABSTAND
				&& Math.abs(dy) <= 2.0;
	}

	/** Liegt das letzte Paket kürzer als {@link #LIVE_NANOS} zurück? */
	static boolean live(long letztes, long jetzt) {
		// The difference form stays correct when nanoTime wraps. A gap of exactly LIVE_NANOS no
		// longer counts as live.
		return jetzt - letztes < LIVE_NANOS;
	}

	/** Macht das Mikrofon verfügbar und setzt, was beim Ende einer Feier geschehen soll. */
	public static void verfuegbarMachen(Consumer<String> beiFeierEnde) {
		beiEnde = beiFeierEnde;
		verfuegbar = true;
	}

	public static boolean verfuegbar() {
		return verfuegbar;
	}

	/** Das Ziel des Spielers, falls er gerade DJ ist. */
	public static Optional<Ziel> ziel(UUID spieler) {
		return Optional.ofNullable(DJS.get(spieler));
	}

	/** {@code true}, wenn dieser Hörer beim DJ im Zelt steht. */
	public static boolean imZelt(UUID dj, UUID hoerer) {
		Ziel z = DJS.get(dj);
		return z != null && z.imZelt().contains(hoerer);
	}

	/** Merkt sich, dass gerade ein Paket für dieses Pult gesendet wurde. */
	public static void paketGesendet(String pult) {
		LETZTES_PAKET.put(pult, System.nanoTime());
	}

	// --- Livestream ---------------------------------------------------------

	/** Umschalten; {@code true}, wenn der Livestream nun an ist. */
	static boolean livestreamUmschalten(UUID spieler) {
		// remove returns true only if the stream was on, so turning it off needs no separate
		// contains check.
		if (LIVESTREAM.remove(spieler)) {
			return false;
		}
		LIVESTREAM.add(spieler);
		return true;
	}

	static boolean livestream(UUID spieler) {
		return LIVESTREAM.contains(spieler);
	}

	/** {@code true} beim ersten Aufruf je Spieler, danach nicht mehr. */
	static boolean hinweisNoetig(UUID spieler) {
		// Set.add returns false once the player is present, so only the first call yields true
		// until hinweisVergessen or vergessen.
		return HINWEIS.add(spieler);
	}

	static void hinweisVergessen(UUID spieler) {
		HINWEIS.remove(spieler);
	}

	/** Livestream und Hinweis des Spielers zurücksetzen. */
	static void vergessen(UUID spieler) {
		LIVESTREAM.remove(spieler);
		HINWEIS.remove(spieler);
	}

	/**
	 * Setzt die DJs dieses Pults; wer nicht mehr am Pult steht, fällt heraus. Gibt die Spieler
	 * zurück, die neu an diesem Pult DJ sind.
	 */
	static List<UUID> djsSetzen(String pult, ServerLevel level, List<Vec3> orte, Set<UUID> imZelt, List<UUID> amPult) {
		// The lists are copied so later changes by the caller do not reach the stored Ziel. All
		// DJs of one pult share this one instance.
		Ziel ziel = new Ziel(pult, level, List.copyOf(orte), Set.copyOf(imZelt));
		List<UUID> neu = new ArrayList<>();
		// This drops only DJs of this pult who have left. Entries for other pults stay untouched.
		DJS.entrySet().removeIf(e -> e.getValue().pult().equals(pult) && !amPult.contains(e.getKey()));
		for (UUID id : amPult) {
			Ziel alt = DJS.put(id, ziel);
			// A player moving over from another pult counts as new. put replaces that player's
			// entry for the old pult without calling feierEnde for it.
			if (alt == null || !alt.pult().equals(pult)) {
				neu.add(id);
			}
		}
		return neu;
	}

	/** Kam für dieses Pult zuletzt ein Paket, das noch als live gilt? */
	static boolean liveAm(String pult) {
		Long letztes = LETZTES_PAKET.get(pult);
		return letztes != null && live(letztes, System.nanoTime());
	}

	/** Entfernt alle DJs des Pults; hatte es welche, wird {@link #beiEnde} benachrichtigt. */
	static void feierEnde(String pult) {
		// removeIf on the values view removes the matching map entries. It returns true if at
		// least one was removed.
		boolean hatteDjs = DJS.values().removeIf(z -> z.pult().equals(pult));
		LETZTES_PAKET.remove(pult);
		if (hatteDjs) {
			// The last-packet time is dropped even without DJs, but beiEnde is told only if DJs
			// were removed.
			beiEnde.accept(pult);
		}
	}

	/** Beendet die Feiern an allen Pulten. */
	static void alleBeenden() {
		// The pult names are collected first because feierEnde removes entries from DJS. distinct
		// makes each pult end only once.
		List<String> pulte = DJS.values().stream().map(Ziel::pult).distinct().toList();
		pulte.forEach(DjMikrofon::feierEnde);
		DJS.clear();
		// This also clears packet times of pults without DJs, which feierEnde never saw.
		LETZTES_PAKET.clear();
	}

}
