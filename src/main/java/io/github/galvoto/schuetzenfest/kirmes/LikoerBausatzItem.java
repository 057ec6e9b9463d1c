/*
 * A kit item that builds the liqueur stand through the BausatzItem machinery. After a successful
 * build it also spawns a lights entity. The player path useOn and the player-free static aufbauen
 * both end in lichterAufhaengen, so the lights are placed relative to the same origin and facing.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Der Likörstand-Bausatz: er bleibt ein gewöhnlicher Bausatz, hängt aber nach dem
 *  Aufbau zusätzlich die Lichterketten-Entity auf. */
public class LikoerBausatzItem extends BausatzItem {

    public LikoerBausatzItem(Item.Properties eigenschaften) {
        super(eigenschaften, LikoerPlan::likoerstand, KirmesTexte.LIKOER_STEHT);
    }

    @Override
    public InteractionResult useOn(UseOnContext zusammenhang) {
        if (zusammenhang.getLevel() instanceof ServerLevel welt) {
            // Origin is the block beside the clicked face, e.g. clicking the top of (0,64,0) gives
            // (0,65,0). Origin and facing are read from the context before the build.
            BlockPos ursprung = zusammenhang.getClickedPos().relative(zusammenhang.getClickedFace());
            Direction vorwaerts = zusammenhang.getHorizontalDirection();
            InteractionResult ergebnis = super.useOn(zusammenhang);
            // Only a SUCCESS result hangs lights, so a failed build leaves no stray entity.
            if (ergebnis == InteractionResult.SUCCESS) {
                lichterAufhaengen(welt, ursprung, vorwaerts);
            }
            return ergebnis;
        }
        // Off the server no entity is spawned; the parent handles the use alone.
        return super.useOn(zusammenhang);
    }

    /** Baut den Likörstand ohne Spieler auf und hängt die Lichterkette auf.
     *  @return true, wenn der Aufbau geklappt hat */
    public static boolean aufbauen(ServerLevel welt, BlockPos ursprung, Direction vorwaerts) {
        // A failed build returns false before any lights are spawned.
        if (!BausatzItem.aufbauen(welt, ursprung, vorwaerts, LikoerPlan.likoerstand(), null)) {
            return false;
        }
        lichterAufhaengen(welt, ursprung, vorwaerts);
        return true;
    }

    /** Hängt genau eine Lichterketten-Entity am Likörstand auf. */
    public static LikoerLichterEntity lichterAufhaengen(ServerLevel welt, BlockPos ursprung, Direction vorwaerts) {
        Bauplan plan = LikoerPlan.likoerstand();
        int mitte = 3;
        BlockPos vorn = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        // vorn and theke are computed with identical arguments, so both are the same block in
        // column 3 of the plan.
        BlockPos theke = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        LikoerLichterEntity lichter = LikoerLichterEntity.erstellen(welt, vorn, vorwaerts, theke);
        // Each call adds a new entity, so calling this twice for one stand hangs two light chains.
        welt.addFreshEntity(lichter);
        return lichter;
    }
}
