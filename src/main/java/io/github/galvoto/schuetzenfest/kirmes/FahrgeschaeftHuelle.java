package io.github.galvoto.schuetzenfest.kirmes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.DoubleUnaryOperator;

/**
 * Die Kollisionshülle eines Fahrgeschäfts: Formen im Modellraum, gerastert
 * zu Blocksäulen, deren Höhe in Sechzehnteln angegeben wird. Die reine
 * Mathe dahinter, kein Minecraft.
 */
public final class FahrgeschaeftHuelle {

    /** Modelleinheiten je Block. */
    public static final double JE_BLOCK = 8.0;

    /** Modell-Y des Bodens. */
    public static final double BODEN = 24.0;

    /** Anderthalb Blöcke. */
    public static final double ZAUN = 1.5;

    /** Größte Höhe einer Form über dem Grund, in Blöcken. */
    public static final double HOECHSTENS = 16.0;

    /**
     * Offsets from the column centre; ±0.35 keeps every sample inside the block, between 0.15 and
     * 0.85.
     */
    static final double[] PROBEN = { -0.35, 0.0, 0.35 };

    /** Eine Form der Hülle: Umriss, Unterkante, Höhe an jeder Stelle. */
    public interface Form {

        /** Umriss in Blöcken als {xMin, zMin, xMax, zMax}. */
        double[] umriss();

        /** Unterkante in Blöcken über dem Grund. */
        double unten();

        /** Oberkante an (x, z) in Blöcken über dem Grund — {@code NaN} draußen. */
        double oben(double x, double z);
    }

    /** Eine Blockzelle des Rasters. */
    public record Zelle(int x, int y, int z) {
    }

    private final List<Form> formen = new ArrayList<>();

    /** Modell-X in Blöcken. */
    public static double x(double modellX) {
        // modellX 16 is 2 blocks.
        return modellX / JE_BLOCK;
    }

    /** Modell-Z in Blöcken, mit umgekehrtem Vorzeichen. */
    public static double z(double modellZ) {
        // modellZ 8 is -1 block.
        return -modellZ / JE_BLOCK;
    }

    /** Modell-Y in Blöcken über dem Boden. */
    public static double y(double modellY) {
        // Model Y grows downward: modellY 8 is (24 - 8) / 8 = 2 blocks above the floor.
        return (BODEN - modellY) / JE_BLOCK;
    }

    public List<Form> formen() {
        // An unmodifiable copy; forms are added only through the builder methods.
        return List.copyOf(formen);
    }

    /** Ein achsgerader Quader von {@code unten} bis {@code oben}. */
    public FahrgeschaeftHuelle quader(double x1, double z1, double x2, double z2, double unten, double oben) {
        // Corners may be given in any order.
        double xa = Math.min(x1, x2);
        double xb = Math.max(x1, x2);
        double za = Math.min(z1, z2);
        double zb = Math.max(z1, z2);
        formen.add(new Form() {
            public double[] umriss() { return new double[] { xa, za, xb, zb }; }
            public double unten() { return unten; }
            public double oben(double x, double z) {
                // Edges count as inside.
                return x >= xa && x <= xb && z >= za && z <= zb ? oben : Double.NaN;
            }
        });
        return this;
    }

    /** Ein achsgerader Kasten vom Boden aus, mit Mitte und halben Seitenlängen. */
    public FahrgeschaeftHuelle kasten(double x, double z, double hx, double hz, double oben) {
        // kasten(0, 0, 1, 2, 3) spans x -1..1 and z -2..2, 3 blocks high.
        return quader(x - hx, z - hz, x + hx, z + hz, 0, oben);
    }

    /** Eine volle Scheibe um den Drehpunkt. */
    public FahrgeschaeftHuelle scheibe(double r, double oben) {
        // lueckeHalb 0 turns the gap off.
        return ring(0, r, a -> oben, 0, 0);
    }

    /**
     * Ein Kreisring um den Drehpunkt, oben bis {@code oben(winkel)}. Die
     * Lücke geht von {@code lueckeMitte} {@code lueckeHalb} nach jeder Seite.
     */
    public FahrgeschaeftHuelle ring(double rInnen, double rAussen, DoubleUnaryOperator oben,
                                    double lueckeMitte, double lueckeHalb) {
        formen.add(new Form() {
            public double[] umriss() { return new double[] { -rAussen, -rAussen, rAussen, rAussen }; }
            public double unten() { return 0; }
            public double oben(double x, double z) {
                double r = Math.hypot(x, z);
                if (r < rInnen || r > rAussen) {
                    return Double.NaN;
                }
                // atan2(x, z) measures the angle from +z toward +x; the gap and oben(winkel) use
                // this convention.
                double a = Math.atan2(x, z);
                if (lueckeHalb > 0 && Math.abs(winkelAbstand(a, lueckeMitte)) < lueckeHalb) {
                    return Double.NaN;
                }
                return oben.applyAsDouble(a);
            }
        });
        return this;
    }

    /**
     * Eine schiefe Ebene vom Boden aus: Höhe {@code hOben} bei {@code zOben},
     * linear bis {@code hUnten} bei {@code zUnten}.
     */
    public FahrgeschaeftHuelle rampe(double x1, double x2, double zOben, double hOben,
                                     double zUnten, double hUnten) {
        double xa = Math.min(x1, x2);
        double xb = Math.max(x1, x2);
        double za = Math.min(zOben, zUnten);
        double zb = Math.max(zOben, zUnten);
        formen.add(new Form() {
            public double[] umriss() { return new double[] { xa, za, xb, zb }; }
            public double unten() { return 0; }
            public double oben(double x, double z) {
                if (x < xa || x > xb || z < za || z > zb) {
                    return Double.NaN;
                }
                // t is 0 at zOben and 1 at zUnten. If the two are equal, t is 0/0 = NaN, so the
                // ramp has no height anywhere.
                double t = (z - zOben) / (zUnten - zOben);
                return hOben + (hUnten - hOben) * t;
            }
        });
        return this;
    }

    /** Abstand der Winkel {@code a} und {@code b}, auf -π bis π gebracht. */
    static double winkelAbstand(double a, double b) {
        // Java's % keeps the sign of a - b, so d lies in (-2π, 2π) before the fold. For a = 3, b =
        // -3: d = 6, which becomes 6 - 2π ≈ -0.283.
        double d = (a - b) % (Math.PI * 2);
        if (d > Math.PI) {
            d -= Math.PI * 2;
        } else if (d < -Math.PI) {
            d += Math.PI * 2;
        }
        return d;
    }

    /**
     * Rastert alle Formen in Weltblöcke. Gerastert wird über die gedrehte
     * Bounding-Box mit 3×3 Proben je Säule, die Höhe je Säule ist das
     * Maximum der Proben; der Wert je Zelle ist die Höhe in Sechzehnteln.
     * {@code ex/ey/ez} der Grund, {@code yawGrad} die Drehung.
     */
    public Map<Zelle, Integer> raster(double ex, double ey, double ez, float yawGrad) {
        double w = Math.toRadians(yawGrad);
        double c = Math.cos(w);
        double s = Math.sin(w);
        Map<Zelle, Integer> felder = new HashMap<>();
        for (Form f : formen) {
            double[] u = f.umriss();
            double minX = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;
            // Rotate all four corners local to world (the same rotation as inWelt) and take the
            // world box around them.
            for (double[] ecke : new double[][] { { u[0], u[1] }, { u[0], u[3] }, { u[2], u[1] }, { u[2], u[3] } }) {
                double wx = ecke[0] * c - ecke[1] * s;
                double wz = ecke[0] * s + ecke[1] * c;
                minX = Math.min(minX, wx);
                maxX = Math.max(maxX, wx);
                minZ = Math.min(minZ, wz);
                maxZ = Math.max(maxZ, wz);
            }
            // One block of padding on each side, so columns cut only at their edges are still
            // sampled.
            int bx0 = (int) Math.floor(ex + minX) - 1;
            int bx1 = (int) Math.floor(ex + maxX) + 1;
            int bz0 = (int) Math.floor(ez + minZ) - 1;
            int bz1 = (int) Math.floor(ez + maxZ) + 1;
            for (int bx = bx0; bx <= bx1; bx++) {
                for (int bz = bz0; bz <= bz1; bz++) {
                    double oben = Double.NaN;
                    for (double px : PROBEN) {
                        for (double pz : PROBEN) {
                            double dx = bx + 0.5 + px - ex;
                            double dz = bz + 0.5 + pz - ez;
                            // The inverse rotation brings the world sample back into the form's
                            // local frame.
                            double lx = dx * c + dz * s;
                            double lz = -dx * s + dz * c;
                            double h = f.oben(lx, lz);
                            // NaN marks samples outside the form; the column keeps the highest
                            // hit.
                            if (!Double.isNaN(h) && (Double.isNaN(oben) || h > oben)) {
                                oben = h;
                            }
                        }
                    }
                    if (!Double.isNaN(oben)) {
                        // Heights are capped at HOECHSTENS above the ground point ey.
                        saeule(felder, bx, bz, ey + f.unten(), ey + Math.min(oben, HOECHSTENS));
                    }
                }
            }
        }
        return felder;
    }

    private static void saeule(Map<Zelle, Integer> felder, int bx, int bz, double unten, double oben) {
        // Each cell is filled from its own bottom, even when unten falls inside it. For ey 64 and
        // oben 1.3: cell 64 gets 21, capped to 16, and cell 65 gets ceil(4.8) = 5.
        for (int by = (int) Math.floor(unten); by < oben; by++) {
            // The -1e-6 keeps exact fractions such as 0.25 * 16 = 4 from rounding up to 5 through
            // float error.
            int h = (int) Math.ceil((oben - by) * 16 - 1e-6);
            if (h > 0) {
                // Where forms overlap, the cell keeps the greater height.
                felder.merge(new Zelle(bx, by, bz), Math.min(16, h),
                        (alt, neu) -> Math.max(alt, neu));
            }
        }
    }
}
