// Stand-in for Identifier (Minecraft), written from the mod's calls: a namespaced id "ns:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class Identifier {
	/**
	 * xmap throws on a malformed id; the game's codec returns an error result instead.
	 */
	public static final Codec<Identifier> CODEC = Codec.STRING.xmap(Identifier::parse, Identifier::toString);
	public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString);
	private final String namespace, path;

	private Identifier(String namespace, String path) {
		// Throws IllegalArgumentException here; the game throws its own runtime exception type for
		// a bad id.
		if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_./-]*"))
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
		this.namespace = namespace;
		this.path = path;
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	/** "ns:path", or "path" in the minecraft namespace. */
	public static Identifier parse(String s) {
		int i = s.indexOf(':');
		return i < 0 ? withDefaultNamespace(s) : new Identifier(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
	}

	public static Identifier tryParse(String s) {
		try {
			return parse(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier i && i.namespace.equals(namespace) && i.path.equals(path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
