package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Welche Teile ein Vogel hat, mit wie viel HP, und in welcher Reihenfolge sie
 * abgeschossen werden müssen.
 *
 * <p>Ein Rumpf ist Pflicht; er steht in der Reihenfolge immer zuletzt.
 *
 * @param maxHp       HP-Obergrenze je Teil, höchstens 255
 * @param reihenfolge Pflichtreihenfolge der vorhandenen Teile, Rumpf zuletzt
 */
public record Vogelvorlage(
		Map<VogelTeil, Integer> maxHp,
		List<VogelTeil> reihenfolge
) {

	/**
	 * Standard-HP je Teil.
	 */
	public static final Map<VogelTeil, Integer> STANDARD_HP;

	static {
		var hp = new EnumMap<VogelTeil, Integer>(VogelTeil.class);
		hp.put(VogelTeil.RUMPF, 12);
		hp.put(VogelTeil.FLUEGEL_LINKS, 5);
		hp.put(VogelTeil.FLUEGEL_RECHTS, 5);
		hp.put(VogelTeil.KRONE, 3);
		hp.put(VogelTeil.ZEPTER, 2);
		hp.put(VogelTeil.REICHSAPFEL, 2);
		STANDARD_HP = Collections.unmodifiableMap(hp);
	}

	/**
	 * Die Standardvorlage: zuerst die Krone, dann die Flügel, dann Zepter und
	 * Reichsapfel, zuletzt der Rumpf.
	 */
	public static final Vogelvorlage STANDARD = mitReihenfolge(List.of(
			VogelTeil.KRONE,
			VogelTeil.FLUEGEL_LINKS,
			VogelTeil.FLUEGEL_RECHTS,
			VogelTeil.ZEPTER,
			VogelTeil.REICHSAPFEL,
			VogelTeil.RUMPF
	));

	public Vogelvorlage {
		Objects.requireNonNull(maxHp, "maxHp");
		Objects.requireNonNull(reihenfolge, "reihenfolge");

		var kopie = new EnumMap<VogelTeil, Integer>(VogelTeil.class);
		maxHp.forEach((teil, wert) -> {
			// Null, zero or negative values drop the part entirely. Values above 255 are capped,
			// so 300 becomes 255.
			if (wert != null && wert > 0) {
				kopie.put(teil, Math.min(wert, 255)); // höchstens 255
			}
		});
		// The check runs after filtering, so a Rumpf with 0 HP is also rejected.
		if (!kopie.containsKey(VogelTeil.RUMPF)) {
			throw new IllegalArgumentException("Ein Vogel braucht einen Rumpf");
		}

		// Nur Teile, die es gibt, nur je einmal, Rumpf immer zuletzt.
		var folge = new ArrayList<VogelTeil>();
		for (VogelTeil teil : reihenfolge) {
			// Duplicates and parts without HP are dropped. A Rumpf given anywhere is moved to the
			// end. Parts with HP that are not listed stay outside the order, with rang -1.
			if (kopie.containsKey(teil) && !folge.contains(teil) && teil != VogelTeil.RUMPF) {
				folge.add(teil);
			}
		}
		folge.add(VogelTeil.RUMPF);

		// Reassigning the parameters makes the record fields hold the filtered copies, not the
		// caller's collections.
		maxHp = Collections.unmodifiableMap(kopie);
		reihenfolge = List.copyOf(folge);
	}

	/**
	 * Vorlage mit Standard-HP für die übergebenen Teile und den Rumpf.
	 */
	public static Vogelvorlage mitReihenfolge(List<VogelTeil> reihenfolge) {
		var teile = new ArrayList<>(reihenfolge);
		// Only the HP map needs the Rumpf added, because the constructor appends it to the order
		// anyway.
		if (!teile.contains(VogelTeil.RUMPF)) {
			teile.add(VogelTeil.RUMPF);
		}
		return new Vogelvorlage(standardHp(teile), reihenfolge);
	}

	/**
	 * Standard-HP für genau diese Teile.
	 */
	public static Map<VogelTeil, Integer> standardHp(List<VogelTeil> teile) {
		var hp = new EnumMap<VogelTeil, Integer>(VogelTeil.class);
		for (VogelTeil teil : teile) {
			hp.put(teil, STANDARD_HP.get(teil));
		}
		return hp;
	}

	public boolean hat(VogelTeil teil) {
		return maxHp.containsKey(teil);
	}

	/**
	 * Position in der Pflichtreihenfolge; {@code -1}, wenn das Teil nicht darin steht.
	 */
	public int rang(VogelTeil teil) {
		return reihenfolge.indexOf(teil);
	}

	/**
	 * HP-Obergrenzen in der Reihenfolge von {@link VogelTeil#values()}, 0 für
	 * fehlende Teile.
	 */
	public int[] alsFeld() {
		// Index i stands for the constant with ordinal i, so reordering the enum changes the
		// meaning of stored arrays.
		VogelTeil[] teile = VogelTeil.values();
		int[] feld = new int[teile.length];
		for (int i = 0; i < teile.length; i++) {
			feld[i] = maxHp.getOrDefault(teile[i], 0);
		}
		return feld;
	}

	public static Vogelvorlage ausFeld(int[] feld, List<VogelTeil> reihenfolge) {
		VogelTeil[] teile = VogelTeil.values();
		var hp = new EnumMap<VogelTeil, Integer>(VogelTeil.class);
		// A shorter array leaves the trailing parts absent and a longer one is truncated. Zero
		// entries also mean the part is absent.
		for (int i = 0; i < teile.length && i < feld.length; i++) {
			hp.put(teile[i], feld[i]);
		}
		return new Vogelvorlage(hp, reihenfolge);
	}
}
