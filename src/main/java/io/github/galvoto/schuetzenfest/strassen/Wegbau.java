package io.github.galvoto.schuetzenfest.strassen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pläne für Wegstücke über schwieriges Gelände: Auffüllen, Rampen, Durchlässe und Brücken.
 *
 * <h2>Koordinaten</h2>
 * <p>Eine Spur läuft in {@code u}, quer dazu {@code v} mit 0 auf der Leitlinie. Höhen
 * {@code y} sind relativ zur Leitlinie.</p>
 */
public final class Wegbau {

    private Wegbau() {}

    /** Halbe Breite des Kerns der Spur. */
    public static final int KERN = 1;
    /** Halbe Breite der Spur. */
    public static final int HALB = KERN + 1;
    /** Größter Höhenunterschied, den eine Rampe überwindet. */
    public static final int MAX_STUFE = 6;
    /** Tiefste Senke, die noch aufgefüllt wird. */
    public static final int MAX_AUFFUELLEN = 6;
    /** Größte Spannweite einer Brücke, wenn nichts anderes angegeben ist. */
    public static final int MAX_LUECKE = 12;
    public static final int MAX_LUECKE_FESTWEG = 24;
    /** Breiteste Wasserstelle für einen Durchlass. */
    public static final int MAX_DURCHLASS = 3;
    /** Größte Tiefe unter dem Deck für einen Durchlass. */
    public static final int DURCHLASS_TIEFE = 4;
    /**
     * Largest span built as a wooden bridge. It applies only to Stil.FICHTE.
     */
    public static final int MAX_HOLZ = 6;
    /** Wie tief ein Pfeiler höchstens reicht. */
    public static final int MAX_PFEILER = 16;
    /** Größte Stützweite eines Bogens in Blöcken. */
    public static final int BOGEN = 8;
    /** Breite der Böschung neben einem Damm. */
    public static final int BOESCHUNG = 6;
    /**
     * Lanterns are set every this many columns along the fence of a ramp.
     */
    public static final int LATERNEN_ABSTAND = 6;
    /** Gründe für unpassierbare Pläne. */
    public static final String STRUKTUR = "struktur";
    /**
     * Values for Plan.grund of an UNPASSIERBAR plan.
     */
    public static final String LAVA = "lava";
    public static final String ZU_HOCH = "zu_hoch";
    public static final String ZU_STEIL = "zu_steil";
    public static final String ZU_WEIT = "zu_weit";
    public static final String STEIGUNG = "steigung";

    /** Wie ein Weg gelegt wird. */
    public enum Massnahme {
        AUFFUELLEN, RAMPE,
        DURCHLASS, STEINBRUECKE, HOLZBRUECKE, UNPASSIERBAR,
        FESTWEG;

        public String kennung() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Massnahme ausKennung(final String kennung) {
            return Massnahme.valueOf(kennung.toUpperCase(Locale.ROOT));
        }
    }

    public enum Stil {
        EICHE, FICHTE, AKAZIE, SANDSTEIN
    }

    public enum Material {
        WEG, PFLASTER, STUFE, MAUER, BOGEN, BRUESTUNG, LATERNE, ERDE, GRAS, BRETTER, TRAEGER, QUERBALKEN, PFOSTEN, ZAUN,
        /** Raum, der frei bleiben muss. */
        LUFT
    }

    /** Ausrichtung eines Blocks entlang der Spur. */
    public enum Dreh { KEINE, PLUS_U, MINUS_U }

    /**
     * pflicht is true for the core columns (|v| <= KERN) and for some columns under them.
     */
    public record Block(int u, int v, int y, Material material, Dreh dreh, boolean pflicht) { }

    public record Plan(Massnahme massnahme, String grund, int von, int bis, List<Block> bloecke) {
        public Plan { bloecke = List.copyOf(bloecke); }

        /** Plan ohne Blöcke, mit Begründung. */
        static Plan unpassierbar(final String grund) {
            return new Plan(Massnahme.UNPASSIERBAR, grund, 0, 0, List.of());
        }
    }

    /** Was an {@code (u,v)} ansteht — vom Aufrufer nachgeschlagen. */
    public interface Gelaende {
        /** Höhe des Grunds an {@code (u,v)}. */
        int grund(int u, int v);
        boolean wasser(int u, int v);
        boolean lava(int u, int v);
        boolean struktur(int u, int v);
    }

    /** Plant mit der Standard-Spannweite {@link #MAX_LUECKE}. */
    public static Plan planen(final Gelaende g, final int laenge, final int h, final int vor, final int nach, final Stil stil) {
        return planen(g, laenge, h, vor, nach, stil, MAX_LUECKE);
    }

    /**
     * Plant eine Strecke der Länge {@code laenge}, die um {@code h} steigt;
     * {@code lueckeMax} ist die größte Spannweite einer Brücke.
     */
    public static Plan planen(final Gelaende g, final int laenge, final int h, final int vorA, final int nachB,
                              final Stil stil, final int lueckeMax) {
        // Only the core columns u = 1..laenge-1, v = -1..1 are checked. The end columns u = 0 and
        // u = laenge are not.
        if (laenge < 1) throw new IllegalArgumentException("laenge < 1");
        // Lava und Bauwerke auf der Spur machen den Weg unpassierbar.
        for (int u = 1; u < laenge; u++) {
            for (int v = -1; v <= 1; v++) {
                if (g.lava(u, v)) return Plan.unpassierbar(LAVA);
                if (g.struktur(u, v)) return Plan.unpassierbar(STRUKTUR);
            }
        }
        final int n = Math.abs(h);
        if (n > MAX_STUFE) return Plan.unpassierbar(ZU_HOCH);
        // Reicht die Länge für die Steigung nicht, wird die Spur an den Enden um
        // höchstens vorA bzw. nachB Blöcke verlängert.
        final int fehlt = Math.max(0, 2 * n - 1 - laenge);
        // A ramp needs at least 2n-1 columns. The shortfall is split so that vor takes at most
        // half (rounded up) and nach the rest, and vor then takes what nach cannot. Example: n=4,
        // laenge=3, vorA=nachB=5 gives fehlt=4, nach=2, vor=2, so von=-2, bis=5.
        final int nach = Math.min(nachB, fehlt - Math.min(vorA, (fehlt + 1) / 2));
        final int vor = Math.min(vorA, fehlt - nach);
        final int von = -vor;
        final int bis = laenge + nach;
        // This is reached only when vorA and nachB together cannot cover the shortfall.
        if (bis - von < 2 * n - 1) return Plan.unpassierbar(ZU_STEIL);
        // Deckhöhe je Spalte, gleichmäßig von 0 auf h verteilt.
        final int[] deck = new int[bis - von + 1];
        for (int u = von; u <= bis; u++) {
            // This is (u-von)*n/(bis-von) rounded half up: 0 at von, h at bis. Because bis-von >=
            // 2n-1, neighbouring columns differ by at most one block. Example: n=2, bis-von=4
            // gives 0,1,1,2,2.
            deck[u - von] = Integer.signum(h) * Math.floorDiv((u - von) * n * 2 + (bis - von), 2 * (bis - von));
        }
        // tiefe starts at 0, so a deck below the ground never counts as a depth.
        int tiefe = 0;
        int wMin = Integer.MAX_VALUE, wMax = Integer.MIN_VALUE;
        for (int u = 1; u < laenge; u++) {
            for (int v = -1; v <= 1; v++) {
                tiefe = Math.max(tiefe, deck[u - von] - g.grund(u, v));
                if (g.wasser(u, v)) {
                    wMin = Math.min(wMin, u);
                    wMax = Math.max(wMax, u);
                }
            }
        }
        // True only if some core column reported water, since wMin starts at MAX_VALUE.
        final boolean wasser = wMin <= wMax;
        // A dry dip of up to MAX_AUFFUELLEN is filled. A deeper dip without water falls through to
        // the bridges.
        if (!wasser && tiefe <= MAX_AUFFUELLEN) {
            return auffuellen(g, von, bis, deck, n > 0 ? Massnahme.RAMPE : Massnahme.AUFFUELLEN);
        }
        if (n > 1) {
            // Durchlässe und Brücken tragen höchstens eine Stufe.
            return Plan.unpassierbar(STEIGUNG);
        }
        // Water no wider than MAX_DURCHLASS columns and no deeper than DURCHLASS_TIEFE.
        if (wasser && wMax - wMin + 1 <= MAX_DURCHLASS && tiefe <= DURCHLASS_TIEFE) {
            return durchlass(g, laenge, wMin, wMax);
        }
        final int span = laenge - 1;
        if (span > lueckeMax) return Plan.unpassierbar(ZU_WEIT);
        // Wood only for FICHTE and spans up to MAX_HOLZ. Every other case gets stone.
        return stil == Stil.FICHTE && span <= MAX_HOLZ ? holzbruecke(g, laenge) : steinbruecke(g, laenge);
    }

    /** Damm bzw. Rampe aus Erde entlang des Decks. */
    static Plan auffuellen(final Gelaende g, final int von, final int bis, final int[] deck, final Massnahme art) {
        final List<Block> b = new ArrayList<>();
        for (int u = von; u <= bis; u++) {
            // The deck array is indexed from von, not from 0.
            final int d = deck[u - von];
            // Stufe, wo das Deck gegenüber einem Nachbarn höher liegt.
            final Dreh stufe = (u > von && d > deck[u - von - 1]) ? Dreh.PLUS_U
                    : (u < bis && d > deck[u - von + 1]) ? Dreh.MINUS_U : Dreh.KEINE;
            // Die Endspalten nur, wenn dort eine Stufe liegt.
            if ((u != von && u != bis) || stufe != Dreh.KEINE) {
                // The track spans v = -HALB..HALB. Only the core columns are pflicht.
                for (int v = -2; v <= 2; v++) {
                    final boolean kern = Math.abs(v) <= KERN;
                    final int grund = g.grund(u, v);
                    b.add(new Block(u, v, d - 1, stufe == Dreh.KEINE ? Material.WEG : Material.STUFE, stufe, kern));
                    // Darunter Erde bis zum Grund, darüber Luft freiräumen.
                    for (int y = d - 2; y >= grund; y--) {
                        b.add(new Block(u, v, y, Material.ERDE, Dreh.KEINE, kern));
                    }
                    // Clears at least three blocks (d..d+2), and more up to the ground when it is
                    // higher, at most seven. Example: d=0, grund=5 clears y=0..4.
                    for (int y = d; y <= Math.min(d + 6, Math.max(d + 2, grund - 1)); y++) {
                        b.add(new Block(u, v, y, Material.LUFT, Dreh.KEINE, kern));
                    }
                }
                // Randspuren: Gras, Zaun, Laternen und Böschung.
                for (int seite = -1; seite <= 1; seite += 2) {
                    // The edge strip lies just outside the track, at v = ±(HALB+1).
                    final int v = seite * (HALB + 1);
                    final int grund = g.grund(u, v);
                    if (grund <= d) {
                        b.add(new Block(u, v, d - 1, Material.GRAS, Dreh.KEINE, false));
                        for (int y = d - 2; y >= grund; y--) {
                            b.add(new Block(u, v, y, Material.ERDE, Dreh.KEINE, false));
                        }
                        if (art == Massnahme.RAMPE) {
                            final int tief = d - grund;
                            if (tief >= 2) {
                                b.add(new Block(u, v, d, Material.ZAUN, Dreh.KEINE, false));
                                // Lanterns stand at u-von = 1, 7, 13, … and only where the fence
                                // stands.
                                if (Math.floorMod(u - von, LATERNEN_ABSTAND) == 1) {
                                    b.add(new Block(u, v, d + 1, Material.LATERNE, Dreh.KEINE, false));
                                }
                            }
                        }
                        // Böschung: je Block weiter außen eine Lage tiefer, bis der Grund
                        // erreicht ist oder ein Bauwerk im Weg steht.
                        for (int k = 1; k <= BOESCHUNG; k++) {
                            // The slope runs outward from |v| = HALB+2. Example: d=0 puts grass at
                            // y=-2 for k=1 and at y=-3 for k=2.
                            final int w = v + seite * k;
                            final int oben = d - 1 - k;
                            final int boden = g.grund(u, w);
                            if (oben < boden || g.struktur(u, w)) break;
                            b.add(new Block(u, w, oben, Material.GRAS, Dreh.KEINE, false));
                            for (int y = oben - 1; y >= boden; y--) {
                                b.add(new Block(u, w, y, Material.ERDE, Dreh.KEINE, false));
                            }
                        }
                    } else {
                        // Liegt der Grund höher, stützt eine Mauer den Einschnitt.
                        for (int y = d - 1; y <= Math.min(grund - 1, d + 2); y++) {
                            // At most four wall blocks, from d-1 up to d+2.
                            b.add(new Block(u, v, y, Material.MAUER, Dreh.KEINE, false));
                        }
                    }
                }
            }
        }
        // von and bis may lie outside 0..laenge when the track was lengthened.
        return new Plan(art, "", von, bis, b);
    }

    /** Schmale Wasserstelle: gemauerter Durchlass. */
    static Plan durchlass(final Gelaende g, final int laenge, final int wMin, final int wMax) {
        final List<Block> b = new ArrayList<>();
        final int half = HALB;
        for (int u = 1; u < laenge; u++) {
            // The culvert covers only u = 1..laenge-1, with the deck at y=-1.
            final boolean ws = u >= wMin && u <= wMax;
            // Brüstung über dem Wasser und je einen Block davor und dahinter.
            final boolean rand = u >= wMin - 1 && u <= wMax + 1;
            for (int v = -half - 1; v <= half + 1; v++) {
                final boolean mauer = Math.abs(v) > half;
                final boolean kern = Math.abs(v) <= KERN;
                b.add(new Block(u, v, -1, mauer ? Material.MAUER : Material.PFLASTER, Dreh.KEINE, kern));
                if (mauer) {
                    b.add(new Block(u, v, 0, rand ? Material.BRUESTUNG : Material.LUFT, Dreh.KEINE, false));
                } else {
                    luft(b, u, v, 0, kern);
                }
                // Außerhalb des Wassers Mauer bis zum Grund, über dem Wasser nur Bögen an den Rändern.
                if (!ws) {
                    for (int y = -2; y >= g.grund(u, v); y--) {
                        b.add(new Block(u, v, y, Material.MAUER, Dreh.KEINE, kern));
                    }
                } else if (wMax > wMin && (u == wMin || u == wMax)) {
                    // Water one column wide gets no arch, only the deck above it.
                    b.add(new Block(u, v, -2, Material.BOGEN, u == wMin ? Dreh.MINUS_U : Dreh.PLUS_U, false));
                }
            }
        }
        // The deck stays level regardless of h. This is reached only for |h| <= 1.
        return new Plan(Massnahme.DURCHLASS, "", 1, laenge - 1, b);
    }

    /** Größere Senke: Gewölbbrücke, ein Pfeiler je {@link #BOGEN} Blöcke Stützweite. */
    static Plan steinbruecke(final Gelaende g, final int laenge) {
        final int span = laenge - 1;
        // One arch per BOGEN columns of span, rounded up.
        final int boegen = (span + BOGEN - 1) / BOGEN;
        final List<Integer> stuetzen = new ArrayList<>();
        stuetzen.add(0);
        // Supports are spread evenly and rounded. Example: laenge=20 gives 3 arches and supports
        // 0, 7, 13, 20.
        for (int k = 1; k < boegen; k++) stuetzen.add(Math.round((float) k * laenge / boegen));
        stuetzen.add(laenge);
        final List<Block> b = new ArrayList<>();
        for (int u = 1; u < laenge; u++) {
            final boolean pfeiler = stuetzen.contains(u);
            int davor = 0, danach = laenge;
            for (final int s : stuetzen) {
                if (s < u) davor = s;
                else if (s > u) { danach = s; break; }
            }
            // Abstand zur nächsten Stütze und Richtung dorthin.
            final int t = Math.min(u - davor, danach - u);
            // On a tie the arch leans toward the earlier support.
            final Dreh zumAuflager = u - davor <= danach - u ? Dreh.MINUS_U : Dreh.PLUS_U;
            // Laternen an den Brückenenden und über den Pfeilern.
            final boolean ende = u == 1 || u == laenge - 1;
            for (int v = -HALB - 1; v <= HALB + 1; v++) {
                final boolean mauer = Math.abs(v) > HALB;
                final boolean kern = Math.abs(v) <= KERN;
                b.add(new Block(u, v, -1, mauer ? Material.MAUER : Material.PFLASTER, Dreh.KEINE, kern));
                b.add(new Block(u, v, -2, Material.MAUER, Dreh.KEINE, kern));
                if (mauer) {
                    b.add(new Block(u, v, 0, Material.BRUESTUNG, Dreh.KEINE, false));
                    if (ende || pfeiler) b.add(new Block(u, v, 1, Material.LATERNE, Dreh.KEINE, false));
                } else {
                    luft(b, u, v, 0, kern);
                }
                // Pfeiler reichen bis zum Grund, höchstens MAX_PFEILER tief; neben den
                // Stützen wölben sich die Bögen.
                if (pfeiler) {
                    // A pillar stops at the ground or at -MAX_PFEILER, whichever is higher.
                    for (int y = -3; y >= Math.max(g.grund(u, v), -MAX_PFEILER); y--) {
                        b.add(new Block(u, v, y, Material.MAUER, Dreh.KEINE, false));
                    }
                } else if (t == 1) {
                    // Next to a support the arch sits one block lower than two columns away. From
                    // three columns on, nothing lies below y=-2.
                    unterhalb(b, u, v, -3, g.grund(u, v), Material.MAUER, Dreh.KEINE);
                    unterhalb(b, u, v, -4, g.grund(u, v), Material.BOGEN, zumAuflager);
                } else if (t == 2) {
                    unterhalb(b, u, v, -3, g.grund(u, v), Material.BOGEN, zumAuflager);
                }
            }
        }
        return new Plan(Massnahme.STEINBRUECKE, "", 1, laenge - 1, b);
    }

    /** Holzbrücke: Bretter auf Trägern und Querbalken, dazu Pfosten. */
    static Plan holzbruecke(final Gelaende g, final int laenge) {
        final List<Block> b = new ArrayList<>();
        // Same width as HALB.
        final int half = 2;
        for (int u = 1; u < laenge; u++) {
            // Cross beams lie at u = 1, 5, 9, … and at the last column.
            final boolean quer = (u - 1) % 4 == 0 || u == laenge - 1;
            final boolean ende = u == 1 || u == laenge - 1;
            for (int v = -half - 1; v <= half + 1; v++) {
                final boolean rand = Math.abs(v) > half;
                final boolean kern = Math.abs(v) <= KERN;
                b.add(new Block(u, v, -1, Material.BRETTER, Dreh.KEINE, kern));
                if (rand) {
                    b.add(new Block(u, v, 0, Material.ZAUN, Dreh.KEINE, false));
                    if (ende) b.add(new Block(u, v, 1, Material.LATERNE, Dreh.KEINE, false));
                    if (quer) unterhalb(b, u, v, -2, g.grund(u, v), Material.QUERBALKEN, Dreh.KEINE);
                } else {
                    luft(b, u, v, 0, kern);
                    // Längsträger unter den Brettern.
                    b.add(new Block(u, v, -2, Material.TRAEGER, Dreh.KEINE, kern));
                }
                if (quer) unterhalb(b, u, v, -3, g.grund(u, v), Material.QUERBALKEN, Dreh.KEINE);
                // Posts are set only on interior cross-beam columns, at the track edge, and only
                // where the ground is no lower than -8.
                if (quer && Math.abs(v) == half && !ende && g.grund(u, v) >= -8) {
                    for (int y = -4; y >= g.grund(u, v); y--) {
                        b.add(new Block(u, v, y, Material.PFOSTEN, Dreh.KEINE, false));
                    }
                }
            }
        }
        return new Plan(Massnahme.HOLZBRUECKE, "", 1, laenge - 1, b);
    }

    /**
     * Reserves three blocks of headroom from y0 upward.
     */
    private static void luft(final List<Block> b, final int u, final int v, final int y0, final boolean pflicht) {
        for (int y = y0; y <= y0 + 2; y++) b.add(new Block(u, v, y, Material.LUFT, Dreh.KEINE, pflicht));
    }

    /** Setzt den Block nur, wenn er nicht unter dem Grund liegt. */
    private static void unterhalb(final List<Block> b, final int u, final int v, final int y,
                                   final int grund, final Material m, final Dreh d) {
        // Blocks lying below the ground are dropped.
        if (y >= grund) b.add(new Block(u, v, y, m, d, false));
    }
}
