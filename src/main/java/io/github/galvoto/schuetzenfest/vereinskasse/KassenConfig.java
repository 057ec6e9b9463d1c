/*
 * Holds the cash-box rules as one immutable Einstellungen value in a volatile field, read through
 * aktuell() and replaced by setze() or neuLaden(). neuLaden reads the JSON file through ausJson,
 * writes the defaults through alsJson when the file is absent, and falls back to STANDARD on any
 * read or parse error. register reloads on server start and also hooks the file into the settings
 * tab, whose callback calls neuLaden again. Every Einstellungen passes through the compact
 * constructor, which clamps each number and fills a price for every stand.
 */
package io.github.galvoto.schuetzenfest.vereinskasse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.DateiReiter;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenServer;
import io.github.galvoto.schuetzenfest.anzeige.einstellungen.Reiter;
import io.github.galvoto.schuetzenfest.festaufbau.Festwiesenplan;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Kassenordnung: Startkapital, Standpreise und die regelmäßigen Einnahmen und
 * Ausgaben der Vereinskasse.
 *
 * <p>Gelesen aus {@code config/schuetzenfest/vereinskasse.json}; der Reiter
 * {@code vereinskasse} der Einstellungen stellt sie ein. {@code staende_kaufen = false}
 * gibt alle Stände von Anfang an kostenlos.</p>
 */
public final class KassenConfig {

    public record Einstellungen(boolean staendeKaufen, int startkapital,
                                Set<Festwiesenplan.Stand> gratis,
                                Map<Festwiesenplan.Stand, Integer> preise,
                                int festumsatzJeBewohner, int festumsatzSekunden,
                                int beitragGrund, int beitragJeBewohner, int eintrittJeGast,
                                int freibierJeSpieler) {

        /**
         * Defaults: stands are bought, starting capital 300, four stands owned from the start,
         * then festumsatzJeBewohner 1 every 60 seconds, beitragGrund 10, beitragJeBewohner 2,
         * eintrittJeGast 3 and freibierJeSpieler 2.
         */
        public static final Einstellungen STANDARD = new Einstellungen(true, 300,
                EnumSet.of(Festwiesenplan.Stand.SCHIESSBUDE,
                        Festwiesenplan.Stand.TOILETTENWAGEN,
                        Festwiesenplan.Stand.RIESENRAD,
                        Festwiesenplan.Stand.KARUSSELL),
                standardPreise(),
                1, 60, 10, 2, 3, 2);

        /**
         * Runs for every instance, including those built by ausJson, so out-of-range file values
         * are silently pulled into range rather than rejected. For example, a startkapital of -5
         * becomes 0 and festumsatzSekunden 1 becomes 5.
         */
        public Einstellungen {
            startkapital = Math.clamp(startkapital, 0, 1_000_000);
            // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the
            // empty case is handled separately; the result is an unmodifiable copy either way.
            gratis = gratis.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(gratis));
            // Every stand gets an entry: missing ones take standardPreis, and all are clamped to
            // 0..1,000,000. This is why preise().get(s) in alsJson always has a value.
            Map<Festwiesenplan.Stand, Integer> p = new EnumMap<>(Festwiesenplan.Stand.class);
            for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values()) {
                p.put(s, Math.clamp(preise.getOrDefault(s, standardPreis(s)), 0, 1_000_000));
            }
            preise = Map.copyOf(p);
            festumsatzJeBewohner = Math.clamp(festumsatzJeBewohner, 0, 64);
            festumsatzSekunden = Math.clamp(festumsatzSekunden, 5, 3600);
            beitragGrund = Math.clamp(beitragGrund, 0, 10_000);
            beitragJeBewohner = Math.clamp(beitragJeBewohner, 0, 1000);
            eintrittJeGast = Math.clamp(eintrittJeGast, 0, 1000);
            freibierJeSpieler = Math.clamp(freibierJeSpieler, 0, 1000);
        }

        /** Was der Stand kostet; 0, wenn Stände nicht gekauft werden oder der Stand kostenlos ist. */
        public int preis(Festwiesenplan.Stand s) {
            // Stands flagged kostenlos cost 0 regardless of the price map, and so does every stand
            // when staendeKaufen is false.
            return staendeKaufen && !s.kostenlos()
                    ? preise.getOrDefault(s, standardPreis(s)) : 0;
        }

        /** Stände, die man zu Beginn besitzt; ohne Standkauf alle. */
        public Set<Festwiesenplan.Stand> anfangsbesitz() {
            // The gratis set only matters while stands are bought; otherwise every stand is owned
            // from the start.
            return staendeKaufen ? gratis : EnumSet.allOf(Festwiesenplan.Stand.class);
        }
    }

    /** Standardpreis eines Standes. */
    public static int standardPreis(Festwiesenplan.Stand s) {
        // Any stand not named below falls to the default of 250. For example, AUTOSCOOTER costs
        // 500 and TOILETTENWAGEN costs 50.
        return switch (s) {
            case SCHIESSBUDE, KARUSSELL, SUESSWAREN -> 150;
            case KINDERKARUSSELL, LOSBUDE, LUKAS, COCKTAILBAR, LIKOERSTAND,
                 GREIFARM, FISCHBUDE, ENTENANGELN -> 100;
            case TOILETTENWAGEN, SANITAETSZELT -> 50;
            case KETTENKARUSSELL -> 250;
            case RIESENRAD, FREEFALL, STERNENFLIEGER -> 400;
            case ADLERSCHWINGE, WOLKENWISCHER -> 350;
            case AUTOSCOOTER -> 500;
            case MUSIKEXPRESS, BREAK_DANCE, POLYP, HEXENTANZ -> 300;
            default -> 250;
        };
    }

    private static Map<Festwiesenplan.Stand, Integer> standardPreise() {
        Map<Festwiesenplan.Stand, Integer> p = new EnumMap<>(Festwiesenplan.Stand.class);
        for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values()) {
            p.put(s, standardPreis(s));
        }
        return p;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Volatile so a value replaced on reload is seen by other threads; readers get a whole
     * Einstellungen, never a partial mix.
     */
    private static volatile Einstellungen aktuell = Einstellungen.STANDARD;

    private KassenConfig() {
    }

    public static Einstellungen aktuell() {
        return aktuell;
    }

    public static void setze(Einstellungen einstellungen) {
        aktuell = einstellungen;
    }

    // ---- Datei -----------------------------------------------------------

    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("schuetzenfest").resolve("vereinskasse.json");
    }

    /**
     * Starts from STANDARD and overrides only keys present in the JSON, so a file holding only
     * startkapital keeps every other default.
     */
    public static Einstellungen ausJson(JsonObject json) {
        Einstellungen s = Einstellungen.STANDARD;

        Set<Festwiesenplan.Stand> gratis = s.gratis();
        // A present gratis_staende array replaces the default set entirely; an empty array means
        // no free stands. Unknown names are skipped, and a non-string element throws and makes
        // neuLaden reject the whole file.
        if (json.has("gratis_staende") && json.get("gratis_staende").isJsonArray()) {
            gratis = EnumSet.noneOf(Festwiesenplan.Stand.class);
            for (JsonElement e : json.getAsJsonArray("gratis_staende")) {
                Festwiesenplan.Stand st = stand(e.getAsString());
                if (st != null) {
                    gratis.add(st);
                }
            }
        }

        // Prices are merged: only listed stands are overridden, the rest keep their standard
        // price.
        Map<Festwiesenplan.Stand, Integer> preise = new EnumMap<>(s.preise());
        if (json.has("preise") && json.get("preise").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("preise").entrySet()) {
                Festwiesenplan.Stand st = stand(e.getKey());
                if (st != null) {
                    preise.put(st, e.getValue().getAsInt());
                }
            }
        }

        return new Einstellungen(
                json.has("staende_kaufen") ? json.get("staende_kaufen").getAsBoolean()
                        : s.staendeKaufen(),
                zahl(json, "startkapital", s.startkapital()),
                gratis,
                preise,
                zahl(json, "festumsatz_je_bewohner", s.festumsatzJeBewohner()),
                zahl(json, "festumsatz_sekunden", s.festumsatzSekunden()),
                zahl(json, "beitrag_grund", s.beitragGrund()),
                zahl(json, "beitrag_je_bewohner", s.beitragJeBewohner()),
                zahl(json, "eintritt_je_gast", s.eintrittJeGast()),
                zahl(json, "freibier_je_spieler", s.freibierJeSpieler()));
    }

    /** Unbekannte Namen werden übersprungen statt die ganze Datei zu verwerfen. */
    private static Festwiesenplan.Stand stand(String name) {
        for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values()) {
            // The input is lower-cased before the comparison, so "Riesenrad" and "RIESENRAD" are
            // treated alike.
            if (s.getSerializedName().equals(name.toLowerCase(Locale.ROOT))) {
                return s;
            }
        }
        return null;
    }

    private static int zahl(JsonObject json, String feld, int standard) {
        // A present but non-numeric value throws here, and that exception reaches neuLaden's
        // catch.
        return json.has(feld) ? json.get(feld).getAsInt() : standard;
    }

    public static JsonObject alsJson(Einstellungen e) {
        JsonObject json = new JsonObject();
        json.addProperty("staende_kaufen", e.staendeKaufen());
        json.addProperty("startkapital", e.startkapital());

        JsonArray gratis = new JsonArray();
        // Iterating the enum values gives a stable, declaration-ordered output instead of the
        // set's own order.
        for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values()) {
            if (e.gratis().contains(s)) {
                gratis.add(s.getSerializedName());
            }
        }
        json.add("gratis_staende", gratis);

        JsonObject preise = new JsonObject();
        for (Festwiesenplan.Stand s : Festwiesenplan.Stand.values()) {
            // Stands flagged kostenlos are left out of the file; when read back, they keep their
            // standard price through the EnumMap copy in ausJson.
            if (!s.kostenlos()) {
                preise.addProperty(s.getSerializedName(), e.preise().get(s));
            }
        }
        json.add("preise", preise);

        json.addProperty("festumsatz_je_bewohner", e.festumsatzJeBewohner());
        json.addProperty("festumsatz_sekunden", e.festumsatzSekunden());
        json.addProperty("beitrag_grund", e.beitragGrund());
        json.addProperty("beitrag_je_bewohner", e.beitragJeBewohner());
        json.addProperty("eintritt_je_gast", e.eintrittJeGast());
        json.addProperty("freibier_je_spieler", e.freibierJeSpieler());
        return json;
    }

    public static void neuLaden() {
        Path datei = datei();
        try {
            // On the first run the defaults are written to the file so there is something to edit,
            // and they are also used directly without reading the file back.
            if (!Files.exists(datei)) {
                Files.createDirectories(datei.getParent());
                try (Writer w = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(alsJson(Einstellungen.STANDARD), w);
                }
                aktuell = Einstellungen.STANDARD;
                return;
            }
            try (Reader r = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws if the top level is not an object, and that ends up in
                // the catch below.
                aktuell = ausJson(JsonParser.parseReader(r).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            Schuetzenfest.LOGGER.error(
                    "{} lässt sich nicht lesen, es gelten die Standardwerte", datei, e);
            aktuell = Einstellungen.STANDARD;
        }
    }

    static void register() {
        // Reloading at SERVER_STARTING means changes to the file take effect on each server start
        // without restarting the game.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> neuLaden());
        EinstellungenServer.reiterAnmelden(new DateiReiter(
                "vereinskasse", KassenConfig::datei, server -> {
            neuLaden();
            return true;
        }, Map.of(
                "startkapital", new Reiter.Grenze(0, 1_000_000, 1),
                "festumsatz_je_bewohner", new Reiter.Grenze(0, 64, 1),
                "festumsatz_sekunden", new Reiter.Grenze(5, 3600, 1),
                "beitrag_grund", new Reiter.Grenze(0, 10_000, 1),
                "beitrag_je_bewohner", new Reiter.Grenze(0, 1000, 1),
                "eintritt_je_gast", new Reiter.Grenze(0, 1000, 1),
                "freibier_je_spieler", new Reiter.Grenze(0, 1000, 1))));
    }
}
