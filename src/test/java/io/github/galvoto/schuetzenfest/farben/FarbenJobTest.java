/*
 * Console sessions that check the club colours reach a client when it joins, and are sent exactly
 * once more after a reload.
 */
package io.github.galvoto.schuetzenfest.farben;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Konsole;

class FarbenJobTest {

	/**
	 * The colours are sent as decimal RGB values: 3042106 is 0x2E6B3A and 15658728 is 0xEEEEE8,
	 * the same values the reload message prints.
	 */
	private static final String PAKET = "[Paket] schuetzenfest:vereinsfarben VereinsfarbenPayload[farben=Vereinsfarben[hauptfarbe=3042106, zweitfarbe=15658728]]";

	@Test
	void beimBeitrittKommenDieVereinsfarben() throws Exception {
		List<String> aus = Konsole.sitzung(false);
		String alles = String.join("\n", aus);
		assertTrue(aus.indexOf(PAKET) > aus.indexOf("[Host] Client mit Mod verbindet sich, meldet 1 Kanäle"), alles);
	}

	@Test
	void vereinsfarbenNeuladen() throws Exception {
		List<String> aus = Konsole.sitzung(false, "/schuetzenfest vereinsfarben neuladen");
		String alles = String.join("\n", aus);
		// Counting only from the echoed command onward leaves out the packet that was sent at
		// joining.
		List<String> danach = aus.subList(aus.indexOf("> /schuetzenfest vereinsfarben neuladen"), aus.size());
		assertTrue(danach.contains("[Chat] Vereinsfarben neu geladen: #2E6B3A und #EEEEE8."), alles);
		assertEquals(1, danach.stream().filter(PAKET::equals).count(), alles);
	}
}
