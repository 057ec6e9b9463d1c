package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.buergerhalle.ThekenBloecke;
import io.github.galvoto.schuetzenfest.buergerhalle.WirteRegeln;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenPlan;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenbau;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenmasse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Die Bürgerhalle des Vereins: Saal, Anbau und Keller der von {@link Hallenbau}
 * gesetzten Halle, dazu die Maße der alten Halle für Wiesen, die noch den alten
 * Umriss tragen.
 */
public final class Vereinsheim {
    private Vereinsheim() {}

    /**
     * Not read by any code in this class.
     */
    static final int UEBERSTAND = 2;

    /** Maße des alten Anbaus. */
    static final int ALT_ANBAU_VERSATZ = 6;
    static final int ALT_ANBAU_LAENGE = 13;
    static final int ALT_ANBAU_TIEFE = 10;
    /**
     * Upper quer bound of the area alterAnbau counts as old annex; the floor check in
     * alterAnbauSteht stops at 19.
     */
    static final int ALT_QUER_BIS = 21;

    /** Stammhöhe des Maibaums in Blöcken. */
    static final int MAIE_STAMM = 3;

    /** Vorderer Rand der alten Halle, längs der Wiese gemessen. */
    static int vorne() { return 45; }

    /** Hinterer Rand der alten Halle, längs der Wiese gemessen. */
    static int hinten() { return 75; }

    // --- Bauen --------------------------------------------------------------

    /** Baut die Bürgerhalle an ihrem Platz; {@code planieren} schüttet das
     *  Gelände dabei auf. */
    static void bauen(ServerLevel level, Gelaendeplan.Lage lage, int bodenY,
            Direction richtung, boolean planieren) {
        Hallenbau.bauen(level, HallenLage.von(lage, bodenY, richtung), planieren);
    }

    /** Der begehbare Innenraum des Saals. */
    public static AABB saal(Festwiese wiese) {
        int halb = 9;
        return HallenLage.von(wiese).kasten(-halb, halb,
                -1, 15, 1, 29);
    }

    /** Der begehbare Innenraum des Anbaus. */
    public static AABB anbau(Festwiese wiese) {
        // One bound comes from Hallenmasse.anbauDach(14), so the box follows that method rather
        // than a fixed number.
        return HallenLage.von(wiese).kasten(
                -19, -11, -1,
                Hallenmasse.anbauDach(14), 9,
                19);
    }

    /** Der begehbare Innenraum des Kellers unter der Halle. */
    public static AABB keller(Festwiese wiese) {
        int halb = 9;
        return HallenLage.von(wiese).kasten(-halb, halb,
                -7, -2, 1, 26);
    }

    /** Liegt dieser Punkt in Saal, Anbau oder Keller? */
    public static boolean drinnen(Festwiese wiese, Vec3 p) {
        // All three boxes are rebuilt on every call; AABB.contains includes the minimum and
        // excludes the maximum.
        return saal(wiese).contains(p) || anbau(wiese).contains(p) || keller(wiese).contains(p);
    }

    /** Der Platz vor dem Eingang der Halle. */
    public static BlockPos vorDerTuer(Festwiese wiese) {
        return HallenLage.von(wiese).welt(0, 0, -3);
    }

    /**
     * Wohin ein Wirt sich stellt.
     *
     * @param platz {@link io.github.galvoto.schuetzenfest.buergerhalle.WirteRegeln
     *              Wirt.platz()}, auf 0 bis 5 begrenzt
     */
    public static BlockPos wirtplatz(Festwiese wiese, int platz) {
        // Out-of-range seats go to the nearest end: 9 becomes 5 and -1 becomes 0.
        int p = Math.clamp(platz, 0, 5);
        // The WOLLE test runs first and wins even if WOLLE's seat is 5. Seat 5 stands at 11; every
        // other seat counts on from 13, offset by MAEGGI's seat, so MAEGGI itself lands on 13.
        HallenLage lage = HallenLage.von(wiese);
        // Wolle steht im Anbau, die anderen nebeneinander an der Theke.
        return p == WirteRegeln.Wirt.WOLLE.platz()
            ? lage.welt(-19, 0, 12)
            : lage.welt(-7, 0,
                p == 5 ? 11 : 13 + (p - WirteRegeln.Wirt.MAEGGI.platz()));
    }

    /** Wohin die Wirte blicken. */
    public static Direction wirtBlick(Festwiese wiese) {
        // EAST is given in hall terms and turned with the hall's orientation.
        return HallenLage.von(wiese).richtung(Direction.EAST);
    }

    /** Der Platz der Kanone neben der Halle. */
    public static BlockPos kanonenplatz(Festwiese wiese) {
        return HallenLage.von(wiese).welt(-18, 0, 18);
    }

    // --- Was hier steht ---------------------------------------------------

    /** Die Plan-Einträge mit Theken- und Buffetblöcken, an denen eine Halle aus
     *  {@link Hallenbau} zu erkennen ist. */
    private static List<HallenPlan.Eintrag> kennzeichen;

    /**
     * Steht an dieser Wiese schon eine Halle aus {@link Hallenbau}? Ja, sobald
     * einer ihrer Theken- oder Buffetblöcke geladen an seiner Stelle steht.
     */
    public static boolean neueHalle(ServerLevel level, Festwiese wiese) {
        HallenLage lage = HallenLage.von(wiese);
        for (HallenPlan.Eintrag e : kennzeichen()) {
            BlockPos p = lage.welt(e.x(), e.y(), e.r());
            // Unloaded positions are skipped, not loaded, so a hall whose marker blocks all sit in
            // unloaded chunks reports false. Only the block type is compared, not the full state.
            if (level.isLoaded(p) && level.getBlockState(p).is(e.zustand().getBlock())) return true;
        }
        return false;
    }

    /**
     * Filtered once on first use and then kept, so later changes to the stored plan are not seen.
     * The lock stops two first calls from both filtering.
     */
    private static synchronized List<HallenPlan.Eintrag> kennzeichen() {
        if (kennzeichen == null) {
            kennzeichen = Hallenbau.gespeichert().eintraege().stream()
                .filter(e -> e.zustand().is(ThekenBloecke.KLINKERTHEKE)
                          || e.zustand().is(ThekenBloecke.KLINKERTHEKE_ECKE)
                          || e.zustand().is(ThekenBloecke.BUFFETTISCH))
                .toList();
        }
        return kennzeichen;
    }

    // --- Die alte Halle ---------------------------------------------------

    /** Wirtplatz an der Theke des alten Anbaus, {@code platz} quer versetzt. */
    public static BlockPos alterWirtplatz(Festwiese wiese, int platz) {
        // Zwei Schritte vor dem Ende des Anbaus.
        int u = vorne() + ALT_ANBAU_VERSATZ + ALT_ANBAU_LAENGE - 1 - 2;
        // u works out to 45 + 6 + 13 - 1 - 2 = 61; quer runs from 13 to 18.
        int quer = 13 + Math.clamp(platz, 0, 5);
        return wiese.vorderkante().relative(wiese.richtung(), u).relative(plusV(wiese), quer);
    }

    /** Der Innenraum des alten Anbaus. */
    public static AABB alterAnbauRaum(Festwiese wiese) {
        // With the current sizes this gives u 52 to 62 and quer 10 to 19.
        int außenVon = vorne() + ALT_ANBAU_VERSATZ + 1;
        int außenBis = vorne() + ALT_ANBAU_VERSATZ + ALT_ANBAU_LAENGE - 2;
        int quer = ALT_ANBAU_TIEFE;
        BlockPos a = wiese.vorderkante().relative(wiese.richtung(), außenVon).relative(plusV(wiese), quer);
        BlockPos b = wiese.vorderkante()
            .relative(wiese.richtung(), außenBis).relative(plusV(wiese), 19);
        // min/max because the wiese direction can point toward negative coordinates. The +1 makes
        // the far blocks count in full. Height runs from one below a to twelve above it.
        return new AABB(Math.min(a.getX(), b.getX()), a.getY() - 1, Math.min(a.getZ(), b.getZ()),
            Math.max(a.getX(), b.getX()) + 1, a.getY() + 12, Math.max(a.getZ(), b.getZ()) + 1);
    }

    /** Die Querrichtung, in die positive Querwerte zeigen. */
    private static Direction plusV(Festwiese wiese) {
        // Only the axis matters, not its sign, so wiesen facing east and west share the same
        // positive quer side.
        return wiese.richtung().getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
    }

    /**
     * Gehört dieser Umriss zur alten Bürgerhalle? Mit {@code mitAnbau} zählt
     * auch der Bereich um den alten Anbau dazu.
     */
    static boolean alterUmriss(int u, int quer, boolean mitAnbau) {
        // u from 44 to 76 and quer from -12 to 12.
        boolean halle = u >= vorne() - 1 && u <= hinten() + 1
            && Math.abs(quer) <= 12;
        return halle || (mitAnbau && alterAnbau(u, quer));
    }

    /** Liegt diese Stelle im alten Anbau samt zwei Blöcken Rand längs? */
    static boolean alterAnbau(int u, int quer) {
        // u from 49 to 65 and quer from 10 to 21.
        int von = vorne() + ALT_ANBAU_VERSATZ;
        return u >= von - 2
            && u <= von + ALT_ANBAU_LAENGE - 1 + 2
            && quer >= 10
            && quer <= ALT_QUER_BIS;
    }

    /** Steht der alte Anbau noch? Ja, wenn mindestens die Hälfte seines Bodens
     *  aus Terrakotta oder brauner Terrakotta besteht. */
    static boolean alterAnbauSteht(ServerLevel level, Gelaendeplan.Lage lage, int bodenY) {
        // u 52 to 62 times quer 11 to 19 gives 99 cells. At least 50 of them must be terracotta,
        // because terrakotta * 2 >= 99.
        int von = vorne() + ALT_ANBAU_VERSATZ + 1;
        int bis = vorne() + ALT_ANBAU_VERSATZ + ALT_ANBAU_LAENGE - 2;
        // If brown_terracotta is not registered, this falls back to plain terracotta, and the test
        // accepts only that.
        Block boden = block("brown_terracotta", Blocks.TERRACOTTA).getBlock();
        int terrakotta = 0;
        int flächen = 0;
        for (int u = von; u <= bis; u++) {
            for (int quer = ALT_ANBAU_TIEFE + 1; quer < 20; quer++) {
                int[] p = lage.welt(u, lage.mitte() + quer);
                BlockState b = level.getBlockState(new BlockPos(p[0], bodenY - 1, p[1]));
                flächen++;
                if (b.is(Blocks.TERRACOTTA) || b.is(boden)) terrakotta++;
            }
        }
        return terrakotta * 2 >= flächen;
    }

    /** Ein Vanilla-Block nach Namen, sonst {@code ersatz} (oder Luft). */
    static BlockState block(String name, Block ersatz) {
        // Unknown names give the default state of ersatz, or air when ersatz is null.
        return BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("minecraft", name))
            .orElse(ersatz != null ? ersatz : Blocks.AIR).defaultBlockState();
    }

    /** Stamm und Laub des Maibaums. */
    static BlockState maieStamm() { return Blocks.BIRCH_FENCE.defaultBlockState(); }
    static BlockState maieLaub() {
        // PERSISTENT keeps the leaves from decaying, since the trunk is a fence and not a log.
        return Blocks.BIRCH_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * Setzt einen Maibaum: ein Stamm aus Birkenzaun, darüber zwei Lagen Laub,
     * je drei breit in Richtung ({@code u}, {@code uP}), und eine Spitze.
     */
    static void maie(ServerLevel level, BlockPos fuss, int u, int uP,
                     Collection<BlockPos> gesetzt) {
        // Trunk at fuss +0..+2; crown layers at +3 and +4, each three blocks at sU -1, 0, 1 along
        // (u, uP); tip at +5. With u=1, uP=0 that is ten blocks, from x-1 to x+1.
        List<BlockPos> stamm = new ArrayList<>();
        List<BlockPos> krone = new ArrayList<>();
        for (int y = 0; y < MAIE_STAMM; y++) stamm.add(fuss.above(y));
        for (int y = MAIE_STAMM; y < MAIE_STAMM + 2; y++) {
            for (int sU = -1; sU <= 1; sU++) krone.add(fuss.offset(u * sU, y, uP * sU));
        }
        krone.add(fuss.above(MAIE_STAMM + 2));
        // Trunk before crown, so with a list the crown never takes a trunk position.
        for (BlockPos p : stamm) maieTeil(level, p, maieStamm(), gesetzt);
        for (BlockPos p : krone) maieTeil(level, p, maieLaub(), gesetzt);
    }

    /**
     * Ohne Liste wird sofort gesetzt; mit Liste nur auf geladene Luft, und jede
     * gesetzte Position wird vermerkt.
     */
    private static void maieTeil(ServerLevel level, BlockPos p, BlockState s,
                                 Collection<BlockPos> gesetzt) {
        // Without a list, every position is overwritten, loaded or not, and only clients are
        // updated. With a list, only loaded air is filled, with full neighbour updates.
        if (gesetzt == null) {
            level.setBlock(p, s, Block.UPDATE_CLIENTS);
        } else if (level.isLoaded(p) && level.getBlockState(p).isAir()) {
            level.setBlock(p, s, Block.UPDATE_ALL);
            gesetzt.add(p.immutable());
        }
    }
}
