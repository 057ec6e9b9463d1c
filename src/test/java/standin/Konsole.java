// Test helper: runs the stand-in game (standin.Start, as ./start.sh does) in its own JVM, feeds it console lines and returns what it printed.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Konsole {
	private Konsole() {}

	/** One session in a fresh game folder; server = true starts the dedicated server with a bare client. */
	public static List<String> sitzung(boolean server, String... zeilen) throws Exception {
		return sitzung(Files.createTempDirectory("spiel"), server, zeilen);
	}

	/** One session in the given game folder (a second one in the same folder finds the world the first saved). */
	public static List<String> sitzung(Path ordner, boolean server, String... zeilen) throws Exception {
		List<String> befehl = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Start.class.getName(), ordner.toString()));
		if (server) befehl.add("--server");
		Process p = new ProcessBuilder(befehl).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try (Writer w = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String z : zeilen) w.write(z + "\n");
		}
		List<String> aus;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			aus = r.lines().toList();
		}
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("The game did not end: " + aus);
		}
		return aus;
	}
}
