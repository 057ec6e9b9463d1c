/*
 * Decorative church detail whose STEIN property is chosen once at placement from the block behind
 * the clicked face. passendZu maps that block's registry path to a stone kind, and the shape boxes
 * and walkability pass straight through to DekoBlock. HELL is the default state.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Baudetail der Kirche, dessen Steinsorte sich beim Setzen nach dem Untergrund
 * richtet.
 */
public class SchmuckBlock extends DekoBlock {

    /** Steinsorte des Schmucks. */
    public enum Stein implements StringRepresentable {
        HELL, TUFF, SCHIEFER, WERKSTEIN;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Wählt die Sorte nach dem Registrynamen des Untergrunds. */
        static Stein passendZu(BlockState untergrund) {
            // Only the path is compared and the namespace is ignored, so a block from any
            // namespace with a matching path counts.
            String name = BuiltInRegistries.BLOCK.getKey(untergrund.getBlock()).getPath();
            // Dark stones are checked first, so polished_blackstone or deepslate_tiles give
            // SCHIEFER even if tuff appears later in the name.
            if (name.contains("deepslate") || name.contains("blackstone") || name.contains("basalt"))
                return SCHIEFER;
            // These two must start the path, while the other words may appear anywhere in it.
            if (name.startsWith("domstein") || name.startsWith("werkstein")) return WERKSTEIN;
            // Examples: tuff_bricks gives TUFF, and stone or any unmatched path gives HELL.
            return name.contains("tuff") ? TUFF : HELL;
        }
    }

    public static final EnumProperty<Stein> STEIN = EnumProperty.create("stein", Stein.class);

    public SchmuckBlock(BlockBehaviour.Properties eigenschaften, double[][] kaesten, boolean begehbar) {
        super(eigenschaften, kaesten, begehbar);
        registerDefaultState(defaultBlockState().setValue(STEIN, Stein.HELL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        super.createBlockStateDefinition(b);
        b.add(STEIN);
    }

    /** Die Sorte richtet sich nach dem Block hinter der angeklickten Fläche. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState zustand = super.getStateForPlacement(context);
        // A null from the parent means placement is refused, and that is passed on unchanged.
        if (zustand == null) return null;
        // getClickedPos is where the new block goes, so stepping against the clicked face reaches
        // the block that was clicked, for example the stone under a block placed on its top.
        BlockPos dahinter = context.getClickedPos()
                .relative(context.getClickedFace().getOpposite());
        return zustand.setValue(STEIN, Stein.passendZu(context.getLevel().getBlockState(dahinter)));
    }
}
