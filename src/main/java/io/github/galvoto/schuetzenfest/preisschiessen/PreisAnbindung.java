package io.github.galvoto.schuetzenfest.preisschiessen;

import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenArt;
import io.github.galvoto.schuetzenfest.vogelschuss.VogelEvents;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Zahlt die Preise aus: fällt ein Teil außer dem Rumpf, bekommt der Schütze
 * den Preis aus der Tabelle und den Orden des Preisschießens.
 */
public final class PreisAnbindung {

	public static final String GEWONNEN = "preisschiessen.schuetzenfest.gewonnen";

	private PreisAnbindung() {
	}

	public static void register() {
		VogelEvents.TEIL_ABGEFALLEN.register((schuetze, vogel, treffer) -> {
			// Der Rumpf ist der Königsschuss, kein Preis; Preise gibt es nur für Spieler.
			if (treffer.teil() == VogelTeil.RUMPF || !(schuetze instanceof ServerPlayer spieler)) {
				return;
			}
			Preis preis = WertmarkenConfig.aktuell().preisschiessen().preis(treffer.teil());
			Wertmarken.gutschreiben(spieler, preis.wertmarken());
			spieler.sendSystemMessage(Component.translatable(GEWONNEN,
				Component.translatable(treffer.teil().sprachSchluessel()), preis.wertmarken())
				.withStyle(ChatFormatting.GOLD));
			Orden.verleihen(spieler, OrdenArt.PREISSCHIESSEN);
		});
	}
}
