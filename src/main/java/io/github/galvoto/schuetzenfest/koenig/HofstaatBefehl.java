/*
 * Registers the /schuetzenfest hofstaat command tree and a coronation listener, and turns each
 * subcommand into a read of the stored court, a change through Hofstaat, and chat feedback. Each
 * changing path first finds the reigning king through koenig and, where the king or an operator
 * must act, checks darfBestimmen. It then asks Hofstaat for an Aenderung and writes it back
 * through KoenigsRegister.hofstaatSchreiben only when ok, before sending any messages. Failures go
 * through fehler, which maps an Ergebnis to a translation key and returns 0. Buttons built by
 * knopf run the same subcommands when clicked.
 */
package io.github.galvoto.schuetzenfest.koenig;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Der Hofstaatbefehl {@code /schuetzenfest hofstaat}: der König
 * verwaltet das Gefolge. Einladen und Entlassen darf der König selbst
 * (und die Operatoren); annehmen, ablehnen und austreten kann nur der
 * Spieler selbst. Die Einladung kommt mit Knöpfen zum Anklicken statt
 * zum Abtippen.
 */
public final class HofstaatBefehl {

	/**
	 * Shared prefix of every translation key used here; a key is built by appending to it, for
	 * example P + "fehler.kein_koenig".
	 */
	static final String P = "commands.schuetzenfest.hofstaat.";

	private HofstaatBefehl() {
	}

	public static void register() {
		// KoenigsBefehl also registers the literal "schuetzenfest"; Brigadier merges both
		// registrations under the one root node, so hofstaat and koenig sit side by side.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(Commands.literal("schuetzenfest")
						.then(Commands.literal("hofstaat")
								// Ohne alles: der Hofstaat, wie ihn die Stadt sieht –
								// mit den Knöpfen, die dieser Moment erlaubt.
								.executes(HofstaatBefehl::anzeigen)
								.then(Commands.literal("koenigin")
										.then(Commands.argument("spieler", EntityArgument.player())
												.executes(ctx -> einladen(ctx, Hofstaat.Rolle.KOENIGIN))))
								.then(Commands.literal("gefolge")
										.then(Commands.argument("spieler", EntityArgument.player())
												.executes(ctx -> einladen(ctx, Hofstaat.Rolle.GEFOLGE))))
								.then(Commands.literal("entlassen")
										.then(Commands.argument("name", StringArgumentType.word())
												.suggests((ctx, b) -> SharedSuggestionProvider.suggest(
														namen(KoenigsRegister.hofstaat(ctx.getSource().getServer())), b))
												.executes(HofstaatBefehl::entlassen)))
								.then(Commands.literal("annehmen")
										.executes(ctx -> antworten(ctx, true)))
								.then(Commands.literal("ablehnen")
										.executes(ctx -> antworten(ctx, false)))
								.then(Commands.literal("austreten")
										.executes(HofstaatBefehl::austreten)))));

		// Ein frisch gekrönter Spieler bekommt gleich einen Knopf
		// zum Hofstaatmenü.
		Koenigswuerde.GEKROENT.register((server, koenig, historie) -> {
			// The coronation event passes the king as a more general type; the menu button is only
			// sent when he is a ServerPlayer who can receive chat.
			if (koenig instanceof ServerPlayer spieler) {
				spieler.sendSystemMessage(Component.translatable(P + "neuer_koenig",
						knopf("menue", "/schuetzenfest hofstaat"))
						.withStyle(ChatFormatting.GOLD));
			}
		});
	}

	/**
	 * Suggestions for "entlassen" come from the queen, then the retinue, then the invitees, the
	 * same set and order that entlassen searches, so every suggested name can be found there.
	 */
	private static Stream<String> namen(Hofstaat h) {
		return Stream.concat(Stream.concat(h.koenigin().stream(), h.gefolge().stream()),
						h.einladungen().stream().map(Hofstaat.Einladung::wer))
				.map(Hofstaat.Mitglied::name);
	}

	/**
	 * Operators with gamemaster permission pass whoever reigns; anyone else must be a player whose
	 * UUID equals the king's. An empty Optional or a console source without that permission gives
	 * false.
	 */
	static boolean darfBestimmen(CommandSourceStack quelle, Optional<UUID> koenig) {
		if (quelle.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return true;
		return quelle.getPlayer() != null
				&& koenig.map(quelle.getPlayer().getUUID()::equals).orElse(false);
	}

	/**
	 * Empty until the first coronation; every caller answers that with KEIN_KOENIG.
	 */
	private static Optional<UUID> koenig(MinecraftServer server) {
		return KoenigsRegister.lesen(server).amtierend().map(Koenigshistorie.Eintrag::koenig);
	}

	/** Ein Knopf im Chat: grün, anklickbar, mit dem Befehl im Hovertext. */
	static MutableComponent knopf(String art, String befehl) {
		// The hover text shows the raw command, so the player can see what the click will run
		// before clicking.
		return Component.translatable(P + "knopf." + art)
				.withStyle(s -> s.withColor(ChatFormatting.GREEN)
						.withClickEvent(new ClickEvent.RunCommand(befehl))
						.withHoverEvent(new HoverEvent.ShowText(Component.literal(befehl))));
	}

	/**
	 * Der Sitzplatz, 1-basiert; ohne Sitz ein Strich {@code –}.
	 */
	private static Component platz(Hofstaat h, UUID koenig, UUID id) {
		// A negative value from thronsitz means no seat; otherwise the zero-based seat is shown
		// one-based, so a thronsitz of 0 appears as place 1.
		int sitz = h.thronsitz(koenig, id);
		return sitz < 0 ? Component.literal("–")
				: Component.translatable(P + "platz", sitz + 1);
	}

	/**
	 * Only reads and prints; it never writes the court, so anyone may call it.
	 */
	private static int anzeigen(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack q = ctx.getSource();
		MinecraftServer server = q.getServer();
		Optional<Koenigshistorie.Eintrag> amtierend = KoenigsRegister.lesen(server).amtierend();
		// Without a reigning king there is no court to show, so the command fails with 0.
		if (amtierend.isEmpty()) {
			q.sendFailure(Component.translatable(P + "kein_koenig"));
			return 0;
		}
		UUID koenig = amtierend.get().koenig();
		Hofstaat h = KoenigsRegister.hofstaat(server);

		q.sendSuccess(() -> Component.translatable(P + "kopf", amtierend.get().name(),
				platz(h, koenig, koenig)).withStyle(ChatFormatting.GOLD), false);
		q.sendSuccess(() -> Component.translatable(P + "koenigin",
				h.koenigin().map(m -> Component.translatable(P + "mit_platz", m.name(),
						platz(h, koenig, m.id())))
						.orElseGet(() -> Component.translatable(P + "frei"))), false);
		q.sendSuccess(() -> Component.translatable(P + "gefolge", h.gefolge().size(),
				8), false);
		for (Hofstaat.Mitglied m : h.gefolge()) {
			q.sendSuccess(() -> Component.literal("  ")
					.append(Component.translatable(P + "mit_platz", m.name(),
							platz(h, koenig, m.id()))), false);
		}
		for (Hofstaat.Einladung e : h.einladungen()) {
			q.sendSuccess(() -> Component.literal("  ")
					.append(Component.translatable(P + "eingeladen", e.wer().name(),
							Component.translatable(P + "rolle." + e.rolle().getSerializedName())))
					.withStyle(ChatFormatting.GRAY), false);
		}

		// Wer darf bestimmen (König oder Operator) sieht auch die Auswahl –
		// zum Anklicken statt Namen-Abtippen. Jede Zeile ein Klick.
		if (darfBestimmen(q, Optional.of(koenig))) {
			q.sendSuccess(() -> Component.translatable(P + "auswahl")
					.withStyle(ChatFormatting.YELLOW), false);
			for (ServerPlayer s : server.getPlayerList().getPlayers()) {
				UUID id = s.getUUID();
				// Skips the king himself, current members and already invited players, so each
				// offered row can lead to a fresh invitation.
				if (id.equals(koenig) || h.istMitglied(id) || h.einladungFuer(id).isPresent()) continue;
				String name = s.getName().getString();
				// The name is held in a per-iteration local so that each lambda and each button
				// command uses that row's player.
				q.sendSuccess(() -> Component.literal("  " + name + " ")
						.append(knopf("koenigin", "/schuetzenfest hofstaat koenigin " + name)).append(" ")
						.append(knopf("gefolge", "/schuetzenfest hofstaat gefolge " + name)), false);
			}
		}
		return 1;
	}

	private static int einladen(CommandContext<CommandSourceStack> ctx, Hofstaat.Rolle rolle)
			throws CommandSyntaxException {
		CommandSourceStack q = ctx.getSource();
		MinecraftServer server = q.getServer();
		// Throws CommandSyntaxException when the selector matches no online player; Brigadier
		// reports it to the sender.
		ServerPlayer wer = EntityArgument.getPlayer(ctx, "spieler");

		Optional<UUID> koenig = koenig(server);
		// The king is checked first because darfBestimmen needs his UUID to decide for
		// non-operators.
		if (koenig.isEmpty()) return fehler(q, Hofstaat.Ergebnis.KEIN_KOENIG);
		if (!darfBestimmen(q, koenig)) return fehler(q, Hofstaat.Ergebnis.NICHT_BERECHTIGT);

		// Nothing is stored yet; the Aenderung is only written back after ok() is checked.
		Hofstaat.Aenderung a = KoenigsRegister.hofstaat(server).einladen(koenig.get(),
				new Hofstaat.Mitglied(wer.getUUID(), wer.getName().getString()), rolle);
		if (!a.ok()) return fehler(q, a.ergebnis());
		// Writing also updates the chronicle through chronikAendern, so the two stay in step.
		KoenigsRegister.hofstaatSchreiben(server, a.hofstaat());

		Component rollenName = Component.translatable(P + "rolle." + rolle.getSerializedName());
		q.sendSuccess(() -> Component.translatable(P + "eingeladen_ok",
				wer.getDisplayName(), rollenName), false);
		// orElseThrow relies on the king found above; the writes in between touch only the court
		// and the chronicle, not the history.
		String koenigName = KoenigsRegister.lesen(server).amtierend().orElseThrow().name();
		wer.sendSystemMessage(Component.translatable(P + "einladung", koenigName, rollenName)
				.withStyle(ChatFormatting.GOLD).append(" ")
				.append(knopf("annehmen", "/schuetzenfest hofstaat annehmen")).append(" ")
				.append(knopf("ablehnen", "/schuetzenfest hofstaat ablehnen").withStyle(ChatFormatting.RED)));
		return 1;
	}

	/**
	 * ja true accepts the pending invitation and false declines it; only the invited player can
	 * answer, so the source must be a player.
	 */
	private static int antworten(CommandContext<CommandSourceStack> ctx, boolean ja)
			throws CommandSyntaxException {
		CommandSourceStack q = ctx.getSource();
		// A console or other non-player source makes this throw and the command fails.
		ServerPlayer ich = q.getPlayerOrException();
		MinecraftServer server = q.getServer();
		Optional<UUID> koenig = koenig(server);
		if (koenig.isEmpty()) return fehler(q, Hofstaat.Ergebnis.KEIN_KOENIG);

		Hofstaat vorher = KoenigsRegister.hofstaat(server);
		// Read from the state before the change, because the role for the message at 199 is taken
		// from it.
		Optional<Hofstaat.Einladung> einladung = vorher.einladungFuer(ich.getUUID());
		Hofstaat.Aenderung a = ja ? vorher.annehmen(ich.getUUID(), ich.getName().getString())
				: vorher.ablehnen(ich.getUUID());
		if (!a.ok()) return fehler(q, a.ergebnis());
		KoenigsRegister.hofstaatSchreiben(server, a.hofstaat());

		Component rollenName = Component.translatable(P + "rolle."
				+ einladung.orElseThrow().rolle().getSerializedName());
		if (ja) {
			// Acceptance goes out to every online player, with the seat computed from the changed
			// court a.hofstaat() rather than the old one.
			server.getPlayerList().broadcastSystemMessage(Component.translatable(P + "angenommen",
					ich.getDisplayName(), rollenName,
					platz(a.hofstaat(), koenig.get(), ich.getUUID())).withStyle(ChatFormatting.GOLD), false);
		} else {
			q.sendSuccess(() -> Component.translatable(P + "abgelehnt_selbst"), false);
			// Null when the king is offline; he is then not told about the refusal.
			ServerPlayer k = server.getPlayerList().getPlayer(koenig.get());
			if (k != null) {
				k.sendSystemMessage(Component.translatable(P + "abgelehnt",
						ich.getDisplayName(), rollenName));
			}
		}
		return 1;
	}

	/**
	 * Looks members up by stored name instead of a player argument, so offline members and
	 * invitees can be dismissed as well.
	 */
	private static int entlassen(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack q = ctx.getSource();
		MinecraftServer server = q.getServer();
		Optional<UUID> koenig = koenig(server);
		if (koenig.isEmpty()) return fehler(q, Hofstaat.Ergebnis.KEIN_KOENIG);
		if (!darfBestimmen(q, koenig)) return fehler(q, Hofstaat.Ergebnis.NICHT_BERECHTIGT);

		String name = StringArgumentType.getString(ctx, "name");
		Hofstaat h = KoenigsRegister.hofstaat(server);
		// Case-insensitive comparison under Locale.ROOT, first match wins in the order queen,
		// retinue, invitations; for example "anna" finds "Anna".
		Optional<Hofstaat.Mitglied> m = Stream
				.concat(Stream.concat(h.koenigin().stream(), h.gefolge().stream()),
						h.einladungen().stream().map(Hofstaat.Einladung::wer))
				.filter(x -> x.name().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT)))
				.findFirst();
		if (m.isEmpty()) return fehler(q, Hofstaat.Ergebnis.NICHT_IM_HOFSTAAT);

		Hofstaat.Aenderung a = h.entlassen(m.get().id());
		if (!a.ok()) return fehler(q, a.ergebnis());
		KoenigsRegister.hofstaatSchreiben(server, a.hofstaat());
		q.sendSuccess(() -> Component.translatable(P + "entlassen", m.get().name()), false);
		ServerPlayer betroffen = server.getPlayerList().getPlayer(m.get().id());
		if (betroffen != null) {
			betroffen.sendSystemMessage(Component.translatable(P + "entlassen_du"));
		}
		return 1;
	}

	/**
	 * There is no permission check, since entlassen is applied to the caller's own UUID and so a
	 * player can only remove himself.
	 */
	private static int austreten(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack q = ctx.getSource();
		ServerPlayer ich = q.getPlayerOrException();
		MinecraftServer server = q.getServer();
		Hofstaat.Aenderung a = KoenigsRegister.hofstaat(server).entlassen(ich.getUUID());
		if (!a.ok()) return fehler(q, a.ergebnis());
		KoenigsRegister.hofstaatSchreiben(server, a.hofstaat());
		q.sendSuccess(() -> Component.translatable(P + "ausgetreten"), false);
		// The king is told only when one reigns and is online; getPlayer's null becomes an empty
		// Optional through map.
		koenig(server).map(server.getPlayerList()::getPlayer).ifPresent(k ->
				k.sendSystemMessage(Component.translatable(P + "ausgetreten_koenig",
						ich.getDisplayName())));
		return 1;
	}

	/**
	 * The enum name is lower-cased into the key, for example NICHT_BERECHTIGT becomes P +
	 * "fehler.nicht_berechtigt"; 0 marks the command as failed.
	 */
	private static int fehler(CommandSourceStack q, Hofstaat.Ergebnis e) {
		q.sendFailure(Component.translatable(P + "fehler." + e.name().toLowerCase(Locale.ROOT)));
		return 0;
	}
}
