/*
 * Registers client tint sources that colour festival decoration and stage-light blocks. In each
 * registered list, the position of a source is the tint index of the block model it colours.
 * Club-colour blocks are looked up by their world position. Dance floor and beam blocks read a
 * palette index from a state property. Stage lights are computed from their on switch, palette
 * colour and STUFE. Every source ORs 0xFF000000 into its colour, which forces full alpha.
 */
package io.github.galvoto.schuetzenfest.client.festschmuck;

import io.github.galvoto.schuetzenfest.client.farben.VereinsfarbenAnzeige;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.festabend.BuehnenBloecke;
import io.github.galvoto.schuetzenfest.festabend.BuehnenlichtBlock;
import io.github.galvoto.schuetzenfest.festabend.FestabendBloecke;
import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtfarben;
import io.github.galvoto.schuetzenfest.festabend.LichtstrahlBlock;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.TanzbodenBlock;
import io.github.galvoto.schuetzenfest.festschmuck.TanzbodenMuster;
import io.github.galvoto.schuetzenfest.vogelschuss.ModBloecke;

import java.util.List;
import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Blockfarben des Festschmucks.
 */
public final class FestschmuckFarben {

    private FestschmuckFarben() {}

    /**
     * Färbt nach der Vereinsfarbe der gegebenen Rolle; in der Welt nach der Farbe, die an
     * der Position gilt.
     */
    private static BlockTintSource vereinsfarbe(Vereinsfarben.Rolle rolle) {
        // Without a world position the currently shown club colours are used; inside the world the
        // colours valid at the block position are looked up.
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return 0xFF000000 | VereinsfarbenAnzeige.aktuell().farbe(rolle);
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return 0xFF000000 | VereinsfarbenAnzeige.bei(pos).farbe(rolle);
            }
        };
    }

    private static final BlockTintSource TANZBODEN = new BlockTintSource() {
        @Override
        public int color(BlockState state) {
            // The FARBE value is used directly as an array index, so its value range must stay
            // within TanzbodenMuster.PALETTE.
            return 0xFF000000 | TanzbodenMuster.PALETTE[state.getValue(TanzbodenBlock.FARBE)];
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            // The result depends on the state alone, so the tint in the world matches the tint
            // without a position.
            return color(state);
        }
    };

    private static final BlockTintSource LICHTFARBE = new BlockTintSource() {
        @Override
        public int color(BlockState state) {
            // LICHTSTRAHL and MOVING_HEAD share this source, so both blocks must carry
            // LichtstrahlBlock.FARBE; otherwise getValue throws for the missing property.
            return 0xFF000000 | Lichtfarben.PALETTE[state.getValue(LichtstrahlBlock.FARBE)];
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            return color(state);
        }
    };

    /** Farbe eines ausgeschalteten Lichts. */
    private static final int AUS = 0x262626;

    /**
     * Wraps a colour function that reads only the block state; the position is ignored, so stage
     * lights change colour only through state changes.
     */
    private static BlockTintSource buehnenlicht(ToIntFunction<BlockState> farbe) {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return 0xFF000000 | farbe.applyAsInt(state);
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return color(state);
            }
        };
    }

    /** Dunkelt eine Lichtfarbe ab, für die unbeleuchteten Segmente eines an sich leuchtenden Blocks. */
    private static int gedimmt(int rgb, double faktor) {
        // Each 8-bit channel is scaled on its own and truncated, and any alpha bits of the input
        // are dropped. For example, 0xFF8000 at 0.18 gives r = (int) 45.9 = 45, g = (int) 23.04 =
        // 23 and b = 0, which is 0x2D1700. Factors between 0 and 1 keep every channel within
        // 0–255.
        int r = (int) (((rgb >> 16) & 0xFF) * faktor);
        int g = (int) (((rgb >> 8) & 0xFF) * faktor);
        int b = (int) ((rgb & 0xFF) * faktor);
        return (r << 16) | (g << 8) | b;
    }

    /** Lichtfarbe der Lampe, oder {@link #AUS}, wenn sie ausgeschaltet ist. */
    private static int lampe(BlockState state) {
        // This reads BuehnenlichtBlock.FARBE, so only blocks that have that property may use it:
        // the LED bar segments, LED_PAR and LED_WAND.
        return state.getValue(LichtBlock.AN)
                ? Lichtfarben.PALETTE[state.getValue(BuehnenlichtBlock.FARBE)]
                : AUS;
    }

    /**
     * Ein Segment der LED-Leiste. In Stufe 4 leuchtet es immer, sonst wenn die Stufe seine
     * Nummer ist, in Stufe 5 bei geraden und in Stufe 6 bei ungeraden Segmenten. Andernfalls
     * leuchtet es gedimmt in der Farbe der Lampe.
     *
     * @param segment 0-3
     */
    private static BlockTintSource ledSegment(int segment) {
        return buehnenlicht(state -> {
            if (!state.getValue(LichtBlock.AN)) {
                return AUS;
            }

            int stufe = state.getValue(BuehnenlichtBlock.STUFE);
            // Because && binds tighter than ||, the conditions group as intended. With stufe 6,
            // segment 1 (1 % 2 == 1) is lit and segment 0 is dimmed. With stufe 2, only segment 2
            // is lit. With stufe 4, all segments are lit.
            boolean an = stufe == 4
                    || stufe == segment
                    || stufe == 5 && segment % 2 == 0
                    || stufe == 6 && segment % 2 == 1;
            // lampe never returns AUS here, because AN was already checked above. Unlit segments
            // get 18 % of the lamp colour through gedimmt.
            return an ? lampe(state) : gedimmt(lampe(state), 0.18);
        });
    }

    /** Hell bei einer Stufe über 0, sonst dunkel; ausgeschaltet {@link #AUS}. */
    private static BlockTintSource blitz(int hell, int dunkel) {
        return buehnenlicht(state -> {
            if (!state.getValue(LichtBlock.AN)) {
                return AUS;
            }
            // Any STUFE above 0 counts as a flash; STUFE 0 gives the dark colour.
            return state.getValue(BuehnenlichtBlock.STUFE) > 0 ? hell : dunkel;
        });
    }

    public static void register() {
        // There is one source per segment, so the LED bar model's tint indices 0 to 3 pick
        // segments 0 to 3 in list order.
        BlockColorRegistry.register(
                List.of(ledSegment(0), ledSegment(1), ledSegment(2), ledSegment(3)),
                BuehnenBloecke.LED_BAR);

        // Both LED blocks use the plain lamp colour on tint index 0, with no segment logic.
        BlockColorRegistry.register(List.of(buehnenlicht(FestschmuckFarben::lampe)),
                BuehnenBloecke.LED_PAR, BuehnenBloecke.LED_WAND);

        // Both blinder sizes share one source and therefore the same bright and dark colour pair.
        BlockColorRegistry.register(List.of(blitz(0xFFF4D8, 0x6A4418)), BuehnenBloecke.BLINDER_2, BuehnenBloecke.BLINDER_4);
        BlockColorRegistry.register(List.of(blitz(0xFFFFFF, 0x3A3A3A)), BuehnenBloecke.STROBE_BAR);

        BlockColorRegistry.register(List.of(TANZBODEN), FestschmuckBloecke.TANZBODEN);
        BlockColorRegistry.register(List.of(LICHTFARBE), FestabendBloecke.LICHTSTRAHL, FestabendBloecke.MOVING_HEAD);

        // Hauptfarbe als Tint-Index 0, Zweitfarbe als Tint-Index 1.
        BlockColorRegistry.register(
                List.of(vereinsfarbe(Vereinsfarben.Rolle.HAUPTFARBE),
                        vereinsfarbe(Vereinsfarben.Rolle.ZWEITFARBE)),
                FestplatzBloecke.WIMPELKETTE,
                FestschmuckBloecke.VEREINSFAHNE,
                FestschmuckBloecke.BALDACHIN,
                ModBloecke.FAHNENMAST,
                FestschmuckBloecke.ZELTRAFFUNG,
                FestplatzBloecke.FAHNENSTAENDER,
                FestplatzBloecke.ZELT_SEITENWAND,
                BuehnenBloecke.BUEHNENVORHANG,
                BuehnenBloecke.BUEHNENVOLANT,
                BuehnenBloecke.BUEHNENKANTE);

        // These tent parts define only tint index 0, so they take just the main club colour.
        BlockColorRegistry.register(
                List.of(vereinsfarbe(Vereinsfarben.Rolle.HAUPTFARBE)),
                FestplatzBloecke.ZELTPLANE_GRUEN,
                FestplatzBloecke.ZELTDACH_GRUEN);
    }
}
