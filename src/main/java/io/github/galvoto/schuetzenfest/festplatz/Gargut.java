package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Was gerade auf dem Grill oder in der Fritteuse liegt. */
public enum Gargut implements StringRepresentable {
	LEER,
	ROH,
	GAR,
	VERKOHLT;

	@Override
	public String getSerializedName() {
		// Gives the blockstate values, e.g. "verkohlt". Renaming a constant changes saved states.
		return name().toLowerCase(Locale.ROOT);
	}
}
