package io.github.galvoto.schuetzenfest.kirmes;

import java.util.HashMap;
import java.util.Map;

/**
 * Die reine Mathe hinter den Fahrgeschäften: Sitzpositionen am Riesenrad,
 * Karussell-Tempo und die Sitzbelegung als Text. Kein Minecraft darin
 * außer Zahlen.
 */
public final class FahrgeschaeftGeometrie {

    /** Drehtempo des Karussells im Bogenmaß. */
    public static final double KARUSSELL_TEMPO = 0.036959913571644624;

    /** Je Gondel zwei Sitze. */
    public static final int RIESENRAD_PLAETZE_JE_GONDEL = 2;

    /** Seitlicher Abstand der beiden Plätze innerhalb einer Gondel. */
    public static final double RIESENRAD_SITZ_ABSTAND = 0.4;

    private FahrgeschaeftGeometrie() {
    }

    /** Der Winkel, an dem Gondel {@code index} von {@code anzahl} gleichmäßig hängt. */
    public static double grundwinkel(int index, int anzahl) {
        // Even spacing: index 3 of 12 gives π/2. anzahl 0 gives Infinity or NaN.
        return index * Math.PI * 2 / anzahl;
    }

    /** Platz → Gondel: je zwei Plätze teilen sich eine Gondel. */
    public static int gondel(int platz) {
        // Places 0 and 1 are gondola 0, places 2 and 3 are gondola 1.
        return platz / RIESENRAD_PLAETZE_JE_GONDEL;
    }

    /**
     * Aufhängepunkt der Gondel relativ zum Fuß des Rads, nach Drehen um
     * {@code winkel} — als {@code {x, y, z}}. Der Gondelwinkel ist der
     * Grundwinkel mit der aktuellen Drehung addiert.
     */
    public static double[] riesenradAufhaengung(RiesenradGroesse g, int gondel, double winkel) {
        double a = winkel + grundwinkel(gondel, g.gondeln());
        // The wheel turns in the y-z plane, so x stays 0. For achshoehe 10 and radius 8, angle 0
        // gives y 2 (the lowest point) and π/2 gives y 10, z 8.
        return new double[] { 0.0, g.achshoehe() - g.radius() * Math.cos(a), g.radius() * Math.sin(a) };
    }

    /**
     * Sitzpunkt nach Drehen um {@code winkel} — als {@code {x, y, z}}:
     * seitlich versetzt um {@link #RIESENRAD_SITZ_ABSTAND}, 1,625 unter
     * der Aufhängung.
     */
    public static double[] riesenradSitz(RiesenradGroesse g, int platz, double winkel) {
        double[] h = riesenradAufhaengung(g, gondel(platz), winkel);
        // Even places sit at -0.4, odd places at +0.4.
        double seite = platz % 2 == 0 ? -RIESENRAD_SITZ_ABSTAND : RIESENRAD_SITZ_ABSTAND;
        return new double[] { seite, h[1] - (1.0 + 0.625), h[2] };
    }

    /** Dreht einen lokalen Punkt um {@code yawGrad} in Weltrichtung — als {@code {x, y, z}}. */
    public static double[] inWelt(double[] lokal, float yawGrad) {
        double w = Math.toRadians(yawGrad);
        double cos = Math.cos(w);
        double sin = Math.sin(w);
        // Rotation about the Y axis; with yaw 90, local (1, 0, 0) becomes (0, 0, 1).
        return new double[] { lokal[0] * cos - lokal[2] * sin, lokal[1],
                lokal[0] * sin + lokal[2] * cos };
    }

    /** Nähert einen Tempowert um höchstens {@code schritt} an. */
    public static double naehern(double tempo, double ziel, double schritt) {
        // Never overshoots: tempo 0.03 toward 0.036 with step 0.01 gives 0.036. schritt is
        // expected to be non-negative.
        if (tempo < ziel) {
            return Math.min(ziel, tempo + schritt);
        }
        return Math.max(ziel, tempo - schritt);
    }

    /**
     * Text → Sitzbelegung. Kaputte Einträge werden überlesen.
     */
    public static Map<Integer, Integer> leseSitze(String text) {
        Map<Integer, Integer> sitze = new HashMap<>();
        // Always returns a mutable map, even for null.
        if (text == null || text.isEmpty()) {
            return sitze;
        }
        // Format "place:value;place:value", so "0:5;3:7" gives {0=5, 3=7}. With a duplicate place,
        // the later entry wins.
        for (String teil : text.split(";")) {
            // Parts without exactly one value are skipped: "1:2:3" and "1:" (split drops the
            // trailing empty part).
            String[] paar = teil.split(":");
            if (paar.length != 2) {
                continue;
            }
            try {
                sitze.put(Integer.parseInt(paar[0]), Integer.parseInt(paar[1]));
            } catch (NumberFormatException ignoriert) {
                // Keine Zahl: Eintrag überspringen
            }
        }
        return sitze;
    }

    /** Sitzbelegung → Text, nach Platz sortiert, damit der Text stabil bleibt. */
    public static String schreibeSitze(Map<Integer, Integer> sitze) {
        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified; sorting makes equal maps give equal text. An empty map
        // gives "", which leseSitze reads back as empty.
        sitze.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            if (!sb.isEmpty()) {
                sb.append(';');
            }
            sb.append(e.getKey()).append(':').append(e.getValue());
        });
        return sb.toString();
    }
}
