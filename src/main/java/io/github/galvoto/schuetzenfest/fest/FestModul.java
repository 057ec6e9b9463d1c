/*
 * Wires up the festival module by calling each part's register method once, sound events first and
 * commands last. Calling FestInhalte.register is also what first initializes that class, so its
 * blocks and items get registered at that point.
 */
package io.github.galvoto.schuetzenfest.fest;

import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.MusikSounds;
import io.github.galvoto.schuetzenfest.orden.Ehrungen;
import io.github.galvoto.schuetzenfest.orden.Orden;
import io.github.galvoto.schuetzenfest.orden.OrdenRegeln;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEntities;
import io.github.galvoto.schuetzenfest.umzug.Umzugsmarker;

/**
 * Einstieg des Fest-Moduls: meldet Musik, Inhalte, Ablauf, Umzug, Orden
 * und Befehle an.
 */
public final class FestModul {

	private FestModul() { }

	/** Meldet alle Teile des Moduls an. */
	public static void register() {
		MusikSounds.register();
		FestInhalte.register();
		Festablauf.register();
		Festuhr.register();
		Festtage.register();
		Umzugsmarker.register();
		Orden.register();
		Kapelle.register();
		Umzug.register();
		UmzugEntities.register();
		OrdenRegeln.register();
		Ehrungen.register();
		FestBefehle.register();
	}
}
