package io.github.galvoto.schuetzenfest.kirmes.musik;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

/**
 * Die Lieder-Listen der Fahrgeschäfte und die Berechnung, welches Lied nach
 * der Server-Zeit gerade dran ist.
 */
public final class KirmesListen {

    /** Angenommene Dauer des eigenen Stücks in Sekunden. */
    public static final int EIGENES_SEKUNDEN = 90;

    /**
     * Die Liste eines Fahrgeschäfts: Lied-Hashes in Spielreihenfolge, ob das
     * eigene Stück mitläuft und ob zufällig gemischt wird.
     */
    public record Liste(List<String> lieder, boolean eigenesStueck,
                        boolean zufaellig) {

        public static final Liste LEER = new Liste(List.of(), false, false);

        /** Behält nur gültige Hashes, ohne Doppelte und höchstens 40. */
        public Liste {
            // The LinkedHashSet keeps the first occurrence and its order; the cap counts only kept
            // hashes, so invalid entries never use up one of the 40 places.
            Set<String> ohneDoppelte = new LinkedHashSet<>();
            for (String lied : lieder) {
                if (lied != null && EigeneLieder.gueltigerHash(lied) && ohneDoppelte.size() < 40) {
                    ohneDoppelte.add(lied);
                }
            }
            // The stored list is unmodifiable whatever the caller passed in.
            lieder = List.copyOf(ohneDoppelte);
        }

        public boolean leer() {
            return lieder.isEmpty();
        }

        /** Die Liste ohne die Lieder, die es bei diesem Server nicht (mehr) gibt. */
        public Liste nur(Collection<String> vorhanden) {
            // Filters in the existing order and passes through the constructor again, keeping the
            // flags.
            return new Liste(lieder.stream().filter(vorhanden::contains).toList(), eigenesStueck, zufaellig);
        }
    }

    /**
     * Was gerade laufen müsste (lied = null ist das eigene Stück): die Stelle im
     * Lied, die verbleibende Zeit und der Zeitpunkt, an dem es begonnen hat.
     */
    public record Spur(String lied, long abMillis, long restMillis, long beginn) {

        public boolean eigenesStueck() {
            return lied == null;
        }

        /** Kennung dieses Durchlaufs eines Lieds; leer beim eigenen Stück. */
        public String kennung() {
            // The start time is part of the key, so the same song in the next round gets a new
            // key.
            return lied == null ? "" : lied + "@" + beginn;
        }
    }

    private KirmesListen() {
    }

    /** Ob es zu dem Fahrgeschäft Kirmesmusik gibt. */
    public static boolean bekannt(String fahrgeschaeft) {
        return KirmesMusik.fuer(fahrgeschaeft).isPresent();
    }

    /**
     * Welches Lied zur angegebenen Zeit läuft.
     *
     * @param laengen Hash → Dauer in Sekunden (nur Lieder mit Dauer spielen)
     * @param millis  die Server-Zeitmarke, die jetzt gilt
     */
    public static Optional<Spur> spur(String fahrgeschaeft, Liste liste, Map<String, Integer> laengen, long millis) {
        List<String> eintraege = new ArrayList<>();
        for (String lied : liste.lieder()) {
            Integer sekunden = laengen.get(lied);
            // Songs without a known positive length are left out rather than counted as zero.
            if (sekunden != null && sekunden > 0) {
                eintraege.add(lied);
            }
        }
        // Checked before the own piece is added, so a list with only the own piece gives no track;
        // it also keeps gesamt above zero for the division below.
        if (eintraege.isEmpty()) {
            return Optional.empty();
        }
        if (liste.eigenesStueck()) {
            eintraege.add(null);
        }
        long gesamt = 0;
        for (String lied : eintraege) {
            gesamt += dauer(lied, laengen);
        }
        // Example: songs of 120 s and 60 s plus the own piece of 90 s make gesamt 270000; at
        // millis 1000000 durchgang is 3 and stelle 190000.
        long durchgang = Math.floorDiv(millis, gesamt);
        long stelle = Math.floorMod(millis, gesamt);
        // Each round reshuffles the unshuffled list with its own seed, so a song that ends one
        // round can also start the next.
        if (liste.zufaellig()) {
            // die Folge hängt nur an Fahrgeschäft und Durchgang, so mischt jeder Rechner gleich
            Collections.shuffle(eintraege, new Random(durchgang * 1_000_003L + fahrgeschaeft.hashCode()));
        }
        for (String lied : eintraege) {
            long d = dauer(lied, laengen);
            // In the example, 190000 passes 120000 and 60000 and lands 10000 ms into the own
            // piece, leaving 80000 ms, with beginn 990000.
            if (stelle < d) {
                return Optional.of(new Spur(lied, stelle, d - stelle, millis - stelle));
            }
            stelle -= d;
        }
        // nicht erreichbar
        return Optional.empty();
    }

    private static long dauer(String lied, Map<String, Integer> laengen) {
        // Only called for the own piece or for songs already checked to have a length; multiplying
        // by 1000L works in long, so long songs cannot overflow int.
        return (lied == null ? EIGENES_SEKUNDEN : laengen.get(lied)) * 1000L;
    }

    // --- JSON ------------------------------------------------------------------

    /** Aus der kirmesmusik.json: robust gelesen, Unsinniges wird weggelassen. */
    public static Map<String, Liste> ausJson(JsonObject json) {
        Map<String, Liste> listen = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            // Unknown rides and values that are not objects are dropped without a message.
            if (!bekannt(e.getKey()) || !e.getValue().isJsonObject()) {
                continue;
            }
            try {
                JsonObject o = e.getValue().getAsJsonObject();
                List<String> lieder = new ArrayList<>();
                if (o.has("lieder") && o.get("lieder").isJsonArray()) {
                    for (JsonElement l : o.getAsJsonArray("lieder")) {
                        // An element that cannot be read as a string throws, and the catch below
                        // then drops the whole ride, not just that song.
                        lieder.add(l.getAsString());
                    }
                }
                // A missing key counts as false.
                boolean eigenes = o.has("eigenes_stueck") && o.get("eigenes_stueck").getAsBoolean();
                boolean zufaellig = o.has("zufaellig") && o.get("zufaellig").getAsBoolean();
                listen.put(e.getKey(), new Liste(lieder, eigenes, zufaellig));
            } catch (RuntimeException ignoriert) {
                // ein kaputter Eintrag wird übersprungen
            }
        }
        return listen;
    }

    public static JsonObject alsJson(Map<String, Liste> listen) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Liste> e : listen.entrySet()) {
            // A list that is empty but has a flag set is still saved, so that setting survives a
            // restart.
            if (e.getValue().leer() && !e.getValue().eigenesStueck() && !e.getValue().zufaellig()) {
                continue; // leere Listen ohne Einstellungen werden nicht gespeichert
            }
            JsonObject o = new JsonObject();
            JsonArray lieder = new JsonArray();
            e.getValue().lieder().forEach(lieder::add);
            o.add("lieder", lieder);
            o.addProperty("eigenes_stueck", e.getValue().eigenesStueck());
            o.addProperty("zufaellig", e.getValue().zufaellig());
            json.add(e.getKey(), o);
        }
        return json;
    }
}
