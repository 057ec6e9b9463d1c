/*
 * Registers /schuetzenfest koenig. Without an argument it reports the reigning king and his term
 * from the stored history. With a player argument, allowed only at gamemaster level, it crowns
 * that player through Koenigswuerde.kroenen and announces it.
 */
package io.github.galvoto.schuetzenfest.koenig;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Der Königsbefehl {@code /schuetzenfest koenig}. Ohne Argument meldet er,
 * wer der amtierende König ist; mit einem Spielernamen krönt ein
 * Operator diesen Spieler.
 */
public final class KoenigsBefehl {

	public static final String GEKROENT = "commands.schuetzenfest.koenig.gekroent";
	public static final String AKTUELL = "commands.schuetzenfest.koenig.aktuell";
	public static final String KEINER = "commands.schuetzenfest.koenig.keiner";

	private KoenigsBefehl() {
	}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(Commands.literal("schuetzenfest")
						.then(Commands.literal("koenig")
								// Ohne Argument: wer regiert gerade? Das darf jeder fragen.
								.executes(ctx -> {
									Optional<Koenigshistorie.Eintrag> amtierend =
											KoenigsRegister.lesen(ctx.getSource().getServer()).amtierend();
									ctx.getSource().sendSuccess(() -> amtierend
											.map(e -> Component.translatable(AKTUELL, e.name(), e.amtszeit()))
											.orElseGet(() -> Component.translatable(KEINER)), false);
									// The message is sent as success either way, but the result 0
									// lets callers such as command blocks see that no king reigns.
									return amtierend.isPresent() ? 1 : 0;
								})
								.then(Commands.argument("spieler", EntityArgument.player())
										.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
										.executes(ctx -> {
											ServerPlayer spieler = EntityArgument.getPlayer(ctx, "spieler");
											Koenigswuerde.kroenen(spieler);
											ctx.getSource().sendSuccess(() -> Component.translatable(
															GEKROENT, spieler.getDisplayName()), true);
											return 1;
										})))));
	}
}
