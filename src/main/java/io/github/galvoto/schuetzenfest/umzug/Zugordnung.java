package io.github.galvoto.schuetzenfest.umzug;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * In welcher Reihenfolge ziehen die Abteilungen?
 *
 * Reine Daten, kein Text: Namen sind Übersetzungsschlüssel.
 */
public record Zugordnung(List<Zugteil> reihenfolge) {

    /** Standardreihenfolge: die Reihenfolge der Aufzählung. */
    public static final Zugordnung STANDARD = new Zugordnung(List.of(Zugteil.values()));

    /** Als Liste der Namen gespeichert; ältere oder unvollständige Listen werden über {@link #umstellen} ergänzt. */
    public static final Codec<Zugordnung> CODEC = Codec.STRING.listOf().comapFlatMap(
            namen -> {
                // umstellen adds missing parts and drops duplicates before the check.
                List<Zugteil> liste = umstellen(namen);
                return pruefen(liste) ? DataResult.success(new Zugordnung(liste))
                        : DataResult.error(() -> "Zugordnung muss jede Abteilung genau einmal enthalten: " + namen);
            },
            z -> z.reihenfolge().stream().map(Zugteil::getSerializedName).toList()
    );

    /** Älterer Name für alle drei Kompanien zusammen. */
    static final String ALT_KOMPANIEN = "kompanien";

    public Zugordnung {
        // Unveränderliche Kopie, damit kein Verweis von außen die Reihenfolge ändert.
        reihenfolge = List.copyOf(reihenfolge);
        // Each of the fifteen parts must appear exactly once.
        if (!pruefen(reihenfolge)) {
            throw new IllegalArgumentException("Zugordnung muss jede Abteilung genau einmal enthalten: " + reihenfolge);
        }
    }

    /**
     * Liest gespeicherte Namen; unbekannte und doppelte fallen weg. Fehlende Abteilungen werden vor ihrem
     * nächsten vorhandenen Nachfolger aus der Standardreihe eingefügt, sonst ans Ende.
     */
    static List<Zugteil> umstellen(List<String> namen) {
        ArrayList<Zugteil> liste = new ArrayList<>();
        for (String name : namen) {
            // The old combined name expands to the three companies in order, skipping any already
            // listed.
            if (ALT_KOMPANIEN.equals(name)) {
                for (Zugteil k : List.of(Zugteil.KOMPANIE_1, Zugteil.KOMPANIE_2, Zugteil.KOMPANIE_3)) {
                    if (!liste.contains(k)) {
                        liste.add(k);
                    }
                }
                continue;
            }
            // Names match the lowercase constant names; unknown names match nothing and are
            // dropped.
            for (Zugteil t : Zugteil.values()) {
                if (t.getSerializedName().equals(name) && !liste.contains(t)) {
                    liste.add(t);
                }
            }
        }
        List<Zugteil> standard = List.of(Zugteil.values());
        // Saved [kinder, ordner] becomes musikzug through hofstaat, then kinder, then ordner,
        // because kinder is the first present successor of each missing part.
        for (int i = 0; i < standard.size(); i++) {
            Zugteil t = standard.get(i);
            if (!liste.contains(t)) {
                int vor = -1;
                for (int j = i + 1; j < standard.size() && vor < 0; j++) {
                    vor = liste.indexOf(standard.get(j));
                }
                // With no successor present, the part goes to the end.
                liste.add(vor < 0 ? liste.size() : vor, t);
            }
        }
        return liste;
    }

    private static boolean pruefen(List<Zugteil> liste) {
        // The size check must come first, since EnumSet.copyOf throws on an empty collection.
        return liste.size() == Zugteil.values().length
                && EnumSet.copyOf(liste).size() == liste.size();
    }

    /** Wo die Abteilung in der Reihe steht. */
    public int platz(Zugteil teil) {
        return this.reihenfolge.indexOf(teil);
    }

    /** Setzt die Abteilung an den gegebenen Platz, auf den gültigen Bereich geklemmt. */
    public Zugordnung verschieben(Zugteil teil, int platz) {
        ArrayList<Zugteil> neu = new ArrayList<>(this.reihenfolge);
        // teil is a Zugteil, so this resolves to remove(Object) and removes by value, not by
        // index.
        neu.remove(teil);
        // Clamped, e.g. platz 99 becomes 14, the end of the list.
        neu.add(Math.max(0, Math.min(platz, neu.size())), teil);
        return new Zugordnung(neu);
    }

    /** Die Abteilungen im Umzug, in der Standardreihenfolge. */
    public enum Zugteil implements StringRepresentable {
        /**
         * The declaration order is the standard order and drives the fill-in in umstellen;
         * renaming a constant changes its stored name.
         */
        ORDNER, MUSIKZUG, GASTVEREINE, FAHNENABORDNUNG, SPIELMANNSZUG,
        KOMPANIE_1, KOMPANIE_2, KOMPANIE_3,
        SPORTSCHUETZEN, JUNGSCHUETZEN,
        VORSTAND, ALTKOENIGE, KOENIGSPAAR, HOFSTAAT, KINDER;

        public static final Codec<Zugteil> CODEC = StringRepresentable.fromEnum(Zugteil::values);

        public String getSerializedName() {
            // Locale.ROOT keeps the lowercase form independent of the system locale.
            return name().toLowerCase(Locale.ROOT);
        }

        /** Übersetzungsschlüssel des Anzeigenamens. */
        public String sprachSchluessel() {
            return "umzug.schuetzenfest.zugteil." + getSerializedName();
        }

        /** Eine der drei Kompanien. */
        public boolean kompanie() {
            return this == KOMPANIE_1 || this == KOMPANIE_2 || this == KOMPANIE_3;
        }

        /** Die Kompanie für Nummer 1 bis 3 (außerhalb: geklemmt). */
        public static Zugteil kompanie(int nummer) {
            // Out-of-range numbers are clamped, e.g. 0 gives KOMPANIE_1 and 7 gives KOMPANIE_3.
            return switch (Math.clamp(nummer, 1, 3)) {
                case 1 -> KOMPANIE_1;
                case 2 -> KOMPANIE_2;
                default -> KOMPANIE_3;
            };
        }

        /** 0, wenn die Abteilung gar keine Kompanie ist. */
        public int kompanieNummer() {
            return switch (this) {
                case KOMPANIE_1 -> 1;
                case KOMPANIE_2 -> 2;
                case KOMPANIE_3 -> 3;
                default -> 0;
            };
        }
    }
}
