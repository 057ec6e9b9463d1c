package io.github.galvoto.schuetzenfest.kleidung;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Was der Dorfbewohner im Moment trägt. Gespeichert als Attachment am Dorfbewohner
 * ({@link DorfKleidung#UNIFORM}).
 */
public enum DorfUniform {

    /** Alltag - kein Eintrag, die Alltagskleidung wird getragen */
    KEINE,
    /** Festgewand der Schützen */
    SCHUETZE,
    /** Spielmannszug */
    SPIELMANN,
    /** Der Präsident */
    PRAESIDENT,
    /** Blaskapelle */
    MUSIKER;

    /**
     * values() returns a fresh array on every call, so it is cached once.
     */
    private static final DorfUniform[] WERTE = values();

    /**
     * The network sends the ordinal: reordering constants changes the ids both sides must agree
     * on. Ids out of range decode to KEINE.
     */
    public static final StreamCodec<ByteBuf, DorfUniform> STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> i >= 0 && i < WERTE.length ? WERTE[i] : KEINE, Enum::ordinal);

    /**
     * Saved data uses the name, so reordering is harmless there. Renaming a constant makes stored
     * entries decode as KEINE.
     */
    public static final Codec<DorfUniform> CODEC = Codec.STRING.xmap(
            DorfUniform::vonName, Enum::name);

    private static DorfUniform vonName(String name) {
        for (DorfUniform u : WERTE) if (u.name().equals(name)) return u;
        return KEINE;
    }

    /**
     * Während des Fests behalten Erwachsene eine einmal angelegte Uniform: fällt die neue weg,
     * bleibt die alte (der Präsident wird dann Schütze), und Musiker werden nicht zu Schützen.
     */
    public static DorfUniform behalten(DorfUniform bisher, DorfUniform neu, boolean festLaeuft, boolean erwachsen) {
        // Outside the fest, for children, or with nothing worn yet, the new value applies
        // unchanged.
        if (!festLaeuft || !erwachsen || bisher == null || bisher == KEINE) return neu;
        // Example: a president leaving the village keeps a uniform, but as SCHUETZE.
        if (neu == KEINE) return bisher == PRAESIDENT ? SCHUETZE : bisher;
        // Spielmann und Musiker bleiben es
        if (neu == SCHUETZE && (bisher == SPIELMANN || bisher == MUSIKER)) return bisher;
        return neu;
    }

    /**
     * Without the blaskapelle flag every instrument player becomes SPIELMANN, never MUSIKER.
     */
    public static DorfUniform bestimmen(boolean festLaeuft, boolean erwachsen, boolean imSchuetzendorf,
            boolean praesident, boolean spieltInstrument, boolean festAusruestung) {
        return bestimmen(festLaeuft, erwachsen, imSchuetzendorf, praesident, spieltInstrument,
                false, festAusruestung);
    }

    public static DorfUniform bestimmen(boolean festLaeuft, boolean erwachsen, boolean imSchuetzendorf,
            boolean praesident, boolean spieltInstrument, boolean blaskapelle, boolean festAusruestung) {
        if (!festLaeuft || !erwachsen) return KEINE;
        // Der Präsident trägt seine Uniform nur im Schützendorf
        if (praesident && imSchuetzendorf) return PRAESIDENT;
        if (spieltInstrument) return blaskapelle ? MUSIKER : SPIELMANN;
        // Außerhalb der Dörfer nur mit Festausrüstung
        if (!imSchuetzendorf && !festAusruestung) return KEINE;
        return SCHUETZE;
    }
}
