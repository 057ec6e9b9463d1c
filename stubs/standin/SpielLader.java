// Stand-in host: the class loader of the stand-in launcher. It loads the game (the stand-ins), the APIs and the mod itself,
// and runs every class through the real Mixin transformer, as Fabric Loader does inside the game.
package standin;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class SpielLader extends ClassLoader {
	private static final String[] SPIEL = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "de.maxhenkel.", "eu.pb4.", "io.github.galvoto.", "standin.spiel."};
	IMixinTransformer transformer;

	static { registerAsParallelCapable(); }

	public SpielLader(ClassLoader eltern) {
		super("spiel", eltern);
	}

	static boolean imSpiel(String name) {
		for (String p : SPIEL) if (name.startsWith(p)) return true;
		return false;
	}

	boolean geladen(String name) {
		return findLoadedClass(name.replace('/', '.')) != null;
	}

	byte[] bytes(String name) throws IOException {
		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!imSpiel(name)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] b;
				try {
					b = bytes(name);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
				if (b == null) throw new ClassNotFoundException(name);
				if (transformer != null) b = transformer.transformClassBytes(name, name, b);
				c = defineClass(name, b, 0, b.length);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}
}
