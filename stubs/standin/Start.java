// Stand-in host: the launcher (what Fabric Loader does when the game starts). It sets up the real Mixin library with the mod's
// mixin configs from fabric.mod.json, loads the game and the mod through SpielLader and hands over to standin.spiel.Spiel.
// Call: Start [game folder] [--server | --mod-client]
package standin;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Start {
	private Start() {}

	public static void main(String[] args) throws Exception {
		String ordner = "run";
		boolean server = false, modClient = false;
		for (String a : args) {
			if (a.equals("--server")) server = true;
			else if (a.equals("--mod-client")) modClient = true;
			else ordner = a;
		}
		// --mod-client: the dedicated server is joined by a client with the mod, which needs the client's mixins
		boolean dediziert = server || modClient;
		server = server && !modClient;
		System.setProperty("schuetzenfest.spielordner", ordner);
		System.setProperty("mixin.service", MixinDienst.class.getName());
		SpielLader lader = new SpielLader(Start.class.getClassLoader());
		MixinDienst.lader = lader;
		Thread.currentThread().setContextClassLoader(lader);

		JsonObject mod;
		try (var in = new InputStreamReader(lader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(in).getAsJsonObject();
		}
		MixinBootstrap.init();
		lader.transformer = ((MixinDienst) MixinService.getService()).transformer();
		MixinExtrasBootstrap.init();
		List<JsonObject> configs = new ArrayList<>();
		for (JsonElement e : mod.getAsJsonArray("mixins")) {
			boolean nurClient = e.isJsonObject() && e.getAsJsonObject().has("environment")
					&& e.getAsJsonObject().get("environment").getAsString().equals("client");
			// Only configs marked "client" are skipped, and only on the server, so a config marked
			// "server" still loads on the client; Fabric Loader skips each config whose
			// environment does not match the side.
			if (server && nurClient) continue;
			String name = e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString();
			JsonObject c;
			try (var in = new InputStreamReader(lader.getResourceAsStream(name), StandardCharsets.UTF_8)) {
				c = JsonParser.parseReader(in).getAsJsonObject();
			}
			// A config that names any mixin class missing from the build is left out whole, where
			// Fabric Loader hands Mixin every config listed for the side.
			if (vollstaendig(lader, name, c)) {
				Mixins.addConfiguration(name);
				configs.add(c);
			}
		}
		Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		phase.setAccessible(true);
		phase.invoke(null, MixinEnvironment.Phase.INIT);
		phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		MixinEnvironment.getDefaultEnvironment().setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);

		Class<?> spiel = Class.forName("standin.spiel.Spiel", true, lader);
		// Every mixin target is loaded up front so all mixins apply before the game starts; in the
		// game a target is transformed only when it is first loaded.
		berichteMixins(lader, configs);
		spiel.getMethod("start", JsonObject.class, boolean.class, boolean.class).invoke(null, mod, dediziert, modClient);
	}

	/** Whether every mixin that the config names is in the build; says which are not. */
	private static boolean vollstaendig(SpielLader lader, String config, JsonObject c) throws Exception {
		boolean ganz = true;
		for (String art : new String[] {"mixins", "client", "server"}) {
			if (!c.has(art)) continue;
			for (JsonElement m : c.getAsJsonArray(art)) {
				String klasse = c.get("package").getAsString() + "." + m.getAsString();
				if (lader.bytes(klasse) == null) {
					System.out.println("[Host] Mixin " + klasse + " ist nicht im Build; " + config + " bleibt aus");
					ganz = false;
				}
			}
		}
		return ganz;
	}

	/** Loads every target named in the @Mixin annotations of the added configs, then says which mixins were applied. */
	@SuppressWarnings("unchecked")
	private static void berichteMixins(SpielLader lader, List<JsonObject> configs) throws Exception {
		Set<String> ziele = new LinkedHashSet<>();
		for (JsonObject c : configs) {
			for (String art : new String[] {"mixins", "client", "server"}) {
				if (!c.has(art)) continue;
				for (JsonElement m : c.getAsJsonArray(art)) {
					ClassNode n = new ClassNode();
					new ClassReader(lader.bytes(c.get("package").getAsString() + "." + m.getAsString())).accept(n, ClassReader.SKIP_CODE);
					for (AnnotationNode a : n.invisibleAnnotations == null ? List.<AnnotationNode>of() : n.invisibleAnnotations) {
						if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
						for (int i = 0; i < a.values.size(); i += 2) {
							for (Object z : (List<Object>) a.values.get(i + 1)) {
								if (z instanceof Type t) ziele.add(t.getClassName());
								else if (a.values.get(i).equals("targets")) ziele.add(((String) z).replace('/', '.'));
							}
						}
					}
				}
			}
		}
		for (String ziel : ziele) {
			try {
				Class.forName(ziel, false, lader);
			} catch (Throwable t) {
				System.out.println("[Host] Mixin-Ziel " + ziel + " nicht geladen: " + t);
			}
		}
		System.out.println("[Host] " + MixinDienst.ANGEWANDT.size() + " Mixins angewandt:");
		MixinDienst.ANGEWANDT.forEach(a -> System.out.println("[Host]   " + a));
	}
}
