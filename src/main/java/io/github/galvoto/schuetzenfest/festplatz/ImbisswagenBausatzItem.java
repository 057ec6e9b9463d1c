/*
 * An item kit that builds the snack wagon from ImbissPlan.imbisswagen and, once the build
 * succeeds, spawns an ImbissLichterEntity at the front centre of the wagon. useOn covers placement
 * by a player, and aufbauen gives code the same result from a corner and a facing. Both end in
 * lichterAufhaengen, which rebuilds the plan only to turn plan coordinates into world positions.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.kirmes.ImbissLichterEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Der Imbisswagen-Bausatz. Nach erfolgreichem Aufbau werden zusätzlich die
 * Lichter des Imbisses aufgehängt.
 */
public class ImbisswagenBausatzItem extends BausatzItem {

    public ImbisswagenBausatzItem(Item.Properties eigenschaften) {
        super(eigenschaften, ImbissPlan::imbisswagen, "meldung.schuetzenfest.bausatz.imbisswagen");
    }

    @Override
    public InteractionResult useOn(UseOnContext ort) {
        if (ort.getLevel() instanceof ServerLevel level) {
            // The corner is the block in front of the clicked face, and the facing is the player's
            // horizontal direction; both are captured for the lights.
            BlockPos ecke = ort.getClickedPos().relative(ort.getClickedFace());
            Direction vorn = ort.getHorizontalDirection();
            InteractionResult ergebnis = super.useOn(ort);
            // Lights are hung only when the result is exactly SUCCESS, so a refused or passed
            // build adds no entity.
            if (ergebnis == InteractionResult.SUCCESS) lichterAufhaengen(level, ecke, vorn);
            return ergebnis;
        }
        // On the client nothing is spawned; the call is handed on unchanged.
        return super.useOn(ort);
    }

    /** Denselben Wagen aufbauen, den der Bausatz legt, samt Lichtern. */
    public static boolean aufbauen(ServerLevel level, BlockPos ecke, Direction vorn) {
        // If the build fails, no lights are hung and false is returned.
        if (!BausatzItem.aufbauen(level, ecke, vorn, ImbissPlan.imbisswagen(), null)) return false;
        lichterAufhaengen(level, ecke, vorn);
        return true;
    }

    /** Die Lichter mittig an der Vorderseite, ausgerichtet auf die Theke dahinter. */
    public static ImbissLichterEntity lichterAufhaengen(ServerLevel level, BlockPos ecke, Direction vorn) {
        Bauplan plan = ImbissPlan.imbisswagen();
        // Column 5 is the middle of the wagon, where the host also stands; z 0 is the front wall
        // and z 1 the counter row.
        int mitte = 5;
        BlockPos vorderseite = BausatzItem.welt(ecke, vorn, plan, mitte, 0, 0);
        BlockPos theke = BausatzItem.welt(ecke, vorn, plan, mitte, 0, 1);
        ImbissLichterEntity lichter = ImbissLichterEntity.erstellen(level, vorderseite, vorn, theke);
        // The entity is added to the level here and also returned so callers can keep a handle on
        // it.
        level.addFreshEntity(lichter);
        return lichter;
    }
}
