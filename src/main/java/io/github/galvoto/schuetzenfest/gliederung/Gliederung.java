package io.github.galvoto.schuetzenfest.gliederung;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.umzug.Zugordnung;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Gliederungsteile des Festes: drei Kompanien, Spielmannszug,
 * Sportschützen und Jungschützen.
 *
 * <p>Jede Gliederung ist fest an ihren Zugteil im Umzug gebunden.</p>
 */
public enum Gliederung implements StringRepresentable {
    KOMPANIE_1(Zugordnung.Zugteil.KOMPANIE_1),
    KOMPANIE_2(Zugordnung.Zugteil.KOMPANIE_2),
    KOMPANIE_3(Zugordnung.Zugteil.KOMPANIE_3),
    SPIELMANNSZUG(Zugordnung.Zugteil.SPIELMANNSZUG),
    SPORTSCHUETZEN(Zugordnung.Zugteil.SPORTSCHUETZEN),
    JUNGSCHUETZEN(Zugordnung.Zugteil.JUNGSCHUETZEN);

    /**
     * Stored values are the lowercase constant names; renaming or removing a constant breaks saved
     * data.
     */
    public static final Codec<Gliederung> CODEC = StringRepresentable.fromEnum(Gliederung::values);

    // Alternativer Sprachschlüssel für den Spielmannszug.
    public static final String TAMBOURCORPS = "gliederung.schuetzenfest.tambourcorps";

    private final Zugordnung.Zugteil zugteil;

    Gliederung(Zugordnung.Zugteil zugteil) {
        this.zugteil = zugteil;
    }

    public Zugordnung.Zugteil zugteil() {
        return zugteil;
    }

    public boolean kompanie() {
        return zugteil.kompanie();
    }

    /** Die Kompanie mit dieser Ordnungszahl (auf 1 bis 3 begrenzt). */
    public static Gliederung kompanie(int nummer) {
        // Out-of-range numbers are clamped: 0 or less gives KOMPANIE_1, 4 or more gives
        // KOMPANIE_3.
        return switch (Math.clamp(nummer, 1, 3)) {
            case 1 -> KOMPANIE_1;
            case 2 -> KOMPANIE_2;
            default -> KOMPANIE_3;
        };
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Der Sprachschlüssel dieser Gliederung. */
    public String sprachSchluessel() {
        return "gliederung.schuetzenfest." + getSerializedName();
    }

    /**
     * Der Sprachschlüssel, für den Spielmannszug wahlweise als
     * „Tambourcorps". Jede andere Gliederung kennt keine Wahl.
     */
    public String sprachSchluessel(boolean tambourcorps) {
        // The flag has an effect only for SPIELMANNSZUG; every other group returns its normal key.
        return this == SPIELMANNSZUG && tambourcorps ? TAMBOURCORPS : sprachSchluessel();
    }

    public static Gliederung vonName(String name) {
        for (Gliederung g : values()) {
            if (g.getSerializedName().equals(name)) {
                return g;
            }
        }
        // Unknown names give null.
        return null;
    }
}
