package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hausverbot: eine Zeitmarke (Spielzeit in Ticks) am Wesen, bis zu der das Verbot gilt.
 * Sie bleibt über den Tod hinaus erhalten.
 */
public final class Hausverbot {

    /** Standarddauer: zwölftausend Ticks, ein halber Spieltag. */
    public static final long DAUER = 12_000L;

    /**
     * persistent(Codec.LONG) stores the mark with the entity across saves. copyOnDeath carries it
     * over on respawn.
     */
    public static final AttachmentType<Long> BIS = AttachmentRegistry.create(
            Schuetzenfest.id("hausverbot"),
            builder -> builder.persistent(Codec.LONG).copyOnDeath());

    private Hausverbot() {
    }

    /** Erteilt das Verbot — für {@link #DAUER}. */
    public static void erteilen(LivingEntity wer, Security.Grund grund) {
        erteilen(wer, grund, DAUER);
    }

    /**
     * Erteilt das Verbot für {@code ticks}. Eine frische Marke verkürzt keine längere,
     * verlängert aber eine kürzere.
     */
    public static void erteilen(LivingEntity wer, Security.Grund grund, long ticks) {
        // The mark is an absolute game time. At tick 1000, DAUER gives a mark of 13000.
        long bis = wer.level().getGameTime() + ticks;
        Long alt = wer.getAttached(BIS);
        // Taking the maximum means a shorter new ban never shortens a longer one.
        wer.setAttached(BIS, alt == null ? bis : Math.max(alt, bis));
    }

    /** Hat er Hausverbot? Abgelaufene Marken werden dabei entfernt. */
    public static boolean hat(LivingEntity wer) {
        Long bis = wer.getAttached(BIS);
        if (bis == null) {
            return false;
        }
        // The ban has expired on the tick equal to the mark. The expired mark is removed as a side
        // effect of this check.
        if (wer.level().getGameTime() >= bis) {
            wer.removeAttached(BIS);
            return false;
        }
        return true;
    }

    /** Restliche Ticks — 0, wenn kein (gültiges) Verbot mehr hängt. */
    public static long rest(LivingEntity wer) {
        // hat() removes expired marks first, so BIS is present here. Example: mark 13000 at tick
        // 12000 leaves 1000.
        return hat(wer) ? wer.getAttached(BIS) - wer.level().getGameTime() : 0L;
    }

    /** Hebt das Verbot sofort auf. */
    public static void aufheben(LivingEntity wer) {
        wer.removeAttached(BIS);
    }
}
