/*
 * Lets a player open a ticket item: on the server the use draws a number from 0 to 99 and passes
 * it to LosbudenRegeln.ziehen. aufreissen then takes one ticket from the held stack, hands over
 * the matching prize item, shows a translated overlay message and plays a sound chosen by the
 * outcome. The client only reports success, so no prize is drawn there.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ein Los, das der Gast aufreißt.
 *
 * <p>Was im Los steht, wird erst beim Aufreißen gezogen.
 */
public class LosItem extends Item {

    public LosItem(Properties eigenschaften) {
        super(eigenschaften);
    }

    /** Gezogen wird nur auf dem Server; der Client meldet bloß Erfolg. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The held stack itself is passed on, so shrinking it in aufreissen removes the ticket
        // from the player's hand.
        if (player instanceof ServerPlayer spieler) {
            ItemStack los = player.getItemInHand(hand);
            aufreissen(spieler, los, LosbudenRegeln.ziehen(spieler.getRandom().nextInt(100)));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Reißt das Los auf: verbraucht es, gibt den Preis und meldet ihn.
     */
    public static void aufreissen(net.minecraft.server.level.ServerPlayer spieler, net.minecraft.world.item.ItemStack los, LosbudenRegeln.Gewinn gewinn) {
        // An empty stack ends here, before anything is consumed, given, shown or played.
        if (los.isEmpty()) {
            return;
        }

        los.shrink(1);

        // A blank ticket maps to ItemStack.EMPTY; WERTMARKEN gives two tokens in a single stack.
        ItemStack preis = switch (gewinn) {
            case NIETE -> ItemStack.EMPTY;
            case ROSE -> new ItemStack(KirmesItems.KIRMESROSE);
            case WERTMARKEN ->
                    new ItemStack(WertmarkenRegister.WERTMARKE, 2);
            case ERDBEERSEKT -> new ItemStack(KirmesItems.ERDBEERSEKT);
            case PLUESCHTEDDY -> new ItemStack(KirmesItems.PLUESCHTEDDY);
        };
        // Both switches are expressions over the enum, so a new Gewinn constant must be added to
        // each before the code compiles.
        String meldung = switch (gewinn) {
            case NIETE -> "meldung.schuetzenfest.los.niete";
            case ROSE -> "meldung.schuetzenfest.los.rose";
            case WERTMARKEN -> "meldung.schuetzenfest.los.wertmarken";
            case ERDBEERSEKT -> "meldung.schuetzenfest.los.sekt";
            case PLUESCHTEDDY -> "meldung.schuetzenfest.los.teddy";
        };

        // Only the blank ticket yields an empty stack, so it is the one case that hands nothing
        // over.
        if (!preis.isEmpty()) {
            Wertmarken.geben(spieler, preis);
        }

        // Every message, including the blank one, receives 2 as its format argument.
        spieler.sendOverlayMessage(Component.translatable(meldung, 2));

        // With null as the player, the sound is sent to everyone nearby, including the opener;
        // blanks get a page turn at pitch 0.7.
        if (gewinn == LosbudenRegeln.Gewinn.NIETE) {
            spieler.level().playSound(null, spieler.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.7F);
        } else if (gewinn == LosbudenRegeln.Gewinn.PLUESCHTEDDY) {
            // Hauptgewinn: deutlicher Klang.
            spieler.level().playSound(null, spieler.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            spieler.level().playSound(null, spieler.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8F, 1.0F);
        }
    }
}
