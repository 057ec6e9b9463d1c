/*
 * Holds a club's main and second colour as 24-bit RGB integers and converts them to and from the
 * forms used elsewhere. For the JSON config, each colour is written and read as "#RRGGBB" text
 * through HEX, and CODEC builds the record from those two fields. For the network, STREAM_CODEC
 * sends both colours as plain ints. Every instance passes through the compact constructor, which
 * strips any bits above the low 24, whichever codec produced the values.
 */
package io.github.galvoto.schuetzenfest.farben;

/**
 * Haupt- und Zweitfarbe eines Vereins.
 */
public record Vereinsfarben(int hauptfarbe, int zweitfarbe) {
    /**
     * Fallback used when the config file is missing, broken or unreadable.
     */
    public static final Vereinsfarben STANDARD =
            new Vereinsfarben(0x2E6B3A, 0xEEEEE8);

    /** Welche der beiden Farben gemeint ist. */
    public enum Rolle {HAUPTFARBE, ZWEITFARBE}

    public Vereinsfarben {
        // Masking keeps only RGB, so 0xFF2E6B3A becomes 0x2E6B3A; ints read from the network are
        // reduced the same way.
        hauptfarbe &= 0x00FF_FFFF;
        zweitfarbe &= 0x00FF_FFFF;
    }

    /**
     * Anything other than HAUPTFARBE, including null, yields zweitfarbe, because the == test is
     * simply false.
     */
    public int farbe(Rolle rolle) {
        return rolle == Rolle.HAUPTFARBE ? hauptfarbe : zweitfarbe;
    }

    public static String alsHex(int rgb) {
        // Locale.ROOT keeps the hex digits uppercase ASCII regardless of the default locale; for
        // example 0x2E6B3A gives "#2E6B3A".
        return String.format(java.util.Locale.ROOT, "#%06X", rgb & 0xFF_FFFF);
    }

    /**
     * Surrounding whitespace and one leading '#' are dropped before the length check, so both "
     * #2E6B3A " and "2E6B3A" are accepted.
     */
    private static com.mojang.serialization.DataResult<Integer> lies(String text) {
        String t = text.trim();
        if (t.startsWith("#")) t = t.substring(1);
        if (t.length() != 6) {
            return com.mojang.serialization.DataResult.error(
                    () -> "Farbe muss die Form #RRGGBB haben: " + text);
        }
        try {
            return com.mojang.serialization.DataResult.success(Integer.parseInt(t, 16));
        } catch (NumberFormatException e) {
            return com.mojang.serialization.DataResult.error(() -> "Keine Hex-Farbe: " + text);
        }
    }

    /**
     * Decodes with lies and encodes with alsHex, so a colour round-trips as "#RRGGBB".
     */
    public static final com.mojang.serialization.Codec<Integer> HEX =
            com.mojang.serialization.Codec.STRING.comapFlatMap(Vereinsfarben::lies,
                    Vereinsfarben::alsHex);

    /** Farben als #RRGGBB-Text, nicht als nichtssagendes Zahlenpaar. */
    public static final com.mojang.serialization.Codec<Vereinsfarben> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                    HEX.fieldOf("hauptfarbe").forGetter(Vereinsfarben::hauptfarbe),
                    HEX.fieldOf("zweitfarbe").forGetter(Vereinsfarben::zweitfarbe)
            ).apply(i, Vereinsfarben::new));

    /**
     * Sends the raw ints rather than text; the receiving side's constructor masks them again.
     */
    public static final net.minecraft.network.codec.StreamCodec<
            io.netty.buffer.ByteBuf, Vereinsfarben> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.composite(
                    net.minecraft.network.codec.ByteBufCodecs.INT, Vereinsfarben::hauptfarbe,
                    net.minecraft.network.codec.ByteBufCodecs.INT, Vereinsfarben::zweitfarbe,
                    Vereinsfarben::new);
}
