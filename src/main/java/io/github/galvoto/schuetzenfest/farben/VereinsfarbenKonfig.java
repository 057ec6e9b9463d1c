/*
 * Loads the club colours from vereinsfarben.json in a given folder and writes them back
 * pretty-printed, with Vereinsfarben.CODEC doing the conversion in both directions. A missing file
 * is first created with the default colours. Neither method passes an error on: problems are
 * logged, and laden then returns STANDARD while speichern simply skips the write.
 */
package io.github.galvoto.schuetzenfest.farben;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Liest und schreibt {@code vereinsfarben.json} im übergebenen Ordner. */
public final class VereinsfarbenKonfig {
    public static final String DATEINAME = "vereinsfarben.json";
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("schuetzenfest");
    private static final com.google.gson.Gson GSON =
            new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    private VereinsfarbenKonfig() {
    }

    /** Fehlt die Datei, wird sie mit den Standardfarben angelegt; ist sie fehlerhaft, gilt der Standard. */
    public static Vereinsfarben laden(Path ordner) {
        Path datei = ordner.resolve(DATEINAME);
        // The defaults are returned even if writing them fails, because speichern only logs its
        // errors.
        if (!Files.exists(datei)) {
            speichern(ordner, Vereinsfarben.STANDARD);
            return Vereinsfarben.STANDARD;
        }
        try (java.io.Reader reader = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
            com.google.gson.JsonElement json = com.google.gson.JsonParser.parseReader(reader);
            // resultOrPartial logs the decode error text; if no value can be produced, orElse
            // falls back to STANDARD.
            return Vereinsfarben.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, json)
                    .resultOrPartial(fehler -> LOGGER.warn("{} ist fehlerhaft, es gilt der Standard: {}",
                            datei, fehler))
                    .orElse(Vereinsfarben.STANDARD);
        } catch (IOException | RuntimeException e) {
            // Catching RuntimeException also covers Gson's parse exceptions for malformed JSON,
            // which are unchecked.
            LOGGER.warn("{} konnte nicht gelesen werden, es gilt der Standard", datei, e);
            return Vereinsfarben.STANDARD;
        }
    }

    public static void speichern(Path ordner, Vereinsfarben farben) {
        try {
            // Creates the config folder if it is missing, so the writer below can open the file;
            // it does nothing if the folder already exists.
            Files.createDirectories(ordner);
            com.google.gson.JsonElement json = Vereinsfarben.CODEC
                    .encodeStart(com.mojang.serialization.JsonOps.INSTANCE, farben).getOrThrow();
            try (java.io.Writer writer = Files.newBufferedWriter(ordner.resolve(DATEINAME), StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("{} konnte nicht geschrieben werden", ordner.resolve(DATEINAME), e);
        }
    }
}
