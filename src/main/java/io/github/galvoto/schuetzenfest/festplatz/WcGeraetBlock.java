/*
 * A decorative block that, when used with an empty hand, shows the player a translated overlay
 * message in aqua and plays a sound at the block. The message key and sound are fixed per instance
 * by the constructor; useWithoutItem calls benutzen for server players, and benutzen can also be
 * called directly.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Ein WC-Gerät als Dekoblock ({@link DekoBlock}): beim Benutzen gibt es eine Meldung
 * und einen Ton.
 */
public class WcGeraetBlock extends DekoBlock {
    /**
     * A translation key, resolved by Component.translatable when shown.
     */
    private final String meldung;
    private final SoundEvent ton;

    public WcGeraetBlock(BlockBehaviour.Properties properties, double[][] kaesten, String meldung, SoundEvent ton) {
        super(properties, kaesten, false);
        this.meldung = meldung;
        this.ton = ton;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler, BlockHitResult treffer) {
        // Only server players get the message and sound; the client still returns SUCCESS, so the
        // use counts as handled on both sides.
        if (spieler instanceof ServerPlayer sp) benutzen(sp, pos);
        return InteractionResult.SUCCESS;
    }

    public void benutzen(ServerPlayer spieler, BlockPos pos) {
        spieler.sendOverlayMessage(Component.translatable(meldung).withStyle(ChatFormatting.AQUA));
        // A null player means no one is left out, so the user hears the sound too.
        spieler.level().playSound(null, pos, ton, SoundSource.BLOCKS, 0.7F, 1.2F);
    }
}
