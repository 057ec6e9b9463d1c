/*
 * Places a Maie from the held item on top of the clicked block, using up one item only when the
 * server-side placement succeeds.
 */
package io.github.galvoto.schuetzenfest.dorf;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Maie als Item: wird auf der Oberseite des angeklickten Blocks aufgestellt.
 */
public class MaieItem extends Item {
    public MaieItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Clicks on any face other than the top are passed on unhandled.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(context.getPlayer() instanceof ServerPlayer player)) {
            // On the client, or without a server player, it reports success without placing
            // anything.
            return InteractionResult.SUCCESS;
        }
        // The Maie goes one block above the clicked block and faces the player's horizontal
        // direction.
        if (Schmuecken.maieAufstellen(level, player, context.getClickedPos().above(), player.getDirection())) {
            context.getItemInHand().consume(1, player);
            return InteractionResult.SUCCESS;
        }
        // A refused placement keeps the item in hand.
        return InteractionResult.FAIL;
    }
}
