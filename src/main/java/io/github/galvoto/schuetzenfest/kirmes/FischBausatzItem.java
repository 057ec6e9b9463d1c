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
 * Der Bausatz für die Fischbude.
 *
 * Nach dem erfolgreichen Aufbau hängt er zusätzlich die Lichterkette als eigene Entität auf
 * (siehe {@link FischLichterEntity}).
 */
public class FischBausatzItem extends BausatzItem {

    public FischBausatzItem(Item.Properties properties) {
        super(properties, FischPlan::fischbude, "meldung.schuetzenfest.bausatz.fischbude");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client this only delegates, so the light chain is spawned only on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return super.useOn(context);
        }
        // The booth origin is the block next to the clicked face. The booth faces the player's
        // horizontal look direction.
        BlockPos ursprung = context.getClickedPos().relative(context.getClickedFace());
        Direction vorwaerts = context.getHorizontalDirection();

        InteractionResult ergebnis = super.useOn(context);
        // Any result other than SUCCESS hangs no chain.
        if (ergebnis == InteractionResult.SUCCESS) {
            lichterAufhaengen(level, ursprung, vorwaerts);
        }
        return ergebnis;
    }

    /**
     * Setzt die Bude und ihre Lichterkette, ohne über {@link BausatzItem#useOn} zu gehen.
     * Gibt {@code false} zurück, wenn der Aufbau scheitert; dann wird auch keine Kette gehängt.
     */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // The booth is built first because the chain discards itself unless a fish counter stands
        // at its counter position.
        if (!aufbauen(level, ursprung, vorwaerts, FischPlan.fischbude(), null)) return false;
        lichterAufhaengen(level, ursprung, vorwaerts);
        return true;
    }

    public static FischLichterEntity lichterAufhaengen(
            ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // Die Kette hängt über der Mitte der vorderen Reihe, in der auch die Theke steht.
        Bauplan plan = FischPlan.fischbude();
        // 7 / 2 = 3, the middle column, which falls inside the counter blocks at x = 2..4.
        int mitte = FischPlan.BREITE / 2;
        BlockPos vorn = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        BlockPos theke = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        FischLichterEntity lichter = FischLichterEntity.erstellen(level, vorn, vorwaerts, theke);
        // Once added, the chain removes itself only through its own counter check. Calling this
        // twice hangs two chains.
        level.addFreshEntity(lichter);
        return lichter;
    }
}
