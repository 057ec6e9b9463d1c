package io.github.galvoto.schuetzenfest.vogelschuss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Ein Item, das an eine Wandseite geklickt in einem Rahmen aufgehängt wird. Boden und Decke werden nicht
 * angenommen; darf der Spieler dort nicht bauen oder hält der Rahmen nicht ({@link ItemFrame#survives}), schlägt
 * die Benutzung fehl.
 */
public class WandItem extends Item {

    public WandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Direction seite = context.getClickedFace();
        // PASS instead of FAIL lets other handling of a floor or ceiling click still run.
        if (seite.getAxis().isVertical()) {
            return InteractionResult.PASS;
        }
        // The frame goes into the block next to the clicked face, facing away from it.
        BlockPos pos = context.getClickedPos().relative(seite);
        Player spieler = context.getPlayer();
        ItemStack stapel = context.getItemInHand();
        // Without a player, for example when the item is used without one, the build permission
        // check is skipped.
        if (spieler != null && !spieler.mayUseItemAt(pos, seite, stapel)) {
            return InteractionResult.FAIL;
        }
        Level level = context.getLevel();
        ItemFrame rahmen = new ItemFrame(level, pos, seite);
        // Survival is tested before anything is spawned or taken from the stack, so a failed
        // placement costs nothing.
        if (!rahmen.survives()) {
            return InteractionResult.FAIL;
        }
        // Only the server spawns the frame. Both sides return SUCCESS so the client's result
        // matches the server's.
        if (!level.isClientSide()) {
            // The frame gets a single copy, and one item is then taken from the held stack.
            rahmen.setItem(stapel.copyWithCount(1), false);
            rahmen.playPlacementSound();
            level.addFreshEntity(rahmen);
            stapel.consume(1, spieler);
        }
        return InteractionResult.SUCCESS;
    }
}
