/*
 * Lists the module's block and item ids as immutable string lists. Every block that
 * FestabendBloecke registers with an item is named in BLOECKE. The item-less blocks there, scene
 * lights, band light and light beam, are not listed, and festfackel is the only item id.
 */
package io.github.galvoto.schuetzenfest.festabend;

import java.util.List;

/**
 * Block- und Item-IDs des Festabend-Moduls.
 */
public final class FestabendIds {

	private FestabendIds() {
	}

	/** Block-IDs. */
	public static final List<String> BLOECKE = List.of(
			"dj_pult", "led_scheinwerfer", "moving_head", "nebelmaschine", "konfettikanone", "lichterkette",
			"lichttraverse", "lautsprecher", "zeltbarometer", "fackelstaender",
			"schlagzeug", "e_gitarre", "keyboard", "mikrofonstaender", "monitorbox", "verstaerker", "flightcase",
			"buehnenvorhang", "buehnenvolant", "buehnentraverse", "traversenfuss", "kettenzug", "traversenecke",
			"line_array_oben", "line_array", "subwoofer",
			"led_bar", "led_par", "blinder_2", "blinder_4", "strobe_bar", "led_wand",
			"buehnentreppe", "buehnenkante");

	/** Item-IDs. */
	public static final List<String> ITEMS = List.of("festfackel");
}
