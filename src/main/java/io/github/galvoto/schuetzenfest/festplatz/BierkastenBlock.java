package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Ein Bier- oder Getränkekasten zum Hinstellen. Der Kasten ist länger als breit und liegt
 * darum mit der Längsseite quer zur Blickrichtung.
 */
public class BierkastenBlock extends DekoBlock {

    /** Der Kasten, in Pixeln, mit Blick nach Norden. */
    private static final double[][] FORM = {{1, 0, 3, 15, 11, 13}};

    public BierkastenBlock(BlockBehaviour.Properties properties) {
        super(properties, FORM, false);
    }
}
