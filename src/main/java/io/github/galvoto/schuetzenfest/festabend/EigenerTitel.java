package io.github.galvoto.schuetzenfest.festabend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ein eigener Titel für das DJ-Pult: Platznummer, Name und Dauer in Sekunden.
 *
 * <p>Titel aus einem Ordner ({@link #lied()} nicht {@code null}) haben die Nummer {@code 0}
 * und werden nicht als JSON gespeichert.
 */
public record EigenerTitel(int nummer, String name, int sekunden, String lied) {
    /** Anzahl der Plätze für eigene Titel. */
    public static final int PLAETZE = 8;

    /** Dauer, wenn keine angegeben ist. */
    public static final int STANDARD_SEKUNDEN = 3 * 60;

    /** Höchste Dauer eines Titels. */
    public static final int MAX_SEKUNDEN = 30 * 60;

    /** Begrenzt Nummer und Dauer und setzt bei fehlendem Namen einen Standardnamen. */
    public EigenerTitel {
        // Folder titles always get 0. Others are clamped to 1..PLAETZE, so 12 becomes 8 and −3
        // becomes 1.
        nummer = lied != null ? 0 : Math.max(1, Math.min(PLAETZE, nummer));
        // The default name uses the already clamped number, so a folder title without a name is
        // called "Eigener Titel 0".
        name = name == null || name.isBlank() ? "Eigener Titel " + nummer : name.strip();
        // Duration is clamped to 1..1800 seconds, so 0 becomes 1 and 5000 becomes 1800.
        sekunden = Math.max(1, Math.min(MAX_SEKUNDEN, sekunden));
    }

    public EigenerTitel(int nummer, String name, int sekunden) {
        this(nummer, name, sekunden, null);
    }

    /** Ein Titel aus dem Ordner, bestimmt durch seinen Hash. */
    public static EigenerTitel ausOrdner(String hash, String name, int sekunden) {
        // The hash goes into lied, which makes the number 0.
        return new EigenerTitel(0, name, sekunden, hash);
    }

    /** Der Name des Sound-Events für diesen Platz. */
    public static String soundName(int nummer) {
        return "dj.eigener_titel." + nummer;
    }

    public String soundName() {
        return soundName(nummer);
    }

    /**
     * Liest die Titel aus einem JSON-Array. Ungültige Einträge, Nummern außerhalb der Plätze und
     * doppelte Nummern werden übersprungen; fehlt die Nummer, zählt die Position.
     */
    public static List<EigenerTitel> ausJson(JsonArray liste) {
        List<EigenerTitel> titel = new ArrayList<>();
        Set<Integer> belegt = new HashSet<>();
        int position = 0;
        for (JsonElement e : liste) {
            position++;
            // position is counted before any skip, so positions follow the array index. Once
            // PLAETZE titles are read, the remaining entries are ignored.
            if (titel.size() >= PLAETZE || !e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            try {
                int nummer = o.has("nummer") ? o.get("nummer").getAsInt() : position;
                // This runs before the constructor's clamping, so out-of-range numbers are
                // dropped, not clamped. For duplicates the first entry wins. A number stays taken
                // even if reading its name or duration throws afterwards.
                if (nummer < 1 || nummer > PLAETZE || !belegt.add(nummer)) {
                    continue; // ungültige oder schon belegte Nummer
                }
                String name = o.has("name") ? o.get("name").getAsString() : null;
                int sekunden = o.has("sekunden") ? o.get("sekunden").getAsInt() : STANDARD_SEKUNDEN;
                titel.add(new EigenerTitel(nummer, name, sekunden));
            } catch (RuntimeException kaputt) {
                // fehlerhafter Eintrag wird übersprungen
            }
        }
        // The result is immutable.
        return List.copyOf(titel);
    }

    /** Schreibt die Titel in der gegebenen Reihenfolge als JSON-Array. */
    public static JsonArray alsJson(List<EigenerTitel> titel) {
        JsonArray liste = new JsonArray();
        for (EigenerTitel t : titel) {
            // So reading back a written list loses the folder titles.
            if (t.lied() != null) {
                continue; // Titel aus dem Ordner werden nicht gespeichert
            }
            JsonObject o = new JsonObject();
            o.addProperty("nummer", t.nummer());
            o.addProperty("name", t.name());
            o.addProperty("sekunden", t.sekunden());
            liste.add(o);
        }
        return liste;
    }

}
