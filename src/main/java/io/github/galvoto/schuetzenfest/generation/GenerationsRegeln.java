package io.github.galvoto.schuetzenfest.generation;

import io.github.galvoto.schuetzenfest.koenig.Koenigshistorie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Reine Regeln der Generation ohne Minecraft-Zugriff: erlebte Feste, Stufen, Altkönige
 * und die nachträgliche Geburt.
 *
 * <p>Die erlebten Feste folgen aus der Differenz zwischen den Festen im Dorf und dem
 * Fest der Geburt, die Stufe aus den erlebten Festen.
 */
public final class GenerationsRegeln {

    /** Feste, die ein NPC Kind bleibt. */
    public static final int KIND_FESTE = 2;

    /** Feste, die ein NPC danach Jungschütze bleibt. */
    public static final int JUNG_FESTE = 3;

    /** Anteil nachträglich vergebener Herkünfte in Prozent, die einen Jungschützen ergeben. */
    public static final int NACHTRAEGLICH_JUNG_PROZENT = 15;

    /** Lebensstufe eines NPCs. */
    public enum Stufe {
        KIND,
        JUNGSCHUETZE,
        SCHUETZE
    }

    private GenerationsRegeln() {
    }

    // ── Die Buchhaltung ──────────────────────────────────────────────────────────

    /**
     * Erlebte Feste: {@code festeImDorf - geborenBei}, nie negativ.
     */
    public static int erlebt(int festeImDorf, int geborenBei) {
        // Clamped so a count below geborenBei yields 0 and therefore KIND, never a negative age.
        return Math.max(0, festeImDorf - geborenBei);
    }

    /**
     * Stufe eines NPCs mit {@code erlebt} Festen.
     */
    public static Stufe stufe(int erlebt) {
        // With 2 and 3: erlebt 0–1 is KIND, 2–4 is JUNGSCHUETZE, 5 and up is SCHUETZE.
        if (erlebt < KIND_FESTE) return Stufe.KIND;
        return erlebt < KIND_FESTE + JUNG_FESTE ? Stufe.JUNGSCHUETZE : Stufe.SCHUETZE;
    }

    // ── Altkönige ────────────────────────────────────────────────────────────────

    /**
     * Alle Könige der Historie mit ihrer höchsten Amtszeit, ohne den amtierenden König.
     */
    public static Map<UUID, Integer> altkoenige(Koenigshistorie historie) {
        Map<UUID, Integer> alt = new HashMap<>();
        Optional<UUID> amtierend = historie.amtierend().map(Koenigshistorie.Eintrag::koenig);
        for (Koenigshistorie.Eintrag e : historie.eintraege()) {
            // A king with several terms keeps his highest.
            alt.merge(e.koenig(), e.amtszeit(), Math::max);
        }
        amtierend.ifPresent(alt::remove);
        return alt;
    }

    /** Altkönige in Ordnung — niedrigste Amtszeit zuerst. */
    public static List<UUID> nachAmtszeit(Map<UUID, Integer> altkoenige) {
        TreeMap<Integer, UUID> sortiert = new TreeMap<>();
        altkoenige.forEach((id, amtszeit) -> sortiert.put(amtszeit, id));
        return List.copyOf(sortiert.values());
    }

    // ── Ehrenplatz ───────────────────────────────────────────────────────────────

    /**
     * Seitlicher Versatz des Ehrenplatzes {@code j}: {@code -(2 + j · abstand)}.
     */
    public static double ehrenplatzSeitlich(int j, double abstand) {
        // Example: with abstand 1.5, place 0 is at -2 and place 2 at -5.
        return -(2.0 + j * abstand);
    }

    // ── Geburt ───────────────────────────────────────────────────────────────────

    /**
     * {@code geborenBei} für einen NPC, der ohne Herkunft dazukommt. Deterministisch aus
     * der UUID: {@link #NACHTRAEGLICH_JUNG_PROZENT} Prozent werden Jungschützen, der Rest
     * Schützen.
     */
    public static int geborenBeiNachtraeglich(UUID id, int festeImDorf) {
        // Die Bits der UUID mischen.
        long h = id.getLeastSignificantBits() * 0x9e3779b97f4a7c15L
                ^ id.getMostSignificantBits();
        h ^= h >>> 29;
        // floorMod keeps los in 0..9999 even for a negative h.
        int los = (int) Math.floorMod(h, 10000L);
        // The last two digits decide: 15 of every 100 values give a Jungschütze. Example:
        // festeImDorf 7, los 4213: 13 < 15, so 7 - 2 - 42 % 3 = 5, and erlebt is 2.
        if (los % 100 < NACHTRAEGLICH_JUNG_PROZENT) {
            return festeImDorf - KIND_FESTE - los / 100 % JUNG_FESTE;
        }
        // erlebt becomes 5 to 14, so always SCHUETZE. Example: los 4250 with 7 festivals gives 7 -
        // 2 - 3 - 2 = 0. geborenBei may be negative.
        return festeImDorf - KIND_FESTE - JUNG_FESTE - los / 100 % 10;
    }
}
