/*
 * Loads the bird template (hit points per part and the shooting order) from a JSON file in the
 * config directory. When the file is missing, the code writes the default template; when reading
 * or parsing fails, it falls back to the default. One static current instance holds the template
 * in effect: laden replaces it from disk, and setze replaces it in memory only. alsJson and
 * ausJson convert between the template and JSON under the keys "teile" (id to points) and
 * "abschussreihenfolge" (list of ids), and leseTeile turns that id list into parts.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelvorlage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Die Vogelvorlage aus {@code <config>/schuetzenfest/vogel.json}. Fehlt die
 * Datei, wird sie mit dem Standardvogel geschrieben; ist sie fehlerhaft, gilt
 * der Standardvogel.
 */
public final class VogelKonfig {

    /**
     * Pretty printing keeps the written file easy to edit by hand, and disabled HTML escaping
     * leaves characters such as < or & unescaped.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Die laufende Konfiguration; vor dem ersten Laden der Standardvogel. */
    private static VogelKonfig aktuell = new VogelKonfig(Vogelvorlage.STANDARD);

    private final Vogelvorlage vorlage;

    private VogelKonfig(Vogelvorlage vorlage) {
        this.vorlage = vorlage;
    }

    /** Die laufende Vogel-Konfig. */
    public static VogelKonfig aktuell() {
        return aktuell;
    }

    /** Setzt die laufende Konfig, ohne die Datei zu ändern. */
    public static void setze(Vogelvorlage vorlage) {
        aktuell = new VogelKonfig(vorlage);
    }

    public Vogelvorlage vorlage() {
        return vorlage;
    }

    /** Der Ort von {@code vogel.json} im Konfigurationsverzeichnis. */
    public static Path datei() {
        return FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest").resolve("vogel.json");
    }

    /**
     * Liest den Vogel, schreibt ihn beim ersten Start auf. Rückgabe: war die
     * Datei fehlerfrei.
     */
    public static boolean laden() {
        Path datei = datei();

        try {
            if (Files.notExists(datei)) {
                // The parent directory must exist first, because newBufferedWriter fails on a
                // missing directory.
                Files.createDirectories(datei.getParent());

                try (var out = Files.newBufferedWriter(datei, StandardCharsets.UTF_8)) {
                    GSON.toJson(alsJson(Vogelvorlage.STANDARD), out);
                }

                aktuell = new VogelKonfig(Vogelvorlage.STANDARD);
                return true;
            }

            try (var in = Files.newBufferedReader(datei, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws on a top-level array or primitive, and that exception is
                // caught below like any parse error.
                aktuell = new VogelKonfig(ausJson(JsonParser.parseReader(in).getAsJsonObject()));
            }

            return true;
        } catch (IOException | RuntimeException e) {
            Vogelschuss.LOGGER.warn(
                "{} ist fehlerhaft, es gilt der Standardvogel: {}",
                datei,
                e.getMessage()
            );

            // Every caught failure resets to the default rather than keeping the previous
            // configuration. This covers unreadable files, malformed JSON, a missing "teile"
            // object, a non-integer point value and an id under "teile" that vonId rejects.
            aktuell = new VogelKonfig(Vogelvorlage.STANDARD);
            return false;
        }
    }

    static JsonObject alsJson(Vogelvorlage vorlage) {
        JsonObject json = new JsonObject();

        String hinweis = """
            Teile mit Trefferpunkten und Abschussreihenfolge des \
            Holzvogels. Mögliche Teile: rumpf, fluegel_links, fluegel_rechts, \
            krone, zepter, reichsapfel. Der Rumpf ist Pflicht und immer \
            zuletzt dran. Teile, die nicht in der Reihenfolge stehen, sind \
            jederzeit treffbar.""";
        // ausJson never reads "_hinweis", so it only documents the file for people editing it.
        json.addProperty("_hinweis", hinweis);

        JsonObject hp = new JsonObject();
        vorlage.maxHp().forEach((teil, punkte) -> hp.addProperty(teil.id(), punkte));
        json.add("teile", hp);

        JsonArray reihenfolge = new JsonArray();
        for (VogelTeil teil : vorlage.reihenfolge()) {
            reihenfolge.add(teil.id());
        }
        json.add("abschussreihenfolge", reihenfolge);

        return json;
    }

    static Vogelvorlage ausJson(JsonObject json) {
        Map<VogelTeil, Integer> hp = new EnumMap<>(VogelTeil.class);

        // Unlike the order list, ids here are not skipped: a rejected id aborts the whole load.
        // Keys that match after trimming, such as "krone" and " krone", map to the same part, so
        // the later entry overwrites the earlier one.
        for (Map.Entry<String, JsonElement> eintrag : json.getAsJsonObject("teile").entrySet()) {
            hp.put(
                VogelTeil.vonId(eintrag.getKey().trim()),
                eintrag.getValue().getAsInt()
            );
        }

        List<String> ids = new ArrayList<>();
        JsonArray reihenfolge = json.getAsJsonArray("abschussreihenfolge");
        // A missing order array yields an empty order list instead of an error.
        if (reihenfolge != null) {
            // getAsString throws on a nested array or object, which fails the whole load.
            reihenfolge.forEach(el -> ids.add(el.getAsString()));
        }

        return new Vogelvorlage(hp, leseTeile(ids));
    }

    /**
     * Übergeht Unbekanntes mit Warnung, statt am Tippfehler zu scheitern.
     */
    public static List<VogelTeil> leseTeile(List<String> ids) {
        List<VogelTeil> teile = new ArrayList<>();

        for (String id : ids) {
            try {
                // Leere Einträge werden übersprungen, Leerraum um die Id ignoriert.
                if (!id.isBlank()) {
                    // Example: ["krone", " ", "kron"] gives [krone]. The blank entry is skipped
                    // silently, and "kron" is logged if vonId rejects it. Duplicate ids are kept
                    // as given.
                    teile.add(VogelTeil.vonId(id.trim()));
                }
            } catch (IllegalArgumentException e) {
                Vogelschuss.LOGGER.warn("Unbekanntes Vogelteil übergangen: {}", id);
            }
        }

        return teile;
    }

}
