package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.umzug.MarkerArt;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.StringRepresentable;

/**
 * Der gezeichnete Umzugsplan eines Dorfs: die Punkte der Route mit ihren Stationen sowie die Orte
 * für Parade, Antreten und Zapfenstreich. Gespeichert wird der Plan in {@link Umzugsplaene}.
 */
public record Umzugsplan(List<Punkt> punkte, Optional<Paradeort> parade, Optional<Paradeort> antreten,
	Optional<Paradeort> zapfenstreich) {

	/** Kantenlänge der Planungskarte in Blöcken, mittig um das Dorfzentrum. */
	public static final int KARTE = 400;

	/** Höchstzahl der Punkte eines gültigen Plans. */
	public static final int MAX_PUNKTE = 64;

	/** Was an einer Halt geschieht, wenn der Umzug sie erreicht. */
	public enum Station implements StringRepresentable {
		/** Reine Durchfahrt. */
		KEINE,
		/** Ständchen: die Kapelle spielt. */
		STAENDCHEN,
		/** Freibier am Straßenrand. */
		FREIBIER,
		/** Spieler steigen in die Dorfkutsche. */
		KOENIG_ABHOLEN,
		/** Die Glocken läuten. */
		GLOCKEN,
		/** Kranzniederlegung: eine einzelne tiefe Glocke. */
		KRANZNIEDERLEGUNG,
		/** Ehrung: die Kapelle spielt einen Tusch. */
		EHRUNG;

		/**
		 * The codec works by serialized name; renaming a constant makes saved plans and language
		 * keys stop matching.
		 */
		public static final Codec<Station> CODEC = StringRepresentable.fromEnum(Station::values);

		@Override
		public String getSerializedName() {
			// Locale.ROOT keeps the lowercase form the same on every system locale, e.g.
			// "koenig_abholen".
			return name().toLowerCase(java.util.Locale.ROOT);
		}

		/** Der Sprachschlüssel des Stationsnamens {@code dorf.schuetzenfest.umzugsplan.station.*}. */
		public String sprachSchluessel() {
			return "dorf.schuetzenfest.umzugsplan.station." + getSerializedName();
		}

		/** Die nächste Station im Zyklus. */
		public Station naechste() {
			Station[] alle = values();
			// After EHRUNG the cycle wraps around to KEINE. The order of the constants is also the
			// ordinal that writeEnum sends over the network.
			return alle[(ordinal() + 1) % alle.length];
		}
	}

	/** Ein Punkt der Route: Position auf der Karte und, was hier geschieht. */
	public record Punkt(int x, int z, Station station) {
		public static final Codec<Punkt> CODEC = RecordCodecBuilder.create(i -> i
			.group(
				Codec.INT.fieldOf("x").forGetter(Punkt::x),
				Codec.INT.fieldOf("z").forGetter(Punkt::z),
				Station.CODEC.optionalFieldOf("station", Station.KEINE).forGetter(Punkt::station))
			.apply(i, Punkt::new));
	}

	/**
	 * Ein gewählter Auftrittsort samt Blickrichtung – {@code x}/{@code z} auf der Karte, {@code blick}
	 * in Minecraft-Grad. Parade, Antreten und Zapfenstreich teilen sich die Form.
	 */
	public record Paradeort(int x, int z, float blick) {
		public static final Codec<Paradeort> CODEC = RecordCodecBuilder.create(i -> i
			.group(
				Codec.INT.fieldOf("x").forGetter(Paradeort::x),
				Codec.INT.fieldOf("z").forGetter(Paradeort::z),
				Codec.FLOAT.fieldOf("blick").forGetter(Paradeort::blick))
			.apply(i, Paradeort::new));

		/** Blickrichtung als Einheitsvektor {@code {x, z}} (Minecraft-Konvention: 0 ° = Süden). */
		public double[] richtung() {
			// Example: blick 0 gives {0, 1} (south), and blick 90 gives {-1, 0} (negative x).
			double w = Math.toRadians(blick);
			return new double[] { -Math.sin(w), Math.cos(w) };
		}
	}

	/**
	 * All fields are optional, so an empty tag decodes to a plan equal to LEER.
	 */
	public static final Codec<Umzugsplan> CODEC = RecordCodecBuilder.create(i -> i
		.group(
			Punkt.CODEC.listOf().optionalFieldOf("punkte", List.of()).forGetter(Umzugsplan::punkte),
			Paradeort.CODEC.optionalFieldOf("parade").forGetter(Umzugsplan::parade),
			Paradeort.CODEC.optionalFieldOf("antreten").forGetter(Umzugsplan::antreten),
			Paradeort.CODEC.optionalFieldOf("zapfenstreich").forGetter(Umzugsplan::zapfenstreich))
		.apply(i, Umzugsplan::new));

	/** Ein noch nicht gezeichneter Plan. */
	public static final Umzugsplan LEER = new Umzugsplan(List.of(), Optional.empty());

	public Umzugsplan {
		// Makes the list an unmodifiable copy, so later changes to the caller's list do not reach
		// the plan.
		punkte = List.copyOf(punkte);
	}

	/** Plan aus Punkten und Paradeort, ohne Antreten und Zapfenstreich. */
	public Umzugsplan(List<Punkt> punkte, Optional<Paradeort> parade) {
		this(punkte, parade, Optional.empty(), Optional.empty());
	}

	public Umzugsplan mitPunkten(List<Punkt> punkte) {
		return new Umzugsplan(punkte, parade, antreten, zapfenstreich);
	}

	public Umzugsplan mitParade(Optional<Paradeort> parade) {
		return new Umzugsplan(punkte, parade, antreten, zapfenstreich);
	}

	public Umzugsplan mitAntreten(Optional<Paradeort> antreten) {
		return new Umzugsplan(punkte, parade, antreten, zapfenstreich);
	}

	public Umzugsplan mitZapfenstreich(Optional<Paradeort> zapfenstreich) {
		return new Umzugsplan(punkte, parade, antreten, zapfenstreich);
	}

	/** Dieser Plan, aber mit Antreten und Zapfenstreich aus dem alten Plan. */
	public Umzugsplan mitAufstellungenVon(Umzugsplan alt) {
		// Points and parade come from this plan. schreiben and lesen carry neither antreten nor
		// zapfenstreich, so they can be taken from the stored plan here.
		return new Umzugsplan(punkte, parade, alt.antreten, alt.zapfenstreich);
	}

	/** Eine Route braucht mindestens zwei Punkte. */
	public boolean hatRoute() {
		// A single point is no route, yet the plan is still not leer.
		return punkte.size() >= 2;
	}

	/** Ist noch nichts gesetzt? */
	public boolean leer() {
		return punkte.isEmpty() && parade.isEmpty() && antreten.isEmpty() && zapfenstreich.isEmpty();
	}

	/**
	 * Ist der Plan für dieses Zentrum gültig? Höchstens {@link #MAX_PUNKTE} Punkte, und alle Punkte
	 * und gesetzten Orte liegen auf der Karte.
	 */
	public boolean gueltigFuer(BlockPos zentrum) {
		if (punkte.size() > MAX_PUNKTE) return false;
		for (Punkt p : punkte) if (!aufKarte(zentrum, p.x(), p.z())) return false;
		return ortGueltig(zentrum, parade) && ortGueltig(zentrum, antreten) && ortGueltig(zentrum, zapfenstreich);
	}

	/** Ein gewählter Auftrittsort, der nicht auf der Karte liegt (oder einen kaputten Blick
	 * trägt) → {@code false}. Nicht gewählte gelten als gültig. */
	private static boolean ortGueltig(BlockPos zentrum, Optional<Paradeort> ort) {
		// NaN or an infinite blick makes the place invalid.
		return ort.map(o -> aufKarte(zentrum, o.x(), o.z()) && Float.isFinite(o.blick())).orElse(true);
	}

	/** Liegt ein Punkt auf der quadratischen Karte um das Zentrum? */
	public static boolean aufKarte(BlockPos zentrum, int x, int z) {
		int halb = Umzugsplan.KARTE / 2;
		// Inclusive bounds: KARTE 400 gives halb 200, so x runs from centre − 200 to centre + 200,
		// which is 401 columns.
		return Math.abs(x - zentrum.getX()) <= halb && Math.abs(z - zentrum.getZ()) <= halb;
	}

	/**
	 * Rastet die Punkte der Route auf die Straßenmitte ein; ohne Straßenmitte bleibt der Plan
	 * unverändert.
	 */
	public Umzugsplan eingerastet(List<int[]> mitte) {
		if (mitte.isEmpty()) return this;
		List<Punkt> neu = new ArrayList<>(punkte.size());
		for (Punkt p : punkte) {
			int[] xz = RoutenstabRegeln.einrasten(p.x(), p.z(), mitte);
			neu.add(new Punkt(xz[0], xz[1], p.station()));
		}
		return mitPunkten(neu);
	}

	/**
	 * Die Punkte als Wegpunkte mit Höhe: der erste ist Start, der letzte Ziel, dazwischen Halt bei
	 * einer Station, sonst Weg.
	 */
	public List<Wegpunkt> alsWegpunkte(java.util.function.IntBinaryOperator hoehe) {
		List<Wegpunkt> liste = new ArrayList<>();
		for (int i = 0; i < punkte.size(); i++) {
			Punkt p = punkte.get(i);
			// The first point is always START and the last always ZIEL, whatever their station;
			// only points in between can become HALT. With a single point there is only START.
			MarkerArt art = i == 0
				? MarkerArt.START
				: i == punkte.size() - 1 ? MarkerArt.ZIEL : p.station() == Station.KEINE
					? MarkerArt.WEG
					: MarkerArt.HALT;
			liste.add(new Wegpunkt(new BlockPos(p.x(), hoehe.applyAsInt(p.x(), p.z()), p.z()), art));
		}
		return liste;
	}

	// ---------------------------------------------------------------- Netzwerk

	/** Schreibt Punkte und Paradeort ins Paket. */
	public void schreiben(FriendlyByteBuf buf) {
		// The field order must match lesen exactly.
		buf.writeVarInt(punkte.size());
		for (Punkt p : punkte) {
			buf.writeVarInt(p.x());
			buf.writeVarInt(p.z());
			buf.writeEnum(p.station());
		}
		buf.writeBoolean(parade.isPresent());
		parade.ifPresent(o -> {
			buf.writeVarInt(o.x());
			buf.writeVarInt(o.z());
			buf.writeFloat(o.blick());
		});
	}

	public static Umzugsplan lesen(FriendlyByteBuf buf) {
		// Gedeckelt, damit ein manipuliertes Paket keine riesige Liste anlegt; ein Punkt zu viel
		// macht den Plan ungültig.
		int n = Math.min(buf.readVarInt(), MAX_PUNKTE + 1);
		List<Punkt> punkte = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			// Java evaluates arguments left to right, so x, z and station are read in the order
			// schreiben wrote them.
			punkte.add(new Punkt(buf.readVarInt(), buf.readVarInt(), buf.readEnum(Station.class)));
		}
		Optional<Paradeort> parade = buf.readBoolean()
			? Optional.of(new Paradeort(buf.readVarInt(), buf.readVarInt(), buf.readFloat()))
			: Optional.empty();
		// The packet carries no antreten or zapfenstreich, so both are empty here.
		return new Umzugsplan(punkte, parade);
	}
}
