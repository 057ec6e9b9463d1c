package io.github.galvoto.schuetzenfest.dorf;

import java.util.List;
import java.util.random.RandomGenerator;

/**
 * Was ein Schützenverein so heißt: Form, Patron und Gründungsjahr.
 */
public final class Vereinsname {

    /** Was vorne steht ("Schützenbruderschaft St.&nbsp;…"). */
    public static final List<String> FORMEN = List.of(
        "Schützenbruderschaft",
        "Schützenverein",
        "Bürgerschützenverein",
        "Schützengilde",
        "Schützengesellschaft",
        "Junggesellen-Schützenverein");

    /** Wem der Verein geweiht ist (" … St. X"). */
    public static final List<String> PATRONE = List.of(
        "St. Hubertus",
        "St. Sebastianus",
        "St. Georg",
        "St. Antonius",
        "St. Johannes",
        "St. Michael",
        "Eichenlaub",
        "Waldeslust",
        "Grün-Weiß",
        "Tell");

    /** Bereich des Gründungsjahrs ("… 1912"), beide Grenzen eingeschlossen. */
    public static final int JAHR_VON = 1820;
    public static final int JAHR_BIS = 1960;

    /** Höchstlänge eines Vereinsnamens. */
    public static final int MAX_LAENGE = 64;

    private Vereinsname() {}

    /** Ein Name zum Würfeln: "Schützengesellschaft St.&nbsp;Hubertus 1904". */
    public static String wuerfeln(RandomGenerator zufall) {
        // nextInt(bound) needs a non-empty list; both lists are fixed and non-empty.
        String form = FORMEN.get(zufall.nextInt(FORMEN.size()));
        String patron = PATRONE.get(zufall.nextInt(PATRONE.size()));
        // The upper bound of nextInt is exclusive, so the +1 lets 1960 come up.
        int jahr = zufall.nextInt(JAHR_VON, JAHR_BIS + 1);
        return form + " " + patron + " " + jahr;
    }

    /**
     * Was aus einer Eingabe zum Vereinsnamen wird: ohne Randlücken, ohne
     * Mehrfachlücken und auf höchstens {@value #MAX_LAENGE} Zeichen gekürzt.
     *
     * Leer bei {@code null} oder wenn nichts bleibt.
     */
    public static String bereinigen(String name) {
        // "  St.   Georg " becomes "St. Georg". strip() removes Unicode whitespace at the ends;
        // \\s matches only ASCII whitespace.
        String n = name == null ? "" : name.strip().replaceAll("\\s+", " ");
        // Length is counted in UTF-16 chars, not code points.
        return n.length() > MAX_LAENGE ? n.substring(0, MAX_LAENGE).strip() : n;
    }
}
