// Stand-in host: the game's structure template files (data/<namespace>/structure/<path>.nbt in the data packs), read
// into the server's template manager. A small reader of their format, gzip-compressed NBT: the template's size, a
// palette of block states (Name, Properties) and its blocks (pos, state); entities and block entity data are not read.
package standin.spiel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

final class Vorlagen {
	private Vorlagen() {}

	/** A template file; an exception if it is none. */
	static StructureTemplate lesen(byte[] datei) throws IOException {
		Map<?, ?> wurzel;
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(datei)))) {
			if (in.readByte() != 10) throw new IOException("kein NBT-Compound");
			in.readUTF();
			wurzel = (Map<?, ?>) wert(in, 10);
		}
		if (!(wurzel.get("size") instanceof List<?> groesse && groesse.size() == 3)) throw new IOException("keine size");
		List<BlockState> palette = new ArrayList<>();
		for (Object p : liste(wurzel, "palette")) {
			Map<?, ?> e = (Map<?, ?>) p;
			String eigenschaften = e.get("Properties") instanceof Map<?, ?> m && !m.isEmpty()
					? m.entrySet().stream().map(x -> x.getKey() + "=" + x.getValue()).collect(Collectors.joining(",", "[", "]")) : "";
			palette.add(Speicher.zustand(e.get("Name") + eigenschaften));
		}
		Map<BlockPos, BlockState> bloecke = new HashMap<>();
		for (Object b : liste(wurzel, "blocks")) {
			Map<?, ?> e = (Map<?, ?>) b;
			List<?> pos = (List<?>) e.get("pos");
			bloecke.put(new BlockPos((Integer) pos.get(0), (Integer) pos.get(1), (Integer) pos.get(2)), palette.get((Integer) e.get("state")));
		}
		return new StructureTemplate(bloecke);
	}

	private static List<?> liste(Map<?, ?> m, String name) throws IOException {
		if (!(m.get(name) instanceof List<?> l)) throw new IOException("keine Liste " + name);
		return l;
	}

	/** One NBT value of the tag type: numbers, strings, arrays, lists and compounds (as maps by name). */
	private static Object wert(DataInputStream in, int typ) throws IOException {
		return switch (typ) {
			case 1 -> in.readByte();
			case 2 -> in.readShort();
			case 3 -> in.readInt();
			case 4 -> in.readLong();
			case 5 -> in.readFloat();
			case 6 -> in.readDouble();
			case 7 -> in.readNBytes(in.readInt());
			case 8 -> in.readUTF();
			case 9 -> {
				int art = in.readByte(), n = in.readInt();
				List<Object> l = new ArrayList<>();
				for (int i = 0; i < n; i++) l.add(wert(in, art));
				yield l;
			}
			case 10 -> {
				Map<String, Object> m = new LinkedHashMap<>();
				for (int art; (art = in.readByte()) != 0;) m.put(in.readUTF(), wert(in, art));
				yield m;
			}
			case 11, 12 -> {
				long[] a = new long[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = typ == 11 ? in.readInt() : in.readLong();
				yield a;
			}
			default -> throw new IOException("unbekannter NBT-Typ " + typ);
		};
	}
}
