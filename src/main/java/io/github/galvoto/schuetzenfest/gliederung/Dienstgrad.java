package io.github.galvoto.schuetzenfest.gliederung;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Dienstgrade, nach Rangordnung aufgezählt. Wie viele Stellen eine
 * Gliederung je Dienstgrad hat, regelt {@code GliederungRegeln.stellen}.
 *
 * <p>Dienstgrade stehen als Vorsatz vor dem Namen; ein schon vorhandener
 * Dienstgradvorsatz wird dabei ersetzt.</p>
 */
public enum Dienstgrad implements StringRepresentable {
    /**
     * The empty prefix is skipped in ohnePraefix, because startsWith with an empty string would
     * match every name.
     */
    SCHUETZE(""),
    LEUTNANT("Lt. "),
    HAUPTMANN("Hptm. "),
    OBERST("Oberst ");

    /**
     * Stored values are the lowercase constant names, so renaming a constant breaks saved data.
     */
    public static final Codec<Dienstgrad> CODEC = StringRepresentable.fromEnum(Dienstgrad::values);

    private final String praefix;

    Dienstgrad(String praefix) {
        this.praefix = praefix;
    }

    /** Der Dienstgradvorsatz (leer für den einfachen Schützen). */
    public String praefix() {
        return praefix;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String sprachSchluessel() {
        return "gliederung.schuetzenfest.dienstgrad." + getSerializedName();
    }

    /** Der Name mit diesem Dienstgrad als Vorsatz (ohne fremden Vorsatz). */
    public String benennen(String name) {
        return praefix + ohnePraefix(name);
    }

    /** Der Name ohne einen vorangehenden Dienstgradvorsatz. */
    public static String ohnePraefix(String name) {
        for (Dienstgrad d : values()) {
            // Only the first matching prefix is removed. HAUPTMANN.benennen("Lt. Max") gives
            // "Hptm. Max", but "Lt. Hptm. Max" keeps "Hptm. ".
            if (!d.praefix.isEmpty() && name.startsWith(d.praefix)) {
                return name.substring(d.praefix.length());
            }
        }
        return name;
    }

    public static Dienstgrad vonName(String name) {
        for (Dienstgrad d : values()) {
            if (d.getSerializedName().equals(name)) {
                return d;
            }
        }
        // Unknown names give null, not SCHUETZE.
        return null;
    }
}
