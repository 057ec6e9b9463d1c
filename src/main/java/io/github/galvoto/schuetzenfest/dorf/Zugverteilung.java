/*
 * Decides which part of the procession each member joins and what each one carries. verteilen
 * starts from every member's own Zugteil, then moves members from a pool of surplus company
 * members and Sportschützen into the Musikzug, the Fahnenabordnung and the Ordner, in that order,
 * until the quotas or the pool run out. ausruestung maps a Zugteil and a member's position within
 * it to an Ausruestung. zapfenstreich puts two extra places at the front of the Musikzug and
 * otherwise reuses ausruestung.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.gliederung.Gliederung;
import io.github.galvoto.schuetzenfest.musik.Stimme;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Verteilt die Zugteile auf die Mitglieder und bestimmt ihre Ausrüstung.
 */
public final class Zugverteilung {

    /** Höchstzahl der Musiker im Musikzug. */
    public static final int MAX_MUSIKER = 15;

    /** Spielmannszug: Querflöten, zwei kleine und eine große Trommel, Lyra und Becken. */
    static final List<Stimme> SPIELMANNSZUG =
            List.of(
                    Stimme.QUERFLOETE,
                    Stimme.QUERFLOETE,
                    Stimme.KLEINE_TROMMEL,
                    Stimme.LYRA,
                    Stimme.GROSSE_TROMMEL,
                    Stimme.BECKEN,
                    Stimme.QUERFLOETE,
                    Stimme.KLEINE_TROMMEL,
                    Stimme.QUERFLOETE);

    /**
     * Holds 15 voices, as many as MAX_MUSIKER; ausruestung cycles through them with a modulo, so a
     * 16th musician would get the first trombone again.
     */
    static final List<Stimme> MUSIKZUG =
            List.of(
                    Stimme.POSAUNE,
                    Stimme.POSAUNE,
                    Stimme.POSAUNE,
                    Stimme.TROMPETE,
                    Stimme.TROMPETE,
                    Stimme.TROMPETE,
                    Stimme.HORN,
                    Stimme.TUBA,
                    Stimme.HORN,
                    Stimme.KLEINE_TROMMEL,
                    Stimme.GROSSE_TROMMEL,
                    Stimme.BECKEN,
                    Stimme.KLARINETTE,
                    Stimme.KLARINETTE,
                    Stimme.QUERFLOETE);

    private Zugverteilung() {}

    /**
     * Übernimmt den Zugteil jeder Gliederung; danach werden Musikzug, Fahnenabordnung und Ordner
     * mit überzähligen Kompaniemitgliedern und Sportschützen besetzt, jeweils von hinten.
     */
    public static List<Zugordnung.Zugteil> verteilen(List<Gliederung> mitglieder) {
        // The result keeps the input order: entry i belongs to mitglieder[i].
        int n = mitglieder.size();
        List<Zugordnung.Zugteil> ziel = new ArrayList<>(n);
        for (Gliederung g : mitglieder) ziel.add(g.zugteil());
        if (n == 0) return List.of();

        // Quotas grow with the number of members. For n = 37 this gives 7 musicians, 3 flag
        // bearers and 2 marshals. For n = 100 the musicians are capped at 15. Below 4 members all
        // three quotas are 0.
        int musiker = Math.min(MAX_MUSIKER, n / 5);
        int fahnen = n >= 12 ? 3 : n >= 4 ? 1 : 0;
        int ordner = n >= 20 ? 2 : n >= 8 ? 1 : 0;

        // Die ersten zwei Mitglieder jeder Kompanie bleiben in ihrer Kompanie.
        Set<Integer> kompanieSichtbar = new HashSet<>();
        Map<Gliederung, Integer> jeKompanie = new EnumMap<>(Gliederung.class);
        for (int i = 0; i < n; i++) {
            Gliederung g = mitglieder.get(i);
            // merge returns the running count for that company, so only the first two members of
            // each company in list order are kept. Because of the short-circuit, members outside a
            // company are never counted.
            if (g.kompanie() && jeKompanie.merge(g, 1, Integer::sum) <= 2) kompanieSichtbar.add(i);
        }
        // The pool is filled back to front. Surplus company members come first and Sportschützen
        // follow, so Sportschützen are only used once the surplus is used up.
        List<Integer> sportVorrat = new ArrayList<>();
        for (int i = n - 1; i >= 0; i--) // überzählige Kompaniemitglieder, von hinten
            if (mitglieder.get(i).kompanie() && !kompanieSichtbar.contains(i)) sportVorrat.add(i);
        for (int i = n - 1; i >= 0; i--) // danach Sportschützen, von hinten
            if (mitglieder.get(i) == Gliederung.SPORTSCHUETZEN) sportVorrat.add(i);

        int vergeben = 0;
        // Each block pairs a code (0 Musikzug, 1 Fahnenabordnung, 2 Ordner) with its quota.
        // Because vergeben is shared across all blocks, a short pool leaves the Ordner short
        // first, then the Fahnenabordnung.
        for (int[] block : new int[][] {{0, musiker}, {1, fahnen}, {2, ordner}}) {
            Zugordnung.Zugteil teil =
                    block[0] == 0
                            ? Zugordnung.Zugteil.MUSIKZUG
                            : block[0] == 1
                                    ? Zugordnung.Zugteil.FAHNENABORDNUNG
                                    : Zugordnung.Zugteil.ORDNER;
            for (int k = 0; k < block[1] && vergeben < sportVorrat.size(); k++)
                ziel.set(sportVorrat.get(vergeben++), teil);
        }
        // The caller gets an unmodifiable copy.
        return List.copyOf(ziel);
    }

    /** Stab in der Hand: Tambourmajor oder Dirigent. */
    public enum Stab { KEINER, TAMBOURMAJOR, DIRIGENT }

    /**
     * Ausrüstung eines Teilnehmers; {@code kompanie} ist die Kompanienummer der Fahne, sonst 0.
     */
    public record Ausruestung(Optional<Stimme> instrument, boolean fahne, boolean gewehr, boolean saebel, int kompanie, Stab stab) {

        /** Keine Ausrüstung. */
        public static final Ausruestung NICHTS = new Ausruestung(Optional.empty(), false, false);

        /** Gewehr. */
        public static final Ausruestung GEWEHR = new Ausruestung(Optional.empty(), false, true);

        /** Säbel. */
        public static final Ausruestung SAEBEL = new Ausruestung(Optional.empty(), false, false, true, 0);

        /** Tambourmajor mit Stab. */
        public static final Ausruestung TAMBOURMAJOR = new Ausruestung(Optional.empty(), false, false, false, 0, Stab.TAMBOURMAJOR);

        /** Dirigent mit Stab. */
        public static final Ausruestung DIRIGENT = new Ausruestung(Optional.empty(), false, false, false, 0, Stab.DIRIGENT);

        /** Ohne Stab. */
        public Ausruestung(Optional<Stimme> instrument, boolean fahne, boolean gewehr, boolean saebel, int kompanie) {
            // Leaves out the Stab, which defaults to KEINER.
            this(instrument, fahne, gewehr, saebel, kompanie, Stab.KEINER);
        }

        /** Ohne Säbel, Kompanie und Stab. */
        public Ausruestung(Optional<Stimme> instrument, boolean fahne, boolean gewehr) {
            // Also sets no Säbel and company 0.
            this(instrument, fahne, gewehr, false, 0);
        }
    }

    /** Ausrüstung des {@code index}-ten Mitglieds eines Zugteils im Umzug. */
    public static Ausruestung ausruestung(Zugordnung.Zugteil teil, int index) {
        return switch (teil) {
            // The position wraps around the MUSIKZUG list, so index 15 maps back to index 0.
            case MUSIKZUG -> new Ausruestung(Optional.of(MUSIKZUG.get(index % MUSIKZUG.size())), false, false);
            // The drum major is at the front. Everyone after him cycles through the nine voices:
            // for index 10, (10 − 1) % 9 = 0, which gives a Querflöte.
            case SPIELMANNSZUG -> index == 0 ? Ausruestung.TAMBOURMAJOR
                    : new Ausruestung(Optional.of(SPIELMANNSZUG.get((index - 1) % SPIELMANNSZUG.size())), false, false);
            // Only the first member of the Fahnenabordnung carries the flag.
            case FAHNENABORDNUNG -> new Ausruestung(Optional.empty(), index == 0, false);
            // The leader at index 0 carries a Säbel. The second member carries the flag marked
            // with the company number. Everyone else carries a Gewehr.
            case KOMPANIE_1, KOMPANIE_2, KOMPANIE_3 -> index == 0 ? Ausruestung.SAEBEL
                    : index == 1 ? new Ausruestung(Optional.empty(), true, false, false, teil.kompanieNummer())
                    : Ausruestung.GEWEHR;
            case SPORTSCHUETZEN, JUNGSCHUETZEN -> index == 0 ? Ausruestung.SAEBEL : Ausruestung.GEWEHR;
            // Every other Zugteil gets no equipment.
            default -> Ausruestung.NICHTS;
        };
    }

    /** Zapfenstreich: im Musikzug zuerst Dirigent und Pauke, danach wie im Umzug. */
    public static Ausruestung zapfenstreich(Zugordnung.Zugteil teil, int index) {
        // All other Zugteile are equipped exactly as in the procession.
        if (teil != Zugordnung.Zugteil.MUSIKZUG) return ausruestung(teil, index);
        return switch (index) {
            case 0 -> Ausruestung.DIRIGENT;
            case 1 -> new Ausruestung(Optional.of(Stimme.PAUKE), false, false);
            // The index is shifted by the two extra places, so index 2 gets the same equipment as
            // procession index 0, a Posaune.
            default -> ausruestung(teil, index - 2);
        };
    }
}
