package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * Der Trichter. Rechtsklick (mit einem vollen Getränk in der Hand) startet das Trichtern
 * (ItemUseAnimation.TOOT_HORN). Nach abgelaufener Zeit gehen so viele Gläser weg, wie
 * {@link RauschRegeln#trichterGlaeser} erlaubt; alkoholische Getränke wirken über {@link Angeheitert}.
 * Spieler im Umkreis erfahren davon.
 */
public class TrichterItem extends Item {
    /** Wer weiter entfernt steht, bekommt das Trichtern nicht mit. */
    static final double ZUSCHAUER_RADIUS = 16;

    public TrichterItem(Item.Properties properties) {
        super(properties);
    }

    // ------------------------------------------------------------------
    // ZUM TRICHTERN GEEIGNET
    // ------------------------------------------------------------------

    /** Die erste Hand mit einem vollen Getränk, oder null. */
    static InteractionHand glasHand(LivingEntity wer) {
        // InteractionHand.values() lists the main hand before the off hand, so the main hand wins
        // when both hold a full drink.
        for (InteractionHand hand : InteractionHand.values()) {
            if (GetraenkItem.voll(wer.getItemInHand(hand))) return hand;
        }
        return null;
    }

    /** Hält eine Hand ein Getränk, das schon angetrunken ist? */
    public static boolean angetrunkenInDerHand(LivingEntity wer) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = wer.getItemInHand(hand);
            // Only drinks count; an empty hand or any other item is never "angetrunken". use()
            // relies on this to pick the right message.
            if (s.getItem() instanceof GetraenkItem && !GetraenkItem.voll(s)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // BENUTZEN
    // ------------------------------------------------------------------

    @Override
    public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
        // This check runs on client and server alike, so without a full glass the use animation
        // never starts on either side.
        if (glasHand(spieler) == null) {
            // Ohne volles Glas geht’s nicht.
            if (spieler instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable(angetrunkenInDerHand(sp)
                        ? "meldung.schuetzenfest.trichter.angetrunken"
                        : "meldung.schuetzenfest.trichter.leer"));
            }
            return InteractionResult.FAIL;
        }
        // Starts the 30-tick use; finishUsingItem runs only if the player holds it that long.
        spieler.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.TOOT_HORN;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity wer) {
        return 30; // 1,5 Sekunden insgesamt
    }

    @Override
    public void onUseTick(Level level, LivingEntity wer, ItemStack stack, int restTicks) {
        // Alle 5 Ticks ein hörbares Glucksen (Milch trinken).
        if (level instanceof ServerLevel server && restTicks % 5 == 0) {
            // restTicks counts down, so the sound plays every 5 ticks, a quarter second apart.
            server.playSound(null, wer.blockPosition(), SoundEvents.WANDERING_TRADER_DRINK_MILK,
                    SoundSource.PLAYERS, 0.6F, 0.8F);
        }
    }

    /**
     * Fertig geschüttet. Auf dem Server wird getrichtert, siehe {@link #trichtern}.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity wer) {
        if (level instanceof ServerLevel server && wer instanceof ServerPlayer spieler) {
            trichtern(server, spieler);
        }
        // The funnel itself is returned unchanged and is never used up.
        return stack;
    }

    /** Die Leerung selbst – ohne Nutzungszeit, direkt aufrufbar. Liefert die Zahl der geleerten Gläser. */
    public static int trichtern(ServerLevel level, ServerPlayer spieler) {
        // Check the hand again: the full glass may have left the hand during the 1.5 seconds.
        InteractionHand hand = glasHand(spieler);
        if (hand == null) return 0;

        ItemStack glaeser = spieler.getItemInHand(hand);
        // The cast relies on GetraenkItem.voll accepting only GetraenkItem stacks.
        Getraenk sorte = ((GetraenkItem) glaeser.getItem()).sorte();
        int anzahl = RauschRegeln.trichterGlaeser(glaeser.getCount(), 0, Integer.MAX_VALUE);
        // Return before anything is consumed, so a result of 0 costs the player nothing.
        if (anzahl == 0) return 0;

        // Die vollen Gläser verschwinden, leere Biergläser kommen zurück (nicht im Kreativmodus).
        glaeser.consume(anzahl, spieler);
        // ItemStack.consume does not shrink the stack for players with infinite materials, so
        // empty glasses are only handed back when full ones were actually taken.
        if (!spieler.hasInfiniteMaterials()) {
            Ausschank.geben(spieler, new ItemStack(FestplatzItems.BIERGLAS, anzahl));
        }

        // Effects and the event fire once per glass, e.g. three glasses give three calls of
        // Angeheitert.trinken.
        for (int i = 0; i < anzahl; i++) {
            if (sorte.alkoholisch()) {
                Angeheitert.trinken(spieler);
                SpielerRausch.getrunken(spieler);
            }
            FestplatzEvents.GETRAENK_GETRUNKEN.invoker().getrunken(spieler, sorte);
        }
        // One food point per glass, with saturation modifier 0.1.
        spieler.getFoodData().eat(anzahl, 0.1F);

        level.playSound(null, spieler.blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 1.0F, 0.7F);
        Component name = Component.translatable(FestplatzItems.getraenk(sorte).getDescriptionId());
        spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.trichter.geschafft", anzahl, name));

        // Die Zuschauer im Umkreis bekommen es mit.
        Component meldung = Component.translatable("meldung.schuetzenfest.trichter.zuschauer",
                spieler.getDisplayName(), anzahl, name);
        for (ServerPlayer andere : level.players()) {
            // Compares squared distances, 16² = 256. The drinker is left out because they already
            // got the overlay message.
            if (andere != spieler && andere.distanceToSqr(spieler) <= ZUSCHAUER_RADIUS * ZUSCHAUER_RADIUS) {
                andere.sendSystemMessage(meldung);
            }
        }
        return anzahl;
    }
}
