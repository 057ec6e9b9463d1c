package io.github.galvoto.schuetzenfest.wertmarke;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.preisschiessen.Preis;
import io.github.galvoto.schuetzenfest.preisschiessen.PreisTabelle;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Hält die aktuell geltende Festeinstellung und liest sie aus
 * {@code config/schuetzenfest/wertmarken.json}.
 *
 * <p>Gelesen wird sie, während der Server startet. Änderungen an dieser Datei greifen
 * deshalb beim nächsten Serverstart.
 */
public final class WertmarkenConfig {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * volatile, so a value written by neuLaden or setze is seen by every thread that calls
     * aktuell() without a lock.
     */
    private static volatile WertmarkenEinstellungen aktuell = WertmarkenEinstellungen.STANDARD;

    private WertmarkenConfig() {
    }

    public static WertmarkenEinstellungen aktuell() {
        return aktuell;
    }

    /**
     * Setzt einen anderen Stand. Überlebt keinen Neustart.
     */
    public static void setze(WertmarkenEinstellungen einstellungen) {
        aktuell = einstellungen;
    }

    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("schuetzenfest").resolve("wertmarken.json");
    }

    /**
     * Liest die Datei neu. Gibt zurück, ob die Datei gegolten hat.
     *
     * <p>Schlägt das Laden fehl, gelten die Standardwerte, nicht die zuletzt geltende Einstellung.
     */
    public static boolean neuLaden() {
        Ergebnis ergebnis = laden(datei());
        // This is overwritten even on failure, so a broken file falls back to STANDARD and never
        // to the previous setting.
        aktuell = ergebnis.einstellungen();
        return ergebnis.gueltig();
    }

    /**
     * Ergebnis eines Ladens: die geltende Einstellung und, ob die Datei gegolten hat.
     */
    public record Ergebnis(WertmarkenEinstellungen einstellungen, boolean gueltig) {
    }

    /** Liest die Datei; gibt es keine, wird sie mit den Standardwerten angelegt. */
    public static Ergebnis laden(Path datei) {
        // A missing file counts as valid. Defaults are written so there is a file to edit, and the
        // result is valid even if writing fails, since schreibeStandard only logs.
        if (!Files.exists(datei)) {
            schreibeStandard(datei);
            return new Ergebnis(WertmarkenEinstellungen.STANDARD, true);
        }
        try (Reader reader = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            DataResult<WertmarkenEinstellungen> gelesen =
                    WertmarkenEinstellungen.CODEC.parse(JsonOps.INSTANCE, json);
            // Any codec error, for example a rate outside 1 to 64, replaces the whole file with
            // defaults, not just the bad field.
            if (gelesen.error().isPresent()) {
                Schuetzenfest.LOGGER.error("{} ist ungültig, es gelten die Standardwerte: {}",
                        datei, gelesen.error().get().message());
                return new Ergebnis(WertmarkenEinstellungen.STANDARD, false);
            }
            return new Ergebnis(gelesen.getOrThrow(), true);
        } catch (IOException | RuntimeException e) {
            Schuetzenfest.LOGGER.error("{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
            return new Ergebnis(WertmarkenEinstellungen.STANDARD, false);
        }
    }

    private static void schreibeStandard(Path datei) {
        try {
            // The schuetzenfest folder is created on first start. Failures are only logged, and
            // start continues with defaults.
            Files.createDirectories(datei.getParent());
            JsonObject json = standardAlsJson();
            try (Writer writer = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException | RuntimeException e) {
            Schuetzenfest.LOGGER.warn("{} konnte nicht angelegt werden", datei, e);
        }
    }

    /** Standardwerte als JSON, jedes Feld ausgeschrieben. */
    static JsonObject standardAlsJson() {
        // The key names here must match those read by WertmarkenEinstellungen.CODEC. Otherwise
        // edits to the written file would be ignored and defaults would apply.
        WertmarkenEinstellungen standard = WertmarkenEinstellungen.STANDARD;
        JsonObject preise = new JsonObject();
        preise.add("je_teil", PreisTabelle.JE_TEIL_CODEC
                .encodeStart(JsonOps.INSTANCE, standard.preisschiessen().jeTeil()).getOrThrow());
        preise.add("sonst", Preis.CODEC
                .encodeStart(JsonOps.INSTANCE, standard.preisschiessen().sonst()).getOrThrow());

        JsonObject json = new JsonObject();
        json.addProperty("wertmarken_pro_emerald", standard.kurs().markenProEmerald());
        json.add("preisschiessen", preise);
        return json;
    }

    /**
     * Lädt die Datei bei jedem Serverstart neu.
     */
    static void register() {
        // The result is dropped here, so a rejected file shows up only in the log.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> neuLaden());
    }
}
