/*
 * A horizontally facing counter block where a player buys a round of shooting. On the server,
 * using it with an empty hand calls rundeKaufen() if the player is in creative mode or
 * Schausteller.bedient returns true for this position; otherwise it shows a message. rundeKaufen()
 * refuses when the inventory already holds a LUFTGEWEHR. Otherwise it charges the configured price
 * in Wertmarken, 0 in creative, and books the same amount into the Vereinskasse. Then it hands out
 * a rifle whose RUNDE component is loaded with the configured shots per round. Each refusal shows
 * an overlay message and returns false.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import com.mojang.serialization.MapCodec;

import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** Theke der Schiessbude, an der eine Runde mit dem Luftgewehr gekauft wird. */
public class SchiessbudenThekeBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<SchiessbudenThekeBlock> CODEC = simpleCodec(SchiessbudenThekeBlock::new);

    public SchiessbudenThekeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player, opposite to the player's horizontal look direction.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player spieler, BlockHitResult treffer) {
        // Only the server side checks and buys; the client goes straight to SUCCESS.
        if (spieler instanceof ServerPlayer serverSpieler) {
            // Im Kreativmodus auch ohne Schausteller.
            if (serverSpieler.getAbilities().instabuild || Schausteller.bedient(level, pos)) {
                rundeKaufen(serverSpieler, pos);
            } else {
                serverSpieler.sendOverlayMessage(Component
                        .translatable("meldung.schuetzenfest.schiessbude.kein_schausteller"));
            }
        }
        // SUCCESS is returned whether or not a round was bought.
        return InteractionResult.SUCCESS;
    }

    /** Bezahlt wird mit Wertmarken, im Kreativmodus gratis; der Spieler bekommt ein geladenes Luftgewehr. */
    public static boolean rundeKaufen(ServerPlayer spieler, BlockPos pos) {
        // Nur ein Luftgewehr je Spieler.
        if (hatLuftgewehr(spieler)) {
            // Checked before any charge, so a refused player pays nothing.
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.schiessbude.schon_gewehr"));
            return false;
        }

        KirmesConfig.Einstellungen e = KirmesConfig.aktuell();
        // In creative the price is 0, and abbuchen and einnehmen are still called with that 0.
        int preis = spieler.getAbilities().instabuild ? 0 : e.schiessbudePreis();
        if (!Wertmarken.abbuchen(spieler, preis)) {
            spieler.sendOverlayMessage(Component
                    .translatable("meldung.schuetzenfest.schiessbude.zu_wenig", preis));
            return false;
        }
        // Income is booked only after a successful debit, so a failed payment records nothing.
        Vereinskassen.einnehmen(spieler, Buchungsart.KIRMES, preis);
        ItemStack gewehr = new ItemStack(KirmesItems.LUFTGEWEHR);
        // Loads the round with schussJeRunde shots and 0 in Runde's second field.
        gewehr.set(KirmesKomponenten.RUNDE, new KirmesKomponenten.Runde(e.schussJeRunde(), 0));
        Wertmarken.geben(spieler, gewehr);
        spieler.sendOverlayMessage(Component
                .translatable("meldung.schuetzenfest.schiessbude.bezahlt", e.schussJeRunde()));
        spieler.level().playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.2F);
        return true;
    }

    static boolean hatLuftgewehr(Player spieler) {
        Inventory inventar = spieler.getInventory();
        // Walks every slot up to getContainerSize and stops at the first LUFTGEWEHR stack.
        for (int i = 0; i < inventar.getContainerSize(); i++) {
            if (inventar.getItem(i).is(KirmesItems.LUFTGEWEHR)) {
                return true;
            }
        }
        return false;
    }
}
