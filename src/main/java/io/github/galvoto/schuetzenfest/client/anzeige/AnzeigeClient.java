package io.github.galvoto.schuetzenfest.client.anzeige;

import io.github.galvoto.schuetzenfest.anzeige.einstellungen.EinstellungenPayload;
import io.github.galvoto.schuetzenfest.client.bedienung.DeckelHud;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Lädt die Anzeige-Einstellungen, meldet die HUD-Anzeigen an und öffnet den
 * Einstellungs-Bildschirm, sobald der Server Einstellungen schickt.
 */
public final class AnzeigeClient {

	private AnzeigeClient() {}

	public static void register() {
		// Settings are loaded before anything below is registered, so it sees the file values
		// rather than the defaults.
		AnzeigeEinstellungen.laden();
		StandHud.register();
		DeckelHud.register();
		FestfuehrerHud.register();
		// Every settings packet goes through zeigen, which reuses a screen that is already open.
		ClientPlayNetworking.registerGlobalReceiver(EinstellungenPayload.TYPE,
				(payload, context) -> EinstellungenBildschirm.zeigen(payload));
	}
}
