/*
 * Lists the four kinds of route marker. Each kind is serialized as its lowercase constant name and
 * gets a translation key built from that name.
 */
package io.github.galvoto.schuetzenfest.umzug;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Art eines Routenmarkers. */
public enum MarkerArt implements StringRepresentable {
    START, WEG, HALT, ZIEL;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public MarkerArt naechste() {
        return switch (this) {
            case START -> WEG;
            case WEG -> HALT;
            case HALT -> ZIEL;
            // ZIEL wraps back to START, so calling naechste repeatedly cycles through all four
            // kinds.
            case ZIEL -> START;
        };
    }

    public String sprachSchluessel() {
        return "umzug.schuetzenfest.marker." + getSerializedName();
    }
}
