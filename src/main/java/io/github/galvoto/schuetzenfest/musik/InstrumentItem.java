package io.github.galvoto.schuetzenfest.musik;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Ein tragbares Instrument. Benutzt man es, spielt es einen Ton seiner Stimme.
 *
 * <p>Bei melodischen Stimmen wählt der Blick nach oben/unten die Tonhöhe, von fis3 bis fis5;
 * andere Stimmen spielen immer den mittleren Ton. Mit Schleichen wird der Ton betont.
 */
public class InstrumentItem extends Item {

    /** Abklingzeit nach jedem gespielten Ton, in Ticks. */
    public static final int ABKLINGZEIT_TICKS = 3;

    private final Stimme stimme;

    public InstrumentItem(Stimme stimme, Item.Properties properties) {
        super(properties);
        this.stimme = stimme;
    }

    public Stimme stimme() {
        return stimme;
    }

    /** Blick ganz nach oben ergibt den höchsten Ton, ganz nach unten den tiefsten. */
    public static int tonAusBlick(float xRot) {
        // Minecraft pitch -90 means looking up. So -90 gives 24 (fis5), 0 gives 12 and 90 gives 0
        // (fis3).
        float begrenzt = Math.max(-90f, Math.min(90f, xRot));
        return Math.round((90f - begrenzt) / 180f * Note.HOECHSTER_TON);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client nothing is played; the sound, cooldown and event come only from the
        // server.
        if (!(player instanceof ServerPlayer spieler) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // 12 is the middle tone, with pitch factor 1.0.
        int ton = stimme.melodisch() ? tonAusBlick(spieler.getXRot()) : 12;
        Note note = new Note(0, stimme, ton, spieler.isShiftKeyDown());
        Kapelle.note(serverLevel, spieler.position(), note, 1.0f);
        // The cooldown is set on the stack in the used hand and lasts 3 ticks.
        spieler.getCooldowns().addCooldown(spieler.getItemInHand(hand), ABKLINGZEIT_TICKS);
        MusikEvents.NOTE_GESPIELT.invoker().noteGespielt(spieler, note);
        return InteractionResult.SUCCESS;
    }
}
