package io.github.galvoto.schuetzenfest.musik;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Der Tambourmajorstab der Kapelle. Ein Klick startet den Festwiesenmarsch;
 * läuft bereits Musik, beendet ein Klick sie. Shift-Klick startet das nächste
 * Stück der Reihe. Rückmeldungen erscheinen über der Schnellleiste.
 */
public class TambourmajorstabItem extends Item {

	/** Meldung, wenn die Kapelle startet. */
	public static final String MELDUNG_SPIELT = "musik.schuetzenfest.spielt";
	/** Meldung, wenn die Kapelle beendet wird. */
	public static final String MELDUNG_AUS = "musik.schuetzenfest.aus";
	/** Meldung, wenn per Shift-Klick ein Stück gewählt wird. */
	public static final String MELDUNG_GEWAEHLT = "musik.schuetzenfest.gewaehlt";

	public TambourmajorstabItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Everything happens on the server only. Other calls just report success.
		if (!(player instanceof ServerPlayer major) || !(level instanceof ServerLevel server)) {
			return InteractionResult.SUCCESS;
		}
		// The player's UUID keys the band, so each player has at most one running piece.
		String schluessel = major.getStringUUID();
		Optional<Stueck> laeuft = Kapelle.spielt(schluessel);

		if (major.isShiftKeyDown()) {
			// Shift-Klick: zum nächsten Stück weiterschalten und es sofort spielen.
			Stueck naechstes = laeuft.map(Repertoire::naechstes).orElse(Repertoire.FESTWIESENMARSCH);
			starten(server, major, naechstes);
			major.sendOverlayMessage(Component.translatable(MELDUNG_GEWAEHLT,
				Component.translatable(naechstes.sprachSchluessel())).withStyle(ChatFormatting.GOLD));
		} else if (laeuft.isPresent()) {
			Kapelle.beenden(schluessel);
			major.sendOverlayMessage(Component.translatable(MELDUNG_AUS));
		} else {
			starten(server, major, Repertoire.FESTWIESENMARSCH);
			major.sendOverlayMessage(Component.translatable(MELDUNG_SPIELT,
				Component.translatable(Repertoire.FESTWIESENMARSCH.sprachSchluessel()))
				.withStyle(ChatFormatting.GOLD));
		}

		// Kurze Sperre gegen schnelle Doppelklicks.
		major.getCooldowns().addCooldown(major.getItemInHand(hand), 10);
		// The 10-tick cooldown is set on every branch, including stopping.
		return InteractionResult.SUCCESS;
	}

	private static void starten(ServerLevel level, ServerPlayer major, Stueck stueck) {
		// The band follows the player's current position. It keeps playing only while the player
		// exists and stays in this level. The flag is false only for TUSCH.
		Kapelle.spielen(major.getStringUUID(), stueck, level, major::position,
			stueck != Repertoire.TUSCH,
			() -> !major.isRemoved() && major.level() == level);
	}
}
