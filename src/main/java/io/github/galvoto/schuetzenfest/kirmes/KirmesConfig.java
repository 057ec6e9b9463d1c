/*
 * Holds the fair's server settings as a record whose constructor clamps every int field, keeps the
 * active copy in a static field and moves it to and from a JSON file in the config directory.
 * neuLaden reads that file, or writes the defaults when it is missing, and falls back to the
 * defaults on any read or parse error. register hooks neuLaden to server start and registers a
 * settings tab for the same file, whose reload callback calls neuLaden again.
 */
package io.github.galvoto.schuetzenfest.kirmes;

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

public final class KirmesConfig {
    public record Einstellungen(int schiessbudePreis, int schussJeRunde, int trefferFuerRose, int trefferFuerWertmarken, int wertmarkenGewinn, boolean dorfbewohnerFahrenMit, int fahrtSekunden, boolean riesenradWaechstMitDorf) {
        public static final Einstellungen STANDARD = new Einstellungen(1, 5, 1, 3, 2, true, 30, true);

        // Werte in ihre Grenzen zwingen
        public Einstellungen {
            schiessbudePreis = Math.clamp(schiessbudePreis, 0, 64);
            schussJeRunde = Math.clamp(schussJeRunde, 1, 10);
            // The order matters: schussJeRunde is clamped first, then both hit counts are bounded
            // by it. For example, shots 20, rose 12 and tokens 3 become 10, 10 and 10, because the
            // token count may not fall below the rose count.
            trefferFuerRose = Math.clamp(trefferFuerRose, 0, schussJeRunde);
            trefferFuerWertmarken = Math.clamp(trefferFuerWertmarken, trefferFuerRose, schussJeRunde);
            wertmarkenGewinn = Math.clamp(wertmarkenGewinn, 0, 64);
            fahrtSekunden = Math.clamp(fahrtSekunden, 5, 600);
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Volatile, so a record swapped in by a reload on one thread is seen by readers on other
     * threads; the record is replaced whole and never changed in place.
     */
    private static volatile Einstellungen aktuell = Einstellungen.STANDARD;

    private KirmesConfig() {
    }

    public static Einstellungen aktuell() {
        return aktuell;
    }

    public static void setze(Einstellungen einstellungen) {
        aktuell = einstellungen;
    }

    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("kirmes.json");
    }

    /**
     * A key that is missing takes the value from STANDARD. Every value passes through the record
     * constructor, so a value out of range in the file is clamped, not rejected. A value of the
     * wrong type throws a RuntimeException from getAsInt or getAsBoolean, which neuLaden catches.
     */
    public static Einstellungen ausJson(JsonObject json) {
        Einstellungen s = Einstellungen.STANDARD;
        return new Einstellungen(zahl(json, "schiessbude_preis", s.schiessbudePreis()), zahl(json, "schuss_je_runde", s.schussJeRunde()), zahl(json, "treffer_fuer_rose", s.trefferFuerRose()), zahl(json, "treffer_fuer_wertmarken", s.trefferFuerWertmarken()), zahl(json, "wertmarken_gewinn", s.wertmarkenGewinn()), json.has("dorfbewohner_fahren_mit") ? json.get("dorfbewohner_fahren_mit").getAsBoolean() : s.dorfbewohnerFahrenMit(), zahl(json, "fahrt_sekunden", s.fahrtSekunden()), json.has("riesenrad_waechst_mit_dorf") ? json.get("riesenrad_waechst_mit_dorf").getAsBoolean() : s.riesenradWaechstMitDorf());
    }

    private static int zahl(JsonObject json, String feld, int standard) {
        return json.has(feld) ? json.get(feld).getAsInt() : standard;
    }

    public static JsonObject alsJson(Einstellungen e) {
        JsonObject json = new JsonObject();
        json.addProperty("schiessbude_preis", e.schiessbudePreis());
        json.addProperty("schuss_je_runde", e.schussJeRunde());
        json.addProperty("treffer_fuer_rose", e.trefferFuerRose());
        json.addProperty("treffer_fuer_wertmarken", e.trefferFuerWertmarken());
        json.addProperty("wertmarken_gewinn", e.wertmarkenGewinn());
        json.addProperty("dorfbewohner_fahren_mit", e.dorfbewohnerFahrenMit());
        json.addProperty("fahrt_sekunden", e.fahrtSekunden());
        json.addProperty("riesenrad_waechst_mit_dorf", e.riesenradWaechstMitDorf());
        return json;
    }

    public static void neuLaden() {
        Path datei = datei();
        try {
            // When the file is missing, the defaults are written so the file exists for editing,
            // and STANDARD applies without reading it back.
            if (!Files.exists(datei)) {
                Files.createDirectories(datei.getParent());
                try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(alsJson(Einstellungen.STANDARD), w);
                }

                aktuell = Einstellungen.STANDARD;
                return;
            }

            try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
                aktuell = ausJson(JsonParser.parseReader(r).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            Schuetzenfest.LOGGER.error("{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
            aktuell = Einstellungen.STANDARD;
        }
    }

    static void register() {
        ServerLifecycleEvents.SERVER_STARTING.register((ServerLifecycleEvents.ServerStarting) server -> neuLaden());
        // The callback always reports success. The limits given here match the constructor's
        // clamps for four fields; the two hit counts get a fixed 0 to 10 here, while the
        // constructor also ties them to schussJeRunde.
        EinstellungenServer.reiterAnmelden(new DateiReiter("kirmes", KirmesConfig::datei, server -> {
            neuLaden();
            return true;
        }, Map.of("schiessbude_preis", new Reiter.Grenze(0, 64, 1), "schuss_je_runde", new Reiter.Grenze(1, 10, 1), "treffer_fuer_rose", new Reiter.Grenze(0, 10, 1), "treffer_fuer_wertmarken", new Reiter.Grenze(0, 10, 1), "wertmarken_gewinn", new Reiter.Grenze(0, 64, 1), "fahrt_sekunden", new Reiter.Grenze(5, 600, 1))));
    }
}
