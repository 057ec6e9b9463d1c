/*
 * Shows a drinks menu when the board is clicked with an empty hand. On the server, karteZeigen
 * sends a header, one line for each Getraenk the tap counter sells and a closing hint, then plays
 * a page sound. The price comes from the current config value per glass, read once per display.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Getränketafel: ein Klick zeigt die Karte mit den gezapften Getränken und ihren Preisen.
 */
public class GetraenketafelBlock extends DekoBlock {

    public GetraenketafelBlock(BlockBehaviour.Properties properties) {
        // Two six-value arrays and false are passed to DekoBlock; their numbers stay within 0 to
        // 16.
        super(properties, new double[][]{
                {0, 0, 2, 16, 16, 16},
                {1, 1, 0, 15, 15, 2},
        }, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player spieler,
            BlockHitResult treffer) {
        if (spieler instanceof ServerPlayer sp) {
            // Only the server sends messages and sound; the client still returns SUCCESS.
            karteZeigen(sp);
            // A null player plays the sound for everyone nearby, including the clicker.
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        return InteractionResult.SUCCESS;
    }

    /** Die Karte: alle Getränke vom Zapfhahn mit Preis. */
    public static void karteZeigen(ServerPlayer spieler) {
        int glas = FestplatzConfig.aktuell().wertmarkenJeGlas();
        spieler.sendSystemMessage(Component
                .translatable("meldung.schuetzenfest.getraenke.karte")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // Walks every constant in declaration order and keeps only those that Kellner.Theke.ZAPF
        // accepts, so the menu follows that check and not a list of its own.
        for (Getraenk g : Getraenk.values()) {
            if (!Kellner.Theke.ZAPF.verkauft(g)) continue;
            // Every line gets the same price, since Kellner.preis receives only the per-glass
            // value and never the drink.
            spieler.sendSystemMessage(
                    Component.literal(" • ")
                            .append(Component.translatable(
                                    "meldung.schuetzenfest.getraenke.zeile",
                                    FestplatzTexte.sorte(g), Kellner.preis(glas)))
                            .withStyle(ChatFormatting.YELLOW));
        }
        // The closing hint receives the raw per-glass value, not the result of Kellner.preis.
        spieler.sendSystemMessage(Component
                .translatable("meldung.schuetzenfest.getraenke.klick", glas)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

}
