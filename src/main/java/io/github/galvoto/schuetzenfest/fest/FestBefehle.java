/*
 * Registers a Brigadier command tree under schuetzenfest through the Fabric registration callback
 * and sends each leaf to a handler. Every step that changes the festival state goes through
 * schritt, which hands a transition function to Festablauf.uebergang and, on rejection, reports
 * the current state; mitPhase first turns the phase word into a FestPhase. The parade subcommands
 * delegate to Umzug and report planning failures through routenFehler, while pruefen only plans
 * the route and draws it with particles. The medal subcommands read or extend a player's
 * collection through Orden.
 */
package io.github.galvoto.schuetzenfest.fest;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galvoto.schuetzenfest.dorf.Umzugsanmeldung;
import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.orden.OrdenSammlung;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.RoutenPlaner;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;
import io.github.galvoto.schuetzenfest.umzug.Zugfahrplan;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Die {@code /schuetzenfest}-Befehle: der Ablauf und seine Bedienung.
 * Operator-Befehle verlangen Spielleiter-Rechte; {@code mitmarschieren}
 * und {@code zuschauen} kann jeder sich selbst erteilen.
 */
public final class FestBefehle {

	/** Der Schritt ist von diesem Zustand aus nicht möglich. */
	public static final String NICHT_MOEGLICH =
			"commands.schuetzenfest.fest.nicht_moeglich";
	/** Die Zustandszeile des Status-Befehls. */
	public static final String STATUS =
			"commands.schuetzenfest.fest.status";
	/** Eine {@code <phase>}-Angabe, die keine Phase benennt. */
	public static final String UNBEKANNTE_PHASE =
			"commands.schuetzenfest.fest.unbekannte_phase";
	/** Eine gefundene, befahrbare Route. */
	public static final String ROUTE_OK =
			"commands.schuetzenfest.umzug.route_ok";
	/** Eine Route, die nicht befahrbar ist. */
	public static final String ROUTE_FEHLER =
			"commands.schuetzenfest.umzug.route_fehler";
	/** Eine nicht befahrbare Route — mit dem Fehler und seinem Ort. */
	public static final String ROUTE_FEHLER_ORT =
			"commands.schuetzenfest.umzug.route_fehler_ort";
	/** {@code /umzug start} während der Umzug läuft. */
	public static final String UMZUG_LAEUFT =
			"commands.schuetzenfest.umzug.laeuft_schon";
	/** {@code /umzug stop} ohne laufenden Umzug. */
	public static final String UMZUG_LAEUFT_NICHT =
			"commands.schuetzenfest.umzug.laeuft_nicht";
	/** Die Ordenssammlung eines Spielers. */
	public static final String ORDEN_LISTE =
			"commands.schuetzenfest.orden.liste";
	/** Ein Spieler ohne Orden. */
	public static final String ORDEN_KEINE =
			"commands.schuetzenfest.orden.keine";
	/** Eine Verleihung durch den Operator. */
	public static final String ORDEN_VERLIEHEN =
			"commands.schuetzenfest.orden.verliehen";
	/** Der Spieler trägt den Orden schon. */
	public static final String ORDEN_HAT_SCHON =
			"commands.schuetzenfest.orden.hat_schon";
	/** Ein {@code /orden verleihen} mit unbekannter {@code id}. */
	public static final String UNBEKANNTER_ORDEN =
			"commands.schuetzenfest.orden.unbekannt";

	/**
	 * Holds only static members, so no instance is ever made.
	 */
	private FestBefehle() { }

	/** Meldet die Befehle dem Server an. */
	public static void register() {
		// The lambda runs whenever the server builds its dispatcher. Only the op(...) nodes, umzug
		// and orden verleihen carry a permission check, so status, mitmarschieren, zuschauen and
		// the bare orden listing are open to every source. The tag argument is limited to 1 to 4
		// by the parser, so tag 0 or 5 is rejected before schritt runs. The phase suggestions are
		// only hints for a free word, which is why mitPhase still validates the id.
		CommandRegistrationCallback.EVENT.register((dispatcher,
				registryAccess, environment) -> dispatcher.register(
				Commands.literal("schuetzenfest")
						.then(Commands.literal("status").executes(
								FestBefehle::status))
						.then(op("start")
								.executes(ctx -> schritt(ctx,
										Festzustand::starten))
								.then(Commands.argument("phase",
										StringArgumentType.word())
										.suggests((ctx, b) ->
												SharedSuggestionProvider
														.suggest(Arrays.stream(FestPhase.values())
																.map(FestPhase::id), b))
										.executes(ctx -> mitPhase(ctx,
												Festzustand::starten))))
						.then(op("weiter").executes(ctx -> schritt(ctx,
								Festzustand::weiter)))
						.then(op("tag").then(
								Commands.argument("tag",
										IntegerArgumentType
												.integer(1, 4))
										.executes(ctx -> schritt(ctx,
												z -> z.springenZuTag(
														IntegerArgumentType
																.getInteger(ctx,
																		"tag"))))))
						.then(op("phase").then(
								Commands.argument("phase",
										StringArgumentType.word())
										.suggests((ctx, b) ->
												SharedSuggestionProvider
														.suggest(Arrays.stream(FestPhase.values())
																.map(FestPhase::id), b))
										.executes(ctx -> mitPhase(ctx,
												Festzustand::springen))))
						.then(op("pause").executes(ctx -> schritt(ctx,
								Festzustand::pausieren)))
						.then(op("fortsetzen").executes(ctx -> schritt(ctx,
								Festzustand::fortsetzen)))
						.then(op("ende").executes(ctx -> schritt(ctx,
								Festzustand::beenden)))
						.then(Commands.literal("mitmarschieren").executes(ctx ->
								Umzugsanmeldung.mitmarschieren(
										ctx.getSource()
												.getPlayerOrException())))
						.then(Commands.literal("zuschauen").executes(ctx ->
								Umzugsanmeldung.zuschauen(
										ctx.getSource()
												.getPlayerOrException())))
						.then(Commands.literal("umzug")
								.requires(Commands.hasPermission(
										Commands.LEVEL_GAMEMASTERS))
								.then(Commands.literal("start")
										.executes(FestBefehle::umzugStarten))
								.then(Commands.literal("stop")
										.executes(FestBefehle::umzugStoppen))
								.then(Commands.literal("pruefen")
										.executes(FestBefehle::umzugPruefen)))
						.then(Commands.literal("orden")
								.executes(FestBefehle::ordenListe)
								.then(Commands.literal("verleihen")
										.requires(Commands.hasPermission(
												Commands.LEVEL_GAMEMASTERS))
										.then(Commands.argument("spieler",
												EntityArgument.player())
												.then(Commands.argument("orden",
														StringArgumentType
																.word())
														.suggests((ctx, b) ->
																SharedSuggestionProvider.suggest(
																		Arrays.stream(OrdenArt.values())
																				.map(OrdenArt::id),
																		b))
														.executes(
																FestBefehle::ordenVerleihen)))))));
	}

	/** Ein Befehl nur für Operatoren. */
	private static LiteralArgumentBuilder<CommandSourceStack> op(
			String name) {
		// A source below gamemaster level neither sees nor may run a literal built here.
		return Commands.literal(name).requires(
				Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
	}

	/**
	 * Führt einen Ablaufschritt aus; ist er nicht möglich, meldet er den
	 * aktuellen Zustand.
	 */
	private static int schritt(CommandContext<CommandSourceStack> ctx,
			Function<Festzustand, Optional<Festzustand>> schritt) {
		// The step gets the current state and returns the new one; an empty result counts as the
		// step not being possible from this state.
		Optional<Festzustand> neu = Festablauf.uebergang(
				ctx.getSource().getServer(), schritt);
		if (neu.isEmpty()) {
			// The state is read again so the rejection message shows the state the step was
			// refused from.
			ctx.getSource().sendFailure(Component.translatable(NICHT_MOEGLICH,
					statusText(Festablauf.lesen(ctx.getSource().getServer()))));
			// Brigadier treats the returned int as the result count, so 0 marks the command as
			// failed for command blocks and execute store.
			return 0;
		}
		return 1;
	}

	/** {@link #schritt} für die Formen mit {@code <phase>}-Argument. */
	private static int mitPhase(CommandContext<CommandSourceStack> ctx,
			BiFunction<Festzustand, FestPhase, Optional<Festzustand>> schritt) {
		// The word argument accepts any single word, so an id such as foo reaches vonId, comes
		// back empty and is echoed unchanged in the failure message.
		String id = StringArgumentType.getString(ctx, "phase");
		Optional<FestPhase> phase = FestPhase.vonId(id);
		if (phase.isEmpty()) {
			ctx.getSource().sendFailure(
					Component.translatable(UNBEKANNTE_PHASE, id));
			return 0;
		}
		// Binding the resolved phase into a one-argument function lets the phase forms share the
		// rejection handling of schritt.
		return schritt(ctx, z -> schritt.apply(z, phase.get()));
	}

	/** Die Zustandszeile für Statusanzeige und Ablehnungen. */
	private static MutableComponent statusText(Festzustand z) {
		// The arguments fill the translation placeholders in this order: status name, day number,
		// phase name, festival number.
		return Component.translatable(STATUS,
				Component.translatable(z.status().sprachSchluessel()),
				z.tag(), Component.translatable(z.phase().sprachSchluessel()),
				z.festNummer());
	}

	private static int status(CommandContext<CommandSourceStack> ctx) {
		// The state is read once and captured by the message supplier, so the text and the return
		// value describe the same state; false keeps the reply from being broadcast to other
		// operators.
		Festzustand z = Festablauf.lesen(ctx.getSource().getServer());
		ctx.getSource().sendSuccess(() -> statusText(z), false);
		// Returns 1 only while the festival is active, so execute store can test whether it runs.
		return z.aktiv() ? 1 : 0;
	}

	private static int umzugStarten(
			CommandContext<CommandSourceStack> ctx) {
		// A running parade is refused here rather than started a second time.
		if (Umzug.laeuft()) {
			ctx.getSource().sendFailure(Component.translatable(UMZUG_LAEUFT));
			return 0;
		}
		// starten returns the planning result; an empty route is reported with its reason and
		// yields 0.
		RoutenPlaner.Ergebnis e = Umzug.starten(ctx.getSource().getLevel());
		if (e.route().isEmpty()) {
			routenFehler(ctx, e);
			return 0;
		}
		return 1;
	}

	private static int umzugStoppen(
			CommandContext<CommandSourceStack> ctx) {
		// abbrechen returning false is reported as no parade running.
		if (!Umzug.abbrechen(ctx.getSource().getServer())) {
			ctx.getSource().sendFailure(
					Component.translatable(UMZUG_LAEUFT_NICHT));
			return 0;
		}
		return 1;
	}

	private static int umzugPruefen(
			CommandContext<CommandSourceStack> ctx) {
		ServerLevel level = ctx.getSource().getLevel();
		// Unlike starten, routePlanen only plans, so pruefen is a dry run that leaves any parade
		// alone.
		RoutenPlaner.Ergebnis e = Umzug.routePlanen(level);
		if (e.route().isEmpty()) {
			routenFehler(ctx, e);
			return 0;
		}
		Route route = e.route().get();
		zeigen(level, route);
		// dauer is divided by 20 ticks per second with integer division, e.g. 1250 becomes 62
		// seconds.
		int sekunden = new Zugfahrplan(route).dauer() / 20;
		// The green reply lists waypoint count, length rounded to whole blocks, number of stops
		// and duration in seconds.
		ctx.getSource().sendSuccess(() -> Component.translatable(ROUTE_OK,
				route.punkte().size(), Math.round(route.laenge()),
				route.anzahlHalte(), sekunden)
				.withStyle(ChatFormatting.GREEN), false);
		return 1;
	}

	/**
	 * Malt die geprüfte Route: END_ROD entlang der Strecken,
	 * HAPPY_VILLAGER an den Wegpunkten.
	 */
	private static void zeigen(ServerLevel level, Route route) {
		// Starting at 1 draws each segment from the previous point to the current one; a route
		// with a single point draws no lines, only the burst below.
		for (int i = 1; i < route.punkte().size(); i++) {
			Vec3 von = route.punkte().get(i - 1).mitte();
			Vec3 nach = route.punkte().get(i).mitte();
			// About one particle per block; max(1) keeps a segment shorter than one block from
			// dividing by zero. A distance of 7.6 gives 7 steps and, since s runs to 7 inclusive,
			// 8 particles including both ends.
			int schritte = Math.max(1, (int) von.distanceTo(nach));
			for (int s = 0; s <= schritte; s++) {
				Vec3 p = von.lerp(nach, (double) s / schritte);
				// Count 1 with zero spread and zero speed puts the particle exactly at p, lifted
				// 0.3 above the centre.
				level.sendParticles(ParticleTypes.END_ROD,
						p.x, p.y + 0.3, p.z, 1, 0, 0, 0, 0);
			}
		}
		for (Wegpunkt w : route.punkte()) {
			Vec3 m = w.mitte();
			// Six particles scattered 0.2, 0.4 and 0.2 around a spot half a block above the
			// waypoint centre.
			level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
					m.x, m.y + 0.5, m.z, 6, 0.2, 0.4, 0.2, 0);
		}
	}

	/** Meldet eine nicht befahrbare Route, falls bekannt mit ihrem Ort. */
	private static void routenFehler(
			CommandContext<CommandSourceStack> ctx, RoutenPlaner.Ergebnis e) {
		// Callers only get here with an empty route, and the reason is taken from fehler()
		// unconditionally; orElseThrow throws if it is absent.
		Component grund = Component.translatable(
				e.fehler().orElseThrow().sprachSchluessel());
		// With a known location the message adds its block coordinates, otherwise only the reason
		// is shown.
		ctx.getSource().sendFailure(e.fehlerOrt()
				.map(p -> Component.translatable(ROUTE_FEHLER_ORT, grund,
						p.getX(), p.getY(), p.getZ()))
				.orElseGet(() ->
						Component.translatable(ROUTE_FEHLER, grund)));
	}

	private static int ordenListe(CommandContext<CommandSourceStack> ctx)
			throws CommandSyntaxException {
		// A source without a player, such as the console, fails here with a
		// CommandSyntaxException.
		ServerPlayer spieler = ctx.getSource().getPlayerOrException();
		OrdenSammlung sammlung = Orden.sammlung(spieler);
		// An empty collection is answered as a success message but returns 0.
		if (sammlung.gesamt() == 0) {
			ctx.getSource().sendSuccess(
					() -> Component.translatable(ORDEN_KEINE), false);
			return 0;
		}
		MutableComponent liste = Component.empty();
		boolean erster = true;
		// Kinds are listed in OrdenArt declaration order and kinds with count 0 are skipped; the
		// erster flag puts the comma only between entries, e.g. 2× of one kind and 1× of another.
		for (OrdenArt art : OrdenArt.values()) {
			int n = sammlung.anzahl(art);
			if (n > 0) {
				if (!erster) {
					liste.append(", ");
				}
				liste.append(Component.literal(n + "× "))
						.append(Orden.item(art).getDefaultInstance()
								.getHoverName());
				erster = false;
			}
		}
		MutableComponent text = liste;
		ctx.getSource().sendSuccess(
				() -> Component.translatable(ORDEN_LISTE, text), false);
		// Returns the total number of medals, e.g. 3 for the two-plus-one example.
		return sammlung.gesamt();
	}

	private static int ordenVerleihen(
			CommandContext<CommandSourceStack> ctx)
			throws CommandSyntaxException {
		// The selector must resolve to exactly one player, otherwise Brigadier reports the error.
		ServerPlayer spieler = EntityArgument.getPlayer(ctx, "spieler");
		String id = StringArgumentType.getString(ctx, "orden");
		// Linear search by id that takes the first match; an unknown id yields empty.
		Optional<OrdenArt> art = Arrays.stream(OrdenArt.values())
				.filter(a -> a.id().equals(id)).findFirst();
		if (art.isEmpty()) {
			ctx.getSource().sendFailure(
					Component.translatable(UNBEKANNTER_ORDEN, id));
			return 0;
		}
		// A false result from verleihen is reported as the player already wearing that medal.
		if (!Orden.verleihen(spieler, art.get())) {
			ctx.getSource().sendFailure(Component.translatable(
					ORDEN_HAT_SCHON, spieler.getDisplayName()));
			return 0;
		}
		// True broadcasts the award to other operators and the server log.
		ctx.getSource().sendSuccess(() -> Component.translatable(
				ORDEN_VERLIEHEN, spieler.getDisplayName()), true);
		return 1;
	}
}
