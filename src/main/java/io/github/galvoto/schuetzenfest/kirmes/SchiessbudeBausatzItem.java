package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festaufbau.SchiessbudePlan;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Die Schießbude im Bausatz. Rechtsklick baut sie auf und hängt die
 * Lichter an.
 */
public class SchiessbudeBausatzItem extends BausatzItem {

    public SchiessbudeBausatzItem(Item.Properties properties) {
        super(properties, SchiessbudePlan::schiessbude, "meldung.schuetzenfest.bausatz.schiessbude");
    }

    /** Aufbauen — der Plan, danach die Lichter. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client only the base item runs. Lights are entities spawned on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) return super.useOn(context);
        // Ursprung und Richtung vor dem Aufbau merken, für die Lichter danach.
        BlockPos ursprung = context.getClickedPos().relative(context.getClickedFace());
        Direction vorwaerts = context.getHorizontalDirection();
        InteractionResult ergebnis = super.useOn(context);
        // Lights are hung only after a successful build.
        if (ergebnis == InteractionResult.SUCCESS) lichterAufhaengen(level, ursprung, vorwaerts);
        return ergebnis;
    }

    /** Baut die Bude ohne Spieler auf, mit denselben Lichtern wie der Bausatz. */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // A failed build returns false and hangs no lights.
        if (!BausatzItem.aufbauen(level, ursprung, vorwaerts,
                SchiessbudePlan.schiessbude(), null)) return false;
        lichterAufhaengen(level, ursprung, vorwaerts);
        return true;
    }

    /** Hängt die Lichter der Bude auf und gibt die neue Entity zurück. */
    public static SchiessbudenLichterEntity lichterAufhaengen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        Bauplan plan = SchiessbudePlan.schiessbude();
        // Column 4 of the plan is taken as its middle, for both the light position and the counter
        // position.
        int mitte = 4;
        // Lichter mittig an der Vorderkante, Theke eine Reihe dahinter.
        BlockPos vorn = welt(ursprung, vorwaerts, plan, mitte, 0, 0);
        BlockPos theke = welt(ursprung, vorwaerts, plan, mitte, 0, 1);
        SchiessbudenLichterEntity lichter = SchiessbudenLichterEntity.erstellen(level, vorn, vorwaerts, theke);
        // The entity only exists in the world once added here. It is returned so callers can keep
        // working with it.
        level.addFreshEntity(lichter);
        return lichter;
    }
}
