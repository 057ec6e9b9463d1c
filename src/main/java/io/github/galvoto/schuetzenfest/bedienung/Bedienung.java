/*
 * Connects the serving system to the server. On registration it registers the Stammtisch and
 * Saalkellner, drives Saalkellner on every tick and, once per second, increments a shared second
 * counter that is handed to Saalkellner and Bierdeckel. On server stop it resets both so no
 * deadlines carry over to the next start. It also builds the /schuetzenfest command tree, whose
 * branches forward to Saalkellner and Bierdeckel.
 */
package io.github.galvoto.schuetzenfest.bedienung;

import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.Kellner;

import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Meldet Stammtisch und Saalkellner an, treibt sie im Servertakt an und
 * registriert die Befehle:
 *
 * <ul>
 *   <li><b>{@code /schuetzenfest bestellen <sorte>}</b> — bestellt ein Getraenk.</li>
 *   <li><b>{@code /schuetzenfest kellner} / {@code kellner karte}</b> — zeigt die Karte.</li>
 *   <li><b>{@code /schuetzenfest deckel} / {@code deckel bezahlen}</b> — zeigt bzw.
 *       bezahlt den eigenen {@link Bierdeckel}.</li>
 * </ul>
 */
public final class Bedienung {

	/** Sekundenzaehler fuer die Fristen des Bierdeckels. */
	private static long sekunde;

	private Bedienung() {
	}

	/** Die Sorten, die an der Zapftheke verkauft werden, kleingeschrieben. */
	static String[] sorten() {
		// Suggestions only list drinks the tap counter sells. They are lowercased here and
		// uppercased again on execution to match the enum names.
		return Arrays.stream(Getraenk.values())
				.filter(Kellner.Theke.ZAPF::verkauft)
				.map(g -> g.name().toLowerCase(Locale.ROOT))
				.toArray(String[]::new);
	}

	public static void register() {
		Stammtisch.register();
		Saalkellner.register();

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			Saalkellner.tick();
			// Passes once every 20 ticks at offset 11: tick 31 continues, tick 32 returns.
			if (server.getTickCount() % 20 != 11) {
				return;
			}
			// einmal je Sekunde
			sekunde++;
			Saalkellner.sekunde(server);
			// Bierdeckel compares differences of this counter against ABHAU_FRIST, so it must
			// advance exactly once per second.
			Bierdeckel.sekunde(server, sekunde);
		});

		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			Saalkellner.zuruecksetzen();
			Bierdeckel.zuruecksetzen();
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(Commands.literal("schuetzenfest")
						.then(Commands.literal("bestellen")
								.then(Commands.argument("sorte", StringArgumentType.word())
										.suggests((ctx, builder) ->
												SharedSuggestionProvider.suggest(sorten(), builder))
										.executes(ctx -> {
											// getPlayerOrException throws for non-player sources
											// such as the console, so only players can run these
											// commands.
											ServerPlayer spieler = ctx.getSource().getPlayerOrException();
											String id = StringArgumentType.getString(ctx, "sorte")
													.toUpperCase(Locale.ROOT);

											Getraenk sorte;
											try {
												// Suggestions do not restrict the input. An unknown
												// word ends here with its uppercased form as the
												// failure message and result 0.
												sorte = Getraenk.valueOf(id);
											} catch (IllegalArgumentException e) {
												ctx.getSource().sendFailure(Component.literal(id));
												return 0;
											}
											// Brigadier result 1 on a successful order, 0
											// otherwise.
											return Saalkellner.bestellen(spieler, sorte) ? 1 : 0;
										})))
						.then(Commands.literal("kellner").executes(ctx -> {
									Saalkellner.karteZeigen(ctx.getSource().getPlayerOrException(), false);
									return 1;
								})
								.then(Commands.literal("karte").executes(ctx -> {
									Saalkellner.karteZeigen(ctx.getSource().getPlayerOrException(), true);
									return 1;
								})))
						.then(Commands.literal("deckel")
								.executes(ctx -> {
									ServerPlayer spieler = ctx.getSource().getPlayerOrException();
									// anzeige shows the empty-deckel text when nothing is open,
									// otherwise the tally and a pay button.
									spieler.sendSystemMessage(Bierdeckel.anzeige(Bierdeckel.deckel(spieler)));
									return 1;
								})
								.then(Commands.literal("bezahlen").executes(ctx ->
										Bierdeckel.bezahlen(ctx.getSource().getPlayerOrException()) ? 1 : 0)))));
	}
}
