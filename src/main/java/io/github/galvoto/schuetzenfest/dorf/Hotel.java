package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Das Hotel: ein zweigeschossiges Haus mit Flur in der Mitte, Zimmern zu
 * beiden Seiten und einem Satteldach.
 *
 * @param ursprung Eckpunkt des Hauses auf Erdgeschosshöhe
 * @param blick    Richtung, in die die Vorderfront mit der Tür blickt
 */
public record Hotel(BlockPos ursprung, Direction blick) {

    public static final Codec<Hotel> CODEC = RecordCodecBuilder.create(instanz -> instanz.group(
            BlockPos.CODEC.fieldOf("ursprung").forGetter(Hotel::ursprung),
            Direction.CODEC.fieldOf("blick").forGetter(Hotel::blick)
    ).apply(instanz, Hotel::new));

    /** Breite quer zum Blick. */
    public static final int BREITE = 17;
    /** Tiefe ins Haus hinein. */
    public static final int TIEFE = 11;
    /** Blöcke je Stockwerk. */
    public static final int GESCHOSS = 4;
    public static final int GESCHOSSE = 2;
    /** Höhe der Wände bis zum Dachansatz. */
    public static final int WANDHOEHE = 7;

    /** Der Flur quer von FLUR_VON bis FLUR_BIS. */
    public static final int FLUR_VON = 7;
    public static final int FLUR_BIS = 9;
    /** Die Treppe: mittig im Flur. */
    public static final int TREPPE_A = 8;
    /**
     * Despite being taken from the wall height, this is a depth: 7 - 2 = 5, so the four steps run
     * from depth 5 to 8 in the corridor.
     */
    public static final int TREPPE_VON = WANDHOEHE - 2;
    /** Trennwand zwischen vorderen und hinteren Zimmern. */
    public static final int ZIMMER_TRENNUNG = 5;
    /** Tiefe der vorderen und hinteren Zimmertüren. */
    public static final int TUER_VORN = 3;
    /**
     * 11 - 1 - 3 = 7, the front door depth mirrored from the back wall.
     */
    public static final int TUER_HINTEN = TIEFE - 1 - TUER_VORN;
    /** Tiefe des Vorplatzes vor der Vorderfront. */
    public static final int VORPLATZ = 3;
    /** Bettspalten je Seite. */
    public static final int BETTEN_JE_ZIMMER = 3;

    public Hotel {
        // Copies a mutable position, so later changes to the argument cannot move the record.
        ursprung = ursprung.immutable();
        // quer() turns blick clockwise around the vertical axis, which needs a horizontal
        // direction.
        if (!blick.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("Das Hotel braucht eine waagerechte Blickrichtung: " + blick);
        }
    }

    /** Die quer zum Blick verlaufende Richtung. */
    public Direction quer() {
        return blick.getClockWise();
    }

    public Direction hinein() {
        return blick.getOpposite();
    }

    /**
     * Welt-Position einer Lage im Hotel.
     *
     * @param seite   Lage quer zum Blick (0 = Ecke am Ursprung)
     * @param y       Höhe über dem Erdgeschoss
     * @param tiefe   Lage ins Haus hinein (0 = Vorderfront)
     */
    public BlockPos welt(int seite, int y, int tiefe) {
        // Negative depths lie in front of the front wall, and negative sides lie beside the origin
        // corner, outside the house.
        return ursprung.relative(quer(), seite).relative(hinein(), tiefe).above(y);
    }

    /** Die Eingangstür. */
    public BlockPos eingang() {
        return welt(BREITE / 2, 0, 0);
    }

    /** Der Platz vor der Eingangstür. */
    public BlockPos vorEingang() {
        return welt(BREITE / 2, 0, -2);
    }

    /**
     * Ein Bett des Hotels: Lage des Kopfteils plus die Tiefe des Fußteils.
     */
    public record Bett(int a, int y, int b, int fussB) {
    }

    /** Alle Betten beider Geschosse. */
    public static List<Bett> betten() {
        List<Bett> betten = new ArrayList<>();
        for (int stock = 0; stock < GESCHOSSE; stock++) {
            int y = stock * GESCHOSS;
            for (int seite : bettSpalten()) {
                betten.add(new Bett(seite, y, 1, 2));
                // Front-row heads sit at depth 1 and back-row heads at depth 9, each with the foot
                // toward the partition. y is 0 or 4.
                betten.add(new Bett(seite, y, TIEFE - 2, TIEFE - 3));
            }
        }
        return betten;
    }

    /** Die Bettspalten, je Seite von außen nach innen. */
    static int[] bettSpalten() {
        int[] spalten = new int[2 * BETTEN_JE_ZIMMER];
        for (int i = 0; i < BETTEN_JE_ZIMMER; i++) {
            // With three beds per side this yields columns 1, 15, 3, 13, 5, 11, mirrored around
            // the middle column 8.
            spalten[2 * i] = 1 + 2 * i;
            spalten[2 * i + 1] = BREITE - 2 - 2 * i;
        }
        return spalten;
    }

    /** Ob in dieser Spalte Betten stehen. */
    public static boolean bettSpalte(int seite) {
        for (int s : bettSpalten()) {
            if (s == seite) {
                return true;
            }
        }
        return false;
    }

    /** Die Kopf-Standorte aller Betten. */
    public List<BlockPos> bettPlaetze() {
        return betten().stream().map(b -> welt(b.a(), b.y(), b.b())).toList();
    }

    /** Ob diese Lage innerhalb der Zimmer liegt — für Möbel, die nicht auf den Gang gehören. */
    public static boolean imZimmer(int seite, int tiefe) {
        // Left rooms span columns 1 to 5 and right rooms 11 to 15. Columns 6 and 10 are the
        // corridor walls, and the partition at depth 5 is excluded.
        boolean seitlich = seite >= 1 && seite < FLUR_VON - 1
                || seite > FLUR_BIS + 1 && seite < BREITE - 1;
        return seitlich && tiefe >= 1 && tiefe < TIEFE - 1 && tiefe != ZIMMER_TRENNUNG;
    }

    /** Ob diese Lage im Flur zwischen den Zimmerreihen liegt. */
    public static boolean imFlur(int seite, int tiefe) {
        return seite >= FLUR_VON && seite <= FLUR_BIS && tiefe >= 1 && tiefe < TIEFE - 1;
    }

    /** Höhe des Dachs über der Wand an der Querlage {@code seite}. */
    public static int dach(int seite) {
        // Example: columns 0 and 16 give 1, the middle column 8 gives the ridge at 9, and the
        // overhang columns -1 and 17 give 0.
        return Math.min(seite + 1, BREITE - seite);
    }
}
