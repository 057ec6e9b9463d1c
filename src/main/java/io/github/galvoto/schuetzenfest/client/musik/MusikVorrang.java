package io.github.galvoto.schuetzenfest.client.musik;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Hält die Hintergrundmusik an, solange Musik dieses Mods am Ohr des Spielers hörbar ist.
 *
 * <p>Gestreamte Musikstücke des Mods werden beim Start gemerkt und jeden Tick auf Hörbarkeit
 * geprüft; nach einer hörbaren Note bleibt die Hintergrundmusik noch eine Weile still.
 */
public final class MusikVorrang {
    private MusikVorrang() {}

    /** Pegel, bis zu dem eine Quelle ohne Abstandsdämpfung als nicht hörbar gilt. */
    private static final float LEISE = 0.05f;

    /** Ticks, die die Hintergrundmusik nach der letzten hörbaren Note noch still bleibt. */
    private static final int NOTEN_NACHLAUF = 60;

    /** Gestartete Musikstücke des Mods, solange sie noch laufen. */
    private static final List<SoundInstance> LAUFEND = new ArrayList<>();

    /**
     * Counts client ticks and is raised once per tick. Note times are taken from it. letzteNote
     * starts at minus the hold time, so there is no silence at startup: on tick 1 the gap is 61.
     */
    private static int zaehler;

    /** Tick, in dem zuletzt eine Note hörbar gestartet wurde. */
    private static int letzteNote = -NOTEN_NACHLAUF;

    public static void register() {
        ClientLifecycleEvents.CLIENT_STARTED.register(mc -> {
            // Called for every sound that starts. Streamed mod music is kept for per-tick checks.
            // A mod note only records the current tick, and only when it is audible at eye height.
            mc.getSoundManager().addListener((klang, ereignisse, weite) -> {
                // Music is tested first, so a streamed sound under "musik." counts as a piece, not
                // as a note.
                if (istModMusik(klang)) {
                    LAUFEND.add(klang);
                } else if (istNote(klang)
                        && mc.player != null
                        && hoerbar(klang, mc.player.getEyePosition())) {
                    letzteNote = zaehler;
                }
            });
        });
        ClientTickEvents.END_CLIENT_TICK.register(MusikVorrang::tick);
    }

    private static boolean istModMusik(SoundInstance klang) {
        Sound sound = klang.getSound();
        return klang.getSource() == SoundSource.RECORDS
                && sound != null
                && sound.shouldStream()
                && "schuetzenfest".equals(klang.getIdentifier().getNamespace());
    }

    private static boolean istNote(SoundInstance klang) {
        return klang.getSource() == SoundSource.RECORDS
                && "schuetzenfest".equals(klang.getIdentifier().getNamespace())
                && klang.getIdentifier().getPath().startsWith("musik.");
    }

    private static void tick(Minecraft mc) {
        zaehler++;
        // Kurz nach einer hörbaren Note bleibt die Hintergrundmusik aus.
        if (zaehler - letzteNote < NOTEN_NACHLAUF) {
            // Stopped on every tick of the hold time. For a note recorded at count 100, ticks 101
            // to 159 stay silent.
            mc.getMusicManager().stopPlaying();
            return;
        }

        // With nothing tracked there is nothing to clean up or test.
        if (LAUFEND.isEmpty()) {
            return;
        }
        // Finished pieces are dropped before the player check, so the list is also trimmed while
        // there is no player.
        LAUFEND.removeIf(k -> !mc.getSoundManager().isActive(k));
        if (mc.player == null) {
            return;
        }

        Vec3 ohr = mc.player.getEyePosition();
        // One audible piece is enough to stop the background music.
        for (SoundInstance k : LAUFEND) {
            if (hoerbar(k, ohr)) {
                mc.getMusicManager().stopPlaying();
                return;
            }
        }
    }

    /**
     * Ist der Klang am Ohr hörbar?
     *
     * <p>Relative und ungedämpfte Klänge zählen nach ihrem Pegel, alle anderen nach ihrer
     * Reichweite von 16 Blöcken, mit dem Pegel vergrößert.
     */
    private static boolean hoerbar(SoundInstance klang, Vec3 ohr) {
        // Relative sounds follow the listener, so distance plays no part and only the volume
        // counts.
        if (klang.isRelative()) {
            return klang.getVolume() > LEISE;
        }
        if (klang.getAttenuation() == SoundInstance.Attenuation.NONE) {
            return klang.getVolume() > LEISE;
        }
        // Volume below 1 keeps 16 blocks; volume 2 gives 32. Squared distances are compared, so no
        // square root is needed.
        double weite = 16 * Math.max(1f, klang.getVolume());
        return ohr.distanceToSqr(klang.getX(), klang.getY(), klang.getZ()) < weite * weite;
    }
}
