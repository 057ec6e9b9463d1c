package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.festplatz.FormBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Der runde Stehtisch mit Husse. Er ist ringsum gleich und hat darum keine Blickrichtung, anders
 * als die [`DekoBlock`]s der Theke: Platte, die Husse darunter, in der Mitte um die Säule gerafft,
 * und ihr Saum am Boden.
 */
public class ThekenStehtischBlock extends FormBlock {
    public ThekenStehtischBlock(final BlockBehaviour.Properties properties) {
        super(properties, new double[][] {
                {1, 15, 1, 15, 16, 15},  // Platte
                {3, 11, 3, 13, 15, 13},  // Husse unter der Platte
                {5, 3, 5, 11, 11, 11},   // gerafft um die Säule
                {3, 0, 3, 13, 3, 13},    // Saum am Boden
        }, false);
    }
}
