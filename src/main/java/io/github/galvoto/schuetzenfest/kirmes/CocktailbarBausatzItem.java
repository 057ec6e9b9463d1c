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
 * Der Cocktailbar-Bausatz: Rechtsklick baut die Bar in Blickrichtung auf und hängt ihre Lichter auf.
 */
public class CocktailbarBausatzItem extends BausatzItem {

    public CocktailbarBausatzItem(Item.Properties properties) {
        super(properties, CocktailbarPlan::cocktailbar, "meldung.schuetzenfest.bausatz.cocktailbar");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level) {
            // This is the cell in front of the clicked face. It is taken from the context so that
            // the lights use the same origin and facing as the build.
            BlockPos ursprung = context.getClickedPos().relative(context.getClickedFace());
            Direction vorwaerts = context.getHorizontalDirection();
            InteractionResult ergebnis = super.useOn(context);
            // die Lichter nur, wenn die Bar wirklich aufgebaut wurde
            if (ergebnis == InteractionResult.SUCCESS) lichterAufhaengen(level, ursprung, vorwaerts);
            return ergebnis;
        }
        // On the client only the base behaviour runs, and no entity is created.
        return super.useOn(context);
    }

    /**
     * Baut die Bar ohne Item auf und hängt die Lichter auf; {@code false}, wenn der Aufbau scheitert.
     */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // This builds without an item, so lights are hung only after the plan has been placed
        // successfully.
        if (!BausatzItem.aufbauen(level, ursprung, vorwaerts, CocktailbarPlan.cocktailbar(), null)) return false;
        lichterAufhaengen(level, ursprung, vorwaerts);
        return true;
    }

    /**
     * Erzeugt die Lichter-Entity vorn an der Bar, ausgerichtet auf die Theke dahinter, und setzt sie in die Welt.
     */
    public static CocktailbarLichterEntity lichterAufhaengen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        Bauplan plan = CocktailbarPlan.cocktailbar();
        // Plan cell (6, 0, 0) is the front of the bar and (6, 0, 1) the counter one step deeper.
        // Both are turned into world positions using the same plan and facing as the build.
        BlockPos vorn = BausatzItem.welt(ursprung, vorwaerts, plan, 6, 0, 0);
        BlockPos ausgabe = BausatzItem.welt(ursprung, vorwaerts, plan, 6, 0, 1);
        CocktailbarLichterEntity lichter = CocktailbarLichterEntity.erstellen(level, vorn, vorwaerts, ausgabe);
        level.addFreshEntity(lichter);
        return lichter;
    }
}
