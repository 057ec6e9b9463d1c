package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

/**
 * Der Marktplatz vor der Tribüne samt der Anlage mit der Kirche dahinter.
 *
 * <p>Platz-Koordinaten wie {@link Paradeplatz}: die Tribüne liegt bei
 * ({@link #TRIBUENE_X}, {@link #TRIBUENE_Z}).
 */
public record Marktplatz(BlockPos von, BlockPos bis, BlockPos tribuene,
		Direction blick, BlockPos anlageVon, BlockPos anlageBis) {

	/**
	 * The field names are the saved keys, so renaming one stops stored Marktplätze from being
	 * read.
	 */
	public static final Codec<Marktplatz> CODEC = RecordCodecBuilder.create(i -> i.group(
			BlockPos.CODEC.fieldOf("von").forGetter(Marktplatz::von),
			BlockPos.CODEC.fieldOf("bis").forGetter(Marktplatz::bis),
			BlockPos.CODEC.fieldOf("tribuene").forGetter(Marktplatz::tribuene),
			Direction.CODEC.fieldOf("blick").forGetter(Marktplatz::blick),
			BlockPos.CODEC.fieldOf("anlage_von").forGetter(Marktplatz::anlageVon),
			BlockPos.CODEC.fieldOf("anlage_bis").forGetter(Marktplatz::anlageBis))
			.apply(i, Marktplatz::new));

	/** Seitenlänge des Marktplatzes. */
	public static final int PLATZ = 35;
	/** Tiefe des ganzen Stücks samt Kirche. */
	public static final int TIEFE = 90;

	/** Präfix der Struktur-Stücke, eines pro Art. */
	public static final String STRUKTUR = "schuetzenfest:dorf/marktplatz_";
	/**
	 * Each entry is appended to STRUKTUR, for example "schuetzenfest:dorf/marktplatz_plains".
	 */
	public static final List<String> ARTEN = List.of("plains", "desert", "savanna", "snowy", "taiga");

	/** Lage der Tribüne im Platz. */
	static final int TRIBUENE_X = 17;
	static final int TRIBUENE_Z = 32;

	public static final int STRASSEN = 10;

	/**
	 * Over the church freiBis returns HOEHE - 1 = 89.
	 */
	public static final int HOEHE = 90;
	/** Luft über dem freien Platz. */
	static final int LUFT_PLATZ = 12;
	/** Luft über dem Hof hinter dem Platz. */
	static final int LUFT_HOF = 8;

	// Kirchen-Lage im Marktplatz-Koordinatensystem, parallel zur Tiefen-Achse.
	static final int KIRCHE_X_VON = 1;
	/**
	 * Church rows by depth: row 34 only x 12–22, rows 35–71 x 1–33, rows 72–88 x 7–27.
	 */
	static final int KIRCHE_X_BIS = 33;
	public static final int KIRCHE_Z_VON = 34;
	static final int TURM_Z_VON = 35;
	static final int TURM_X_VON = 12;
	static final int TURM_X_BIS = 22;
	static final int CHOR_Z_VON = 72;
	static final int CHOR_X_VON = 7;
	static final int CHOR_X_BIS = 27;
	static final int KIRCHE_Z_BIS = 88;

	/**
	 * immutable() keeps a MutableBlockPos changed later by the caller from moving the stored
	 * corners.
	 */
	public Marktplatz {
		von = von.immutable();
		bis = bis.immutable();
		tribuene = tribuene.immutable();
		anlageVon = anlageVon.immutable();
		anlageBis = anlageBis.immutable();
	}

	/** Das Stück an {@code ursprung} (Component-Ecke am Boden) zusammengesetzt. */
	public static Marktplatz ausStueck(BlockPos ursprung, Rotation drehung) {
		// With y = 1 the square lies one above the component corner, and ursprung() undoes this
		// with below().
		var a = Marktplatz.welt(ursprung, drehung, 0, 1, 0);
		var b = Marktplatz.welt(ursprung, drehung, Marktplatz.PLATZ - 1, 1, Marktplatz.PLATZ - 1);
		var c = Marktplatz.welt(ursprung, drehung, Marktplatz.PLATZ - 1, 1, Marktplatz.TIEFE - 1);
		// An unrotated piece faces NORTH, and drehung() maps blick back to the rotation.
		var blick = drehung.rotate(Direction.NORTH);
		// Rotation can put b or c below a on an axis, so min/max keep the low corner in von and
		// anlageVon.
		return new Marktplatz(Marktplatz.min(a, b), Marktplatz.max(a, b),
				Marktplatz.welt(ursprung, drehung, Marktplatz.TRIBUENE_X, 1, Marktplatz.TRIBUENE_Z),
				blick, Marktplatz.min(a, c), Marktplatz.max(a, c));
	}

	// Dreht einen Punkt des Stücks um den Ursprung in die Welt.
	public static BlockPos welt(BlockPos ursprung, Rotation drehung, int x, int y, int z) {
		return switch (drehung) {
			case NONE -> ursprung.offset(x, y, z);
			// A clockwise quarter turn maps piece (x, z) to (-z, x), so the tribune (17, 32) lands
			// at offset (-32, 17).
			case CLOCKWISE_90 -> ursprung.offset(-z, y, x);
			case CLOCKWISE_180 -> ursprung.offset(-x, y, -z);
			case COUNTERCLOCKWISE_90 -> ursprung.offset(z, y, -x);
		};
	}

	private static BlockPos min(BlockPos a, BlockPos b) {
		return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
	}

	private static BlockPos max(BlockPos a, BlockPos b) {
		return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
	}

	/** Platz-Koordinaten {quer, tief} eines Weltpunkts. */
	public int[] oertlich(int x, int z) {
		// This inverts weltpunkt: quer runs along blick turned clockwise, depth grows against
		// blick. With blick NORTH, world (tx+3, tz+2) gives {20, 34}.
		var quer = blick.getClockWise();
		var tiefe = blick.getOpposite();
		int dq = x - tribuene.getX();
		int dt = z - tribuene.getZ();
		return new int[] {
				TRIBUENE_X + dq * quer.getStepX() + dt * quer.getStepZ(),
				TRIBUENE_Z + dq * tiefe.getStepX() + dt * tiefe.getStepZ()
		};
	}

	/** Wie hoch über dem Boden an dieser Stelle frei sein muss: über der Kirche
	 *  die ganze Höhe, sonst die Luft über Platz oder Hof. */
	public int freiBis(int x, int z) {
		var o = oertlich(x, z);
		// The church test comes first, so church cells get full height even beyond the square.
		if (kirche(o[0], o[1])) return HOEHE - 1;
		// Depths 0–34 are the square, anything deeper is the yard.
		return o[1] < Marktplatz.PLATZ ? LUFT_PLATZ : LUFT_HOF;
	}

	/** Liegt dieser Platz-Punkt in der Kirche? */
	static boolean kirche(int x, int z) {
		if (z < KIRCHE_Z_VON || z > KIRCHE_Z_BIS) return false;
		if (z < TURM_Z_VON) return x >= TURM_X_VON && x <= TURM_X_BIS;
		return z < CHOR_Z_VON ? x >= KIRCHE_X_VON && x <= KIRCHE_X_BIS
				: x >= CHOR_X_VON && x <= CHOR_X_BIS;
	}

	public Rotation drehung() {
		// This reverses blick = drehung.rotate(NORTH); UP and DOWN also give NONE.
		return switch (blick) {
			case EAST -> Rotation.CLOCKWISE_90;
			case SOUTH -> Rotation.CLOCKWISE_180;
			case WEST -> Rotation.COUNTERCLOCKWISE_90;
			default -> Rotation.NONE;
		};
	}

	/** Ecke des Stücks am Boden zurückgerechnet. */
	public BlockPos ursprung() {
		return weltpunkt(0, 0).below();
	}

	/** Weltposition eines Platz-Punkts; {@code tief} zählt wie in {@link #oertlich}. */
	public BlockPos weltpunkt(int quer, int tief) {
		var q = blick.getClockWise();
		var t = blick.getOpposite();
		int dq = quer - Marktplatz.TRIBUENE_X;
		int dt = tief - Marktplatz.TRIBUENE_Z;
		// Y is the square's floor, one above the piece corner.
		return new BlockPos(tribuene.getX() + dq * q.getStepX() + dt * t.getStepX(),
				von.getY(), tribuene.getZ() + dq * q.getStepZ() + dt * t.getStepZ());
	}

	public BlockPos mitte() {
		return new BlockPos((von.getX() + bis.getX()) / 2, von.getY(), (von.getZ() + bis.getZ()) / 2);
	}

	/** Liegt der Punkt innerhalb des Marktplatz-Grundrisses? */
	public boolean enthaelt(BlockPos pos) {
		// Height is ignored, and the test relies on von holding the minimum and bis the maximum on
		// each axis.
		return pos.getX() >= von.getX() && pos.getX() <= bis.getX()
				&& pos.getZ() >= von.getZ() && pos.getZ() <= bis.getZ();
	}

	/** Der Marktplatz als Paradeplatz. */
	public Paradeplatz paradeplatz() {
		return new Paradeplatz(von, bis, tribuene, blick);
	}

	/** Die vier Ecken (Boden), eingezogen um {@code einzug}. */
	public List<BlockPos> ecken(int einzug) {
		// On the 35-wide square an einzug above 17 makes x0 > x1 and swaps the corners.
		int x0 = von.getX() + einzug;
		int x1 = bis.getX() - einzug;
		int z0 = von.getZ() + einzug;
		int z1 = bis.getZ() - einzug;
		int y = von.getY();
		// The corners run round the square: von corner, then +x, then the far corner, then +z.
		return List.of(
				new BlockPos(x0, y, z0), new BlockPos(x1, y, z0),
				new BlockPos(x1, y, z1), new BlockPos(x0, y, z1));
	}
}
