/*
 * Lets the duck item squeak when used. The server plays a slime squish at the player's position
 * with a slightly random high pitch. Both sides then put the item on a short cooldown.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Eine Quietscheente — Spielzeug mit Squish-Sound. */
public class QuietscheentenItem extends Item {

    public QuietscheentenItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
        // Only the server plays the sound, with no player excluded, so everyone nearby hears it
        // once.
        if (!level.isClientSide()) {
            level.playSound(null, spieler.blockPosition(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 0.8f, 1.8f + level.getRandom().nextFloat() * 0.3f);
        }
        // An 8-tick cooldown on the held item's type keeps repeated uses from stacking squeaks.
        spieler.getCooldowns().addCooldown(spieler.getItemInHand(hand), 8);
        return InteractionResult.SUCCESS;
    }
}
