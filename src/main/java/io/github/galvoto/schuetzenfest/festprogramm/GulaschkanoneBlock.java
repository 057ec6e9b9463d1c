package io.github.galvoto.schuetzenfest.festprogramm;

import io.github.galvoto.schuetzenfest.festplatz.Ausschank;
import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die <b>Gulaschkanone</b>: hier wird <b>Erbsensuppe</b>
 * ({@link Festprogramm#ERBSENSUPPE}) geschöpft.
 *
 * <p>Mit einer Schüssel in der Hand wird die Schüssel verbraucht; mit leerer
 * Hand gibt es die Suppe ebenfalls. Alles andere geht an {@link DekoBlock}.
 */
public class GulaschkanoneBlock extends DekoBlock {

    /** Übersetzungsschlüssel der Meldung nach dem Schöpfen. */
    public static final String GESCHOEPFT =
            "festprogramm.schuetzenfest.erbsensuppe.geschoepft";

    /**
     * The collision box in pixels spans x 0..16, y 0..14 and z 3..13.
     */
    public GulaschkanoneBlock(BlockBehaviour.Properties properties) {
        // Kollisionsform in Pixeln.
        super(properties,
                new double[][] {
                        {0, 0, 3, 16, 14, 13}
                }, false);
    }

    /**
     * Mit einer Schüssel: eine Schüssel wird verbraucht und Suppe geschöpft.
     * Jeder andere Gegenstand geht an {@link DekoBlock}.
     */
    @Override
    protected InteractionResult useItemOn(
            ItemStack stapel, BlockState state, Level level, BlockPos pos,
            Player spieler, InteractionHand hand, BlockHitResult treffer) {
        // Only the server consumes a bowl and hands out soup. consume leaves the stack alone for
        // players with infinite materials.
        if (stapel.is(Items.BOWL)) {
            if (!level.isClientSide()) {
                stapel.consume(1, spieler);
                schoepfen(level, pos, spieler);
            }
            // SUCCESS on both sides keeps a held bowl from reaching DekoBlock.
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stapel, state, level, pos, spieler, hand, treffer);
    }

    /** Ohne Gegenstand: Suppe schöpfen. */
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
        // An empty hand gets soup without giving up a bowl.
        if (!level.isClientSide())
            schoepfen(level, pos, spieler);
        return InteractionResult.SUCCESS;
    }

    private static void schoepfen(Level level, BlockPos pos, Player spieler) {
        Ausschank.geben(spieler, new ItemStack(Festprogramm.ERBSENSUPPE));
        // With a null player, everyone nearby hears the sound, the scooping player included.
        level.playSound(
                null, pos, SoundEvents.BOTTLE_FILL,
                SoundSource.BLOCKS, 0.8f, 0.7f);
        // The overlay message can only be sent to a server player.
        if (spieler instanceof ServerPlayer sp)
            sp.sendOverlayMessage(Component.translatable(GESCHOEPFT)
                    .withStyle(ChatFormatting.GREEN));
    }
}
