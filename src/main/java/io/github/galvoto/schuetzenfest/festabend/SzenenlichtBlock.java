package io.github.galvoto.schuetzenfest.festabend;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ein Szenenlicht: ein Lichtblock in einer bestimmten Farbe, den das Pult je nach Szene
 * austauscht und hell oder dunkel schaltet.
 */
public class SzenenlichtBlock extends LightBlock {

    /** Die Farbe dieses Szenenlichts. */
    private final int farbe;

    /**
     * @param farbe die Farbe dieses Szenenlichts
     */
    public SzenenlichtBlock(BlockBehaviour.Properties properties, int farbe) {
        super(properties);
        this.farbe = farbe;
        // Start dark with brightness 0, so a newly placed light gives no light until the desk
        // switches it.
        this.registerDefaultState(this.defaultBlockState().setValue(LEVEL, 0));
    }

    /** Die Farbe dieses Szenenlichts. */
    public int farbe() {
        return this.farbe;
    }

    /**
     * Die Helligkeit, mit der ein Szenenlicht in dieser Szene leuchtet; ausgeschaltet immer 0.
     */
    public static int helligkeit(boolean an, Lichtszene szene) {
        // When switched off, the result is 0 in every scene. WARM also gives 0 when switched on.
        if (!an) {
            return 0;
        }
        return switch (szene) {
            case WARM -> 0;
            case FACKELN, BUNT -> 9;
            case KONFETTI -> 9;
        };
    }

    /** Welches Szenenlicht diese Szene an dieser Stelle verwendet. */
    public static int farbIndex(Lichtszene szene, BlockPos pos) {
        return switch (szene) {
            case WARM -> 0;
            case FACKELN -> 7;
            case BUNT, KONFETTI -> Lichtfarben.bunt(MovingHeadBlock.versatz(pos));
        };
    }

    /**
     * Der Zustand, den ein Szenenlicht für diese Szene annimmt: der Block der passenden Farbe mit
     * der Helligkeit der Szene. Ob der alte Block unter Wasser stand, bleibt erhalten.
     */
    public static BlockState zustand(BlockState alt, BlockPos pos, boolean an, Lichtszene szene) {
        // Each colour is its own block, so a change of scene swaps the block instead of changing a
        // property. farbIndex must stay within the SZENENLICHT list.
        Block ziel = FestabendBloecke.SZENENLICHT.get(farbIndex(szene, pos));
        BlockState neu = ziel.defaultBlockState().setValue(LEVEL, helligkeit(an, szene));
        // Copy WATERLOGGED only if the old state has it, because getValue throws for a property
        // the state lacks.
        return alt.hasProperty(WATERLOGGED)
                ? neu.setValue(WATERLOGGED,
                        alt.getValue(WATERLOGGED))
                : neu;
    }
}
