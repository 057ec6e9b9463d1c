package io.github.galvoto.schuetzenfest.festplatz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Die serverseitigen Stellschrauben des Festplatzes, gelesen aus
 * {@code config/schuetzenfest/festplatz.json} beim Serverstart. Fehlt die Datei,
 * entsteht sie mit den Standardwerten; fehlt eine Angabe darin, gilt der Standardwert.
 */
public final class FestplatzConfig {

    /**
     * Every instance passes through the compact constructor below, so values set by `ausJson`,
     * `setze` or `STANDARD` are always clamped to the allowed ranges.
     */
    public record Einstellungen(
        /** Wie viele Wertmarken ein Glas kostet. */
        int wertmarkenJeGlas,
        /** Ob ein getrunkenes Bier angeheitert. */
        boolean angeheitert,
        /** Preis je Imbiss-Gericht in Wertmarken. */
        Map<Gericht, Integer> imbissPreise,
        /** Wie viele Wertmarken eine Zigarettenschachtel kostet. */
        int wertmarkenJeSchachtel,
        /** Ob die NPCs auf dem Festplatz rauchen. */
        boolean npcRauchen,
        /** Wie viele Minuten ein NPC zum Ausnüchtern braucht. */
        int npcAusnuechternMinuten
    ) {
        /** Die längste Ausnüchterzeit in Minuten, die die Config zulässt. */
        public static final int MAX_AUSNUECHTERN = 60;

        /** Der Standardpreis der Zigarettenschachtel. */
        public static final int STANDARD_SCHACHTEL_PREIS = 5;

        /**
         * Sets one token per glass and tipsy drinking, plus the two-argument defaults: every dish
         * at its standard price, a box at 5, smoking NPCs and 3 minutes to sober up.
         */
        public static final Einstellungen STANDARD = new Einstellungen(1, true);

        /** Der höchste Preis, den ein Gericht bekommen kann. */
        public static final int MAX_PREIS = 64;
        /** Der niedrigste Preis eines Gerichts. */
        public static final int MIN_PREIS = 1;

        /**
         * Was in der Config steht, ist Nutzereingabe und wird beim Bau geklemmt:
         * Glas- und Schachtelpreis auf 0 bis 64, Gerichte auf 1 bis 64, das
         * Ausnüchtern auf 1 bis 60 Minuten. Fehlende Gerichte bekommen ihren
         * Standardpreis.
         */
        public Einstellungen {
            // The glass may be free while dishes cost at least 1. For example, -3 becomes 0 and
            // 100 becomes 64.
            wertmarkenJeGlas = Math.max(0, Math.min(MAX_PREIS, wertmarkenJeGlas));
            Map<Gericht, Integer> preise = new EnumMap<>(Gericht.class);
            for (Gericht g : Gericht.values()) {
                // A null map means every dish gets its standard price. A dish missing from the map
                // also gets its standard price.
                int preis = imbissPreise == null ? g.standardPreis() : imbissPreise.getOrDefault(g, g.standardPreis());
                preise.put(g, Math.max(MIN_PREIS, Math.min(MAX_PREIS, preis)));
            }
            // Every `Gericht` has an entry, so `preis` never meets a missing key for a non-null
            // dish.
            imbissPreise = Collections.unmodifiableMap(preise);
            wertmarkenJeSchachtel = Math.max(0, Math.min(MAX_PREIS, wertmarkenJeSchachtel));
            // At least one minute, so 0 or a negative value becomes 1, and 90 becomes 60.
            npcAusnuechternMinuten = Math.max(1, Math.min(MAX_AUSNUECHTERN, npcAusnuechternMinuten));
        }

        /** Jedes Gericht und die Schachtel zum Standardpreis, NPCs rauchen, drei Minuten Ausnüchtern. */
        public Einstellungen(int wertmarkenJeGlas, boolean angeheitert) {
            this(wertmarkenJeGlas, angeheitert, null, STANDARD_SCHACHTEL_PREIS, true, 3);
        }

        /** Der Preis eines Gerichts in Wertmarken. */
        public int preis(Gericht gericht) {
            return imbissPreise.get(gericht);
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Volatile, so a reload on the server thread hands the whole new immutable record to every
     * reader. This holds `STANDARD` until `neuLaden` first runs.
     */
    private static volatile Einstellungen aktuell = Einstellungen.STANDARD;

    private FestplatzConfig() {
    }

    public static Einstellungen aktuell() {
        return aktuell;
    }

    /** Setzt die Einstellungen direkt, ohne Datei. */
    public static void setze(Einstellungen einstellungen) {
        // Not written to the file. The next `neuLaden` replaces this value.
        aktuell = einstellungen;
    }

    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("festplatz.json");
    }

    /** Liest die Einstellungen aus einem Json-Objekt. Fehlendes bekommt den Standardwert. */
    public static Einstellungen ausJson(JsonObject json) {
        Einstellungen s = Einstellungen.STANDARD;
        // A value of the wrong type throws here. `neuLaden` catches that and falls back to the
        // standard values. Numbers out of range are not rejected; the constructor clamps them.
        int preis = json.has("wertmarken_je_glas")
            ? json.get("wertmarken_je_glas").getAsInt() : s.wertmarkenJeGlas();
        boolean angeheitert = json.has("angeheitert")
            ? json.get("angeheitert").getAsBoolean() : s.angeheitert();
        Map<Gericht, Integer> imbiss = new EnumMap<>(Gericht.class);
        for (Gericht g : Gericht.values()) {
            // Only dishes present in the file go into the map. The constructor fills in the rest.
            if (json.has(g.configSchluessel())) {
                imbiss.put(g, json.get(g.configSchluessel()).getAsInt());
            }
        }
        int schachtel = json.has("wertmarken_je_schachtel")
            ? json.get("wertmarken_je_schachtel").getAsInt() : s.wertmarkenJeSchachtel();
        boolean rauchen = json.has("npc_rauchen")
            ? json.get("npc_rauchen").getAsBoolean() : s.npcRauchen();
        int nuechtern = json.has("npc_ausnuechtern_minuten")
            ? json.get("npc_ausnuechtern_minuten").getAsInt() : s.npcAusnuechternMinuten();
        return new Einstellungen(preis, angeheitert, imbiss, schachtel, rauchen, nuechtern);
    }

    /** Schreibt die Einstellungen als Json-Objekt. Das Gegenstück zu {@link #ausJson}. */
    public static JsonObject alsJson(Einstellungen einstellungen) {
        // Writes the clamped values. Its keys must match those read in `ausJson`, or the
        // completeness check in `neuLaden` rewrites the file on every start.
        JsonObject json = new JsonObject();
        json.addProperty("wertmarken_je_glas", einstellungen.wertmarkenJeGlas());
        json.addProperty("angeheitert", einstellungen.angeheitert());
        for (Gericht g : Gericht.values()) {
            json.addProperty(g.configSchluessel(), einstellungen.preis(g));
        }
        json.addProperty("wertmarken_je_schachtel", einstellungen.wertmarkenJeSchachtel());
        json.addProperty("npc_rauchen", einstellungen.npcRauchen());
        json.addProperty("npc_ausnuechtern_minuten", einstellungen.npcAusnuechternMinuten());
        return json;
    }

    public static void neuLaden() {
        Path datei = datei();
        try {
            // On first start the directory and a file with the standard values are created.
            if (!Files.exists(datei)) {
                Files.createDirectories(datei.getParent());
                try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(alsJson(Einstellungen.STANDARD), w);
                }
                aktuell = Einstellungen.STANDARD;
                return;
            }
            JsonObject gelesen;
            try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
                // An empty file or a top level that is not an object throws a `RuntimeException`,
                // which is handled below.
                gelesen = JsonParser.parseReader(r).getAsJsonObject();
            }
            aktuell = ausJson(gelesen);
            // Fehlen der Datei Schlüssel, wird sie mit allen Werten neu geschrieben,
            // die fehlenden mit ihrem Standard.
            JsonObject vollstaendig = alsJson(aktuell);
            // Rewritten only when a key is missing. Out-of-range values that are present stay in
            // the file as written, although clamped values apply at runtime. A rewrite drops
            // unknown keys.
            if (!gelesen.keySet().containsAll(vollstaendig.keySet())) {
                try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(vollstaendig, w);
                }
            }
        } catch (IOException | RuntimeException e) {
            // The file is left untouched here, so the broken content remains for the user to
            // correct.
            Schuetzenfest.LOGGER.error("{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
            aktuell = Einstellungen.STANDARD;
        }
    }

    static void register() {
        // Read on every server start, so edits take effect at the next start and not while the
        // server runs.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> neuLaden());
    }
}
