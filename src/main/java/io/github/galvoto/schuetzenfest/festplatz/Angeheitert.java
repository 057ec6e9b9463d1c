/*
 * Registers an intoxication effect and a hangover effect and drives both from the server tick.
 * trinken is called once per drink: it reads the current intoxication, gets the new level and
 * duration from AngeheitertRegeln.nachGlas, clears any hangover and reapplies the intoxication.
 * register hooks the end of every server tick and calls sekunde every 20 ticks. sekunde nudges
 * grounded players sideways at random and turns an expiring intoxication into hangover plus
 * slowness. Both paths do nothing while the config flag angeheitert is off.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Der Rausch. Jedes Glas erhöht Stärke und Dauer des Effekts; solange er wirkt, wird der Spieler
 * jede Sekunde zufällig angestoßen, umso stärker, je höher die Stufe. Läuft er aus, folgt der
 * <em>Kater</em> zusammen mit Langsamkeit.
 */
public final class Angeheitert {

    /**
     * 20 * 120 = 2400 ticks, that is 120 seconds at 20 ticks per second; the hangover and its
     * slowness share this length.
     */
    public static final int KATER_DAUER = 20 * 120;

    private Angeheitert() {}

    public static final Holder<MobEffect> ANGEHEITERT = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT,
            Schuetzenfest.id("angeheitert"),
            new Effekt(MobEffectCategory.NEUTRAL, 0xF0BE28));

    public static final Holder<MobEffect> KATER = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT,
            Schuetzenfest.id("kater"),
            new Effekt(MobEffectCategory.HARMFUL, 0x6B7A8F));

    /**
     * Plain subclass that only passes a category and a colour to MobEffect; it adds no behaviour
     * of its own.
     */
    static final class Effekt extends MobEffect {
        Effekt(MobEffectCategory kategorie, int farbe) {
            super(kategorie, farbe);
        }
    }

    /** Ein Glas getrunken: Rausch verstärken bzw. beginnen, ein Kater endet dabei. */
    public static void trinken(ServerPlayer spieler) {
        if (!FestplatzConfig.aktuell().angeheitert()) {
            return;
        }
        MobEffectInstance jetzt = spieler.getEffect(ANGEHEITERT);
        // First glass gives nachGlas(0, 0, false), which is level 0 for 1800 ticks; at level 1
        // with 600 ticks left the result is level 2 for 2400 ticks.
        int[] neu = jetzt == null
                ? AngeheitertRegeln.nachGlas(0, 0, false)
                : AngeheitertRegeln.nachGlas(jetzt.getAmplifier(), jetzt.getDuration(), true);
        // Drinking ends any hangover and its slowness before the new intoxication is applied.
        if (spieler.removeEffect(KATER)) {
            // Slowness is removed only when a hangover was actually present, so slowness on a
            // player without a hangover stays untouched.
            spieler.removeEffect(MobEffects.SLOWNESS);
        }
        // The array holds level at index 0 and duration at index 1, while the constructor takes
        // duration first and amplifier second.
        spieler.addEffect(new MobEffectInstance(ANGEHEITERT, neu[1], neu[0], false, true, true));
    }

    private static void sekunde(MinecraftServer server) {
        if (!FestplatzConfig.aktuell().angeheitert()) {
            return;
        }
        for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
            MobEffectInstance effekt = spieler.getEffect(ANGEHEITERT);
            if (effekt == null) {
                continue;
            }
            // The check runs once per second, so 20 ticks or fewer means the effect would lapse
            // before the next check; converting it here makes sure the hangover always follows.
            if (effekt.getDuration() <= 20) {
                spieler.removeEffect(ANGEHEITERT);
                spieler.addEffect(new MobEffectInstance(KATER, KATER_DAUER, 0, false, true, true));
                // Slowness is added without particles or icon, so only the hangover is visible.
                spieler.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, KATER_DAUER, 0, false, false, false));
                continue;
            }
            if (spieler.onGround() && !spieler.isSpectator()) {
                RandomSource zufall = spieler.getRandom();
                // Level 0 gives 0.06, so each horizontal component lies in [-0.03, 0.03); level 3
                // gives 0.24, so each lies in [-0.12, 0.12).
                double staerke = 0.06 * (effekt.getAmplifier() + 1);
                spieler.push((zufall.nextDouble() - 0.5) * staerke, 0.0,
                        (zufall.nextDouble() - 0.5) * staerke);
                // Player movement is simulated on the client, so the changed velocity has to be
                // sent explicitly or the push would not take effect.
                spieler.connection.send(new ClientboundSetEntityMotionPacket(spieler));
            }
        }
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every 20th server tick, which is once per second at the normal tick rate.
            if (server.getTickCount() % 20 == 0) {
                sekunde(server);
            }
        });
    }
}
