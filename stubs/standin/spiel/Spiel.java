// Stand-in host: the game's side of the start (what Minecraft with Fabric Loader does): calls the mod's entrypoints
// from fabric.mod.json, then reads console lines until "quit" or end of input.
package standin.spiel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Spiel {
	private Spiel() {}

	public static void start(JsonObject mod, boolean server) throws Exception {
		JsonObject punkte = mod.getAsJsonObject("entrypoints");
		for (String art : new String[] {"main", "client", "voicechat"}) {
			if (server && art.equals("client")) continue;
			for (JsonElement e : punkte.getAsJsonArray(art)) {
				String name = e.getAsString();
				try {
					Class.forName(name, false, Spiel.class.getClassLoader());
				} catch (ClassNotFoundException | LinkageError ex) {
					System.out.println("[Host] Einstiegspunkt " + art + " (" + name + ") ist nicht im Build");
				}
			}
		}
		konsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	static void konsole(BufferedReader ein) throws Exception {
		for (String zeile; (zeile = ein.readLine()) != null; ) {
			zeile = zeile.strip();
			if (zeile.isEmpty()) continue;
			if (zeile.equals("quit")) break;
			System.out.println("[Host] unbekannt: " + zeile);
		}
		System.out.println("[Host] Ende");
	}
}
