/*
 * A decoration block with a fixed two-box default shape that cures a hangover when it is used with
 * an empty hand. The effect and the message happen only on the server.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Toilette auf dem Festplatz.
 *
 * Benutzen vertreibt einen Kater samt Langsamkeit; ohne Kater gibt es nur
 * eine Meldung und das Spülgeräusch.
 */
public class ToiletteBlock extends DekoBlock {

    public ToiletteBlock(BlockBehaviour.Properties props) {
        // Default shape of two boxes, six numbers each; the second one runs higher at the back
        // edge.
        super(props, new double[][]{
                {3, 0, 2, 13, 8, 12},
                {3, 0, 12, 13, 14, 16}}, false);
    }

    /**
     * Same block with caller-supplied boxes.
     */
    public ToiletteBlock(BlockBehaviour.Properties props, double[][] kaesten) {
        super(props, kaesten, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Die Wirkung entsteht nur auf dem Server.
        if (spieler instanceof ServerPlayer sp) {
            benutzen(sp, pos);
        }
        // SUCCESS on both sides, so the client treats the click as handled even though it changes
        // nothing there.
        return InteractionResult.SUCCESS;
    }

    public static void benutzen(ServerPlayer spieler, BlockPos pos) {
        // Slowness is removed only together with a hangover, and then any slowness goes, whatever
        // its source.
        boolean kater = spieler.hasEffect(Angeheitert.KATER);
        if (kater) {
            spieler.removeEffect(Angeheitert.KATER);
            spieler.removeEffect(MobEffects.SLOWNESS);
        }
        spieler.sendOverlayMessage(Component.translatable(kater
                ? "meldung.schuetzenfest.toilette.kater_weg"
                : "meldung.schuetzenfest.toilette.erleichtert").withStyle(ChatFormatting.AQUA));
        // Null as player means everyone near the block hears the flush.
        spieler.level().playSound(null, pos, SoundEvents.BUCKET_EMPTY,
                SoundSource.BLOCKS, 0.8F, 1.1F);
    }
}
