package io.github.galvoto.schuetzenfest.wertmarke;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Tauscht Emeralds gegen Wertmarken und zurück, und verrät sonst den Kurs.
 *
 * <p>Per Rechtsklick wechselt sie ein Emerald, per Shift so viel wie möglich.
 */
public class Wertmarkenkasse extends Block {

    public static final String MELDUNG_GEKAUFT = "meldung.schuetzenfest.kasse.gekauft";
    public static final String MELDUNG_ZURUECK = "meldung.schuetzenfest.kasse.zurueck";
    public static final String MELDUNG_ZU_WENIG = "meldung.schuetzenfest.kasse.zu_wenig";
    public static final String MELDUNG_KURS = "meldung.schuetzenfest.kasse.kurs";

    public Wertmarkenkasse(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Schleicht der Spieler mit etwas in der Hand, ruft das Spiel useItemOn nicht auf; der
     * Rückruf holt das nach, damit Shift so viel wie möglich tauscht.
     */
    static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            BlockState state = level.getBlockState(hit.getBlockPos());
            if (player.isSpectator() || !player.isShiftKeyDown()
                    || !(state.getBlock() instanceof Wertmarkenkasse kasse)) {
                return InteractionResult.PASS;
            }
            InteractionResult r = kasse.useItemOn(player.getItemInHand(hand), state, level, hit.getBlockPos(), player,
                    hand, hit);
            // Any other item keeps the game's sneak rule.
            return r == InteractionResult.TRY_WITH_EMPTY_HAND ? InteractionResult.PASS : r;
        });
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack,
                                          BlockState state,
                                          Level level,
                                          BlockPos pos,
                                          Player player,
                                          InteractionHand hand,
                                          BlockHitResult hit) {
        // Any other item falls through to useWithoutItem, which shows the rate and the player's
        // balance.
        if (!stack.is(Items.EMERALD) && !stack.is(WertmarkenRegister.WERTMARKE)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The trade runs only on the server. On the client, SUCCESS is returned without touching
        // the inventory.
        if (player instanceof ServerPlayer spieler) {
            Tausch tausch = tauschen(spieler, stack, spieler.isShiftKeyDown(),
                    WertmarkenConfig.aktuell().kurs());
            // The message is sent even when nothing was traded, so a player without enough marks
            // is told why.
            spieler.sendOverlayMessage(tausch.meldung());
            if (tausch.getauscht()) {
                // With a null player, the sound goes to everyone nearby, including the trader.
                level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS,
                        0.6F, 1.2F);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state,
                                               Level level,
                                               BlockPos pos,
                                               Player player,
                                               BlockHitResult hit) {
        if (player instanceof ServerPlayer spieler) {
            Wertmarkenkurs kurs = WertmarkenConfig.aktuell().kurs();
            spieler.sendOverlayMessage(Component.translatable(MELDUNG_KURS,
                    kurs.markenProEmerald(), Wertmarken.zaehle(spieler)));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Ergebnis eines Tauschs.
     */
    public record Tausch(int emeralds, int marken, boolean getauscht, Component meldung) {
    }

    /**
     * Tauscht um und passt das Inventar des Spielers an.
     *
     * @param inHand was der Spieler in der Hand hält; nicht Emerald und nicht Marke → nichts.
     * @param alles  so viel wie möglich (Shift) statt eines einzelnen Emeralds
     */
    public static Tausch tauschen(ServerPlayer spieler, ItemStack inHand, boolean alles, Wertmarkenkurs kurs) {
        // The price is computed before the hand is shrunk, so an overflow in markenFuer throws
        // before any emerald is taken. Ten emeralds at a rate of 4 give 40 marks.
        if (inHand.is(Items.EMERALD)) {
            int emeralds = alles ? inHand.getCount() : 1;
            int marken = kurs.markenFuer(emeralds);

            inHand.shrink(emeralds);
            Wertmarken.gutschreiben(spieler, marken);
            return new Tausch(emeralds, marken, true,
                    Component.translatable(MELDUNG_GEKAUFT, emeralds, marken));
        }

        if (inHand.is(WertmarkenRegister.WERTMARKE)) {
            int vorhanden = Wertmarken.zaehle(spieler);
            // This counts marks across the whole inventory, not only the stack in hand. With 10
            // marks at a rate of 4, two emeralds are possible and 2 marks remain.
            int moeglich = kurs.emeraldsFuer(vorhanden);
            if (moeglich == 0) {
                return new Tausch(0, 0, false, Component.translatable(MELDUNG_ZU_WENIG,
                        kurs.markenProEmerald(), vorhanden));
            }

            // Without Shift, one emerald costs exactly markenProEmerald marks, which may come from
            // any slot.
            int emeralds = alles ? moeglich : 1;
            int marken = kurs.markenFuer(emeralds);
            if (!Wertmarken.abbuchen(spieler, marken)) {
                // Nicht erreichbar: der Vergleich eben galt für dasselbe Inventar.
                return new Tausch(0, 0, false, Component.translatable(MELDUNG_ZU_WENIG,
                        kurs.markenProEmerald(), vorhanden));
            }

            // In Emerald-Stapeln ausgeben, weil ein Stack nicht mehr als die Stapelgröße trägt.
            int stapel = new ItemStack(Items.EMERALD).getMaxStackSize();
            // Emeralds are paid out only after the marks are debited, so slots freed by the debit
            // can take them. 130 emeralds arrive as 64, 64 and 2.
            for (int offen = emeralds; offen > 0; offen -= stapel) {
                Wertmarken.geben(spieler, new ItemStack(Items.EMERALD, Math.min(offen, stapel)));
            }
            return new Tausch(emeralds, marken, true,
                    Component.translatable(MELDUNG_ZURUECK, marken, emeralds));
        }

        // useItemOn already filters out other items, so only direct callers ever get this empty
        // result.
        return new Tausch(0, 0, false, Component.empty());
    }
}
