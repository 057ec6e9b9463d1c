/*
 * Turns a right-click into a change of fill state for a drinks barrel whose state holds one
 * Getraenk kind and a portion count from 0 to 16. With a known ingredient in hand, useItemOn
 * passes the current state and the ingredient's kind to FassRegeln.nachfuellen and stores whatever
 * kind and count it returns. An empty Optional from that call leaves the block untouched and tells
 * the player why. With any other item, or an empty hand, the interaction falls through to
 * useWithoutItem, which only shows the fill text built by status.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Ein Getränkefass: mit einer Zutat in der Hand wird es portionsweise mit einer Sorte gefüllt,
 * mit leerer Hand zeigt es seinen Füllstand.
 */
public class GetraenkefassBlock extends Block {

    /**
     * EnumProperty needs Getraenk to be StringRepresentable, so the lowercase id of each constant
     * becomes a valid block-state value.
     */
    public static final EnumProperty<Getraenk> SORTE = EnumProperty.create("sorte", Getraenk.class);
    /**
     * The upper bound 16 is repeated as a literal in useItemOn and status, so changing it means
     * changing those places too.
     */
    public static final IntegerProperty PORTIONEN = IntegerProperty.create("portionen", 0, 16);

    public GetraenkefassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new barrel starts as Pils with 0 portions; status reports it as empty, so the Pils
        // value is not shown until something is filled in.
        registerDefaultState(stateDefinition.any().setValue(SORTE, Getraenk.PILS).setValue(PORTIONEN, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SORTE, PORTIONEN);
    }

    /** Welches Getränk eine Zutat liefert: Weizen → Pils, Brot → Alt, Zucker → Radler usw. */
    public static Optional<Getraenk> zutat(ItemStack stapel) {
        // Checks run in order and the first match wins; only these nine items count as
        // ingredients.
        if (stapel.is(Items.WHEAT)) return Optional.of(Getraenk.PILS);
        if (stapel.is(Items.BREAD)) return Optional.of(Getraenk.ALT);
        if (stapel.is(Items.SUGAR)) return Optional.of(Getraenk.RADLER);
        if (stapel.is(Items.WHEAT_SEEDS)) return Optional.of(Getraenk.ALKOHOLFREI);
        if (stapel.is(Items.COCOA_BEANS)) return Optional.of(Getraenk.COLA);
        if (stapel.is(Items.WATER_BUCKET)) return Optional.of(Getraenk.WASSER);
        if (stapel.is(Items.CARROT)) return Optional.of(Getraenk.FANTA);
        if (stapel.is(Items.MELON_SLICE)) return Optional.of(Getraenk.SPRITE);
        if (stapel.is(Items.GLOW_BERRIES)) return Optional.of(Getraenk.MEZZO_MIX);
        return Optional.empty();
    }

    /**
     * Mit der richtigen Zutat in der Hand füllt sich das Fass um eine Portion. Ist es voll
     * oder enthält es eine andere Sorte, gibt es nur einen Hinweis.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stapel, BlockState state, Level level, BlockPos pos,
            Player spieler, InteractionHand hand, BlockHitResult treffer) {
        var z = zutat(stapel);
        // Returning TRY_WITH_EMPTY_HAND lets the game fall back to useWithoutItem, so a
        // non-ingredient in hand still shows the fill level.
        if (z.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        var neu = FassRegeln.nachfuellen(state.getValue(SORTE), state.getValue(PORTIONEN), z.get());
        // The client only predicts SUCCESS or FAIL from the same computation and changes nothing;
        // the block update and item use happen on the server alone.
        if (!(spieler instanceof ServerPlayer sp)) {
            return neu.isPresent() ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        // An empty result gives a message chosen by count alone: at 16 or more it says full, at
        // any lower count it blames a different kind already in the barrel.
        if (neu.isEmpty()) {
            sp.sendOverlayMessage(Component.translatable(
                    state.getValue(PORTIONEN) >= 16
                            ? "meldung.schuetzenfest.fass.voll"
                            : "meldung.schuetzenfest.fass.andere_sorte",
                    FestplatzTexte.sorte(state.getValue(SORTE))));
            return InteractionResult.FAIL;
        }
        // Kind and count both come from the returned value, so the barrel takes whatever kind
        // nachfuellen decides on.
        level.setBlockAndUpdate(pos, state.setValue(SORTE, neu.get().sorte())
                .setValue(PORTIONEN, neu.get().portionen()));
        // The water bucket is swapped for an empty bucket through ItemUtils.createFilledResult
        // rather than consumed, since the bucket is the container and not the ingredient.
        if (stapel.is(Items.WATER_BUCKET)) {
            // Der Eimer kommt leer zurück.
            spieler.setItemInHand(hand, ItemUtils.createFilledResult(stapel, spieler, new ItemStack(Items.BUCKET)));
        } else {
            stapel.consume(1, spieler);
        }
        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0f, 0.8f);
        // Reads the block state back after the write so the message shows the new values; for
        // example, a returned Pils with 4 portions yields the status text with Pils, 4 and 16.
        sp.sendOverlayMessage(status(level.getBlockState(pos)));
        return InteractionResult.SUCCESS;
    }

    /** Mit leerer Hand: den Füllstand anzeigen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler,
            BlockHitResult treffer) {
        if (spieler instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(status(state));
        }
        return InteractionResult.SUCCESS;
    }

    /** Sorte und Füllstand des Fasses als Text. */
    public static Component status(BlockState fass) {
        int portionen = fass.getValue(PORTIONEN);
        // Zero portions gives the plain empty text regardless of the stored kind.
        if (portionen <= 0) {
            return Component.translatable("meldung.schuetzenfest.fass.leer");
        }
        return Component.translatable(
                "meldung.schuetzenfest.fass.status",
                FestplatzTexte.sorte(fass.getValue(SORTE)), portionen, 16);
    }
}
