package io.github.galvoto.schuetzenfest.vogelschuss.kern;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

/**
 * Ein abschießbarer Teil der Kette.
 *
 * <p>Jedes Teil hat zwei Geometrien:
 * <ul>
 *     <li>die <b>Form</b>, die man sieht, und</li>
 *     <li>die <b>Trefferzone</b>, deren Treffer wirksam sind.</li>
 * </ul>
 */
public enum VogelTeil {
	// Die Spielreihenfolge steht in {@link Vogelvorlage#reihenfolge()}.
	RUMPF(AdlerGeometrie.RUMPF_FORM, AdlerGeometrie.RUMPF_ZONEN),
	FLUEGEL_LINKS(AdlerGeometrie.FLUEGEL_LINKS_FORM, AdlerGeometrie.FLUEGEL_LINKS_ZONEN),
	FLUEGEL_RECHTS(AdlerGeometrie.FLUEGEL_RECHTS_FORM, AdlerGeometrie.FLUEGEL_RECHTS_ZONEN),
	KRONE(AdlerGeometrie.KRONE_FORM, AdlerGeometrie.KRONE_ZONEN),
	ZEPTER(AdlerGeometrie.ZEPTER_FORM, AdlerGeometrie.ZEPTER_ZONEN),
	REICHSAPFEL(AdlerGeometrie.REICHSAPFEL_FORM, AdlerGeometrie.REICHSAPFEL_ZONEN);

	/**
	 * Innenraum des Vogelkastens.
	 */
	public static final Quader KASTEN_INNENRAUM = AdlerGeometrie.KASTEN_INNENRAUM;

	private final List<Quader> form;
	private final List<Quader> zonen;
	private final List<Quader> quader;

	VogelTeil(List<Quader> form, List<Quader> zonen) {
		this.form = form;
		this.zonen = zonen;
		// Form boxes come first, then zones. Only this combined list is copied; form and zonen are
		// kept as passed.
		var alle = new ArrayList<>(form);
		alle.addAll(zonen);
		this.quader = List.copyOf(alle);
	}

	/**
	 * Form und Zone zusammen.
	 */
	public List<Quader> quader() {
		return quader;
	}

	public List<Quader> zonen() {
		return zonen;
	}

	public List<Quader> form() {
		return form;
	}

	/**
	 * Der Zielpunkt: Mitte der ersten Trefferzone, knapp unter ihrer Oberkante.
	 *
	 * @return {@code x, y, z}
	 */
	public double[] mitte() {
		// Throws if the part has no zones.
		Quader q = zonen.getFirst();
		// No 1/16 scaling is applied here, unlike in schnitt.
		return new double[]{ q.mitteX(), q.mitteY(), q.maxZ() - 0.05 };
	}

	/**
	 * Erstkontakt des Strahls mit einem der Quader: der kleinste Strahlparameter,
	 * an dem einer getroffen wird. Die Quader werden dafür mit 1/16 skaliert.
	 */
	static OptionalDouble schnitt(
			List<Quader> quader,
			double x,
			double y,
			double z,
			double dx,
			double dy,
			double dz
	) {
		OptionalDouble bester = OptionalDouble.empty();
		for (Quader q : quader) {
			// With a scale of 0.0625, a box edge at 8 is tested at 0.5.
			OptionalDouble t = q.skaliert(0.0625).schnitt(x, y, z, dx, dy, dz);
			// A strict comparison means that on a tie the box earlier in the list wins. An empty
			// list gives an empty result.
			if (t.isPresent() && (bester.isEmpty() || t.getAsDouble() < bester.getAsDouble())) {
				bester = t;
			}
		}
		return bester;
	}

	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	public String sprachSchluessel() {
		return "vogelteil.schuetzenfest." + id();
	}

	public static VogelTeil vonId(String id) {
		// This reverses id() without regard to case. An unknown id throws IllegalArgumentException
		// from valueOf.
		return valueOf(id.toUpperCase(Locale.ROOT));
	}
}
