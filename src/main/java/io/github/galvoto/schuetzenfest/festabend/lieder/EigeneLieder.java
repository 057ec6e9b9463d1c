/*
 * Scans the config song folder for Ogg Vorbis files, identifies each by the SHA-1 of its content,
 * and offers players whose client accepts the list packet the hashes and sizes. Every 200 ticks a
 * folder check runs on the I/O pool; it compares a fingerprint of names, sizes and modification
 * times and re-reads files only when that changed or the check was forced. The result is adopted
 * on the server thread by swapping the shared volatile list and hash map. Client requests queue
 * per player in VERSAND, and each tick sends the next chunks read straight from disk at the
 * transfer's offset.
 */
package io.github.galvoto.schuetzenfest.festabend.lieder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festabend.EigenerTitel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Util;

/**
 * Eigene Lieder: Ogg-Vorbis-Dateien im `lieder`-Ordner des Config-Ordners
 * (`config/schuetzenfest/lieder/`), auf Titel abgebildet und vom Server an
 * Clients mit installiertem Mod weitergereicht. Dateiname ohne `.ogg`/führende
 * Nummer ergibt den Titelnamen.
 */
public final class EigeneLieder {

	/** Unterordner des Config-Ordners. */
	public static final String ORDNER = "lieder";
	/** Höchstens so viele Lieder, Rest wird ausgelassen mit Warnung. */
	public static final int MAX_LIEDER = 40;
	/** Größenlimit je Datei, größer wird ausgelassen mit Warnung. */
	public static final long MAX_BYTES = 40L * 1024 * 1024;

	/** Abstand der Ordnerprüfungen in Ticks. */
	static final int PRUEF_TICKS = 200;
	/** So viele Datenpakete je Spieler und Tick. */
	static final int TEILE_JE_TICK = 4;

	/** Klanggruppe der Lieder: `eigene_lieder/<hash>`. */
	private static final String KLANG_PFAD = "eigene_lieder/";

	/** Zuletzt geladene Lieder, sortiert nach Dateiname. */
	private static volatile List<Lied> lieder = List.of();
	/**
	 * Rebuilt together with lieder in setzen; datei and anfrage look up here, so a hash that left
	 * the folder yields nothing.
	 */
	private static volatile Map<String, Lied> nachHash = Map.of();
	/**
	 * Written in uebernehmen and on server stop; read by the I/O task in pruefen to decide whether
	 * a re-read is needed.
	 */
	private static volatile String fingerabdruck = "";
	/**
	 * Keeps one check at a time; set when a check starts, cleared in its completion callback.
	 */
	private static volatile boolean pruefungLaeuft;
	/**
	 * Tick counter that drives the periodic folder check.
	 */
	private static int zaehler;

	/** Laufende Übertragungen je Spieler, älteste zuerst. */
	private static final Map<UUID, Deque<Versand>> VERSAND = new HashMap<>();

	private EigeneLieder() {
	}

	/**
	 * Resolves to config/schuetzenfest/lieder; the folder is created on server start, not here.
	 */
	public static Path ordner() {
		return FabricLoader.getInstance().getConfigDir()
				.resolve("schuetzenfest").resolve(ORDNER);
	}

	/**
	 * Returns the current immutable snapshot, which later swaps in setzen leave unchanged.
	 */
	public static List<Lied> alle() {
		return lieder;
	}

	/** Datei des Liedes mit diesem Inhalt-Hash, wenn noch vorhanden. */
	public static Optional<Path> datei(String hash) {
		Lied l = nachHash.get(hash);
		return l == null ? Optional.empty() : Optional.of(l.datei());
	}

	/** Klang eines Liedes unter `eigene_lieder/<hash>`. */
	public static SoundEvent klang(String hash) {
		// The hash becomes the sound path; hashAusKlang reverses this.
		return SoundEvent.createVariableRangeEvent(
				Schuetzenfest.id(KLANG_PFAD + hash));
	}

	/**
	 * Accepts only the schuetzenfest namespace and the eigene_lieder/ prefix; the rest must be 40
	 * lowercase hex digits, so a path with uppercase hex gives empty.
	 */
	public static Optional<String> hashAusKlang(String namensraum, String pfad) {
		if (!"schuetzenfest".equals(namensraum) || !pfad.startsWith(KLANG_PFAD)) {
			return Optional.empty();
		}
		String hash = pfad.substring(KLANG_PFAD.length());
		return gueltigerHash(hash) ? Optional.of(hash) : Optional.empty();
	}

	/** Ein Inhalt-Hash ist 40-stellig hexadezimal in Kleinbuchstaben. */
	public static boolean gueltigerHash(String hash) {
		// Matches what sha1 produces: 20 digest bytes as 40 lowercase hex characters.
		return hash.length() == 40 && hash.chars().allMatch(
				c -> (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'));
	}

	/** Dateiname ohne Endung und führende Nummer als Titelname. */
	public static String nameAus(String dateiname) {
		// Example: "03 - Mein_Lied.ogg" loses ".ogg", then the leading "03 - ", and the underscore
		// turns into a space, giving "Mein Lied".
		String name = dateiname.replaceFirst("(?i)\\.ogg$", "");
		name = name.replaceFirst("^\\d+\\s*[-_.)]+\\s*", "");
		// If nothing remains, as with "01-.ogg", the name falls back to "01-".
		name = name.isBlank() ? dateiname.replaceFirst("(?i)\\.ogg$", "") : name;
		name = name.replace('_', ' ').strip();
		// Names longer than 60 characters are cut, then trailing spaces removed.
		return name.length() > 60 ? name.substring(0, 60).strip() : name;
	}

	/**
	 * Liest den Ordner neu ein. Dateien werden nach Dateiname sortiert,
	 * Duplikate über den Inhalt-Hash erkannt.
	 *
	 * @param meldungen wird mit ausgelassenen Dateien gefüllt
	 */
	public static List<Lied> einlesen(Path ordner, List<String> meldungen) {
		// A missing folder gives an empty list without any message.
		if (!Files.isDirectory(ordner)) {
			return List.of();
		}
		List<Path> dateien;
		try (Stream<Path> strom = Files.list(ordner)) {
			// Sorting on the lower-cased name fixes the order, which decides which duplicate wins
			// and which files exceed the cap.
			dateien = strom
					.filter(datei -> Files.isRegularFile(datei)
							&& datei.getFileName().toString()
									.toLowerCase(Locale.ROOT).endsWith(".ogg"))
					.sorted(Comparator.comparing(
							datei -> datei.getFileName().toString()
									.toLowerCase(Locale.ROOT)))
					.toList();
		} catch (IOException e) {
			meldungen.add("Ordner nicht lesbar: " + e.getMessage());
			return List.of();
		}

		List<Lied> gefunden = new ArrayList<>();
		Map<String, Boolean> schonDa = new HashMap<>();
		for (Path p : dateien) {
			String dateiname = p.getFileName().toString();
			// Only accepted songs count toward the cap; skipped, invalid or duplicate files do
			// not.
			if (gefunden.size() >= MAX_LIEDER) {
				meldungen.add(dateiname + ": mehr als " + MAX_LIEDER
						+ " Lieder, ausgelassen");
				continue;
			}
			try {
				long groesse = Files.size(p);
				// The size is checked before reading so oversized files are never loaded into
				// memory; this size is what later bounds the transfer.
				if (groesse > MAX_BYTES) {
					meldungen.add(dateiname + ": größer als 40 MB, ausgelassen");
					continue;
				}
				byte[] daten = Files.readAllBytes(p);
				Optional<OggInfo> info = OggInfo.lesen(daten);
				if (info.isEmpty()) {
					meldungen.add(dateiname + ": keine Ogg-Vorbis-Datei, ausgelassen");
					continue;
				}
				String hash = sha1(daten);
				// The first file in sorted order keeps the hash; later copies are dropped without
				// a message.
				if (schonDa.putIfAbsent(hash, true) != null) {
					continue; // gleicher Inhalt mehrfach im Ordner
				}
				gefunden.add(new Lied(hash, nameAus(dateiname),
						// Dauer höchstens 1800 Sekunden
						Math.min(1800, info.get().sekunden()),
						groesse, p.toAbsolutePath()));
			} catch (IOException e) {
				meldungen.add(dateiname + ": nicht lesbar (" + e.getMessage() + ")");
			}
		}
		// Returns an immutable list.
		return List.copyOf(gefunden);
	}

	public static String sha1(byte[] daten) {
		try {
			return HexFormat.of().formatHex(
					MessageDigest.getInstance("SHA-1").digest(daten));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e); // SHA-1 ist Pflicht der JVM
		}
	}

	/** Kennzeichen des Ordnerinhalts: ändern sich Namen, Größen oder
	 *  Änderungszeiten, lohnt die Neueinlesung. */
	static String fingerabdruck(Path ordner) {
		// A missing folder gives an empty fingerprint.
		if (!Files.isDirectory(ordner)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try (Stream<Path> strom = Files.list(ordner)) {
			// Covers every entry, not only .ogg files, as name|size|mtime lines in sorted order,
			// so any change in the folder triggers a re-read.
			strom.sorted().forEach(p -> {
				try {
					sb.append(p.getFileName()).append('|').append(Files.size(p))
							.append('|').append(Files.getLastModifiedTime(p).toMillis())
							.append('\n');
				} catch (IOException e) {
					sb.append(p.getFileName()).append("|?\n");
				}
			});
		} catch (IOException e) {
			// A failed listing gives "?", which no successful fingerprint equals.
			return "?";
		}
		return sb.toString();
	}

	/** Tauscht die geladene Liste. */
	public static void setzen(List<Lied> neu) {
		// With duplicate hashes in the argument, the later entry wins in the map.
		lieder = List.copyOf(neu);
		Map<String, Lied> m = new HashMap<>();
		neu.forEach(l -> m.put(l.hash(), l));
		nachHash = Map.copyOf(m);
	}

	/** Registriert Pakete, Ereignisse und Befehle. */
	public static void register() {
		PayloadTypeRegistry.clientboundPlay().register(
				LiederPakete.Liste.TYPE, LiederPakete.Liste.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(
				LiederPakete.Teil.TYPE, LiederPakete.Teil.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(
				LiederPakete.Anfrage.TYPE, LiederPakete.Anfrage.CODEC);

		ServerPlayNetworking.registerGlobalReceiver(LiederPakete.Anfrage.TYPE,
				(paket, kontext) -> anfrage(kontext.player(), paket.hash()));

		// Creates the folder if needed, then forces a first check.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			try {
				Files.createDirectories(ordner());
			} catch (IOException e) {
				Schuetzenfest.LOGGER.warn(
						"Lieder-Ordner {} nicht angelegt: {}", ordner(), e.getMessage());
			}
			pruefen(server, true);
		});
		// Resets all state so a later server start in the same process begins empty.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			VERSAND.clear();
			setzen(List.of());
			fingerabdruck = "";
		});
		ServerTickEvents.END_SERVER_TICK.register(EigeneLieder::tick);

		// Each joining player gets the current list; a disconnect drops their queue.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
				listeSenden(handler.player));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				VERSAND.remove(handler.player.getUUID()));

		// The neuladen subcommand requires gamemaster permission.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) ->
				dispatcher.register(Commands.literal("schuetzenfest")
						.then(Commands.literal("lieder")
								.executes(ctx -> auflisten(ctx.getSource()))
								.then(Commands.literal("neuladen")
										.requires(Commands.hasPermission(
												Commands.LEVEL_GAMEMASTERS))
										.executes(ctx -> {
											// The reply goes out right away, before the
											// asynchronous read has finished.
											pruefen(ctx.getSource().getServer(), true);
											ctx.getSource().sendSuccess(
													() -> Component.translatable(
															LiederTexte.NEULADEN), false);
											return 1;
										})))));
	}

	private static int auflisten(CommandSourceStack quelle) {
		// Local copy of the volatile field, so the heading count and the entries come from the
		// same list.
		List<Lied> alle = lieder;
		if (alle.isEmpty()) {
			quelle.sendSuccess(() -> Component.translatable(LiederTexte.LEER,
					ordner().toString()), false);
			return 0;
		}
		quelle.sendSuccess(() -> Component.translatable(LiederTexte.UEBERSCHRIFT,
				alle.size()).withStyle(ChatFormatting.GOLD), false);
		for (Lied l : alle) {
			// Duration as m:ss, e.g. 125 seconds gives "2:05".
			quelle.sendSuccess(() -> Component.literal(" • " + l.name() + " ("
					+ (l.sekunden() / 60) + ":"
					+ String.format(Locale.ROOT, "%02d", l.sekunden() % 60) + ")"),
					false);
		}
		// The command result is the song count, 0 when empty.
		return alle.size();
	}

	private static void tick(MinecraftServer server) {
		if (++zaehler % PRUEF_TICKS == 0) {
			pruefen(server, false);
		}
		// Chunks are sent every tick, independent of the check interval.
		versenden(server);
	}

	/** Liest den Ordner im I/O-Pool ein, ohne `immer` nur bei geändertem
	 *  Fingerabdruck, nie zweimal gleichzeitig. Die Übernahme läuft auf dem
	 *  Server-Thread. */
	static void pruefen(MinecraftServer server, boolean immer) {
		// A request that arrives while a check is running is dropped, including a forced one.
		if (pruefungLaeuft) {
			return;
		}
		pruefungLaeuft = true;
		Path ordner = ordner();
		CompletableFuture.supplyAsync(() -> {
			String neu = fingerabdruck(ordner);
			// An unforced check with an unchanged fingerprint returns null, so nothing is adopted.
			if (!immer && neu.equals(fingerabdruck)) {
				return null;
			}
			List<String> meldungen = new ArrayList<>();
			List<Lied> gelesen = einlesen(ordner, meldungen);
			return new Ergebnis(neu, gelesen, meldungen);
		}, Util.ioPool()).whenCompleteAsync((ergebnis, fehler) -> {
			// Cleared on success and failure alike, so later checks can run.
			pruefungLaeuft = false;
			if (fehler != null) {
				Schuetzenfest.LOGGER.warn("Lieder-Ordner nicht gelesen", fehler);
			} else if (ergebnis != null) {
				uebernehmen(server, ergebnis);
			}
		}, server);
	}

	private static void uebernehmen(MinecraftServer server, Ergebnis e) {
		// The fingerprint is adopted even when the songs are unchanged, so the same folder state
		// is not re-read.
		fingerabdruck = e.fingerabdruck();
		e.meldungen().forEach(m -> Schuetzenfest.LOGGER.warn("Eigene Lieder: {}", m));
		// Compared before setzen; record equality covers hash, name, seconds, size and path.
		boolean geaendert = !e.lieder().equals(lieder);
		setzen(e.lieder());
		if (!geaendert) {
			return;
		}
		Schuetzenfest.LOGGER.info("Eigene Lieder: {} im Ordner {}",
				e.lieder().size(), ordner());
		// Clients instead get the new list and must request songs again.
		VERSAND.clear(); // laufende Übertragungen folgen der neuen Liste nicht mehr
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			listeSenden(p);
		}
	}

	/** Ergebnis einer Ordnerprüfung. */
	private record Ergebnis(String fingerabdruck, List<Lied> lieder,
			List<String> meldungen) {
	}

	// ---- Zustellung: spricht nur mit Clients, die den Mod haben

	static void listeSenden(ServerPlayer p) {
		// Players whose client cannot receive the list get nothing.
		if (!ServerPlayNetworking.canSend(p, LiederPakete.Liste.TYPE)) {
			return;
		}
		List<LiederPakete.Eintrag> eintraege = lieder.stream()
				.map(l -> new LiederPakete.Eintrag(l.hash(), l.groesse()))
				.toList();
		ServerPlayNetworking.send(p, new LiederPakete.Liste(eintraege));
	}

	private static void anfrage(ServerPlayer p, String hash) {
		// Unknown hashes are ignored without a reply.
		Lied l = nachHash.get(hash);
		if (l == null) {
			return; // unbekanntes Lied
		}
		// Each player's queue is limited to 40 songs, and a song is queued only once.
		Deque<Versand> schlange = VERSAND.computeIfAbsent(
				p.getUUID(), u -> new ArrayDeque<>());
		// Obergrenze und Doppelsendung abfangen
		if (schlange.size() >= MAX_LIEDER
				|| schlange.stream().anyMatch(v -> v.lied.hash().equals(hash))) {
			return;
		}
		// A new transfer starts at offset 0.
		schlange.add(new Versand(l));
	}

	private static void versenden(MinecraftServer server) {
		if (VERSAND.isEmpty()) {
			return;
		}
		// removeIf also drops queues of players no longer online and queues that are finished.
		VERSAND.entrySet().removeIf(e -> {
			ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
			if (p == null) {
				return true;
			}
			Deque<Versand> schlange = e.getValue();
			// Up to 4 chunks per player per tick, at 32 KiB each up to 128 KiB; a 40 MB file needs
			// 1280 chunks, so about 320 ticks.
			for (int i = 0; i < TEILE_JE_TICK && !schlange.isEmpty(); i++) {
				Versand v = schlange.peek();
				byte[] teil = lesen(v.lied, v.ab);
				// Null means the end was reached or the read failed; either way the transfer ends.
				if (teil == null) {
					schlange.poll(); // nichts mehr zu lesen, Auftrag beenden
					continue;
				}
				ServerPlayNetworking.send(p,
						new LiederPakete.Teil(v.lied.hash(), v.ab, teil));
				v.ab += teil.length;
				// A transfer is done once the offset reaches the size recorded at the scan.
				if (v.ab >= v.lied.groesse()) {
					schlange.poll();
				}
			}
			return schlange.isEmpty();
		});
	}

	/**
	 * Opens the file again for each chunk, so a changed or removed file shows on the next read.
	 */
	private static byte[] lesen(Lied l, long ab) {
		try (RandomAccessFile zugriff = new RandomAccessFile(l.datei().toFile(), "r")) {
			// höchstens bis zur kleineren von eingelesener und tatsächlicher
			// Dateigröße lesen
			int laenge = (int) Math.min(LiederPakete.TEIL,
					Math.min(l.groesse(), zugriff.length()) - ab);
			// Example: size 100000, offset 98304 gives min(32768, 1696) = 1696. If the file shrank
			// below the offset, the length is negative and null is returned.
			if (laenge <= 0) {
				return null;
			}
			byte[] teil = new byte[laenge];
			zugriff.seek(ab);
			zugriff.readFully(teil);
			return teil;
		} catch (IOException e) {
			// Read errors are logged and treated like the end of the file.
			Schuetzenfest.LOGGER.warn("Lied {} nicht lesbar: {}", l.datei(), e.getMessage());
			return null;
		}
	}

	/** Eine Datei aus dem Lieder-Ordner. */
	public record Lied(String hash, String name, int sekunden, long groesse, Path datei) {
		/**
		 * Passes only hash, name and seconds; size and path stay here.
		 */
		public EigenerTitel alsTitel() {
			return EigenerTitel.ausOrdner(hash, name, sekunden);
		}
	}

	/** Übertragung eines Liedes an einen Spieler, `ab` wächst mit jedem Paket. */
	private static final class Versand {
		/**
		 * The song being transferred, fixed for the transfer.
		 */
		final Lied lied;
		/**
		 * Next byte offset to send; advanced by each chunk's length.
		 */
		long ab;

		Versand(Lied lied) {
			this.lied = lied;
		}
	}
}
