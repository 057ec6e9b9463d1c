/*
 * Fabric's entry point for the mod: at startup onInitialize calls each module's registration hook
 * in a fixed sequence and logs a line once every hook has returned. id() builds identifiers in the
 * mod namespace and, together with the shared LOGGER, is used by the other classes of the mod.
 */
package io.github.galvoto.schuetzenfest;

import io.github.galvoto.schuetzenfest.anzeige.AnzeigeModul;
import io.github.galvoto.schuetzenfest.bedienung.Bedienung;
import io.github.galvoto.schuetzenfest.buergerhalle.Buergerhalle;
import io.github.galvoto.schuetzenfest.buergerhalle.Hallenwirte;
import io.github.galvoto.schuetzenfest.dorf.DorfModul;
import io.github.galvoto.schuetzenfest.erdbau.Erdbau;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenServer;
import io.github.galvoto.schuetzenfest.fest.FestModul;
import io.github.galvoto.schuetzenfest.festabend.Festabend;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.festaufbau.FestaufbauBefehle;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.festplatz.Festplatz;
import io.github.galvoto.schuetzenfest.festprogramm.Festprogramm;
import io.github.galvoto.schuetzenfest.festschmuck.Festschmuck;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.gedraenge.Gedraenge;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.handbuch.Handbuch;
import io.github.galvoto.schuetzenfest.kirche.Kirche;
import io.github.galvoto.schuetzenfest.kirmes.Kirmes;
import io.github.galvoto.schuetzenfest.kleidung.DorfKleidung;
import io.github.galvoto.schuetzenfest.kleidung.KleidungsItems;
import io.github.galvoto.schuetzenfest.koenig.HofstaatBefehl;
import io.github.galvoto.schuetzenfest.koenig.KoenigsBefehl;
import io.github.galvoto.schuetzenfest.koenig.KoenigsKomponenten;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.mitfeiern.Mitfeiern;
import io.github.galvoto.schuetzenfest.preisschiessen.PreisAnbindung;
import io.github.galvoto.schuetzenfest.preisschiessen.PreisBefehl;
import io.github.galvoto.schuetzenfest.rauchen.Rauchen;
import io.github.galvoto.schuetzenfest.rezepte.Rezeptbuch;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.sanitaet.Sanitaet;
import io.github.galvoto.schuetzenfest.sitzen.Sitzen;
import io.github.galvoto.schuetzenfest.taxi.Taxi;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.vogelschuss.VogelschussModul;
import io.github.galvoto.schuetzenfest.wegebau.Strassenwalze;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;
import io.github.galvoto.schuetzenfest.zubehoer.Zubehoer;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Schuetzenfest implements ModInitializer {

	/**
	 * Namespace of every id built by id(), and name of the shared logger.
	 */
	public static final String MOD_ID = "schuetzenfest";

	/**
	 * Shared by other classes, such as Tickaufholen and Versionsabgleich, for their messages.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Called by the Fabric loader once during startup. The order below is the order in which each
	 * class registers its content and listeners.
	 */
	@Override
	public void onInitialize() {
		// Wer eine andere Version spielt, wird schon beim Beitritt abgewiesen.
		Versionsabgleich.register();

		// Adds an end-of-tick listener that drops a backlog of more than two seconds while the
		// tick rate is raised above normal.
		Tickaufholen.register();

		// Calling these empty methods loads ModSounds and ModItems, whose field initializers do
		// the actual registration. Sounds come first, items follow.
		ModSounds.register();

		ModItems.register();
		VereinsfarbenServer.register();

		KoenigsKomponenten.register();

		KoenigsRegister.register();

		// Kleider, Zubehör und Dorfkleidung
		KleidungsItems.register();
		Zubehoer.register();
		DorfKleidung.register();

		KoenigsBefehl.register();
		HofstaatBefehl.register();

		WertmarkenRegister.register();

		PreisBefehl.register();
		PreisAnbindung.register();

		// Comes after the item, clothing and token classes, whose fields the tab's initializer and
		// contents callback read.
		ModCreativeTabs.register();

		Festplatz.register();

		Ruf.register();

		Bedienung.register();

		Sitzen.register();

		Rauchen.register();

		Kirmes.register();

		Taxi.register();

		Sanitaet.register();

		VogelschussModul.init();

		Handbuch.register();

		Rezeptbuch.register();

		FestModul.register();
		DorfModul.register();
		Fuhrpark.register();
		Erdbau.register();
		Strassenwalze.register();
		Festaufbau.register();
		FestaufbauBefehle.register();
		AnzeigeModul.register();
		Festabend.register();
		Festschmuck.register();
		Buergerhalle.register();
		Kirche.register();
		Festbesuch.register();
		Festprogramm.register();
		Vereinskassen.register();
		Mitfeiern.register();
		Gliederungen.register();
		Hallenwirte.register();
		Gedraenge.register();
		Generation.register();

		// Reached only if no registration call above threw; an exception would propagate out of
		// onInitialize before this line.
		LOGGER.info("Schützenfest geladen");
	}

	/**
	 * Example: id("gewehr.schuss") yields schuetzenfest:gewehr.schuss. The path must be a valid
	 * resource path, which is why Versionsabgleich.kanal lowercases the version and replaces other
	 * characters first.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
