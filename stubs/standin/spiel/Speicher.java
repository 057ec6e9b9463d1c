// Stand-in host: what the game does with a world's save at the server's stop and the next start. The world goes
// into the game folder's "world" folder (level.json, playerdata/<uuid>.json) through the game's and the mod's own
// save code: blocks that differ from the flat world, block entities (saveAdditional), entities (saveWithoutId, with
// their worn trinkets), the persistent attachments of the world, the entities and the players through their codecs, the saved data,
// the world's time and spawn, the chunks generated and their structure starts. The next start with the same folder
// loads it all back (loadAdditional, load, the codecs). A part that can't be read is reported and left out; a file
// that can't be read at all is put aside and the world begins anew.
package standin.spiel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelData;

/**
 * Saves the overworld alone, plus each online player, as JSON files in the game folder's "world"
 * folder, and loads them back on the next start. The game instead keeps every dimension in NBT
 * level.dat, player .dat and region files. Of the blocks, only those that differ from the flat
 * world are written.
 */
final class Speicher {
	private Speicher() {}

	private interface Teil {
		void run() throws Exception;
	}

	static Path ordner() {
		return FabricLoader.getInstance().getGameDir().resolve("world");
	}

	// ---- saving ----

	/** Saves the players, then the world (the server is stopping). */
	static void speichern(MinecraftServer server) {
		try {
			speichernIn(ordner(), server);
		} catch (IOException e) {
			Spiel.aus("[Host] Welt nicht gespeichert: " + e);
		}
	}

	private static void speichernIn(Path ordner, MinecraftServer server) throws IOException {
		Files.createDirectories(ordner.resolve("playerdata"));
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			JsonObject o = new JsonObject();
			o.add("daten", daten(p));
			o.add("anhaenge", anhaenge(p));
			schreiben(ordner.resolve("playerdata").resolve(p.getUUID() + ".json"), o);
		}
		ServerLevel level = server.overworld();
		JsonObject welt = new JsonObject();
		welt.addProperty("spielzeit", level.getGameTime());
		welt.addProperty("tageszeit", level.getOverworldClockTime());
		LevelData.RespawnData spawn = level.getRespawnData();
		JsonObject s = new JsonObject();
		s.add("lage", JsonWerte.zahlen(spawn.pos().getX(), spawn.pos().getY(), spawn.pos().getZ()));
		s.addProperty("gier", spawn.yaw());
		s.addProperty("neigung", spawn.pitch());
		welt.add("spawn", s);
		welt.add("anhaenge", anhaenge(level));
		server.getDataStorage().saveAll();
		JsonObject gespeichert = new JsonObject();
		// All saved data go into level.json's "daten" object, unlike the game, which writes each
		// one as its own .dat file in the world's data folder.
		server.getDataStorage().savedForm().forEach((id, json) -> gespeichert.add(id.toString(), json));
		welt.add("daten", gespeichert);
		Map<BlockPos, BlockState> bloecke = level.changedBlocks();
		welt.add("bloecke", bloecke(bloecke));
		JsonArray blockEntities = new JsonArray();
		for (BlockPos p : bloecke.keySet()) {
			BlockEntity be = level.getBlockEntity(p);
			if (be == null) continue;
			JsonWerte.Ausgabe a = new JsonWerte.Ausgabe();
			be.saveWithoutMetadata(a);
			if (a.json.isEmpty()) continue;
			JsonObject o = new JsonObject();
			o.add("lage", JsonWerte.zahlen(p.getX(), p.getY(), p.getZ()));
			o.add("daten", a.json);
			blockEntities.add(o);
		}
		welt.add("blockEntities", blockEntities);
		JsonArray entities = new JsonArray();
		for (Entity e : level.getAllEntities()) {
			if (e.getVehicle() == null && !(e instanceof Player) && e.shouldBeSaved()) {
				try {
					entities.add(entity(e));
				} catch (RuntimeException ex) {
					Spiel.aus("[Host] Entity " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " @" + e.getId() + " nicht gespeichert: " + ex);
				}
			}
		}
		welt.add("entities", entities);
		ServerChunkCache chunks = level.getChunkSource();
		// Only the positions of the generated chunks and their structure starts are kept. The game
		// writes whole chunks into region files.
		welt.add("chunks", JsonWerte.zahlen(chunks.generated.stream().flatMapToInt(c -> java.util.stream.IntStream.of(c.x(), c.z())).toArray()));
		welt.add("starts", Weltgenerierung.speichern(chunks));
		schreiben(ordner.resolve("level.json"), welt);
		Spiel.aus("[Host] Welt gespeichert in " + ordner + ": " + bloecke.size() + " Blöcke, " + blockEntities.size() + " Block-Entities mit Daten, "
				+ entities.size() + " Entities, " + server.getPlayerList().getPlayerCount() + " Spieler, Spielzeit " + level.getGameTime());
	}

	private static void schreiben(Path datei, JsonObject o) throws IOException {
		Path neu = datei.resolveSibling(datei.getFileName() + ".neu");
		Files.writeString(neu, o.toString(), StandardCharsets.UTF_8);
		Files.move(neu, datei, StandardCopyOption.REPLACE_EXISTING);
	}

	private static JsonObject daten(Entity e) {
		JsonWerte.Ausgabe a = new JsonWerte.Ausgabe();
		e.saveWithoutId(a);
		if (e instanceof LivingEntity wesen) Getragen.speichern(wesen, a);
		return a.json;
	}

	/** The entity's (or player's) saved data back into it, with its worn trinkets: the counterpart of daten. */
	private static void datenLaden(Entity e, JsonObject daten) {
		JsonWerte.Eingabe ein = new JsonWerte.Eingabe(daten);
		e.load(ein);
		if (e instanceof LivingEntity wesen) Getragen.laden(wesen, ein);
	}

	/** The entity with its type, attachments and passengers (no players). */
	private static JsonObject entity(Entity e) {
		JsonObject o = new JsonObject();
		o.addProperty("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
		o.add("daten", daten(e));
		o.add("anhaenge", anhaenge(e));
		JsonArray mit = new JsonArray();
		for (Entity p : e.getPassengers()) if (!(p instanceof Player) && p.shouldBeSaved()) mit.add(entity(p));
		o.add("passagiere", mit);
		return o;
	}

	/** The holder's persistent attachments through their codecs; one its codec can't write is reported and left out. */
	@SuppressWarnings("unchecked")
	private static JsonObject anhaenge(AttachmentTarget t) {
		Map<AttachmentType<?>, Object> werte;
		synchronized (AttachmentTarget.STORE) {
			werte = new HashMap<>(AttachmentTarget.STORE.getOrDefault(t, Map.of()));
		}
		JsonObject o = new JsonObject();
		werte.forEach((typ, wert) -> {
			Codec<Object> codec = (Codec<Object>) typ.persistenceCodec();
			if (codec == null) return;
			DataResult<JsonElement> r;
			try {
				r = codec.encodeStart(JsonOps.INSTANCE, wert);
			} catch (RuntimeException e) {
				r = DataResult.error(e::toString);
			}
			if (r.result().isPresent()) o.add(typ.identifier().toString(), r.result().get());
			else Spiel.aus("[Host] Anhang " + typ.identifier() + " nicht gespeichert: " + r.error().get().message());
		});
		return o;
	}

	/** The states as a palette and the positions as x, y, z and palette index in a row. */
	private static JsonObject bloecke(Map<BlockPos, BlockState> bloecke) {
		Map<BlockState, Integer> palette = new LinkedHashMap<>();
		int[] lagen = new int[bloecke.size() * 4];
		int i = 0;
		for (Map.Entry<BlockPos, BlockState> e : bloecke.entrySet()) {
			BlockPos p = e.getKey();
			lagen[i++] = p.getX();
			lagen[i++] = p.getY();
			lagen[i++] = p.getZ();
			lagen[i++] = palette.computeIfAbsent(e.getValue(), s -> palette.size());
		}
		JsonObject o = new JsonObject();
		JsonArray namen = new JsonArray();
		palette.keySet().forEach(s -> namen.add(zustand(s)));
		o.add("palette", namen);
		o.add("lagen", JsonWerte.zahlen(lagen));
		return o;
	}

	/** A state as its block's id and its properties: minecraft:oak_stairs[facing=north,half=bottom]. */
	static String zustand(BlockState s) {
		StringBuilder b = new StringBuilder(BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString());
		String trenner = "[";
		for (Property<?> p : s.getProperties()) {
			b.append(trenner).append(p.getName()).append('=').append(wert(s.getValue(p)));
			trenner = ",";
		}
		return trenner.equals(",") ? b.append(']').toString() : b.toString();
	}

	static String wert(Comparable<?> v) {
		return v instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(v);
	}

	static BlockState zustand(String text) {
		int k = text.indexOf('[');
		Identifier id = Identifier.parse(k < 0 ? text : text.substring(0, k));
		Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> new IllegalArgumentException("unbekannter Block " + id));
		BlockState s = block.defaultBlockState();
		if (k < 0) return s;
		for (String paar : text.substring(k + 1, text.length() - 1).split(",")) {
			String[] kw = paar.split("=", 2);
			Property<?> p = block.getStateDefinition().getProperties().stream().filter(x -> x.getName().equals(kw[0])).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("keine Eigenschaft " + kw[0] + " an " + id));
			s = setzen(s, p, kw[1]);
		}
		return s;
	}

	private static <T extends Comparable<T>> BlockState setzen(BlockState s, Property<T> p, String text) {
		for (T v : p.getPossibleValues()) if (wert(v).equals(text)) return s.setValue(p, v);
		throw new IllegalArgumentException("kein Wert " + text + " für " + p.getName());
	}

	// ---- loading ----

	/** Loads the saved world into the new server, before its start events. */
	static void laden(MinecraftServer server) {
		Path datei = ordner().resolve("level.json");
		JsonObject welt = lesen(datei);
		if (welt == null) return;
		ServerLevel level = server.overworld();
		teil("Zeit", () -> {
			level.setGameTime(welt.get("spielzeit").getAsLong());
			level.setDayTime(welt.get("tageszeit").getAsLong());
		});
		teil("Spawn", () -> {
			JsonObject s = welt.getAsJsonObject("spawn");
			int[] l = JsonWerte.ints(s.getAsJsonArray("lage"));
			level.setRespawnData(LevelData.RespawnData.of(level.dimension(), new BlockPos(l[0], l[1], l[2]), s.get("gier").getAsFloat(), s.get("neigung").getAsFloat()));
		});
		teil("gespeicherte Daten", () -> welt.getAsJsonObject("daten").entrySet()
				.forEach(e -> server.getDataStorage().savedForm().put(Identifier.parse(e.getKey()), e.getValue())));
		teil("Anhänge der Welt", () -> anhaengeLaden(level, welt.getAsJsonObject("anhaenge"), "der Welt"));
		int[] zahl = new int[2];
		teil("Blöcke", () -> {
			JsonObject b = welt.getAsJsonObject("bloecke");
			List<BlockState> palette = new ArrayList<>();
			for (JsonElement n : b.getAsJsonArray("palette")) palette.add(zustand(n.getAsString()));
			int[] l = JsonWerte.ints(b.getAsJsonArray("lagen"));
			// Rebuilds only the listed blocks onto the flat world. Any block not in the list keeps
			// the generator's state instead of a saved one.
			for (int i = 0; i + 3 < l.length; i += 4) level.loadBlock(new BlockPos(l[i], l[i + 1], l[i + 2]), palette.get(l[i + 3]));
			zahl[0] = l.length / 4;
		});
		teil("Block-Entities", () -> {
			for (JsonElement e : welt.getAsJsonArray("blockEntities")) {
				int[] l = JsonWerte.ints(e.getAsJsonObject().getAsJsonArray("lage"));
				BlockEntity be = level.getBlockEntity(new BlockPos(l[0], l[1], l[2]));
				if (be == null) Spiel.aus("[Host] Spielstand: kein Block-Entity bei " + l[0] + " " + l[1] + " " + l[2] + " für die gespeicherten Daten");
				else be.loadWithComponents(new JsonWerte.Eingabe(e.getAsJsonObject().getAsJsonObject("daten")));
			}
		});
		teil("Chunks", () -> {
			ServerChunkCache chunks = level.getChunkSource();
			int[] c = JsonWerte.ints(welt.getAsJsonArray("chunks"));
			for (int i = 0; i + 1 < c.length; i += 2) chunks.generated.add(new ChunkPos(c[i], c[i + 1]));
			Weltgenerierung.laden(chunks, welt.getAsJsonArray("starts"));
		});
		teil("Entities", () -> {
			for (JsonElement e : welt.getAsJsonArray("entities")) {
				teil("eine Entity", () -> {
					entityLaden(level, e.getAsJsonObject());
					zahl[1]++;
				});
			}
		});
		Spiel.aus("[Host] Welt geladen aus " + ordner() + ": " + zahl[0] + " Blöcke, " + zahl[1] + " Entities, Spielzeit " + level.getGameTime());
	}

	/** The player's saved data and attachments, before it enters the level. */
	static void spielerLaden(ServerPlayer p) {
		JsonObject o = lesen(ordner().resolve("playerdata").resolve(p.getUUID() + ".json"));
		if (o == null) return;
		teil("Spieler", () -> datenLaden(p, o.getAsJsonObject("daten")));
		teil("Anhänge des Spielers", () -> anhaengeLaden(p, o.getAsJsonObject("anhaenge"), "des Spielers"));
		Spiel.aus("[Host] Spieler " + p.getScoreboardName() + " geladen, bei " + Spiel.ort(p.getX(), p.getY(), p.getZ()));
	}

	/** The saved object; null if there is none. One that can't be read is put aside (*.defekt) and reported. */
	private static JsonObject lesen(Path datei) {
		if (!Files.exists(datei)) return null;
		try {
			return JsonParser.parseString(Files.readString(datei, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException | RuntimeException e) {
			Path weg = datei.resolveSibling(datei.getFileName() + ".defekt");
			try {
				Files.move(datei, weg, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ex) {
				Spiel.aus("[Host] " + datei + " lässt sich nicht beiseitelegen: " + ex);
			}
			Spiel.aus("[Host] Spielstand " + datei.getFileName() + " nicht lesbar (" + e.getMessage() + "); beiseitegelegt als " + weg.getFileName() + ", es beginnt neu");
			return null;
		}
	}

	/** A part of the save: if it can't be read it is reported, and the rest loads. */
	private static void teil(String name, Teil t) {
		try {
			t.run();
		} catch (Exception e) {
			Spiel.aus("[Host] Spielstand: " + name + " übergangen: " + e);
		}
	}

	private static Entity entityLaden(ServerLevel level, JsonObject o) {
		Identifier id = Identifier.parse(o.get("id").getAsString());
		EntityType<?> typ = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElseThrow(() -> new IllegalArgumentException("unbekannter Entity-Typ " + id));
		// The loaded entity is created empty, filled from its saved data and attachments, and
		// added to the level. Its passengers are loaded the same way and then set riding it.
		Entity e = typ.create(level, EntitySpawnReason.LOAD);
		if (e == null) throw new IllegalStateException(id + " lässt sich nicht erzeugen");
		datenLaden(e, o.getAsJsonObject("daten"));
		anhaengeLaden(e, o.getAsJsonObject("anhaenge"), "von " + id);
		level.addFreshEntity(e);
		for (JsonElement p : o.getAsJsonArray("passagiere")) entityLaden(level, p.getAsJsonObject()).startRiding(e);
		return e;
	}

	/** Each saved attachment through its type's codec; one that is unknown or refused is reported and left out. */
	@SuppressWarnings("unchecked")
	private static void anhaengeLaden(AttachmentTarget t, JsonObject o, String wessen) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			AttachmentType<Object> typ = (AttachmentType<Object>) AttachmentRegistry.TYPES.get(Identifier.parse(e.getKey()));
			if (typ == null || typ.persistenceCodec() == null) {
				Spiel.aus("[Host] Spielstand: Anhang " + e.getKey() + " " + wessen + " ist unbekannt, übergangen");
				continue;
			}
			DataResult<Object> r;
			try {
				r = typ.persistenceCodec().parse(JsonOps.INSTANCE, e.getValue());
			} catch (RuntimeException ex) {
				r = DataResult.error(ex::toString);
			}
			if (r.result().isPresent()) t.setAttached(typ, r.result().get());
			else Spiel.aus("[Host] Spielstand: Anhang " + e.getKey() + " " + wessen + " nicht lesbar, übergangen: " + r.error().get().message());
		}
	}
}
