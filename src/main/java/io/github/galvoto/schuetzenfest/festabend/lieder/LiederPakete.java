package io.github.galvoto.schuetzenfest.festabend.lieder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Netzwerk-Pakete für die Weitergabe eigener Lieder an Clients mit Mod.
 *
 * Der Server führt eine Liste der Lieder mit Inhalt-Hash und Dateigröße,
 * Clients fordern Dateien an und erhalten sie in Stücken.
 */
public final class LiederPakete {

	/** Größe eines Datenstücks in Bytes. */
	public static final int TEIL = 32 * 1024;

	private LiederPakete() {
	}

	/** Ein Lied auf der Liste des Servers. */
	public record Eintrag(String hash, long groesse) {
		/**
		 * A hash is capped at 40 characters, the length of a SHA-1 hex string.
		 */
		static final StreamCodec<FriendlyByteBuf, Eintrag> CODEC = StreamCodec.composite(
				ByteBufCodecs.stringUtf8(40), Eintrag::hash,
				ByteBufCodecs.VAR_LONG, Eintrag::groesse,
				Eintrag::new);
	}

	/** Alle Lieder des Servers, server → client, beim Beitritt und nach
	 *  Änderungen. */
	public record Liste(List<Eintrag> lieder) implements CustomPacketPayload {
		public static final Type<Liste> TYPE = new Type<>(Schuetzenfest.id("lieder_liste"));
		/**
		 * The cap of 40 entries equals `MAX_LIEDER`, so a full list from `einlesen` fits.
		 */
		public static final StreamCodec<FriendlyByteBuf, Liste> CODEC = Eintrag.CODEC
				.apply(ByteBufCodecs.list(40))
				.map(Liste::new, Liste::lieder);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Fordert ein Lied an, client → server. Kennt der Server den Hash
	 *  nicht, endet die Anfrage lautlos. */
	public record Anfrage(String hash) implements CustomPacketPayload {
		public static final Type<Anfrage> TYPE = new Type<>(Schuetzenfest.id("lied_anfrage"));
		/**
		 * `cast` adapts the plain byte-buffer codec to `FriendlyByteBuf`.
		 */
		public static final StreamCodec<FriendlyByteBuf, Anfrage> CODEC =
				ByteBufCodecs.stringUtf8(40).cast()
						.map(Anfrage::new, Anfrage::hash);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Ein Stück einer Datei, server → client. */
	public record Teil(String hash, long ab, byte[] daten) implements CustomPacketPayload {
		public static final Type<Teil> TYPE = new Type<>(Schuetzenfest.id("lied_teil"));
		/**
		 * The array is capped at `TEIL`, the same size `EigeneLieder.lesen` reads per piece.
		 */
		public static final StreamCodec<FriendlyByteBuf, Teil> CODEC = StreamCodec.composite(
				ByteBufCodecs.stringUtf8(40), Teil::hash,
				ByteBufCodecs.VAR_LONG, Teil::ab,
				ByteBufCodecs.byteArray(TEIL), Teil::daten,
				Teil::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
