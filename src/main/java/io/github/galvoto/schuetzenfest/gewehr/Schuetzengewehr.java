package io.github.galvoto.schuetzenfest.gewehr;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.schuss.Schuss;
import io.github.galvoto.schuetzenfest.schuss.SchussAuswertung;
import io.github.galvoto.schuetzenfest.schuss.SchussErgebnis;
import io.github.galvoto.schuetzenfest.schuss.SchussEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Das Schützengewehr: zielen durch Halten der Nutzung, schießen beim
 * Loslassen.
 *
 * <h2>Ablauf</h2>
 * <ol>
 *   <li>Während der Abklingzeit lässt sich nicht anlegen.</li>
 *   <li>Anschlag unter dem Mindestmaß: kein Schuss, nur eine Meldung.</li>
 *   <li>Sonst Auswertung des Schusses durch die aktuelle
 *   {@link SchussAuswertung}.</li>
 *   <li>Schussgeräusch mit Mündungsrauch oder Klick, je nach Ergebnis.</li>
 *   <li>Abklingzeit nach scharfem Schuss 40 Ticks, sonst 10 Ticks.</li>
 * </ol>
 *
 * <h2>Logging</h2>
 * Fehler aus der Auswertung werden nur im Serverlog festgehalten, nicht an
 * Spieler gemeldet; der Schuss gilt dann als nicht freigegeben.
 */
public class Schuetzengewehr extends Item {
    /** Sprachschlüssel der Meldung bei zu kurzem Anschlag. */
    public static final String MELDUNG_ZU_FRUEH = "meldung.schuetzenfest.schuss.zu_frueh";
    public static final String ZIEL_UNBEKANNT = "meldung.schuetzenfest.schuss.ziel_unbekannt";

    public Schuetzengewehr(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gewehr = player.getItemInHand(hand);
        // Während der Abklingzeit lässt sich nicht anlegen.
        if (player.getCooldowns().isOnCooldown(gewehr)) {
            return InteractionResult.FAIL;
        }
        // Gezielt wird, solange die Nutzung gehalten wird; geschossen beim Loslassen.
        player.startUsingItem(hand);
        // Use has to start here so that the game later calls releaseUsing with the remaining time.
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack itemStack) {
        // Anlegen wie beim Bogen.
        return ItemUseAnimation.BOW;
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // Praktisch unbegrenzte Anschlagsdauer.
        return GewehrRegeln.MAX_ANSCHLAG_TICKS;
    }

    @Override
    public boolean releaseUsing(ItemStack itemStack, Level level, LivingEntity user, int remainingTime) {
        // releaseUsing also runs on the client. Only the server side shoots; the client returns
        // false without a message.
        if (!(user instanceof ServerPlayer schuetze)) {
            return false;
        }
        // Zu kurzer Anschlag: nur eine Meldung, kein Schuss.
        int anschlag = GewehrRegeln.anschlagTicks(remainingTime);
        if (GewehrRegeln.abzug(anschlag) == GewehrRegeln.Abzug.ZU_FRUEH) {
            schuetze.sendOverlayMessage(Component.translatable(MELDUNG_ZU_FRUEH));
            return false;
        }
        schiessen(schuetze, itemStack);
        return true;
    }

    /**
     * Führt die aktuelle Auswertung aus und setzt ihr Ergebnis um: Effekte,
     * Meldung, Abklingzeit, Statistik und das Ereignis nach dem Schuss.
     */
    public static SchussErgebnis schiessen(ServerPlayer schuetze, ItemStack gewehr) {
        return schiessen(schuetze, gewehr, SchussAuswertung.aktuelle());
    }

    /** Überladung mit expliziter Auswertung. */
    public static SchussErgebnis schiessen(ServerPlayer schuetze, ItemStack gewehr, SchussAuswertung auswertung) {
        ServerLevel level = schuetze.level();
        // The evaluation gets a copy of the held stack, so changes it makes to that copy do not
        // reach the weapon in hand.
        Schuss schuss = new Schuss(schuetze, level, schuetze.getEyePosition(), schuetze.getLookAngle(),
                GewehrRegeln.REICHWEITE, gewehr.copy());
        SchussErgebnis ergebnis;
        // Only RuntimeException is caught. Errors still propagate, and then no effects, cooldown
        // or event happen.
        try {
            ergebnis = auswertung.auswerten(schuss);
        } catch (RuntimeException e) {
            // Ein Fehler wird nur protokolliert; der Schuss gilt dann als nicht freigegeben.
            Schuetzenfest.LOGGER.error("Schussauswertung fehlgeschlagen für {}", schuetze.getName().getString(), e);
            ergebnis = null;
        }
        // A null from the evaluation is handled like a failure, so every later step gets a
        // non-null result.
        if (ergebnis == null) {
            ergebnis = SchussErgebnis.von(SchussErgebnis.Art.NICHT_FREIGEGEBEN);
        }
        // Effects, message, cooldown and stat come first. The event fires last, so listeners see
        // the cooldown already set; it fires for non-live results too.
        effekte(schuss, ergebnis);
        schuetze.sendOverlayMessage(meldung(ergebnis));
        schuetze.getCooldowns().addCooldown(gewehr, GewehrRegeln.abklingzeit(ergebnis.art()));
        if (ergebnis.art().scharf()) {
            // Only live shots count toward the usage statistic; clicks do not.
            schuetze.awardStat(Stats.ITEM_USED.get(gewehr.getItem()));
        }
        SchussEvents.NACH_SCHUSS.invoker().nachSchuss(schuss, ergebnis);
        return ergebnis;
    }

    /** Die Meldung zum Ergebnis über der Hotbar, mit Ziel oder Ersatztext. */
    public static Component meldung(SchussErgebnis ergebnis) {
        // The message key always receives one argument: the target, or the fallback text when
        // there is none.
        Component ziel = ergebnis.ziel().orElseGet(() -> Component.translatable(ZIEL_UNBEKANNT));
        return Component.translatable(ergebnis.art().meldungsSchluessel(), ziel);
    }

    private static void effekte(Schuss schuss, SchussErgebnis ergebnis) {
        ServerLevel level = schuss.level();
        ServerPlayer schuetze = schuss.schuetze();
        // Non-live results make only a quiet, higher-pitched click, with no smoke or flame.
        if (!ergebnis.art().scharf()) {
            level.playSound(null, schuetze.getX(), schuetze.getY(), schuetze.getZ(),
                    ModSounds.GEWEHR_KLICK, SoundSource.PLAYERS, 0.6F, 1.4F);
            return;
        }
        level.playSound(null, schuetze.getX(), schuetze.getY(), schuetze.getZ(),
                ModSounds.GEWEHR_SCHUSS, SoundSource.PLAYERS, 2.0F, 1.0F);
        // Rauch und Flamme kurz vor dem Auge in Blickrichtung, etwas tiefer.
        Vec3 muendung = schuss.start().add(schuss.richtung().scale(1.2)).add(0.0, -0.2, 0.0);
        level.sendParticles(ParticleTypes.SMOKE, muendung.x, muendung.y, muendung.z,
                6, 0.05, 0.05, 0.05, 0.01);
        level.sendParticles(ParticleTypes.FLAME, muendung.x, muendung.y, muendung.z,
                2, 0.02, 0.02, 0.02, 0.0);
    }
}
