package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

/**
 * Der aktuelle Zustand eines Vogels: die verbleibende HP je Teil.
 */
public final class Vogelzustand {

	private final Vogelvorlage vorlage;
	private final EnumMap<VogelTeil, Integer> hp = new EnumMap<>(VogelTeil.class);

	public Vogelzustand(Vogelvorlage vorlage) {
		this.vorlage = vorlage;
		// A new state starts at full HP. Only parts of the template ever get an entry.
		hp.putAll(vorlage.maxHp());
	}

	public Vogelvorlage vorlage() {
		return vorlage;
	}

	public int hp(VogelTeil teil) {
		return hp.getOrDefault(teil, 0);
	}

	public int maxHp(VogelTeil teil) {
		return vorlage.maxHp().getOrDefault(teil, 0);
	}

	public void setzeHp(VogelTeil teil, int wert) {
		if (vorlage.hat(teil)) {
			// Values are clamped to 0..maxHp, and parts the template lacks are ignored.
			hp.put(teil, Math.max(0, Math.min(maxHp(teil), wert)));
		}
	}

	public boolean istDran(VogelTeil teil) {
		return hp(teil) > 0;
	}

	/**
	 * Sichtbare Stufe eines Teils, auch bei Teilen, die dieser Vogel nicht trägt.
	 */
	public TeilZustand zustand(VogelTeil teil) {
		return vorlage.hat(teil)
				? TeilZustand.aus(hp(teil), maxHp(teil))
				: TeilZustand.ABGEFALLEN;
	}

	/**
	 * Nächstes Pflichtteil laut Reihenfolge; der Rumpf erst, wenn nur er noch dran ist.
	 */
	public Optional<VogelTeil> naechstesTeil() {
		for (VogelTeil teil : vorlage.reihenfolge()) {
			// Parts with HP but outside the order still block the Rumpf through nurNochRumpf.
			// While they hang, this can return empty even though the Rumpf is up.
			if (istDran(teil) && (teil != VogelTeil.RUMPF || nurNochRumpf())) {
				return Optional.of(teil);
			}
		}
		return Optional.empty();
	}

	/**
	 * Ein Schuss auf ein Teil, das laut Pflichtreihenfolge noch wartet, zählt
	 * nicht.
	 */
	public boolean freigegeben(VogelTeil teil) {
		if (!istDran(teil)) {
			return false;
		}
		if (teil == VogelTeil.RUMPF) {
			return nurNochRumpf();
		}
		// Parts outside the order may be shot at any time. Listed parts may only be shot when they
		// are next.
		return vorlage.rang(teil) < 0 || naechstesTeil().filter(teil::equals).isPresent();
	}

	/**
	 * Nur noch der Rumpf ist dran.
	 */
	public boolean nurNochRumpf() {
		// This covers every part with HP, including those not in the order.
		for (VogelTeil teil : vorlage.maxHp().keySet()) {
			if (teil != VogelTeil.RUMPF && istDran(teil)) {
				return false;
			}
		}
		return istDran(VogelTeil.RUMPF);
	}

	/**
	 * Der Rumpf ist gefallen.
	 */
	public boolean rumpfGefallen() {
		return !istDran(VogelTeil.RUMPF);
	}

	/**
	 * Alle Teile haben noch volle HP.
	 */
	public boolean unversehrt() {
		for (Map.Entry<VogelTeil, Integer> eintrag : vorlage.maxHp().entrySet()) {
			if (hp(eintrag.getKey()) < eintrag.getValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wendet einen Schuss an. Ein Teil, das schon ab ist, nimmt keinen weiteren
	 * Schaden.
	 */
	public TrefferErgebnis treffer(VogelTeil teil, int schaden) {
		if (schaden <= 0) {
			throw new IllegalArgumentException("schaden muss größer als 0 sein");
		}

		int vorher = hp(teil);
		TeilZustand zustandVorher = zustand(teil);
		// For example, 2 HP and 5 damage gives 0.
		int nachher = Math.max(0, vorher - schaden);
		// A part that is already down is not written, so parts the template lacks never get an
		// entry.
		if (vorher > 0) {
			hp.put(teil, nachher);
		}
		// For a part that is already down, the result after the shot is the HP before it, so
		// wirkungslos is true.
		return new TrefferErgebnis(teil, vorher, vorher > 0 ? nachher : vorher, zustandVorher, zustand(teil));
	}

	/**
	 * Sucht entlang des Strahls den ersten Kontakt mit einem noch hängenden Teil.
	 *
	 * @param maxT größter zulässiger Strahlparameter
	 */
	public Optional<Treffpunkt> erstesTeilImStrahl(
			double sx,
			double sy,
			double sz,
			double rx,
			double ry,
			double rz,
			double maxT
	) {
		Treffpunkt bester = null;
		for (VogelTeil teil : vorlage.maxHp().keySet()) {
			if (!istDran(teil)) {
				continue;
			}

			// Zonen zuerst: bei gleichem Abstand gewinnt die Trefferzone.
			for (boolean zone : new boolean[]{true, false}) {
				OptionalDouble t = VogelTeil.schnitt(zone ? teil.zonen() : teil.form(), sx, sy, sz, rx, ry, rz);
				// maxT is inclusive. Because the comparison is strict, on a tie between parts the
				// earlier one in EnumMap order keeps the hit.
				if (t.isPresent() && t.getAsDouble() <= maxT && (bester == null || t.getAsDouble() < bester.t())) {
					bester = new Treffpunkt(teil, t.getAsDouble(), zone);
				}
			}
		}
		return Optional.ofNullable(bester);
	}

	public int[] alsFeld() {
		VogelTeil[] teile = VogelTeil.values();
		int[] feld = new int[teile.length];
		for (int i = 0; i < teile.length; i++) {
			// 0 stands for both a fallen part and one this bird does not carry.
			feld[i] = hp(teile[i]);
		}
		return feld;
	}

	public static Vogelzustand ausFeld(Vogelvorlage vorlage, int[] feld) {
		Vogelzustand zustand = new Vogelzustand(vorlage);
		VogelTeil[] teile = VogelTeil.values();
		for (int i = 0; i < teile.length && i < feld.length; i++) {
			// Values pass through setzeHp, so they are clamped. Parts missing from a short array
			// keep full HP.
			zustand.setzeHp(teile[i], feld[i]);
		}
		return zustand;
	}

	/**
	 * Erstkontakt mit einem Vogelteil.
	 *
	 * @param wirksam ob die Trefferzone getroffen wurde; sonst nur die Form.
	 */
	public record Treffpunkt(
			VogelTeil teil,
			double t,
			boolean wirksam
	) {
	}
}
