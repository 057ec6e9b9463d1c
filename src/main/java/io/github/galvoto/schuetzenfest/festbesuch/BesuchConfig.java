package io.github.galvoto.schuetzenfest.festbesuch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.DateiReiter;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.Reiter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stellschrauben des Festbesuchs aus {@code config/schuetzenfest/festbesuch.json}.
 */
public final class BesuchConfig {

    /**
     * Die Regler.
     *
     * @param aktiv          Schalter des Besuches
     * @param lustProzent    Neigung zum Festbesuch in Prozent {@code [0,100]}
     * @param gaesteJeDorf   höchstens so viele Gäste ziehen aus einem Dorf los
     *                       {@code [0,16]}
     * @param gaesteHoechstens höchstens so viele Gäste insgesamt; {@code 0}
     *                       schaltet den Besuch ab {@code [0,64]}
     * @param reichweite     Weite des Besuchsbereichs in Blöcken; näher ist
     *                       wahrscheinlicher {@code [128,4096]}
     */
    public record Einstellungen(boolean aktiv, int lustProzent, int gaesteJeDorf, int gaesteHoechstens,
            int reichweite) {

        public static final int JE_DORF_MAX = 16;
        public static final int HOECHSTENS_MAX = 64;
        public static final int REICHWEITE_MIN = 128;
        public static final int REICHWEITE_MAX = 4096;

        public static final Einstellungen STANDARD = new Einstellungen(true, 75, 4, 16, 1024);

        /**
         * Every instance is clamped, including those from ausJson and setze. For example,
         * reichweite 50 becomes 128 and lustProzent 250 becomes 100.
         */
        public Einstellungen {
            lustProzent = Math.clamp(lustProzent, 0, 100);
            gaesteJeDorf = Math.clamp(gaesteJeDorf, 0, JE_DORF_MAX);
            gaesteHoechstens = Math.clamp(gaesteHoechstens, 0, HOECHSTENS_MAX);
            reichweite = Math.clamp(reichweite, REICHWEITE_MIN, REICHWEITE_MAX);
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The whole immutable record is swapped at once. volatile lets readers on other threads see a
     * reload's new instance.
     */
    private static volatile Einstellungen aktuell = Einstellungen.STANDARD;

    private BesuchConfig() {
    }

    /** Die derzeit gültigen Regler. */
    public static Einstellungen aktuell() {
        return aktuell;
    }

    /** Setzt die Regler unmittelbar. */
    public static void setze(Einstellungen einstellungen) {
        aktuell = einstellungen;
    }

    /** Der Pfad der Datei unter dem Konfigurationsordner. */
    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("festbesuch.json");
    }

    /**
     * Liest Regler aus einem JSON-Objekt.
     *
     * <p>Fehlende Felder gelten als Standard. Zahlen werden geklammert.
     */
    public static Einstellungen ausJson(JsonObject json) {
        // Values out of range are not rejected. The record constructor clamps them.
        Einstellungen s = Einstellungen.STANDARD;
        return new Einstellungen(
                json.has("aktiv") ? json.get("aktiv").getAsBoolean() : s.aktiv(),
                zahl(json, "lust_prozent", s.lustProzent()),
                zahl(json, "gaeste_je_dorf", s.gaesteJeDorf()),
                zahl(json, "gaeste_hoechstens", s.gaesteHoechstens()),
                zahl(json, "reichweite", s.reichweite()));
    }

    private static int zahl(JsonObject json, String feld, int standard) {
        return json.has(feld) ? json.get(feld).getAsInt() : standard;
    }

    /** Schreibt Regler in ein JSON-Objekt. */
    public static JsonObject alsJson(Einstellungen e) {
        JsonObject json = new JsonObject();
        json.addProperty("aktiv", e.aktiv());
        json.addProperty("lust_prozent", e.lustProzent());
        json.addProperty("gaeste_je_dorf", e.gaesteJeDorf());
        json.addProperty("gaeste_hoechstens", e.gaesteHoechstens());
        json.addProperty("reichweite", e.reichweite());
        return json;
    }

    /**
     * Liest die Datei neu ein. Nie Absturz: fehlt sie, wird sie mit den
     * Standardwerten angelegt.
     *
     * @return {@code false}, wenn die Datei nicht gelesen oder angelegt werden
     *         konnte und es die Standardwerte sind
     */
    public static boolean neuLaden() {
        // If the file is missing, defaults are written and used. If reading fails, the current
        // values are reset to the defaults, not kept from before.
        Path datei = datei();
        try {
            if (!Files.exists(datei)) {
                Files.createDirectories(datei.getParent());
                // The new file holds exactly the fields that ausJson reads, with the default
                // values.
                try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(alsJson(Einstellungen.STANDARD), w);
                }
                aktuell = Einstellungen.STANDARD;
                return true;
            }
            try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
                aktuell = ausJson(JsonParser.parseReader(r).getAsJsonObject());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Schuetzenfest.LOGGER.error("{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
            aktuell = Einstellungen.STANDARD;
            return false;
        }
    }

    static void register() {
        // The file is reread on every server start, so edits made while the server is stopped take
        // effect.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> neuLaden());
        // These bounds repeat the clamp limits of Einstellungen, with 100 as the lust ceiling.
        // Keep both in step when changing a limit.
        EinstellungenServer.reiterAnmelden(new DateiReiter("festbesuch",
                BesuchConfig::datei, server -> neuLaden(), Map.of(
                 "lust_prozent", new Reiter.Grenze(0, 100, 5),
                 "gaeste_je_dorf", new Reiter.Grenze(0, Einstellungen.JE_DORF_MAX, 1),
                 "gaeste_hoechstens", new Reiter.Grenze(0, Einstellungen.HOECHSTENS_MAX, 1),
                 "reichweite", new Reiter.Grenze(Einstellungen.REICHWEITE_MIN, Einstellungen.REICHWEITE_MAX, 64))));
    }
}
