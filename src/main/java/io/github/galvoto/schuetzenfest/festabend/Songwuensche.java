/*
 * Keeps one in-memory wish list per DJ desk, keyed by dimension and position, and runs the desk
 * menu between server and client. A player reaches the menu by command or by clicking a musician.
 * The server then sends a Daten packet, and each click comes back as Aktion. empfangen checks the
 * desk, changes the list and sends the fresh state back. naechstesLied takes the next wish when a
 * song ends and announces it nearby, falling back to the band rules when there is none. The lists
 * are cleared when the server stops.
 */
package io.github.galvoto.schuetzenfest.festabend;

import io.github.galvoto.schuetzenfest.Schuetzenfest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;

public final class Songwuensche {
	/**
	 * Prefix shared by every overlay message key in this class; result keys are built from it at
	 * runtime.
	 */
	private static final String P = "meldung.schuetzenfest.songwunsch.";
	public static final String KEIN_PULT = P + "kein_pult";
	public static final String GESPERRT = P + "gesperrt";
	public static final String ANSAGE = P + "ansage";

	/** Reichweite fuer Wuensche und Ansagen. */
	static final double REICHWEITE = 48.0;

	/**
	 * Filled lazily by liste(); naechstesLied reads it with get so that asking for a song never
	 * creates an empty list.
	 */
	private static final Map<GlobalPos, Wunschliste> LISTEN = new HashMap<>();
	/**
	 * Maximum string length used for both writing and reading names, and for trimming desk titles
	 * in oeffnen so the encoder accepts them.
	 */
	public static final int NAME_LAENGE = 64;

	private Songwuensche() {
	}

	/** Ein Wunsch im Paket. */
	public record Eintrag(int lied, String name) {
	}

	/** Was der Spieler am Pult sieht. */
	public record Daten(BlockPos pult, boolean band, int laeuft, int eigener, List<Eintrag> wuensche, List<String> eigene)
		implements CustomPacketPayload {
		public static final Type<Daten> TYPE = new Type<>(Schuetzenfest.id("songwunsch"));
		/**
		 * Writer and reader must keep the same field order: desk, band flag, current song, own
		 * wish, the wish entries, then the own titles.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Daten> CODEC = StreamCodec.of((buf, d) -> {
			buf.writeBlockPos(d.pult);
			buf.writeBoolean(d.band);
			buf.writeVarInt(d.laeuft);
			buf.writeVarInt(d.eigener);
			buf.writeVarInt(d.wuensche.size());
			for (Eintrag e : d.wuensche) {
				buf.writeVarInt(e.lied());
				buf.writeUtf(e.name(), NAME_LAENGE);
			}
			buf.writeVarInt(d.eigene.size());
			for (String name : d.eigene) buf.writeUtf(name, NAME_LAENGE);
		}, buf -> {
			BlockPos pult = buf.readBlockPos();
			boolean band = buf.readBoolean();
			int laeuft = buf.readVarInt();
			int eigener = buf.readVarInt();
			// The reader takes at most 5 wishes and at most DjPultBlock.MAX_TITEL titles, whatever
			// count the packet claims.
			int n = Math.min(buf.readVarInt(), 5);
			List<Eintrag> liste = new ArrayList<>(n);
			for (int i = 0; i < n; i++) liste.add(new Eintrag(buf.readVarInt(), buf.readUtf(NAME_LAENGE)));
			int m = Math.min(buf.readVarInt(), DjPultBlock.MAX_TITEL);
			List<String> eigene = new ArrayList<>(m);
			for (int i = 0; i < m; i++) eigene.add(buf.readUtf(NAME_LAENGE));
			return new Daten(pult, band, laeuft, eigener, liste, eigene);
		});

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Ein Klick im Menue: ein Wunsch, oder mit negativem Lied das Zurueckziehen. */
	public record Aktion(BlockPos pult, int lied) implements CustomPacketPayload {
		public static final Type<Aktion> TYPE = new Type<>(Schuetzenfest.id("songwunsch_aktion"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Aktion> CODEC = StreamCodec.of(
			(buf, a) -> {
				buf.writeBlockPos(a.pult);
				buf.writeVarInt(a.lied);
			},
			buf -> new Aktion(buf.readBlockPos(), buf.readVarInt())
		);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	private static GlobalPos schluessel(ServerLevel level, BlockPos pult) {
		// immutable() ensures a mutable position passed in cannot change the map key afterwards.
		return GlobalPos.of(level.dimension(), pult.immutable());
	}

	/** Die Liste eines Pultes. Eine frische, wenn noch keine da ist. */
	public static Wunschliste liste(ServerLevel level, BlockPos pult) {
		return LISTEN.computeIfAbsent(schluessel(level, pult), k -> new Wunschliste());
	}

	/**
	 * Nimmt dieses Pult Wuensche entgegen?
	 * Ja bei spielender Liveband oder bei eingeschaltetem Pult, unabhaengig von der Feier.
	 */
	static boolean nimmtWuensche(ServerLevel level, BlockPos pult) {
		var state = level.getBlockState(pult);
		return state.getBlock() instanceof DjPultBlock
			&& (Liveband.spielt(level, pult) || state.getValue(DjPultBlock.AN));
	}

	/**
	 * Das naechste Lied: der naechste Wunsch, sonst das naechste nach den Bandregeln.
	 */
	public static int naechstesLied(ServerLevel level, BlockPos pult, int vorher) {
		var liste = LISTEN.get(schluessel(level, pult));
		// With no list for this desk, the result is an empty Optional, so the band rules decide.
		var wunsch = liste == null ? java.util.Optional.<Wunschliste.Wunsch>empty() : liste.naechster(Feiern.titelAnzahl());
		if (wunsch.isEmpty()) return BandRegeln.naechstesLied(vorher);
		Wunschliste.Wunsch w = wunsch.get();
		// Die Ansage geht an alle in Hoerweite.
		var ansage = Component.translatable(ANSAGE,
			Component.literal(w.name()).withStyle(ChatFormatting.AQUA),
			Feiern.titelName(w.lied()).copy().withStyle(ChatFormatting.YELLOW)
		).withStyle(ChatFormatting.GOLD);
		for (ServerPlayer s : level.players()) {
			// Compares squared distances to the block's horizontal centre: 48 blocks gives 2304,
			// which avoids a square root per player.
			if (s.distanceToSqr(pult.getX() + 0.5, pult.getY(), pult.getZ() + 0.5) <= REICHWEITE * REICHWEITE) {
				s.sendOverlayMessage(ansage);
			}
		}
		return w.lied();
	}

	/** Oeffnet das Menue fuer den Spieler. */
	public static void oeffnen(ServerPlayer spieler, ServerLevel level, BlockPos pult) {
		Wunschliste liste = liste(level, pult);
		int laeuft = Feiern.titelAm(level, pult);
		// -1 means the player has no wish on this desk.
		int eigener = liste.von(spieler.getUUID()).map(Wunschliste.Wunsch::lied).orElse(-1);
		List<Eintrag> eintraege = liste.wuensche().stream().map(w -> new Eintrag(w.lied(), w.name())).toList();
		List<String> eigene = Feiern.eigeneTitel().stream().map(t -> t.name().length() > NAME_LAENGE
			? t.name().substring(0, NAME_LAENGE) : t.name()).toList();
		ServerPlayNetworking.send(spieler, new Daten(pult.immutable(), Liveband.spielt(level, pult), laeuft, eigener, eintraege, eigene));
	}

	/** Das naechste wunschfaehige Pult in Reichweite, aus Feiern und Livebands. */
	static Optional<BlockPos> pultBei(ServerLevel level, ServerPlayer spieler) {
		BlockPos bester = null;
		// Starts at the range limit, so only desks within 48 blocks can win; since later
		// candidates win on `<=`, a tie goes to the one checked last.
		double abstand = REICHWEITE * REICHWEITE;
		for (Feier f : Feiern.alle()) {
			if (f.level != level) continue;
			double d = f.pult.distToCenterSqr(spieler.position());
			if (d <= abstand && nimmtWuensche(level, f.pult)) { bester = f.pult; abstand = d; }
		}
		for (BlockPos pult : Liveband.pulte()) {
			double d = pult.distToCenterSqr(spieler.position());
			// Liveband desks count only while the player is in the overworld.
			if (level == level.getServer().overworld() && d <= abstand && nimmtWuensche(level, pult)) { bester = pult; abstand = d; }
		}
		return Optional.ofNullable(bester);
	}

	private static void empfangen(Aktion aktion, ServerPlayer spieler) {
		if (!(spieler.level() instanceof ServerLevel level)) return;
		BlockPos pult = aktion.pult();
		// Das Pult muss noch da sein und der Spieler nah genug.
		if (!level.isLoaded(pult) || pult.distToCenterSqr(spieler.position()) > REICHWEITE * REICHWEITE || !nimmtWuensche(level, pult)) {
			spieler.sendOverlayMessage(Component.translatable(KEIN_PULT));
			return;
		}
		if (Zapfenstreich.musikGesperrt()) {
			spieler.sendOverlayMessage(Component.translatable(GESPERRT));
			return;
		}
		Wunschliste liste = liste(level, pult);
		if (aktion.lied() < 0) {
			// A withdrawal with no wish on record sends no message, but the menu is still sent
			// again below.
			if (liste.zurueckziehen(spieler.getUUID())) spieler.sendOverlayMessage(Component.translatable(P + "zurueckgezogen"));
		} else {
			// Das gerade laufende Lied und die Titelzahl gehen mit in die Pruefung.
			Wunschliste.Ergebnis e = liste.wuenschen(aktion.lied(), spieler.getUUID(), spieler.getName().getString(), Feiern.titelAm(level, pult), Feiern.titelAnzahl());
			// The enum name of the result becomes part of the message key, e.g. a result named
			// VOLL would use the suffix ergebnis.voll.
			spieler.sendOverlayMessage(Component.translatable(P + "ergebnis." + e.name().toLowerCase(Locale.ROOT)));
		}
		// Runs after every accepted action, so the client's menu reflects the list as stored on
		// the server.
		oeffnen(spieler, level, pult); // die geaenderte Liste zurueckschicken
	}

	/**
	 * Returns 1 on success and 0 when no desk is in reach, as Brigadier expects for a command
	 * result.
	 */
	private static int befehl(ServerPlayer spieler) {
		if (spieler.level() instanceof ServerLevel level) {
			Optional<BlockPos> pult = pultBei(level, spieler);
			if (pult.isPresent()) {
				oeffnen(spieler, level, pult.get());
				return 1;
			}
		}
		spieler.sendSystemMessage(Component.translatable(KEIN_PULT).withStyle(ChatFormatting.GRAY));
		return 0;
	}

	static void register() {
		// Both payload types must be registered before sending Daten or receiving Aktion can work.
		PayloadTypeRegistry.clientboundPlay().register(Daten.TYPE, Daten.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Aktion.TYPE, Aktion.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Aktion.TYPE, (aktion, kontext) -> empfangen(aktion, kontext.player()));

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) ->
			dispatcher.register(Commands.literal("schuetzenfest").then(Commands.literal("songwunsch")
				.executes(ctx -> befehl(ctx.getSource().getPlayerOrException())))));

		// Ein Klick auf einen Musiker mit leerer Hand oeffnet das Menue des Pultes, bei dem er spielt.
		UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
			// Only an empty main hand of a non-spectator opens the menu; anything else passes the
			// click on to normal handling.
			if (hand != InteractionHand.MAIN_HAND || !spieler.getMainHandItem().isEmpty() || spieler.isSpectator()) return InteractionResult.PASS;
			if (!(ziel instanceof Villager v) || !Liveband.musiker(v)) return InteractionResult.PASS;
			if (spieler instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
				BlockPos pult = v.getAttached(Liveband.MUSIKER).pult();
				if (nimmtWuensche(sl, pult)) oeffnen(sp, sl, pult);
				else sp.sendOverlayMessage(Component.translatable(KEIN_PULT));
			}
			// Returns SUCCESS on both client and server for a musician, so the click is used up;
			// only the server side actually opens the menu.
			return InteractionResult.SUCCESS;
		});

		// Die Listen leben nur im Speicher; beim Stopp werden sie geleert.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> LISTEN.clear());
	}
}
