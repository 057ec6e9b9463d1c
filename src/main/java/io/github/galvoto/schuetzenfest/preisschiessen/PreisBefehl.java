/*
 * Registers /schuetzenfest preise. It prints a header and then, for each bird part except RUMPF,
 * that part's token prize from the currently loaded config table.
 */
package io.github.galvoto.schuetzenfest.preisschiessen;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenConfig;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** {@code /schuetzenfest preise}: die Preise des Preisschießens je Teil. */
public final class PreisBefehl {

	public static final String KOPF = "commands.schuetzenfest.preise.kopf";
	/**
	 * ZEILE receives the translated part name and the token count as its two arguments.
	 */
	public static final String ZEILE = "commands.schuetzenfest.preise.zeile";

	private PreisBefehl() {
	}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) ->
				dispatcher.register(Commands.literal("schuetzenfest")
						.then(Commands.literal("preise")
								.executes(ctx -> {
									// The table is fetched on each run, so the list shows whatever
									// config is loaded at that moment.
									PreisTabelle tabelle = WertmarkenConfig.aktuell().preisschiessen();
									ctx.getSource().sendSuccess(() -> Component.translatable(KOPF), false);
									for (VogelTeil teil : VogelTeil.values()) {
										// RUMPF is skipped; PreisAnbindung pays no prize for it
										// either.
										if (teil == VogelTeil.RUMPF) continue;
										// The false flag keeps the reply from being broadcast to
										// other operators.
										ctx.getSource().sendSuccess(() -> Component.translatable(ZEILE,
												Component.translatable(teil.sprachSchluessel()),
												tabelle.preis(teil).wertmarken()), false);
									}
									// Returning 1 reports one successful execution.
									return 1;
								}))));
	}
}
