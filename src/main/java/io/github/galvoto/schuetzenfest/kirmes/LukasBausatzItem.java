package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Der Bausatz fuer das Lukas-Spiel. Den Aufbau nach dem Bauplan uebernimmt
 * der gemeinsame Bausatz; danach wird hier noch die Kulisse am Amboss
 * aufgestellt.
 */
public class LukasBausatzItem extends BausatzItem {

	/**
	 * @param eigenschaften die Gegenstandseigenschaften des Bausatzes
	 */
	public LukasBausatzItem(Item.Properties eigenschaften) {
		super(eigenschaften, LukasPlan::lukas, "meldung.schuetzenfest.bausatz.lukas");
	}

	/**
	 * Nach erfolgreichem Aufbau wird die Kulisse aufgestellt.
	 */
	@Override
	public InteractionResult useOn(UseOnContext kontext) {
		if (kontext.getLevel() instanceof ServerLevel level) {
			// The origin is the cell next to the clicked face.
			BlockPos ursprung = kontext.getClickedPos().relative(kontext.getClickedFace());
			Direction vorwaerts = kontext.getHorizontalDirection();

			InteractionResult ergebnis = super.useOn(kontext);
			// The backdrop is put up only on a successful build. On the client this branch is
			// skipped entirely.
			if (ergebnis == InteractionResult.SUCCESS) {
				kulisseAufstellen(level, ursprung, vorwaerts);
			}
			return ergebnis;
		}
		return super.useOn(kontext);
	}

	/**
	 * Baut das Lukas-Spiel ohne Spieler auf und stellt danach die Kulisse auf.
	 *
	 * @param level         die Serverwelt
	 * @param ursprung      die Ecke, von der aus der Bauplan gemessen wird
	 * @param vorwaerts     die Blickrichtung des Aufbaus
	 * @return ob der Aufbau gelungen ist
	 */
	public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
		// Built without a player, so null is passed in place of one.
		if (!BausatzItem.aufbauen(level, ursprung, vorwaerts, LukasPlan.lukas(), null)) {
			return false;
		}
		kulisseAufstellen(level, ursprung, vorwaerts);
		return true;
	}

	/**
	 * Stellt die Kulisse am Amboss des Aufbaus auf.
	 *
	 * @param level         die Serverwelt
	 * @param ursprung      die Bauplan-Ecke wie bei {@link #aufbauen}
	 * @param vorwaerts     die Drehung des Aufbaus
	 * @return die aufgestellte Kulisse
	 */
	public static LukasKulisseEntity kulisseAufstellen(ServerLevel level, BlockPos ursprung,
			Direction vorwaerts) {
		Bauplan plan = LukasPlan.lukas();
		// Lage des Ambosses im Bauplan
		BlockPos amboss = welt(ursprung, vorwaerts, plan, 1, 0, 1);
		return LukasKulisseEntity.aufstellen(level, amboss, vorwaerts);
	}
}
