package io.github.galvoto.schuetzenfest.fuhrpark;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Die Körper der großen Fahrzeuge und des Krans – als Quader im Format der
 * {@linkplain AutoscooterKulisse Kulisse}, gelesen aus {@code fahrzeuge.json}.
 */
public final class FahrzeugModelle {

    private FahrzeugModelle() {
    }

    /** Der Pfad der Modelldatei in den Ressourcen.*/
    public static final String PFAD = "/assets/schuetzenfest/fuhrpark/fahrzeuge.json";

    /** Modelleinheiten je Block.*/
    public static final float JE_BLOCK = 16;

    /** Der Boden der Modelle, in Modelleinheiten.*/
    public static final float BODEN = 24;

    /** Die Maße des Krans, in Modelleinheiten.*/
    public record Kran(
            float turmZ, float fussHoehe, float fussZ,
            float teleskopHub, float kopfVorn,
            float seilOben, float hakenOben) {

        /** Die kürzeste Auslegerlänge in Blöcken.*/
        public double kuerzest() {
            // Lengths are in model units and 16 of them make one block.
            return (fussZ - kopfVorn) / JE_BLOCK;
        }

        /** Die längste Auslegerlänge in Blöcken, mit vier Teleskophüben.*/
        public double laengst() {
            return kuerzest() + 4 * teleskopHub / JE_BLOCK;
        }
    }

    /**
     * Die Gelenkpunkte des Baggers, je drei Koordinaten.
     */
    public record Bagger(float[] oberwagen, float[] ausleger, float[] stiel, float[] loeffel) {
    }

    /**
     * Die gelesenen Modelldaten.
     *
     * @param texturBreite Gesamtbreite der Textur
     * @param texturHoehe Gesamthöhe der Textur
     * @param fahrzeuge die Körper der Fahrzeugarten
     * @param kran die Maße des Krans
     * @param fahrgestelle die Fahrgestelle nach Namen
     * @param fahrgestellMitte die Mitte der Fahrgestelle
     * @param bagger der Bagger
     */
    public record Daten(int texturBreite, int texturHoehe,
                        Map<Fahrzeugart, List<AutoscooterKulisse.Quader>> fahrzeuge,
                        Kran kran, Map<String, List<AutoscooterKulisse.Quader>> fahrgestelle,
                        float fahrgestellMitte, Bagger bagger) {

        public List<AutoscooterKulisse.Quader> quader(Fahrzeugart art) {
            // A kind that is missing from the file gets no bodies, and its length is 0.
            return fahrzeuge.getOrDefault(art, List.of());
        }

        /** Wie lang ein Fahrzeug entlang z ist, in Blöcken.*/
        public float laenge(Fahrzeugart art) {
            // min and max start at 0, so the origin always counts. Example: bodies from z = 8 to
            // 40 give (40 − 0)/16 = 2.5 blocks, not 2.
            float min = 0, max = 0;
            for (AutoscooterKulisse.Quader q : quader(art)) {
                min = Math.min(min, q.z());
                max = Math.max(max, q.z() + q.d());
            }
            return (max - min) / JE_BLOCK;
        }
    }

    /** Die einmal gelesenen Daten.*/
    private static Daten daten;

    /**
     * Liest die Modelldatei beim ersten Aufruf.
     *
     * @return die Modelldaten
     */
    public static synchronized Daten daten() {
        // The data is loaded once under the class lock. If reading fails, daten stays null and the
        // next call tries again.
        if (daten == null) {
            try (InputStream in = FahrzeugModelle.class.getResourceAsStream(PFAD)) {
                if (in == null) {
                    // The leading slash makes the path start at the root of the classpath rather
                    // than at this package.
                    throw new IllegalStateException(PFAD + " fehlt");
                }
                daten = lesen(JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                // The exception is wrapped so callers need no checked exception handling.
                throw new UncheckedIOException(e);
            }
        }
        return daten;
    }

    static Daten lesen(JsonObject wurzel) {
        Map<Fahrzeugart, List<AutoscooterKulisse.Quader>> karte = new EnumMap<>(Fahrzeugart.class);
        // "fahrzeuge", "kran", "textur_breite" and "textur_hoehe" are required. Without them,
        // reading stops with an exception.
        JsonObject fz = wurzel.getAsJsonObject("fahrzeuge");
        for (Fahrzeugart art : Fahrzeugart.values()) {
            // Gson returns null for a missing member, so a kind without an entry gets no key in
            // the map.
            JsonArray liste = fz.getAsJsonArray(art.id());
            if (liste == null) {
                continue;
            }
            List<AutoscooterKulisse.Quader> l = new ArrayList<>();
            for (JsonElement e : liste) {
                l.add(quader(e.getAsJsonArray()));
            }
            karte.put(art, List.copyOf(l));
        }

        Map<String, List<AutoscooterKulisse.Quader>> gestelle = new LinkedHashMap<>();
        JsonObject fg = wurzel.getAsJsonObject("fahrgestelle");
        // "fahrgestelle" is optional, and without it the map stays empty.
        if (fg != null) {
            for (Map.Entry<String, JsonElement> eintrag : fg.entrySet()) {
                List<AutoscooterKulisse.Quader> l = new ArrayList<>();
                for (JsonElement e : eintrag.getValue().getAsJsonArray()) {
                    l.add(quader(e.getAsJsonArray()));
                }
                gestelle.put(eintrag.getKey(), List.copyOf(l));
            }
        }
        // The chassis centre defaults to 0 when the file does not set it.
        float mitte = wurzel.has("fahrgestell_mitte")
                ? wurzel.get("fahrgestell_mitte").getAsFloat() : 0;

        JsonObject k = wurzel.getAsJsonObject("kran");
        JsonArray turm = k.getAsJsonArray("turm");
        JsonArray fuss = k.getAsJsonArray("ausleger_fuss");
        // Only index 2 of "turm" is used, and only indices 1 and 2 of "ausleger_fuss".
        Kran kran = new Kran(turm.get(2).getAsFloat(),
                fuss.get(1).getAsFloat(),
                fuss.get(2).getAsFloat(),
                k.get("teleskop_hub").getAsFloat(),
                k.get("kopf_vorn").getAsFloat(),
                k.get("seil_oben").getAsFloat(),
                k.get("haken_oben").getAsFloat());

        // Fehlt der Bagger in der Datei, liegen alle seine Punkte im Ursprung.
        JsonObject b = wurzel.getAsJsonObject("bagger");
        Bagger bagger = b == null ? new Bagger(new float[3], new float[3], new float[3], new float[3])
                : new Bagger(punkt(b, "oberwagen"), punkt(b, "ausleger"),
                        punkt(b, "stiel"), punkt(b, "loeffel"));

        return new Daten(wurzel.get("textur_breite").getAsInt(),
                wurzel.get("textur_hoehe").getAsInt(),
                karte, kran, Map.copyOf(gestelle), mitte, bagger);
    }

    private static float[] punkt(JsonObject o, String name) {
        JsonArray a = o.getAsJsonArray(name);
        // Only the first three entries are read, and a shorter array throws
        // IndexOutOfBoundsException.
        return new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    /** Ein Quader aus neun Werten der Datei – ohne Drehung.*/
    private static AutoscooterKulisse.Quader quader(JsonArray z) {
        // The order is fixed: a string, two ints, three floats and three ints. The last six
        // arguments are always 0.
        return new AutoscooterKulisse.Quader(z.get(0).getAsString(),
                z.get(1).getAsInt(), z.get(2).getAsInt(),
                z.get(3).getAsFloat(), z.get(4).getAsFloat(), z.get(5).getAsFloat(),
                z.get(6).getAsInt(), z.get(7).getAsInt(), z.get(8).getAsInt(),
                0, 0, 0, 0, 0, 0);
    }
}
