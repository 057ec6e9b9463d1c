/*
 * A rifle stand where players take and return the club air rifle. A right-click without the rifle
 * leads through useWithoutItem to nehmen, which refuses if the inventory already holds a rifle and
 * otherwise hands out a new one stamped with this stand's position in the STAND component. A
 * right-click with the rifle empties the held stack. State changes happen only for a ServerPlayer,
 * while the result is SUCCESS on both sides.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Gewehrstand des Schiesskellers: Rechtsklick mit leerer Hand gibt ein
 * Vereinsluftgewehr aus, das sich diesen Stand merkt; Rechtsklick mit dem
 * Gewehr legt es zurück.
 */
public class SchiesskellerGewehrstandBlock extends SchiesskellerBahnBlock {
    public SchiesskellerGewehrstandBlock(BlockBehaviour.Properties properties, double[][] kaesten) {
        // Uses the protected constructor with true, so unlike the plain track pieces this stand is
        // walk-through.
        super(properties, kaesten, true);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stapel, BlockState state, Level level,
                                          BlockPos pos, Player spieler, InteractionHand hand,
                                          BlockHitResult treffer) {
        // Any other held item returns TRY_WITH_EMPTY_HAND, so the game may go on to useWithoutItem
        // and hand out a rifle.
        if (!stapel.is(SchiesskellerItems.VEREINSLUFTGEWEHR)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (spieler instanceof ServerPlayer serverSpieler) {
            // Setting the count to 0 removes the rifle from the hand. Any rifle is accepted here,
            // whatever position its STAND component holds.
            stapel.setCount(0);
            serverSpieler.sendOverlayMessage(
                Component.translatable("meldung.schuetzenfest.schiesskeller.zurueckgelegt"));
            // A null player sends the sound to everyone nearby, including the clicker; pitch 1.2
            // here against 1.0 when taking makes the two actions sound different.
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.PLAYERS, 0.5F, 1.2F);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Clients do nothing here; only the server hands out the rifle.
        if (spieler instanceof ServerPlayer serverSpieler) {
            nehmen(serverSpieler, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Gibt dem Spieler ein Gewehr, sofern er noch keins im Inventar hat. */
    public static boolean nehmen(ServerPlayer spieler, BlockPos pos) {
        // Allows at most one rifle per inventory: a player who already carries one only gets a
        // message.
        if (hatGewehr(spieler)) {
            spieler.sendOverlayMessage(
                Component.translatable("meldung.schuetzenfest.schiesskeller.schon_eins"));
            return false;
        }
        ItemStack gewehr = new ItemStack(SchiesskellerItems.VEREINSLUFTGEWEHR);
        // immutable() stores a fixed copy, so a mutable position passed in cannot change the saved
        // stand later.
        gewehr.set(SchiesskellerItems.STAND, pos.immutable());
        Wertmarken.geben(spieler, gewehr);
        spieler.sendOverlayMessage(
            Component.translatable("meldung.schuetzenfest.schiesskeller.genommen"));
        spieler.level().playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.PLAYERS, 0.5F, 1.0F);
        return true;
    }

    private static boolean hatGewehr(ServerPlayer spieler) {
        Inventory inventar = spieler.getInventory();
        // Scans every slot up to getContainerSize and stops at the first rifle found.
        for (int i = 0; i < inventar.getContainerSize(); i++) {
            if (inventar.getItem(i).is(SchiesskellerItems.VEREINSLUFTGEWEHR)) {
                return true;
            }
        }
        return false;
    }
}
