package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.FormBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Die gepolsterte Bande am Rand der Autoscooterbahn. Sie ist höher, als man steigen kann, und
 * hält die Wagen auf der Bahn: Wer dagegen fährt, prallt ab. An einem Bandenblock hängt auch
 * die {@link AutoscooterKulisseEntity}.
 */
public class AutoscooterBandeBlock extends FormBlock {

    /** Die Bande füllt die ganze Randzelle, zwölf Pixel hoch. */
    private static final double[][] FORM = {{0, 0, 0, 16, 12, 16}};

    public AutoscooterBandeBlock(BlockBehaviour.Properties properties) {
        super(properties, FORM, false);
    }
}
