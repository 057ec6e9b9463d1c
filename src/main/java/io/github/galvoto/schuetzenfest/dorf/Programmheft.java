/*
 * Turns the booklet into a small client–server loop. Using the item on the server picks a village:
 * the one where the player holds office, otherwise the one around them. The server then sends a
 * Daten snapshot. The client answers with an Aktion. empfangen re-checks the village, range and
 * office, hands the action to Praesidentenamt or Umzugsanmeldung, and then sends a fresh snapshot
 * so the menu shows the new state. register must run first so both payload types and the receiver
 * exist.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.anzeige.FestfuehrerAnzeige;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festuhr;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.umzug.Umzug;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Das Programmheft ({@link DorfInhalte#PROGRAMMHEFT}): zeigt dem Spieler den
 * Stand des Festes und seines Vereins und schickt seine Aktionen an den Server.
 */
public final class Programmheft {
	/**
	 * Language key for the message shown when the player holds no office and no village surrounds
	 * them.
	 */
	public static final String KEIN_VEREIN = "dorf.schuetzenfest.programmheft.kein_verein";

	private Programmheft() { }

	/**
	 * Was das Heft dem Träger anzeigt.
	 */
	public record Daten(BlockPos zentrum, String dorf, String praesident, boolean istPraesident,
			boolean darfUebernehmen, boolean darfSteuern, boolean steuertFest,
			int status, int schritt, boolean fertig, boolean zug, boolean angehalten, boolean angemeldet,
			int spielerAngemeldet, int spielerStehen) implements CustomPacketPayload {
		public static final Type<Daten> TYPE = new Type<>(Schuetzenfest.id("programmheft"));

		/**
		 * The writer and the reader must list the fields in exactly the same order and types,
		 * because the buffer carries no field names. The string caps of 256 and 64 characters are
		 * repeated on both sides and must stay equal.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Daten> CODEC = StreamCodec.of(
				(buf, d) -> {
					buf.writeBlockPos(d.zentrum);
					buf.writeUtf(d.dorf, 256);
					buf.writeUtf(d.praesident, 64);
					buf.writeBoolean(d.istPraesident);
					buf.writeBoolean(d.darfUebernehmen);
					buf.writeBoolean(d.darfSteuern);
					buf.writeBoolean(d.steuertFest);
					// The status travels as the ordinal of Festzustand.Status, so reordering that
					// enum changes what the client reads.
					buf.writeVarInt(d.status);
					buf.writeVarInt(d.schritt);
					buf.writeBoolean(d.fertig);
					buf.writeBoolean(d.zug);
					buf.writeBoolean(d.angehalten);
					buf.writeBoolean(d.angemeldet);
					buf.writeVarInt(d.spielerAngemeldet);
					buf.writeVarInt(d.spielerStehen);
				},
				buf -> new Daten(buf.readBlockPos(), buf.readUtf(256), buf.readUtf(64),
						buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
						buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
						buf.readBoolean(), buf.readVarInt(), buf.readVarInt())
		);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Aktionen, die das Heft an den Server schicken kann. */
	public enum Art { WEITER, PAUSE, UEBERNEHMEN, ABGEBEN, HALT_MARSCH, AUGEN_RECHTS, MITMARSCHIEREN, ZUSCHAUEN }

	/**
	 * Aktion aus dem Heft: der Server prüft jeden Ast selbst ({@link #empfangen}).
	 */
	public record Aktion(BlockPos zentrum, Art art) implements CustomPacketPayload {
		public static final Type<Aktion> TYPE = new Type<>(Schuetzenfest.id("programmheft_aktion"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Aktion> CODEC = StreamCodec.of(
				(buf, a) -> {
					buf.writeBlockPos(a.zentrum);
					// writeEnum sends the ordinal of Art, so client and server need the same
					// constant order.
					buf.writeEnum(a.art);
				},
				buf -> new Aktion(buf.readBlockPos(), buf.readEnum(Art.class))
		);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Das Programmheft als Item; geöffnet wird es vom Server aus. */
	public static class HeftItem extends Item {
		public HeftItem(Properties eigenschaften) {
			super(eigenschaften);
		}

		@Override
		public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
			// On the client nothing happens here, but SUCCESS is still returned; the menu only
			// appears once the server's Daten packet arrives.
			if (spieler instanceof ServerPlayer sp) {
				MinecraftServer server = sp.level().getServer();
				// Das Dorf des eigenen Amts geht vor, sonst das Dorf um den Spieler.
				Optional<Dorf> dorf = Praesidentenamt.amtVon(server, sp.getUUID())
						.flatMap(a -> Schuetzendorf.lesen(server).dorfBei(a.zentrum()))
						.or(() -> Schuetzendorf.lesen(server).dorfUm(sp.blockPosition()));
				if (dorf.isPresent()) {
					oeffnen(sp, dorf.get());
				} else {
					sp.sendSystemMessage(Component.translatable(KEIN_VEREIN).withStyle(ChatFormatting.GRAY));
				}
			}
			return InteractionResult.SUCCESS;
		}
	}

	/**
	 * Gibt dem Spieler ein Programmheft, falls er noch keins hat. Passt es nicht
	 * ins Inventar, wird es an seiner Position fallen gelassen.
	 */
	static void geben(ServerPlayer spieler) {
		Inventory inventar = spieler.getInventory();
		// Every slot of the inventory is checked, and one existing booklet anywhere is enough to
		// skip handing out another.
		for (int i = 0; i < inventar.getContainerSize(); i++) {
			if (inventar.getItem(i).is(DorfInhalte.PROGRAMMHEFT)) {
				return;
			}
		}
		ItemStack heft = new ItemStack(DorfInhalte.PROGRAMMHEFT);
		// add returns false when no slot can take the stack; the booklet is then spawned as a
		// dropped item at the player's position instead of being lost.
		if (!inventar.add(heft)) {
			spieler.level().addFreshEntity(new ItemEntity(spieler.level(),
					spieler.getX(), spieler.getY(), spieler.getZ(), heft));
		}
	}

	public static void oeffnen(ServerPlayer spieler, Dorf dorf) {
		// The client only ever sees this one snapshot, so every path that changes state calls this
		// again to refresh the menu.
		ServerPlayNetworking.send(spieler, daten(spieler, dorf));
	}

	static Daten daten(ServerPlayer spieler, Dorf dorf) {
		MinecraftServer server = spieler.level().getServer();
		Festzustand fest = Festablauf.lesen(server);
		// When no one holds the office, an empty name is sent, since the codec writes a plain
		// string.
		String praesident = Praesidentenamt.amt(server, dorf.zentrum())
				.map(Praesidentenamt.Amt::name).orElse("");
		// Without a current count, zero players are reported as standing.
		int stehen = Spielerplaetze.zaehlung(server)
				.map(FestfuehrerAnzeige.Zaehlung::stehen).orElse(0);
		// steuertFest is only true while a festival is active, matching pruefen, which answers
		// KEIN_FEST otherwise.
		return new Daten(dorf.zentrum(), dorf.name(), praesident,
				Praesidentenamt.istPraesident(server, spieler, dorf.zentrum()),
				Praesidentenamt.darfUebernehmen(server, spieler, dorf.zentrum()),
				Praesidentenamt.darfSteuern(server, spieler, dorf.zentrum()),
				fest.aktiv() && Praesidentenamt.steuertFest(server, spieler, dorf),
				fest.status().ordinal(), fest.schritt(), Festuhr.fertig(server),
				Umzug.laeuft(), Umzug.angehalten(), Umzug.istAngemeldet(spieler.getUUID()),
				Umzug.angemeldeteSpieler(), stehen);
	}

	private static void empfangen(Aktion aktion, ServerPlayer spieler) {
		MinecraftServer server = spieler.level().getServer();
		// Kein Dorf mehr am Zentrum: nichts zu tun.
		Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfBei(aktion.zentrum());
		// An action for a village that no longer exists is dropped without a reply or refresh.
		if (dorf.isEmpty()) {
			return;
		}
		// Mitmarschieren und Zuschauen gehen von überall; jede andere Aktion
		// verlangt Nähe zum Dorf oder das Amt.
		if (aktion.art() != Art.MITMARSCHIEREN && aktion.art() != Art.ZUSCHAUEN) {
			// Range is computed once and reused below, so the takeover check sees the same answer
			// as this gate.
			boolean nah = PraesidentMenue.inReichweite(spieler, dorf.get());
			// The office holder may act from anywhere, while anyone else must be in range. For
			// example, a holder far away can still press WEITER, but a far-away non-holder gets no
			// effect and no refresh.
			if (!nah && !Praesidentenamt.istPraesident(server, spieler, aktion.zentrum())) {
				return;
			}
			switch (aktion.art()) {
				case WEITER -> melden(spieler, Praesidentenamt.weiter(server, spieler, dorf.get()));
				case PAUSE -> melden(spieler, Praesidentenamt.pause(server, spieler, dorf.get()));
				// Übernehmen nur in Reichweite.
				case UEBERNEHMEN -> {
					// A holder who is out of range passes the gate above but is stopped here, so
					// taking over always needs presence at the village.
					if (!nah) {
						return;
					}
					if (Praesidentenamt.darfUebernehmen(server, spieler, aktion.zentrum())) {
						Praesidentenamt.uebernehmen(server, spieler, dorf.get());
					} else {
						spieler.sendSystemMessage(Component.translatable(Praesidentenamt.BESETZT)
								.withStyle(ChatFormatting.RED));
					}
				}
				case ABGEBEN -> {
					if (!Praesidentenamt.abgeben(server, spieler, dorf.get())) {
						spieler.sendSystemMessage(Component.translatable(Praesidentenamt.KEIN_AMT)
								.withStyle(ChatFormatting.GRAY));
					}
				}
				case HALT_MARSCH -> melden(spieler,
						Praesidentenamt.marschkommando(server, spieler, dorf.get(), Umzug::haltOderMarsch));
				case AUGEN_RECHTS -> melden(spieler,
						Praesidentenamt.marschkommando(server, spieler, dorf.get(), Umzug::augenRechts));
				// MITMARSCHIEREN and ZUSCHAUEN are handled after this block, so this default only
				// keeps the switch exhaustive.
				default -> { }
			}
			// The village is looked up again so the refresh uses the data stored after the action
			// ran.
			Schuetzendorf.lesen(server).dorfBei(aktion.zentrum()).ifPresent(d -> oeffnen(spieler, d));
			return;
		}
		// Anmelden nur während eines Festes; das Heft wird danach neu geschickt.
		if (Festablauf.lesen(server).aktiv()) {
			if (aktion.art() == Art.MITMARSCHIEREN) {
				Umzugsanmeldung.mitmarschieren(spieler);
			} else {
				Umzugsanmeldung.zuschauen(spieler);
			}
		}
		oeffnen(spieler, dorf.get());
	}

	/**
	 * OK sends nothing to the player, because a successful command is already announced to
	 * everyone in chat by Praesidentenamt.
	 */
	private static void melden(ServerPlayer spieler, Praesidentenamt.Ergebnis ergebnis) {
		switch (ergebnis) {
			case KEIN_FEST -> spieler.sendSystemMessage(
					Component.translatable(Praesidentenamt.KEIN_FEST).withStyle(ChatFormatting.GRAY));
			case KEIN_ZUG -> spieler.sendSystemMessage(
					Component.translatable(Praesidentenamt.KEIN_ZUG).withStyle(ChatFormatting.GRAY));
			case NUR_PRAESIDENT -> spieler.sendSystemMessage(
					Component.translatable(Praesidentenamt.NUR_PRAESIDENT).withStyle(ChatFormatting.RED));
			default -> { }
		}
	}

	public static void register() {
		// Daten goes from server to client and Aktion from client to server; each incoming Aktion
		// is passed to empfangen together with the player who sent it.
		PayloadTypeRegistry.clientboundPlay().register(Daten.TYPE, Daten.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Aktion.TYPE, Aktion.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(Aktion.TYPE,
				(aktion, context) -> empfangen(aktion, context.player()));
	}
}
