package io.github.galvoto.schuetzenfest.gliederung;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Reine Einordnung der Vereinsmitglieder in Gliederungen und Dienstgrade,
 * ohne Minecraft-Typen.
 *
 * <h2>Die Losnummer</h2>
 * Jedes Mitglied hat eine feste Losnummer, die allein aus seiner UUID
 * berechnet wird und sich daher nie ändert; gespeichert werden muss sie nicht.
 *
 * <h2>Die Anordnung</h2>
 * Maßgeblich ist {@code Losnummer mod 100}: unter 20 Spielmannszug, unter 30
 * Sportschützen, sonst die Kompanie {@code 1 + (los / 100) mod kompanien}.
 * Jungschützen bilden stets ihre eigene Gliederung. Eine zweite Kompanie gibt
 * es ab 30 Mitgliedern, eine dritte ab 60.
 */
public final class GliederungRegeln {
    private GliederungRegeln() {
    }

    /** Ab dieser Mitgliederzahl gibt es eine zweite Kompanie. */
    public static final int ZWEITE_KOMPANIE_AB = 30;

    /** Ab dieser Mitgliederzahl gibt es eine dritte Kompanie. */
    public static final int DRITTE_KOMPANIE_AB = 60;

    /** Anteil in Prozent ({@code los mod 100}), der in den Spielmannszug kommt. */
    public static final int SPIELLEUTE_PROZENT = 20;

    /** Anteil in Prozent, der nach den Spielleuten zu den Sportschützen kommt. */
    public static final int SPORT_PROZENT = 10;

    /** Mitglieder je Leutnant in einer Kompanie. */
    public static final int LEUTNANT_JE = 10;

    /** Die Anzahl der Kompanien: 1, ab 30 Mitgliedern 2, ab 60 Mitgliedern 3. */
    public static int kompanien(int schuetzen) {
        // 29 members gives 1 company, 30 to 59 give 2, and 60 or more give 3.
        return schuetzen >= DRITTE_KOMPANIE_AB ? 3 : schuetzen >= ZWEITE_KOMPANIE_AB ? 2 : 1;
    }

    /** Die Losnummer: ein fester Hashwert der UUID (0 bis 9999). */
    public static int los(UUID id) {
        // The result depends only on the UUID. Changing these constants would reshuffle every
        // member's group and rank.
        long h = id.getMostSignificantBits() * 0x9E3779B97F4A7C15L
                ^ Long.rotateLeft(id.getLeastSignificantBits(), 29);
        h ^= h >>> 31;
        // floorMod keeps the result in 0 to 9999 even when h is negative.
        return (int) Math.floorMod(h, 10000L);
    }

    /**
     * Die Gliederung, in die {@code id} nach dem Los gehört; für
     * Jungschützen stets die Jungschützen.
     */
    public static Gliederung gliederung(UUID id, int kompanien, boolean jung) {
        if (jung) {
            return Gliederung.JUNGSCHUETZEN;
        }
        int los = los(id);
        // The last two digits pick the group: 0 to 19 Spielmannszug, 20 to 29 Sportschützen, 30 to
        // 99 a company.
        int r = los % 100;
        if (r < SPIELLEUTE_PROZENT) {
            return Gliederung.SPIELMANNSZUG;
        }
        if (r < SPIELLEUTE_PROZENT + SPORT_PROZENT) {
            return Gliederung.SPORTSCHUETZEN;
        }
        // The hundreds pick the company. With los 4537 and 3 companies: r is 37, so 1 + 45 % 3
        // gives KOMPANIE_1.
        return Gliederung.kompanie(1 + (los / 100) % Math.clamp(kompanien, 1, 3));
    }

    /** Ein Bewohner als Eingabe der Anordnung: UUID, Alter und bisherige Mitgliedschaft. */
    public record Eintrag(UUID id, boolean jung, Optional<Mitgliedschaft> bisher) {
    }

    /**
     * Die Anordnung aller Bewohner: jeder erhält seine Gliederung, und
     * innerhalb jeder Gliederung werden die Dienstgrade vergeben. Bisherige
     * Inhaber behalten ihren Dienstgrad, soweit Stellen frei sind; die übrigen
     * Stellen gehen nach der Losnummer.
     */
    public static Map<UUID, Mitgliedschaft> ordnen(List<Eintrag> bewohner) {
        // The company count uses all residents, Jungschützen included.
        int k = kompanien(bewohner.size());
        Map<Gliederung, List<Eintrag>> gruppen = new EnumMap<>(Gliederung.class);
        Map<UUID, Gliederung> gliederung = new LinkedHashMap<>();
        for (Eintrag e : bewohner) {
            Gliederung g = gliederungBehalten(e, k);
            gliederung.put(e.id(), g);
            gruppen.computeIfAbsent(g, gruppe -> new ArrayList<>()).add(e);
        }
        Map<UUID, Dienstgrad> grade = new LinkedHashMap<>();
        // Each member is in exactly one group, so the rank maps never overlap.
        gruppen.forEach((g, mitglieder) -> grade.putAll(dienstgrade(g, mitglieder)));
        Map<UUID, Mitgliedschaft> ergebnis = new LinkedHashMap<>();
        for (Eintrag e : bewohner) {
            ergebnis.put(e.id(), new Mitgliedschaft(gliederung.get(e.id()),
                    grade.getOrDefault(e.id(), Dienstgrad.SCHUETZE), k));
        }
        return ergebnis;
    }

    /**
     * Die Gliederung eines Eintrags. Die bisherige Gliederung bleibt, außer
     * sie war die der Jungschützen oder sie ist eine Kompanie und die Zahl der
     * Kompanien hat sich geändert; dann entscheidet das Los.
     */
    private static Gliederung gliederungBehalten(Eintrag e, int k) {
        if (e.jung()) {
            return Gliederung.JUNGSCHUETZEN;
        }
        Optional<Mitgliedschaft> b = e.bisher();
        // A former Jungschütze who is no longer jung is drawn anew. A company member is drawn
        // again only if the company count changed.
        if (b.isPresent() && b.get().gliederung() != Gliederung.JUNGSCHUETZEN
                && (!b.get().gliederung().kompanie() || b.get().kompanien() == k)) {
            return b.get().gliederung();
        }
        return gliederung(e.id(), k, false);
    }

    /**
     * Wie viele Stellen je Dienstgrad eine Gliederung hat: eine Kompanie hat
     * einen Hauptmann und je angefangene zehn weitere Mitglieder einen
     * Leutnant; jede andere Gliederung hat ab zwei Mitgliedern einen Leutnant.
     */
    public static Map<Dienstgrad, Integer> stellen(Gliederung g, int anzahl) {
        Map<Dienstgrad, Integer> m = new EnumMap<>(Dienstgrad.class);
        if (anzahl <= 0) {
            return m;
        }
        if (g.kompanie()) {
            m.put(Dienstgrad.HAUPTMANN, 1);
            // Rounds (anzahl - 1) / 10 up, since the captain is counted in anzahl. 1 member gives
            // no Leutnant, 2 to 11 give 1, 12 give 2.
            int leutnants = (anzahl - 1 + LEUTNANT_JE - 1) / LEUTNANT_JE;
            if (leutnants > 0) {
                m.put(Dienstgrad.LEUTNANT, leutnants);
            }
        } else if (anzahl >= 2) {
            m.put(Dienstgrad.LEUTNANT, 1);
        }
        return m;
    }

    /**
     * Die Vergabe innerhalb einer Gliederung: zuerst behalten bisherige
     * Inhaber ihren Dienstgrad, freie Stellen gehen dann nach Losnummer.
     */
    private static Map<UUID, Dienstgrad> dienstgrade(Gliederung g, List<Eintrag> mitglieder) {
        Map<UUID, Dienstgrad> ergebnis = new LinkedHashMap<>();
        Map<Dienstgrad, Integer> stellen = stellen(g, mitglieder.size());
        List<Eintrag> frei = new ArrayList<>(mitglieder);
        // Sorting by lot number gives free posts to the lowest numbers first.
        frei.sort(Comparator.comparingInt(e -> los(e.id())));
        // HAUPTMANN is filled before LEUTNANT, so a former Leutnant with a low lot number can be
        // promoted to Hauptmann when no former Hauptmann remains. Removal from frei means nobody
        // holds two posts.
        for (Dienstgrad d : List.of(Dienstgrad.HAUPTMANN, Dienstgrad.LEUTNANT)) {
            int offen = stellen.getOrDefault(d, 0);
            Iterator<Eintrag> it = frei.iterator();
            while (it.hasNext() && offen > 0) {
                Eintrag e = it.next();
                // A former rank is kept only within the same group; after a group change it counts
                // for nothing.
                if (e.bisher().filter(b -> b.gliederung() == g && b.dienstgrad() == d).isPresent()) {
                    ergebnis.put(e.id(), d);
                    it.remove();
                    offen--;
                }
            }
            Iterator<Eintrag> restlich = frei.iterator();
            while (restlich.hasNext() && offen > 0) {
                Eintrag e = restlich.next();
                ergebnis.put(e.id(), d);
                restlich.remove();
                offen--;
            }
        }
        return ergebnis;
    }
}
