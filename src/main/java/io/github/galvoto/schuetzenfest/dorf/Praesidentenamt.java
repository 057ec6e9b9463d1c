package io.github.galvoto.schuetzenfest.dorf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festplan;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Function;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

/**
 * Das Schützenfest-Präsidentenamt. Jedes Dorf kann genau einen Präsidenten
 * haben, und jeder Spieler hält höchstens ein Amt.
 *
 * <p>Der Präsident lenkt den Festlauf (weiter, pausieren, Marschkommandos).
 * Hat ein Dorf einen Präsidenten, heißen seine Präsidenten-Villager Vize
 * (Tag {@value #VIZE_TAG}).
 *
 * <p>Welcher Spieler welches Amt hält, wird zentral als Attachment der
 * Overworld gespeichert.
 */
public final class Praesidentenamt {
	// Schlüssel in der Sprachdatei
	public static final String UEBERNOMMEN = "dorf.schuetzenfest.amt.uebernommen";
	public static final String ABGEGEBEN = "dorf.schuetzenfest.amt.abgegeben";
	public static final String BESETZT = "dorf.schuetzenfest.amt.besetzt";
	public static final String KEIN_AMT = "dorf.schuetzenfest.amt.kein_amt";
	public static final String NUR_PRAESIDENT = "dorf.schuetzenfest.amt.nur_praesident";
	public static final String KEIN_FEST = "dorf.schuetzenfest.amt.kein_fest";
	public static final String KOMMANDO = "dorf.schuetzenfest.amt.kommando";
	public static final String KOMMANDO_ENDE = "dorf.schuetzenfest.amt.kommando_ende";
	public static final String PAUSE = "dorf.schuetzenfest.amt.pause";
	public static final String KEIN_ZUG = "dorf.schuetzenfest.amt.kein_zug";
	public static final String VIZE = "entity.schuetzenfest.villager.vizepraesident";
	public static final String DORF_PRAESIDENT = "dorf.schuetzenfest.amt.dorf_praesident";
	public static final String VIZE_TAG = "schuetzenfest_vize";

	/**
	 * Ein im Spiel eingesetzter Amtsträger —
	 * Dorfzentrum, Spieler und Spielername fürs Menü.
	 */
	public record Amt(BlockPos zentrum, UUID spieler, String name) {
		public static final Codec<Amt> CODEC = RecordCodecBuilder.create(i -> i.group(
				BlockPos.CODEC.fieldOf("zentrum").forGetter(Amt::zentrum),
				UUIDUtil.CODEC.fieldOf("spieler").forGetter(Amt::spieler),
				Codec.STRING.fieldOf("name").forGetter(Amt::name)
		).apply(i, Amt::new));
	}

	public static final AttachmentType<List<Amt>> AEMTER = AttachmentRegistry.create(
			Schuetzenfest.id("praesidentenaemter"),
			builder -> builder.persistent(Amt.CODEC.listOf()).initializer(List::of)
	);

	/** Ergebnis eines Festlauf-Versuchs des Präsidenten. */
	public enum Ergebnis { OK, KEIN_FEST, NUR_PRAESIDENT, KEIN_ZUG }

	private Praesidentenamt() { }

	private static List<Amt> aemter(MinecraftServer server) {
		// Until the first change this is the empty List.of() from the initializer. Callers only
		// read it; all writes go through aendern.
		return server.overworld().getAttachedOrCreate(AEMTER);
	}

	private static void aendern(MinecraftServer server, Function<List<Amt>, List<Amt>> f) {
		// The stored list is immutable (List.of at start, List.copyOf after each change), so edits
		// run on a mutable copy, and the result is frozen again before it is set back.
		server.overworld().setAttached(AEMTER, List.copyOf(f.apply(new ArrayList<>(aemter(server)))));
	}

	/** Amtsträger eines Dorfes, falls eingesetzt. */
	public static Optional<Amt> amt(MinecraftServer server, BlockPos zentrum) {
		return aemter(server).stream().filter(a -> a.zentrum().equals(zentrum)).findFirst();
	}

	/** Amt eines Spielers, falls er eines hält (ein Amt pro Kopf). */
	public static Optional<Amt> amtVon(MinecraftServer server, UUID spieler) {
		return aemter(server).stream().filter(a -> a.spieler().equals(spieler)).findFirst();
	}

	/** Hält der Spieler das Amt dieses Dorfes? */
	public static boolean istPraesident(MinecraftServer server, ServerPlayer spieler, BlockPos zentrum) {
		return amt(server, zentrum).filter(a -> a.spieler().equals(spieler.getUUID())).isPresent();
	}

	private static boolean istOp(ServerPlayer spieler) {
		return spieler.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	/** Amt frei, schon das eigene, oder OP? Nur dann darf übernommen werden. */
	public static boolean darfUebernehmen(MinecraftServer server, ServerPlayer spieler, BlockPos zentrum) {
		// A free office can be taken by anyone. A held one can be taken only by its holder or an
		// OP.
		return amt(server, zentrum).map(a -> a.spieler().equals(spieler.getUUID()) || istOp(spieler)).orElse(true);
	}

	/**
	 * Steuern darf, wenn das Amt frei ist, der Spieler es hält, OP ist oder
	 * der Amtsträger gerade nicht online ist.
	 */
	public static boolean darfSteuern(MinecraftServer server, ServerPlayer spieler, BlockPos zentrum) {
		Optional<Amt> amt = amt(server, zentrum);
		// isEmpty comes first, so the later get() calls never see an empty Optional. If the holder
		// is offline, any player may steer.
		return amt.isEmpty()
				|| amt.get().spieler().equals(spieler.getUUID())
				|| istOp(spieler)
				|| server.getPlayerList().getPlayer(amt.get().spieler()) == null;
	}

	/** Setzt den Spieler als Präsidenten des Dorfes ein und meldet es im Chat. */
	public static void uebernehmen(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		String name = spieler.getGameProfile().name();
		aendern(server, l -> {
			// Both the village's old holder and the player's old office are removed. This keeps
			// one holder per village and one office per player.
			l.removeIf(a -> a.zentrum().equals(dorf.zentrum()) || a.spieler().equals(spieler.getUUID()));
			l.add(new Amt(dorf.zentrum(), spieler.getUUID(), name));
			return l;
		});
		// This must run after the list is stored, because vizeBenennen reads the new state.
		vizeBenennen(server);
		server.getPlayerList().broadcastSystemMessage(
				Component.translatable(UEBERNOMMEN, name, dorf.name()).withStyle(ChatFormatting.GOLD),
				false
		);
		// Der Amtsträger bekommt das Programmheft, falls er noch keins hat.
		Programmheft.geben(spieler);
	}

	/** Gibt das Amt am Dorf ab (als Präsident oder OP); true, wenn eins abgegeben wurde. */
	public static boolean abgeben(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		// An OP may remove someone else's office, but only if the village has one; otherwise
		// nothing changes and false is returned.
		if (!istPraesident(server, spieler, dorf.zentrum())
				&& !(istOp(spieler) && amt(server, dorf.zentrum()).isPresent())) {
			return false;
		}
		aendern(server, l -> {
			l.removeIf(a -> a.zentrum().equals(dorf.zentrum()));
			return l;
		});
		vizeBenennen(server);
		server.getPlayerList().broadcastSystemMessage(
				Component.translatable(ABGEGEBEN, dorf.name()).withStyle(ChatFormatting.GOLD),
				false
		);
		return true;
	}

	/**
	 * Schaltet den Festlauf einen Schritt weiter und meldet das Kommando im Chat.
	 */
	public static Ergebnis weiter(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		Optional<Ergebnis> fehler = pruefen(server, spieler, dorf);
		if (fehler.isPresent()) {
			return fehler.get();
		}
		Festzustand vorher = Festablauf.lesen(server);
		Optional<Festplan.Schritt> naechster = Festuhr.naechster(vorher);
		Component wer = kommandogeber(server, spieler, dorf);
		Component meldung = naechster.isPresent()
				? Component.translatable(KOMMANDO, wer,
				Component.translatable(naechster.get().phase().sprachSchluessel()))
				: Component.translatable(KOMMANDO_ENDE, wer);
		server.getPlayerList().broadcastSystemMessage(meldung.copy().withStyle(ChatFormatting.YELLOW), false);
		// Vor dem Übergang melden — der nächste Schritt stammt aus dem alten Zustand.
		Festablauf.uebergang(server, Festzustand::weiter);
		return Ergebnis.OK;
	}

	/** Pausiert das Fest oder setzt es fort. */
	public static Ergebnis pause(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		Optional<Ergebnis> fehler = pruefen(server, spieler, dorf);
		if (fehler.isPresent()) {
			return fehler.get();
		}
		// This toggles: a paused fest is resumed, anything else is paused.
		boolean pausiert = Festablauf.lesen(server).status() == Festzustand.Status.PAUSIERT;
		// Gemeldet wird nur das Anhalten, nicht das Fortsetzen.
		if (!pausiert) {
			server.getPlayerList().broadcastSystemMessage(
					Component.translatable(PAUSE, kommandogeber(server, spieler, dorf))
							.withStyle(ChatFormatting.YELLOW),
					false
			);
		}
		Festablauf.uebergang(server, pausiert ? Festzustand::fortsetzen : Festzustand::pausieren);
		return Ergebnis.OK;
	}

	/**
	 * Marsch-Kommando des Präsidenten (Halt/Marsch, Augen rechts).
	 */
	public static Ergebnis marschkommando(MinecraftServer server, ServerPlayer spieler, Dorf dorf,
			BiPredicate<MinecraftServer, Component> kommando) {
		Optional<Ergebnis> fehler = pruefen(server, spieler, dorf);
		if (fehler.isPresent()) {
			return fehler.get();
		}
		// A false result from the command becomes KEIN_ZUG.
		return kommando.test(server, kommandogeber(server, spieler, dorf)) ? Ergebnis.OK : Ergebnis.KEIN_ZUG;
	}

	/** Läuft ein Fest, das der Spieler von diesem Dorf aus steuern darf? */
	private static Optional<Ergebnis> pruefen(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		// KEIN_FEST is checked before NUR_PRAESIDENT, so a player without rights still gets
		// KEIN_FEST when no fest runs here.
		if (!Festablauf.lesen(server).aktiv() || !steuertFest(server, spieler, dorf)) {
			return Optional.of(Ergebnis.KEIN_FEST);
		}
		if (!darfSteuern(server, spieler, dorf.zentrum())) {
			return Optional.of(Ergebnis.NUR_PRAESIDENT);
		}
		return Optional.empty();
	}

	/** Richtet dieses Dorf das Fest aus? Ohne Ausrichter steuern nur OPs. */
	public static boolean steuertFest(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		Optional<BlockPos> ausrichter = Schuetzendorf.ausrichter(server);
		// With a host village, only that village steers, for everyone. Without one, OPs may steer
		// from any village.
		return ausrichter.map(dorf.zentrum()::equals).orElse(istOp(spieler));
	}

	/** Name des Präsidenten, sonst "Vizepräsident" bzw. "Dorfpräsident". */
	private static Component kommandogeber(MinecraftServer server, ServerPlayer spieler, Dorf dorf) {
		// The holder is named. Anyone else steering gets the Vize label if the office is held,
		// otherwise the generic village-president label.
		if (istPraesident(server, spieler, dorf.zentrum())) {
			return spieler.getDisplayName();
		}
		return Component.translatable(
				amt(server, dorf.zentrum()).isPresent() ? VIZE : DORF_PRAESIDENT);
	}

	/**
	 * Benennt die Präsidenten-Villager geladener Dörfer mit Amtsträger als Vize
	 * und nimmt den Namen wieder, sobald das Amt frei ist.
	 */
	static void vizeBenennen(MinecraftServer server) {
		ServerLevel level = server.overworld();
		for (Dorf dorf : Schuetzendorf.lesen(server).doerfer()) {
			// Villagers in unloaded areas are not updated here; this only runs when an office
			// changes.
			if (!level.isLoaded(dorf.zentrum())) {
				continue;
			}
			boolean vize = amt(server, dorf.zentrum()).isPresent();
			// The box around the centre block is 601 blocks wide in x and z, and 65 blocks high in
			// y.
			int r = 300;
			AABB bereich = new AABB(dorf.zentrum()).inflate(r, 32, r);
			for (Villager v : level.getEntitiesOfClass(Villager.class, bereich, Praesident::ist)) {
				boolean istVize = v.entityTags().contains(VIZE_TAG);
				// Villagers that already carry a custom name keep it and get no tag. Only tagged
				// villagers lose their name again.
				if (vize && !istVize && v.getCustomName() == null) {
					v.addTag(VIZE_TAG);
					v.setCustomName(Component.translatable(VIZE));
				} else if (!vize && istVize) {
					v.removeTag(VIZE_TAG);
					v.setCustomName(null);
				}
			}
		}
	}

	/**
	 * Calling this loads the class, which runs the static initialiser that creates AEMTER.
	 */
	public static void register() { }
}
