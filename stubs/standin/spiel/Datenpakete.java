// Stand-in host: the game's data pack loading as far as recipes, loot tables, advancements and structure templates go. At
// the start and on /reload they are read from data/<namespace>/{recipe,loot_table,advancement}/<path>.json and
// data/<namespace>/structure/<path>.nbt in the class path's folders and in the packs of the world's "datapacks" folder
// (folders with a pack.mcmeta, in the order of their names, later ones replacing a file of the same id) into the
// server's recipe manager, loot tables (Beute), advancement manager and template manager, and the Trinkets data
// (data/trinkets/{slots,entities,tags/item}) to TrinketDaten; /reload then fires
// END_DATA_PACK_RELOAD. A file that can't be read is reported and left out, as the game does. The recipes newly in a
// player's book and an advancement newly done show as the game's toasts.
package standin.spiel;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.JsonOps;

import eu.pb4.trinkets.api.TrinketDaten;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

final class Datenpakete {
	private Datenpakete() {}

	/** A loaded recipe: what it makes (empty for one without a result). */
	record Rezept(ItemStack ergebnis) {
	}

	private static final ResourceKey<Registry<Rezept>> REZEPTE = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));

	/** The kinds of files read, by their folder, with their ending. */
	private static final Map<String, String> ARTEN = Map.of("recipe", ".json", "loot_table", ".json", "advancement", ".json", "structure", ".nbt", "slots", ".json",
			"entities", ".json", "tags", ".json");

	/** Reads the recipes, loot tables, advancements, templates and Trinkets data into the server; false (and the old ones kept) if a pack can't be read. */
	static boolean laden(MinecraftServer server) {
		Map<String, Map<Identifier, byte[]>> dateien = new HashMap<>();
		ARTEN.keySet().forEach(a -> dateien.put(a, new LinkedHashMap<>()));
		List<String> pakete = new ArrayList<>();
		try {
			ausKlassenpfad(dateien);
			Path ordner = Speicher.ordner().resolve("datapacks");
			if (Files.isDirectory(ordner)) {
				List<Path> inhalt;
				try (Stream<Path> s = Files.list(ordner)) {
					inhalt = s.sorted().toList();
				}
				for (Path p : inhalt) if (ausPaket(p, dateien)) pakete.add(p.getFileName().toString());
			}
		} catch (IOException | URISyntaxException e) {
			Spiel.aus("[Host] Datenpakete nicht lesbar: " + e);
			return false;
		}
		Map<Identifier, Rezept> rezepte = einlesen(dateien.get("recipe"), new LinkedHashMap<>(), "Rezept", (id, d) -> rezept(text(d)));
		server.getRecipeManager().getRecipes().clear();
		rezepte.forEach((id, r) -> server.getRecipeManager().getRecipes().add(new RecipeHolder<>(ResourceKey.create(REZEPTE, id), r)));
		einlesen(dateien.get("loot_table"), server.lootTables, "Beutetabelle", (id, d) -> Beute.tabelle(text(d)));
		einlesen(dateien.get("advancement"), server.getAdvancements().advancements(), "Fortschritt", (id, d) -> fortschritt(id, text(d)));
		einlesen(dateien.get("structure"), server.getStructureManager().templates(), "Strukturvorlage", (id, d) -> Vorlagen.lesen(d));
		Leser<JsonObject> json = (id, d) -> JsonParser.parseString(text(d)).getAsJsonObject();
		TrinketDaten.laden(einlesen(dateien.get("slots"), new LinkedHashMap<>(), "Trinkets-Platz", json),
				einlesen(dateien.get("entities"), new LinkedHashMap<>(), "Trinkets-Wesen", json), einlesen(dateien.get("tags"), new LinkedHashMap<>(), "Etikett", json));
		Spiel.aus("[Host] Datenpakete " + pakete + ": " + rezepte.size() + " Rezepte, " + server.lootTables.size() + " Beutetabellen, "
				+ server.getAdvancements().advancements().size() + " Fortschritte, " + server.getStructureManager().templates().size() + " Strukturvorlagen geladen");
		return true;
	}

	private interface Leser<T> {
		T lesen(Identifier id, byte[] datei) throws IOException;
	}

	/** The files of one kind into the emptied target; one that can't be read is reported and left out. */
	private static <T> Map<Identifier, T> einlesen(Map<Identifier, byte[]> dateien, Map<Identifier, T> ziel, String art, Leser<T> leser) {
		ziel.clear();
		dateien.forEach((id, datei) -> {
			try {
				ziel.put(id, leser.lesen(id, datei));
			} catch (IOException | RuntimeException e) {
				Spiel.aus("[Host] " + art + " " + id + " übergangen: " + e.getMessage());
			}
		});
		return ziel;
	}

	private static String text(byte[] datei) {
		return new String(datei, StandardCharsets.UTF_8);
	}

	static void registriere(CommandDispatcher<CommandSourceStack> d) {
		d.register(Commands.literal("reload").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> {
			c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
			MinecraftServer server = c.getSource().getServer();
			boolean erfolg = laden(server);
			if (!erfolg) c.getSource().sendFailure(Component.literal("Reload failed; keeping old data"));
			ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, null, erfolg);
			return erfolg ? 1 : 0;
		}));
	}

	/** The toast of newly unlocked recipes: its title and text, and the items the recipes make. */
	static void toast(ClientboundRecipeBookAddPacket p) {
		String was = p.recipes().stream().map(r -> {
			ItemStack e = r.value() instanceof Rezept z ? z.ergebnis() : ItemStack.EMPTY;
			return r.id().identifier() + (e.isEmpty() ? "" : " (" + e.getCount() + " " + e.getHoverName().getString() + ")");
		}).collect(Collectors.joining(", "));
		Spiel.aus("[Toast] " + Component.translatable("recipe.toast.title").getString() + " | " + Component.translatable("recipe.toast.description").getString() + ": " + was);
	}

	/** The toast of an advancement newly done, with its title; none for one without a display. */
	static void toast(ClientboundUpdateAdvancementsPacket p) {
		if (p.done().title() != null) Spiel.aus("[Fortschritt] " + p.done().title().getString());
	}

	/** An advancement file: its criteria, each with a trigger, and the title of its display if it has one. */
	private static AdvancementHolder fortschritt(Identifier id, String text) {
		JsonObject o = JsonParser.parseString(text).getAsJsonObject();
		if (!(o.get("criteria") instanceof JsonObject kriterien) || kriterien.isEmpty()) throw new IllegalArgumentException("keine criteria");
		kriterien.entrySet().forEach(k -> {
			if (!k.getValue().getAsJsonObject().has("trigger")) throw new IllegalArgumentException("kein trigger für " + k.getKey());
		});
		Component titel = o.get("display") instanceof JsonObject d ? ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, d.get("title")).getOrThrow() : null;
		return new AdvancementHolder(id, Set.copyOf(kriterien.keySet()), titel);
	}

	/** A recipe file: JSON with a type and, if it has a result, the item's id and count. */
	private static Rezept rezept(String text) {
		JsonObject o = JsonParser.parseString(text).getAsJsonObject();
		if (!o.has("type")) throw new IllegalArgumentException("kein type");
		if (!(o.get("result") instanceof JsonObject r)) return new Rezept(ItemStack.EMPTY);
		Identifier item = Identifier.parse(r.has("id") ? r.get("id").getAsString() : "");
		return new Rezept(new ItemStack(BuiltInRegistries.ITEM.getOptional(item).orElseThrow(() -> new IllegalArgumentException("unbekanntes Item " + item)),
				r.has("count") ? r.get("count").getAsInt() : 1));
	}

	/** data/<namespace>/<kind>/<path><ending> relative to a pack's root (or a class path root), for the kinds read. */
	private static void datei(String pfad, byte[] inhalt, Map<String, Map<Identifier, byte[]>> dateien) {
		String[] teile = pfad.split("/", 4);
		String endung = teile.length == 4 && teile[0].equals("data") ? ARTEN.get(teile[2]) : null;
		if (endung != null && teile[3].endsWith(endung)) {
			dateien.get(teile[2]).put(Identifier.fromNamespaceAndPath(teile[1], teile[3].substring(0, teile[3].length() - endung.length())), inhalt);
		}
	}

	/** The class path's folders that hold a data folder (the mod's resources). */
	private static void ausKlassenpfad(Map<String, Map<Identifier, byte[]>> dateien) throws IOException, URISyntaxException {
		Enumeration<URL> wurzeln = Datenpakete.class.getClassLoader().getResources("data");
		while (wurzeln.hasMoreElements()) {
			URL url = wurzeln.nextElement();
			if (url.getProtocol().equals("file")) ausOrdner(Path.of(url.toURI()).getParent(), dateien);
		}
	}

	/** A pack: a folder with a pack.mcmeta; false if it is none. */
	private static boolean ausPaket(Path p, Map<String, Map<Identifier, byte[]>> dateien) throws IOException {
		if (!Files.exists(p.resolve("pack.mcmeta"))) return false;
		ausOrdner(p, dateien);
		return true;
	}

	private static void ausOrdner(Path wurzel, Map<String, Map<Identifier, byte[]>> dateien) throws IOException {
		if (!Files.isDirectory(wurzel.resolve("data"))) return;
		List<Path> alle;
		try (Stream<Path> s = Files.walk(wurzel.resolve("data"))) {
			alle = s.filter(Files::isRegularFile).sorted().toList();
		}
		for (Path f : alle) datei(wurzel.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f), dateien);
	}
}
