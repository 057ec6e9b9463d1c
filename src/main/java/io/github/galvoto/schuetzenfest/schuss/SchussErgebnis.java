/*
 * Outcome of evaluating a shot: an Art plus an optional hit point and target label. von leaves
 * both optionals empty, while treffer fills both. Art also says whether the shot counted as scharf
 * and yields a translation key.
 */
package io.github.galvoto.schuetzenfest.schuss;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public record SchussErgebnis(
		Art art,
		Optional<Vec3> trefferpunkt,
		Optional<Component> ziel
) {

	public SchussErgebnis {
		Objects.requireNonNull(art, "art");
		Objects.requireNonNull(trefferpunkt, "trefferpunkt");
		Objects.requireNonNull(ziel, "ziel");
	}

	public static SchussErgebnis von(Art art) {
		return new SchussErgebnis(art, Optional.empty(), Optional.empty());
	}

	/**
	 * Optional.of throws NullPointerException if trefferpunkt or ziel is null.
	 */
	public static SchussErgebnis treffer(Art art, Vec3 trefferpunkt, Component ziel) {
		return new SchussErgebnis(art, Optional.of(trefferpunkt), Optional.of(ziel));
	}

	public enum Art {
		/**
		 * Only KEIN_STAND and NICHT_FREIGEGEBEN are not scharf.
		 */
		KEIN_STAND(false),

		NICHT_FREIGEGEBEN(false),

		KEIN_VOGEL(true),

		DANEBEN(true),

		TREFFER(true),

		TEIL_ABGEFALLEN(true),

		TEIL_GESPERRT(true),

		WIRKUNGSLOS(true);

		private final boolean scharf;

		Art(boolean scharf) {
			this.scharf = scharf;
		}

		public boolean scharf() {
			return scharf;
		}

		/**
		 * Example: TEIL_ABGEFALLEN gives "meldung.schuetzenfest.schuss.teil_abgefallen".
		 * Locale.ROOT keeps the lowercasing independent of the server's default locale.
		 */
		public String meldungsSchluessel() {
			return "meldung.schuetzenfest.schuss." + name().toLowerCase(Locale.ROOT);
		}
	}
}
