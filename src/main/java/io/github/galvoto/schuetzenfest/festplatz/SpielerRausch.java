/*
 * Tracks each player's drunkenness as a persistent attachment and turns it into effects on the
 * server. getrunken adds a drink and shows an overlay when the stage changes. A server tick hook
 * calls sekunde once every 20 ticks, and sekunde runs pruefen for each living player who carries
 * the attachment. pruefen first fires a hangover that is due, then sobers the state, renews the
 * drunk effects, may trigger vomiting, and finally stores or removes the attachment. getrunken and
 * sekunde do nothing while the angeheitert setting is off.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Rausch und Kater der Spieler.
 *
 * Der Rausch hängt als persistentes {@link net.fabricmc.fabric.api.attachment.v1.AttachmentTarget
 * Attachment} am Spieler.
 */
public final class SpielerRausch {

    /**
     * Stored with the player through Rausch.CODEC; a player without it counts as sober through
     * rausch().
     */
    public static final AttachmentType<Rausch> RAUSCH = AttachmentRegistry.create(
            Schuetzenfest.id("spieler_rausch"),
            b -> b.persistent(Rausch.CODEC));

    // Übersetzungsschlüssel der Meldungen.
    public static final String BESOFFEN = "meldung.schuetzenfest.rausch.besoffen";
    public static final String SEHR_BESOFFEN = "meldung.schuetzenfest.rausch.sehr_besoffen";
    public static final String ABSOLUT = "meldung.schuetzenfest.rausch.absolut";
    public static final String KOTZEN = "meldung.schuetzenfest.rausch.kotzen";

    /** Alle Schlüssel, die diese Klasse verschickt. */
    public static final String[] TEXTE = {BESOFFEN, SEHR_BESOFFEN, ABSOLUT, KOTZEN};

    private SpielerRausch() {
    }

    /**
     * Falls back to NUECHTERN, so callers can compare stages without a null check.
     */
    public static Rausch rausch(ServerPlayer p) {
        Rausch r = p.getAttached(RAUSCH);
        return r == null ? Rausch.NUECHTERN : r;
    }

    /** Zählt ein Getränk zum Rausch und meldet einen Stufenwechsel. */
    public static void getrunken(ServerPlayer p) {
        if (!FestplatzConfig.aktuell().angeheitert()) {
            return;
        }
        ServerLevel level = p.level();
        Rausch alt = rausch(p);
        // The new state carries the current game time and the village day, which katerFaellig
        // later checks.
        Rausch neu = alt.getrunken(true, level.getGameTime(),
                Schuetzendorf.heute(level.getServer()));
        p.setAttached(RAUSCH, neu);

        // Die Warnung kommt, wenn die Stufe kippt — nicht für jedes Bier einzeln.
        if (neu.stufe() != alt.stufe()) {
            // Only BESOFFEN, SEHR_BESOFFEN and ABSOLUT have a message; any other stage maps to
            // null and sends nothing.
            String schluessel = switch (neu.stufe()) {
                case BESOFFEN -> BESOFFEN;
                case SEHR_BESOFFEN -> SEHR_BESOFFEN;
                case ABSOLUT -> ABSOLUT;
                default -> null;
            };
            if (schluessel != null) {
                p.sendOverlayMessage(Component.translatable(schluessel));
            }
        }
    }

    private static void sekunde(MinecraftServer server) {
        if (!FestplatzConfig.aktuell().angeheitert()) {
            return;
        }
        long heute = Schuetzendorf.heute(server);
        // Sobering span in ticks: minutes × 60 s × 20 ticks, so 5 minutes give 6000 ticks.
        long abbau = 20L * 60L * FestplatzConfig.aktuell().npcAusnuechternMinuten();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Skips sober players, who carry no attachment, and dead players.
            if (!p.hasAttached(RAUSCH) || !p.isAlive()) {
                continue;
            }
            pruefen(p, p.level().getGameTime(), heute, abbau);
        }
    }

    /**
     * Baut den Rausch seit dem letzten Prüfen ab, weckt den fälligen Kater
     * und lässt die Trunkenen taumeln und kotzen.
     */
    public static void pruefen(ServerPlayer p, long jetzt, long heute, long abbauTicks) {
        // Reads the raw attachment rather than rausch(), so a sober player returns here without
        // anything being written.
        Rausch alt = p.getAttached(RAUSCH);
        if (alt == null) {
            return;
        }
        Rausch r = alt;
        // The hangover comes first: drunk status and nausea are cleared, and if the rules give a
        // hangover for the peak, Kater, slowness and weakness all get the same duration.
        if (r.katerFaellig(heute)) {
            RauschRegeln.Kater k = RauschRegeln.kater(r.spitze());
            p.removeEffect(Angeheitert.ANGEHEITERT);
            p.removeEffect(MobEffects.NAUSEA);
            if (k.da()) {
                p.addEffect(new MobEffectInstance(Angeheitert.KATER, k.dauer(),
                        0, false, true, true));
                wirkung(p, MobEffects.SLOWNESS, k.langsamkeit(), k.dauer());
                wirkung(p, MobEffects.WEAKNESS, k.schwaeche(), k.dauer());
            }
            r = r.nachKater();
        }
        // Sobering runs after the hangover, so the stage below is the decayed one.
        r = r.ausnuechtern(jetzt, abbauTicks);

        RauschRegeln.Stufe stufe = r.stufe();
        // Relies on enum order: BESOFFEN and every constant after it count as drunk.
        boolean besoffen = stufe.ordinal() >= RauschRegeln.Stufe.BESOFFEN.ordinal();
        if (besoffen) {
            // Den Dauerstatus nur nachziehen, wenn er fehlt, zu schwach ist
            // oder bald abläuft.
            MobEffectInstance an = p.getEffect(Angeheitert.ANGEHEITERT);
            // The status lasts 30 × 60 = 1800 ticks at amplifier 3; Kater is removed first so that
            // it and the drunk status do not stack.
            if (an == null || an.getAmplifier() < 3 || an.getDuration() < 30 * 60) {
                p.removeEffect(Angeheitert.KATER);
                p.addEffect(new MobEffectInstance(Angeheitert.ANGEHEITERT,
                        30 * 60, 3, false, true, true));
            }
            MobEffectInstance uebel = p.getEffect(MobEffects.NAUSEA);
            // Nausea is topped up to 240 ticks once fewer than 100 remain; with the check every 20
            // ticks it never lapses while the player is drunk.
            if (uebel == null || uebel.getDuration() < 5 * 20) {
                p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 12 * 20, 0,
                        false, false, false));
            }
            // A 60-tick slowness renewed every second; a negative strength from the rules adds
            // nothing.
            wirkung(p, MobEffects.SLOWNESS, RauschRegeln.langsamkeit(stufe), 3 * 20);
        }
        if (r.darfKotzen(jetzt)) {
            kotzen(p);
            // Records the vomit along with a random value from 800 to 1600 inclusive, because
            // nextLong excludes its upper bound.
            r = r.gekotzt(jetzt, ThreadLocalRandom.current()
                    .nextLong(800L, 1601L));
        }
        // Uses the stage from before the vomit. At ABSOLUT the player gets Weakness II, and health
        // above 4 (two hearts) is cut to 4.
        if (stufe == RauschRegeln.Stufe.ABSOLUT) {
            wirkung(p, MobEffects.WEAKNESS, 1, 3 * 20);
            if (p.getHealth() > 4.0F) {
                p.setHealth(4.0F);
            }
        }

        // With no drinks and no peak left, the attachment goes, so sekunde stops visiting the
        // player; otherwise it is written only when it changed.
        if (r.biere() == 0 && r.spitze() == 0) {
            p.removeAttached(RAUSCH);
        } else if (!r.equals(alt)) {
            p.setAttached(RAUSCH, r);
        }
    }

    // Eine negative Stufe heißt: keine Wirkung.
    private static void wirkung(ServerPlayer p, Holder<MobEffect> effekt, int stufe, int dauer) {
        if (stufe < 0) {
            return;
        }
        // Adds the effect without particles or icon.
        p.addEffect(new MobEffectInstance(effekt, dauer, stufe, false, false, false));
    }

    /** Partikel, Geräusch, Hunger und Meldung beim Kotzen. */
    static void kotzen(ServerPlayer p) {
        ServerLevel level = p.level();
        // Direction from yaw alone (pitch 0): 14 particles appear 0.6 blocks ahead on the
        // horizontal plane, 0.3 below eye height.
        Vec3 blick = Vec3.directionFromRotation(0.0F, p.getYHeadRot());
        level.sendParticles(ParticleTypes.ITEM_SLIME,
                p.getX() + blick.x * 0.6, p.getEyeY() - 0.3, p.getZ() + blick.z * 0.6,
                14, 0.1, 0.05, 0.1, 0.05);
        // Null as player means everyone nearby hears it, the drinker too; pitch 0.5 lowers the
        // burp.
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_BURP,
                SoundSource.PLAYERS, 1.0F, 0.5F);
        // Leergekotzt hat Hunger: ein kurzes Loch im Magen.
        p.addEffect(new MobEffectInstance(MobEffects.HUNGER, 5 * 20, 1, false, false, false));
        // Slowness V for 30 ticks briefly pins the player in place.
        p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 4, false, false, false));
        p.sendOverlayMessage(Component.translatable(KOTZEN));
    }

    static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Fires once every 20 ticks, on ticks 11, 31, 51 and so on.
            if (server.getTickCount() % 20 == 11) {
                sekunde(server);
            }
        });
    }
}
