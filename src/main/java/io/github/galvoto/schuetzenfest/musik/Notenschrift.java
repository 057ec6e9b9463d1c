package io.github.galvoto.schuetzenfest.musik;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Eine kleine Notenschrift für die Stimmen eines Stücks.
 *
 * <p>Jede Stimme ist eine Zeile aus Wörtern, getrennt durch Leerraum; jedes Wort ist ein
 * Achtel (zwei Ticks). {@code -} und {@code .} sind Pausen, {@code |} ist ein Taktstrich
 * und zählt nicht.
 *
 * <p>Melodische Stimmen schreiben deutsche Notennamen mit Oktave, etwa {@code fis4} oder
 * {@code b3}, im Bereich fis3 bis fis5. Schlagwerk schreibt {@code x} für einen Schlag,
 * {@code X} für einen betonten und {@code r} für einen Wirbel aus zwei Schlägen.
 */
public final class Notenschrift {

    private Notenschrift() {}

    /** Liest eine Zeile als Noten der Stimme. */
    public static List<Note> stimme(Stimme stimme, String zeile) {
        List<Note> noten = new ArrayList<>();
        int achtel = 0;
        // A blank line splits into one empty word, which the check below skips.
        for (String schlag : zeile.trim().split("\\s+")) {
            if (schlag.isEmpty() || schlag.equals("|")) continue;
            // Each word is an eighth of 2 ticks, so the fourth word starts at tick 6.
            int zeit = achtel * 2;
            switch (schlag) {
                // Pauses still advance achtel below.
                case "-", "." -> {}   // Pause
                default -> {
                    if (stimme.melodisch()) noten.add(new Note(zeit, stimme, ton(schlag), false));
                    else schlagwerk(noten, stimme, schlag, zeit);
                }
            }
            achtel++;
        }
        return noten;
    }

    /** Fügt die Noten eines Schlagwerk-Zeichens hinzu: {@code x}, {@code X} oder {@code r}. */
    private static void schlagwerk(List<Note> noten, Stimme stimme, String artikulation, int zeit) {
        switch (artikulation) {
            case "r" -> {
                // The roll fills the eighth: one hit at zeit and one at zeit + 1.
                noten.add(new Note(zeit, stimme, 12, false));
                noten.add(new Note(zeit + 1, stimme, 12, false));
            }
            case "x" -> noten.add(new Note(zeit, stimme, 12, false));
            case "X" -> noten.add(new Note(zeit, stimme, 12, true));
            default -> throw new IllegalArgumentException("Unbekannter Schlag '" + artikulation + "' für " + stimme);
        }
    }

    /** Zählt die Achtel einer Zeile, ohne Taktstriche. */
    public static int achtel(String zeile) {
        int n = 0;
        // Pauses count here too, so the result matches the achtel counter in stimme.
        for (String schlag : zeile.trim().split("\\s+")) if (!schlag.isEmpty() && !schlag.equals("|")) n++;
        return n;
    }

    /** Wandelt einen Notennamen mit Oktave in Halbtöne über fis3. */
    public static int ton(String text) {
        // Lowercasing accepts "Fis4" as well as "fis4".
        String s = text.toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) i++;
        Integer halbton = HALBTOENE.get(s.substring(0, i));
        // i == s.length() means the name has no octave.
        if (halbton == null || i == s.length()) {
            throw new IllegalArgumentException("Unbekannter Notenname '" + text + "'");
        }
        int oktave;
        try {
            oktave = Integer.parseInt(s.substring(i));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unbekannte Oktave in '" + text + "'", e);
        }
        // fis4 gives (4-3)×12 + 6 - 6 = 12. c4 gives 6. g5 gives 25 and is rejected.
        int ton = (oktave - 3) * 12 + halbton - 6; // 6 = fis über c
        if (ton < Note.TIEFSTER_TON || ton > Note.HOECHSTER_TON) {
            throw new IllegalArgumentException("'" + text + "' liegt außerhalb von fis3 bis fis5");
        }
        return ton;
    }

    /**
     * Sharp and flat spellings map to the same semitone. As in German naming, b is 10 and h is 11.
     */
    private static final Map<String, Integer> HALBTOENE = Map.ofEntries(
            Map.entry("c", 0), Map.entry("cis", 1), Map.entry("des", 1), Map.entry("d", 2),
            Map.entry("dis", 3), Map.entry("es", 3), Map.entry("e", 4), Map.entry("f", 5),
            Map.entry("fis", 6), Map.entry("ges", 6), Map.entry("g", 7), Map.entry("gis", 8),
            Map.entry("as", 8), Map.entry("a", 9), Map.entry("ais", 10), Map.entry("b", 10),
            Map.entry("h", 11));
}
