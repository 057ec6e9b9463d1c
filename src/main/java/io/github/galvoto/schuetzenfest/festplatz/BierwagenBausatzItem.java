/*
 * Kit item for the beer wagon, built on BausatzItem with the WagenPlan::bierwagen supplier and its
 * message key. When used on a server level, it delegates the build to BausatzItem.useOn and hangs
 * a BierwagenLichterEntity light chain only if that returns SUCCESS. The static aufbauen does the
 * same for builds started from code, using BierwagenPlan.bierwagen() as the plan. Both paths end
 * in lichterAufhaengen.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.kirmes.BierwagenLichterEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Bausatz für den Bierwagen. Nach erfolgreichem Aufbau wird zusätzlich die Lichterkette
 * aufgehängt.
 */
public class BierwagenBausatzItem extends BausatzItem {

    public BierwagenBausatzItem(Item.Properties properties) {
        super(properties, WagenPlan::bierwagen, "meldung.schuetzenfest.bausatz.bierwagen");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client side only the base behaviour runs, and no lights are created.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return super.useOn(context);
        }
        // The lights are anchored at the block in front of the clicked face and oriented along the
        // player's horizontal facing.
        BlockPos ursprung = context.getClickedPos().relative(context.getClickedFace());
        Direction vorwaerts = context.getHorizontalDirection();
        InteractionResult ergebnis = super.useOn(context);
        // Any result other than SUCCESS leaves the world without a light chain.
        if (ergebnis == InteractionResult.SUCCESS) {
            lichterAufhaengen(level, ursprung, vorwaerts);
        }
        return ergebnis;
    }

    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // A failed build returns false before any light entity is spawned.
        if (!BausatzItem.aufbauen(level, ursprung, vorwaerts, BierwagenPlan.bierwagen(), null)) {
            return false;
        }
        lichterAufhaengen(level, ursprung, vorwaerts);
        return true;
    }

    /** Erzeugt die Lichterkette zwischen Wagenfront und Theke und fügt sie der Welt hinzu. */
    public static BierwagenLichterEntity lichterAufhaengen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        Bauplan plan = BierwagenPlan.bierwagen();
        // Plan column 5 serves as the centre for both ends; the front is at depth 0 and the
        // counter at depth 1, both at height 0, mapped to world positions by BausatzItem.welt.
        int mitte = 5;
        BlockPos vorn = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        BlockPos theke = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 1);
        BierwagenLichterEntity lichter = BierwagenLichterEntity.erstellen(level, vorn, vorwaerts, theke);
        level.addFreshEntity(lichter);
        return lichter;
    }
}
