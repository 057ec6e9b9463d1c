package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Was ein Spieler an diesem Abend getrunken hat — ohne Minecraft gedacht.
 *
 * <p>{@code biere} ist der Pegel jetzt, {@code spitze} der hoechste Stand, {@code spitzeTag} der
 * Festtag dieser Spitze ({@link #katerFaellig}). Kotzen darf man erst ab
 * {@link RauschRegeln.Stufe#SEHR_BESOFFEN} ({@link #darfKotzen}).
 */
public record Rausch(int biere, int spitze, long spitzeTag, long letzterTrunk,
		long letzterAbbau, long kotzenAb, boolean geschwaecht) {

	public static final Codec<Rausch> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("biere").forGetter(Rausch::biere),
			Codec.INT.fieldOf("spitze").forGetter(Rausch::spitze),
			Codec.LONG.fieldOf("spitze_tag").forGetter(Rausch::spitzeTag),
			Codec.LONG.fieldOf("letzter_trunk").forGetter(Rausch::letzterTrunk),
			Codec.LONG.fieldOf("letzter_abbau").forGetter(Rausch::letzterAbbau),
			Codec.LONG.fieldOf("kotzen_ab").forGetter(Rausch::kotzenAb),
			Codec.BOOL.optionalFieldOf("geschwaecht", false).forGetter(Rausch::geschwaecht)
	).apply(i, Rausch::new));

	/**
	 * Every value, decoded ones included, keeps spitze >= biere >= 0; negative beer counts become
	 * 0.
	 */
	public Rausch {
		biere = Math.max(0, biere);
		spitze = Math.max(spitze, biere);
	}

	public static final Rausch NUECHTERN = new Rausch(0, 0, 0, 0, 0, 0, false);

	public RauschRegeln.Stufe stufe() {
		return RauschRegeln.stufe(this.biere);
	}

	public RauschRegeln.Stufe spitzenStufe() {
		return RauschRegeln.stufe(this.spitze);
	}

	/**
	 * Der Trunk. Nicht-alkoholisches zaehlt nichts.
	 * {@code heute} ist der Festtag, unter dem die Spitze gilt ({@link #katerFaellig}).
	 */
	public Rausch getrunken(boolean alkoholisch, long jetzt, long heute) {
		if (!alkoholisch) {
			return this;
		}
		// Each drink moves spitzeTag to heute, so the hangover falls due only after the day of the
		// last drink. It also resets letzterAbbau, restarting the sobering timer.
		return new Rausch(this.biere + 1, Math.max(this.spitze, this.biere + 1), heute,
				jetzt, jetzt, this.kotzenAb, this.geschwaecht);
	}

	/** Ein Pegel weniger, wenn seit dem letzten Trunk und dem letzten Abbau genug Zeit verging. */
	public Rausch ausnuechtern(long jetzt, long abbauTicks) {
		// Both gaps must reach abbauTicks. Example: abbauTicks 3600, drink at 0, so levels drop at
		// 3600, 7200, and so on.
		if (this.biere == 0 || jetzt - this.letzterTrunk < abbauTicks
				|| jetzt - this.letzterAbbau < abbauTicks) {
			return this;
		}
		return new Rausch(this.biere - 1, this.spitze, this.spitzeTag, this.letzterTrunk,
				jetzt, this.kotzenAb, this.geschwaecht);
	}

	/**
	 * Ist der Kater faellig? Sobald es eine Spitze gibt und {@code heute} nach dem Festtag dieser
	 * Spitze liegt.
	 */
	public boolean katerFaellig(long heute) {
		// spitze 0 means nothing was drunk since the last hangover.
		return this.spitze > 0 && heute > this.spitzeTag;
	}

	/** Nach dem Kater: nuechtern, die Spitze vergessen. */
	public Rausch nachKater() {
		// Timers and spitzeTag stay. With spitze 0, katerFaellig is false until the next drink.
		return new Rausch(0, 0, this.spitzeTag, this.letzterTrunk, this.letzterAbbau,
				this.kotzenAb, this.geschwaecht);
	}

	/**
	 * Darf dieser Spieler gerade kotzen? Erst ab {@link RauschRegeln.Stufe#SEHR_BESOFFEN} und
	 * nicht vor Ende der Pause seit dem letzten Mal.
	 */
	public boolean darfKotzen(long jetzt) {
		// Compares by ordinal; SEHR_BESOFFEN starts at 15 beers.
		return this.stufe().ordinal() >= RauschRegeln.Stufe.SEHR_BESOFFEN.ordinal() && jetzt >= this.kotzenAb;
	}

	public Rausch gekotzt(long jetzt, long pause) {
		// The next vomit is allowed from jetzt + pause, e.g. 1000 + 800 = 1800.
		return new Rausch(this.biere, this.spitze, this.spitzeTag, this.letzterTrunk,
				this.letzterAbbau, jetzt + pause, this.geschwaecht);
	}

	/** Setzt das Geschwaecht-Kennzeichen. */
	public Rausch mitGeschwaecht(boolean wert) {
		// Returns the same instance when nothing changes.
		return wert == this.geschwaecht ? this
				: new Rausch(this.biere, this.spitze, this.spitzeTag, this.letzterTrunk,
						this.letzterAbbau, this.kotzenAb, wert);
	}
}
