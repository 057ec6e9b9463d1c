// Stand-in host: the game's data pack loading as far as recipes and loot tables go. At the start and on /reload the
// recipes and loot tables are read from data/<namespace>/recipe/<path>.json and data/<namespace>/loot_table/<path>.json
// on the class path and in the packs of the world's "datapacks" folder (folders or zips with a pack.mcmeta, in the
// order of their names, later ones replacing a file of the same id) into the server's recipe manager and loot tables
// (Beute); /reload then fires END_DATA_PACK_RELOAD. A file that can't be read is reported and left out, as the game
// does. The recipes newly in a player's book show as the game's toast.
package standin.spiel;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

final class Datenpakete {
	private Datenpakete() {}

	/** A loaded recipe: its type and what it makes (empty for the special ones that make no fixed item). */
	record Rezept(Identifier typ, ItemStack ergebnis) {
	}

	private static final ResourceKey<Registry<Rezept>> REZEPTE = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
	private static final Set<String> MIT_ERGEBNIS = Set.of("crafting_shaped", "crafting_shapeless", "crafting_transmute", "smelting", "blasting",
			"smoking", "campfire_cooking", "stonecutting", "smithing_transform");
	private static final Set<String> OHNE_ERGEBNIS = Set.of("smithing_trim", "crafting_decorated_pot");

	/** Reads the recipes into the server's recipe manager; false (and the old recipes kept) if a pack can't be read. */
	static boolean laden(MinecraftServer server) {
		Map<Identifier, String> dateien = new LinkedHashMap<>();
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
			aus("[Host] Datenpakete nicht lesbar: " + e);
			return false;
		}
		List<RecipeHolder<?>> rezepte = new ArrayList<>();
		server.lootTables.clear();
		dateien.forEach((datei, text) -> {
			boolean rezept = datei.getPath().startsWith("recipe/");
			Identifier id = Identifier.fromNamespaceAndPath(datei.getNamespace(), datei.getPath().substring(datei.getPath().indexOf('/') + 1));
			try {
				if (rezept) rezepte.add(new RecipeHolder<>(ResourceKey.create(REZEPTE, id), rezept(text)));
				else server.lootTables.put(id, Beute.tabelle(text));
			} catch (RuntimeException e) {
				aus("[Host] " + (rezept ? "Rezept " : "Beutetabelle ") + id + " übergangen: " + e.getMessage());
			}
		});
		server.getRecipeManager().getRecipes().clear();
		server.getRecipeManager().getRecipes().addAll(rezepte);
		aus("[Host] Datenpakete " + pakete + ": " + rezepte.size() + " Rezepte, " + server.lootTables.size() + " Beutetabellen geladen");
		return true;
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
	static String toast(ClientboundRecipeBookAddPacket p) {
		String was = p.recipes().stream().map(r -> {
			ItemStack e = r.value() instanceof Rezept z ? z.ergebnis() : ItemStack.EMPTY;
			return r.id().identifier() + (e.isEmpty() ? "" : " (" + e.getCount() + " " + e.getHoverName().getString() + ")");
		}).collect(Collectors.joining(", "));
		return "[Toast] " + Component.translatable("recipe.toast.title").getString() + " | " + Component.translatable("recipe.toast.description").getString() + ": " + was;
	}

	/** A recipe file: JSON with a known type and, for the types that make an item, a result with an item's id. */
	private static Rezept rezept(String text) {
		JsonObject o = JsonParser.parseString(text).getAsJsonObject();
		if (!o.has("type")) throw new IllegalArgumentException("kein type");
		Identifier typ = Identifier.parse(o.get("type").getAsString());
		boolean spezial = typ.getPath().startsWith("crafting_special_") || OHNE_ERGEBNIS.contains(typ.getPath());
		if (!typ.getNamespace().equals("minecraft") || !spezial && !MIT_ERGEBNIS.contains(typ.getPath())) throw new IllegalArgumentException("unbekannter Rezepttyp " + typ);
		if (spezial) return new Rezept(typ, ItemStack.EMPTY);
		if (!o.has("result") || !o.get("result").isJsonObject()) throw new IllegalArgumentException("kein result");
		JsonObject r = o.getAsJsonObject("result");
		Identifier item = Identifier.parse(r.has("id") ? r.get("id").getAsString() : "");
		return new Rezept(typ, new ItemStack(BuiltInRegistries.ITEM.getOptional(item).orElseThrow(() -> new IllegalArgumentException("unbekanntes Item " + item)),
				r.has("count") ? r.get("count").getAsInt() : 1));
	}

	/** data/<namespace>/(recipe|loot_table)/<path>.json relative to a pack's root (or a class path root), as <namespace>:<folder>/<path>. */
	private static void datei(String pfad, String text, Map<Identifier, String> dateien) {
		String[] teile = pfad.split("/", 3);
		if (teile.length == 3 && teile[0].equals("data") && (teile[2].startsWith("recipe/") || teile[2].startsWith("loot_table/")) && teile[2].endsWith(".json")) {
			dateien.put(Identifier.fromNamespaceAndPath(teile[1], teile[2].substring(0, teile[2].length() - 5)), text);
		}
	}

	private static void ausKlassenpfad(Map<Identifier, String> dateien) throws IOException, URISyntaxException {
		Enumeration<URL> wurzeln = Datenpakete.class.getClassLoader().getResources("data");
		while (wurzeln.hasMoreElements()) {
			URL url = wurzeln.nextElement();
			if (url.getProtocol().equals("file")) {
				ausOrdner(Path.of(url.toURI()).getParent(), dateien);
			} else if (url.openConnection() instanceof JarURLConnection j) {
				j.setUseCaches(false);
				try (JarFile jar = j.getJarFile()) {
					ausZip(jar, dateien);
				}
			}
		}
	}

	/** A pack: a folder or a zip with a pack.mcmeta; false if it is none. */
	private static boolean ausPaket(Path p, Map<Identifier, String> dateien) throws IOException {
		if (Files.isDirectory(p)) {
			if (!Files.exists(p.resolve("pack.mcmeta"))) return false;
			ausOrdner(p, dateien);
			return true;
		}
		if (!p.getFileName().toString().endsWith(".zip")) return false;
		try (ZipFile zip = new ZipFile(p.toFile())) {
			if (zip.getEntry("pack.mcmeta") == null) return false;
			ausZip(zip, dateien);
			return true;
		}
	}

	private static void ausOrdner(Path wurzel, Map<Identifier, String> dateien) throws IOException {
		if (!Files.isDirectory(wurzel.resolve("data"))) return;
		List<Path> alle;
		try (Stream<Path> s = Files.walk(wurzel.resolve("data"))) {
			alle = s.filter(Files::isRegularFile).sorted().toList();
		}
		for (Path f : alle) datei(wurzel.relativize(f).toString().replace('\\', '/'), Files.readString(f, StandardCharsets.UTF_8), dateien);
	}

	private static void ausZip(ZipFile zip, Map<Identifier, String> dateien) throws IOException {
		for (ZipEntry e : zip.stream().sorted((a, b) -> a.getName().compareTo(b.getName())).toList()) {
			if (e.isDirectory()) continue;
			try (InputStream in = zip.getInputStream(e)) {
				datei(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8), dateien);
			}
		}
	}

	private static void aus(String zeile) {
		System.out.println(zeile);
	}
}
