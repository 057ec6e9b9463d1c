// Stand-in host: what the game's world generation leaves in a world for the mod to find, the structure starts in
// their chunks. The structures are registered as the game's data registry has them (the villages with their tag);
// the console line "struktur" places a start into a chunk that no session has loaded yet, as generation would.
package standin.spiel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

final class Weltgenerierung {
	private Weltgenerierung() {}

	private static final List<String> DOERFER = List.of("village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga");

	/** The structures of the game's data registry, the villages in the village tag, the pillager outpost outside it. */
	static void strukturenRegistrieren() {
		Registry<Structure> r = BuiltInRegistries.registry(Registries.STRUCTURE);
		for (String name : DOERFER) {
			Holder.Reference<Structure> h = Registry.registerForHolder(r, Identifier.withDefaultNamespace(name), new Structure());
			h.tags.add(StructureTags.VILLAGE);
		}
		Registry.registerForHolder(r, Identifier.withDefaultNamespace("pillager_outpost"), new Structure());
	}

	/** struktur <id> x1 y1 z1 x2 y2 z2 [element [drehung]]: a start whose first piece fills the box, in the chunk of its first corner. */
	static void struktur(String[] w) {
		if (w.length < 8) {
			Spiel.aus("[Host] struktur <id> x1 y1 z1 x2 y2 z2 [element [drehung]]");
			return;
		}
		Registry<Structure> r = BuiltInRegistries.registry(Registries.STRUCTURE);
		Structure s = r.getOptional(Identifier.parse(w[1])).orElse(null);
		if (s == null) {
			Spiel.aus("[Host] keine Struktur " + w[1]);
			return;
		}
		BlockPos a = Spiel.pos(w, 2), b = Spiel.pos(w, 5);
		ChunkPos chunk = new ChunkPos(a.getX() >> 4, a.getZ() >> 4);
		ServerChunkCache chunks = Spiel.server.overworld().getChunkSource();
		if (chunks.generated.contains(chunk)) {
			Spiel.aus("[Host] Chunk " + chunk.x() + " " + chunk.z() + " war schon geladen; Starts kommen nur in neue Chunks");
			return;
		}
		Rotation drehung = w.length > 9 ? Rotation.valueOf(w[9].toUpperCase(Locale.ROOT)) : Rotation.NONE;
		StructurePiece stueck = stueck(BoundingBox.fromCorners(a, b), w.length > 8 ? w[8] : null, a, drehung);
		chunks.starts.computeIfAbsent(chunk, c -> new LinkedHashMap<>()).put(s, new StructureStart(List.of(stueck)));
		Spiel.aus("[Welt] Start von " + r.getKey(s) + " in Chunk " + chunk.x() + " " + chunk.z() + ": erstes Stück " + text(stueck.getBoundingBox())
				+ (stueck instanceof PoolElementStructurePiece p ? ", " + p.getElement() + ", " + p.getRotation() : ""));
	}

	/** A piece from a pool element (placed at pos, turned), or a plain one when there is none. */
	private static StructurePiece stueck(BoundingBox box, String element, BlockPos pos, Rotation drehung) {
		if (element == null) return new StructurePiece(box) {};
		return new PoolElementStructurePiece(new StructurePoolElement(Identifier.parse(element).toString()), pos, drehung, box);
	}

	private static String text(BoundingBox b) {
		return b.minX() + " " + b.minY() + " " + b.minZ() + " – " + b.maxX() + " " + b.maxY() + " " + b.maxZ();
	}

	// ---- saved with the world ----

	/** The starts by chunk: the chunk, the structure's id and the pieces (box, and for a pool piece its element, place and turn). */
	static JsonArray speichern(ServerChunkCache chunks) {
		Registry<Structure> r = BuiltInRegistries.registry(Registries.STRUCTURE);
		JsonArray aus = new JsonArray();
		for (Map.Entry<ChunkPos, Map<Structure, StructureStart>> c : chunks.starts.entrySet()) {
			for (Map.Entry<Structure, StructureStart> e : c.getValue().entrySet()) {
				JsonObject o = new JsonObject();
				o.add("chunk", JsonWerte.zahlen(c.getKey().x(), c.getKey().z()));
				o.addProperty("struktur", r.getKey(e.getKey()).toString());
				JsonArray stuecke = new JsonArray();
				for (StructurePiece p : e.getValue().getPieces()) {
					JsonObject st = new JsonObject();
					BoundingBox b = p.getBoundingBox();
					st.add("box", JsonWerte.zahlen(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()));
					if (p instanceof PoolElementStructurePiece pe) {
						st.addProperty("element", pe.getElement().template());
						st.add("lage", JsonWerte.zahlen(pe.getPosition().getX(), pe.getPosition().getY(), pe.getPosition().getZ()));
						st.addProperty("drehung", pe.getRotation().name());
					}
					stuecke.add(st);
				}
				o.add("stuecke", stuecke);
				aus.add(o);
			}
		}
		return aus;
	}

	static void laden(ServerChunkCache chunks, JsonArray starts) {
		Registry<Structure> r = BuiltInRegistries.registry(Registries.STRUCTURE);
		for (JsonElement e : starts) {
			JsonObject o = e.getAsJsonObject();
			JsonArray c = o.getAsJsonArray("chunk");
			Structure s = r.getOptional(Identifier.parse(o.get("struktur").getAsString()))
					.orElseThrow(() -> new IllegalArgumentException("keine Struktur " + o.get("struktur")));
			List<StructurePiece> stuecke = o.getAsJsonArray("stuecke").asList().stream().map(x -> {
				JsonObject st = x.getAsJsonObject();
				int[] b = JsonWerte.ints(st.getAsJsonArray("box"));
				BoundingBox box = new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]);
				if (!st.has("element")) return stueck(box, null, null, null);
				int[] l = JsonWerte.ints(st.getAsJsonArray("lage"));
				return stueck(box, st.get("element").getAsString(), new BlockPos(l[0], l[1], l[2]), Rotation.valueOf(st.get("drehung").getAsString()));
			}).toList();
			chunks.starts.computeIfAbsent(new ChunkPos(c.get(0).getAsInt(), c.get(1).getAsInt()), k -> new LinkedHashMap<>()).put(s, new StructureStart(stuecke));
		}
	}
}
