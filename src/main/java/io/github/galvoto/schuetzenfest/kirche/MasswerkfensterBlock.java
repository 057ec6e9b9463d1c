/*
 * Decorative full-block window whose TEIL property selects one of twelve parts. It is placed as
 * MITTE, and each server-side right-click moves it to the next part in declaration order, wrapping
 * from SCHMAL_SPITZE back to LINKS.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Ein Maßwerkfenster aus zwölf Teilen; ein Klick schaltet zum nächsten Teil.
 */
public class MasswerkfensterBlock extends DekoBlock {

    /**
     * Declaration order is the click order, and the lowercase names, such as bogen_links, are the
     * stored values; reordering or renaming changes both.
     */
    public enum Teil implements StringRepresentable {
        LINKS, MITTE, RECHTS,
        BOGEN_LINKS, BOGEN_MITTE, BOGEN_RECHTS,
        SPITZE_LINKS, SPITZE_MITTE, SPITZE_RECHTS,
        SCHMAL, SCHMAL_BOGEN, SCHMAL_SPITZE;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Teil> TEIL = EnumProperty.create("teil", Teil.class);

    /** Voller Block. */
    static final double[][] FORM = {
        {0, 0, 0, 16, 16, 16},
    };

    public MasswerkfensterBlock(BlockBehaviour.Properties eigenschaften) {
        super(eigenschaften, FORM, false);
        registerDefaultState(defaultBlockState().setValue(TEIL, Teil.MITTE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        super.createBlockStateDefinition(b);
        b.add(TEIL);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // The client changes nothing but still returns SUCCESS.
        if (!level.isClientSide()) {
            Teil[] alle = Teil.values();
            // The modulo wraps the last part: SCHMAL_SPITZE has ordinal 11, and (11 + 1) % 12 = 0
            // gives LINKS.
            level.setBlock(pos, state.setValue(TEIL,
                alle[(state.getValue(TEIL).ordinal() + 1) % alle.length]), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
