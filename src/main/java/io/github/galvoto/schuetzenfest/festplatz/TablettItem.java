/*
 * An item that carries a count of one drink kind in a data component and hands out one drink per
 * use. Using it in the air serves the holder, and using it on another player serves that player.
 * Both paths act only on the server and go through ausgeben, which counts down the stored round
 * and resets it to LEER when the last drink goes. The tooltip shows the remaining count and kind.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Das Tablett trägt eine Runde Getränke (Sorte und Anzahl). Benutzen gibt
 * dem Träger selbst eins aus, Rechtsklick auf einen Spieler gibt diesem eins.
 */
public class TablettItem extends Item {

    public TablettItem(Properties props) {
        super(props);
    }

    /**
     * A stack without the component reads as LEER, so a fresh tablet is empty.
     */
    public static FestplatzKomponenten.TablettInhalt inhalt(ItemStack tablett) {
        return tablett.getOrDefault(FestplatzKomponenten.TABLETT_INHALT,
                FestplatzKomponenten.TablettInhalt.LEER);
    }

    @Override
    public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
        ItemStack tablett = spieler.getItemInHand(hand);
        // PASS leaves an empty tablet to other handling; on the client SUCCESS is returned with no
        // change, and the server does the work.
        if (inhalt(tablett).leer()) {
            return InteractionResult.PASS;
        }
        if (spieler instanceof ServerPlayer serverSpieler) {
            ausgeben(tablett, serverSpieler, serverSpieler);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack tablett, Player spieler,
                                                   LivingEntity ziel, InteractionHand hand) {
        // Non-player targets are ignored.
        if (!(ziel instanceof Player) || inhalt(tablett).leer()) {
            return InteractionResult.PASS;
        }
        if (spieler instanceof ServerPlayer geber && ziel instanceof ServerPlayer nehmer) {
            // The stack passed to ausgeben comes from the giver's hand.
            ausgeben(geber.getItemInHand(hand), geber, nehmer);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Gibt eine Runde aus: ein Getränk für den Nehmer, der Rest bleibt auf dem Tablett.
     *
     * @return {@code true}, wenn eine Runde ausgegeben wurde
     */
    public static boolean ausgeben(ItemStack tablett, ServerPlayer geber, ServerPlayer nehmer) {
        FestplatzKomponenten.TablettInhalt inhalt = inhalt(tablett);
        // The item check guards against a hand stack that is no longer a tablet; the giver gets
        // the empty message either way.
        if (!tablett.is(FestplatzItems.TABLETT) || inhalt.leer()) {
            geber.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.tablett.leer"));
            return false;
        }
        // The store happens before the drink is given: 3 drinks leave 2 of the same kind, and 1
        // drink leaves 0, which stores LEER.
        int rest = inhalt.anzahl() - 1;
        tablett.set(FestplatzKomponenten.TABLETT_INHALT,
                rest > 0
                        ? new FestplatzKomponenten.TablettInhalt(inhalt.sorte(), rest)
                        : FestplatzKomponenten.TablettInhalt.LEER);
        Ausschank.geben(nehmer, new ItemStack(FestplatzItems.getraenk(inhalt.sorte())));
        // Reference comparison: serving yourself sends no message.
        if (nehmer != geber) {
            nehmer.sendOverlayMessage(Component.translatable(
                    "meldung.schuetzenfest.tablett.runde",
                    geber.getDisplayName(), FestplatzTexte.sorte(inhalt.sorte())));
        }
        // Null as player means everyone near the receiver hears it.
        nehmer.level().playSound(null, nehmer.blockPosition(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.6F, 1.3F);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack tablett, Item.TooltipContext context,
                                TooltipDisplay anzeige, Consumer<Component> zeilen, TooltipFlag flag) {
        FestplatzKomponenten.TablettInhalt inhalt = inhalt(tablett);
        // Empty tablets add no tooltip line.
        if (!inhalt.leer()) {
            zeilen.accept(Component.translatable("tooltip.schuetzenfest.tablett.inhalt",
                            inhalt.anzahl(), FestplatzTexte.sorte(inhalt.sorte()))
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
