// Stand-in for FabricLoader (Fabric Loader), written from the mod's calls.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Knows the one mod whose fabric.mod.json is on the class path; folders lie under the system property schuetzenfest.spielordner (default ./run). */
public interface FabricLoader {
	static FabricLoader getInstance() {
		return Lader.INSTANZ;
	}

	Optional<ModContainer> getModContainer(String id);

	Path getGameDir();

	default Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	final class Lader implements FabricLoader {
		static final Lader INSTANZ = new Lader();
		private final JsonObject mod;

		private Lader() {
			try (InputStream in = FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
				mod = in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public Optional<ModContainer> getModContainer(String id) {
			if (mod == null || !id.equals(mod.get("id").getAsString())) return Optional.empty();
			String version = mod.get("version").getAsString();
			return Optional.of(() -> () -> () -> version);
		}

		@Override
		public Path getGameDir() {
			return Path.of(System.getProperty("schuetzenfest.spielordner", "run")).toAbsolutePath();
		}
	}
}
