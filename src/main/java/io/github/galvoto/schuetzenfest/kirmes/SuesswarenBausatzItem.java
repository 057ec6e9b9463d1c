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
 * Bausatz für die Süßwaren-Bude. Nach erfolgreichem Aufbau werden die Lichter
 * aufgehängt.
 */
public class SuesswarenBausatzItem extends BausatzItem {

    public SuesswarenBausatzItem(Item.Properties properties) {
        super(properties, SuesswarenPlan::suesswaren, "meldung.schuetzenfest.bausatz.suesswaren");
    }

    @Override
    protected int freiHoehe(Bauplan plan) {
        return SuesswarenKulisse.FREI_HOEHE;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level) {
            // The origin is the block in front of the clicked face. It is the same origin the
            // lights are placed from, so the lights line up with the plan.
            BlockPos ursprung = context.getClickedPos().relative(context.getClickedFace());
            Direction vorwaerts = context.getHorizontalDirection();
            InteractionResult ergebnis = super.useOn(context);
            // Lights are hung only on the server and only on SUCCESS. Any other result leaves the
            // world without a lights entity.
            if (ergebnis == InteractionResult.SUCCESS) {
                lichterAufhaengen(level, ursprung, vorwaerts);
            }
            return ergebnis;
        }
        // On the client the build is only delegated and no entity is added.
        return super.useOn(context);
    }

    /**
     * Baut die Bude ohne Gegenstand auf und hängt danach die Lichter auf.
     *
     * @param level     Welt, in der die Bude stehen soll.
     * @param ursprung  Ursprung des Bauplans.
     * @param vorwaerts Ausrichtung der Bude.
     * @return {@code true}, wenn der Aufbau gelang.
     */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // If the build fails, nothing is spawned and false is returned.
        if (!BausatzItem.aufbauen(level, ursprung, vorwaerts, SuesswarenPlan.suesswaren(), null, SuesswarenKulisse.FREI_HOEHE)) {
            return false;
        }
        lichterAufhaengen(level, ursprung, vorwaerts);
        return true;
    }

    /**
     * Erzeugt die Lichter-Entity der Bude in der vorderen Mitte und setzt sie
     * in die Welt.
     */
    public static SuesswarenLichterEntity lichterAufhaengen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        Bauplan plan = SuesswarenPlan.suesswaren();
        // Column 4 is the middle of the nine-block front, given the half-width HALB of 4.5.
        int mitte = 4;
        // Vordere Mitte und die Reihe dahinter an der Theke.
        BlockPos vorn = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        // The counter row is one step deeper than the front middle. The entity gets both
        // positions.
        BlockPos theke = BausatzItem.welt(ursprung, vorwaerts, plan, mitte, 0, 1);
        SuesswarenLichterEntity lichter = SuesswarenLichterEntity.erstellen(level, vorn, vorwaerts, theke);
        // The entity is returned as well, so callers can keep a handle on it.
        level.addFreshEntity(lichter);
        return lichter;
    }
}
