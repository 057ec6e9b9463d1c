package io.github.galvoto.schuetzenfest.wertmarke;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.preisschiessen.PreisTabelle;

/**
 * Alles, was in {@code config/schuetzenfest/wertmarken.json} festgelegt wird: der Kurs
 * und die Preise des Preisschießens. Fehlende Felder bekommen die Standardwerte.
 */
public record WertmarkenEinstellungen(Wertmarkenkurs kurs, PreisTabelle preisschiessen) {

    /**
     * Die Festeinstellung, wenn die Datei fehlt oder ungültig ist.
     */
    public static final WertmarkenEinstellungen STANDARD =
            new WertmarkenEinstellungen(Wertmarkenkurs.STANDARD, PreisTabelle.STANDARD);

    /**
     * Der Kurs als Zahl. Als eigener Codec, damit ein ungültiger Wert aus der Datei
     * gar nicht erst ins Programm gelangt.
     */
    private static final Codec<Wertmarkenkurs> KURS_CODEC =
            Codec.intRange(1, Wertmarkenkurs.MAX_MARKEN_PRO_EMERALD)
                    .xmap(Wertmarkenkurs::new, Wertmarkenkurs::markenProEmerald);

    /**
     * Both keys may be missing and then take their default. A present but invalid value fails the
     * whole parse, and laden then uses STANDARD for everything. The range of KURS_CODEC matches
     * the Wertmarkenkurs constructor, so that constructor does not throw during decoding.
     */
    public static final Codec<WertmarkenEinstellungen> CODEC = RecordCodecBuilder.create(instanz -> instanz.group(
            KURS_CODEC
                    .optionalFieldOf("wertmarken_pro_emerald", Wertmarkenkurs.STANDARD)
                    .forGetter(WertmarkenEinstellungen::kurs),
            PreisTabelle.CODEC
                    .optionalFieldOf("preisschiessen", PreisTabelle.STANDARD)
                    .forGetter(WertmarkenEinstellungen::preisschiessen)
    ).apply(instanz, WertmarkenEinstellungen::new));
}
