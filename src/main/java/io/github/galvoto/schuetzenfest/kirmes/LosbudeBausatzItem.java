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
 * Der Losbuden-Bausatz — baut die Losbude auf.
 *
 * <p>Nach dem Aufbau hängt er die Lichterkette auf: sie ist eine Entity und steht
 * darum nicht im Bauplan.
 */
public class LosbudeBausatzItem extends BausatzItem {

    public LosbudeBausatzItem(Properties eigenschaften) {
        super(eigenschaften, LosbudePlan::losbude, "meldung.schuetzenfest.bausatz.losbude");
    }

    @Override
    public InteractionResult useOn(UseOnContext ort) {
        if ((ort.getLevel() instanceof ServerLevel serverLevel)) {
            // Lage und Richtung vor dem Aufbau merken.
            BlockPos ursprung = ort.getClickedPos().relative(ort.getClickedFace());
            Direction vorwaerts = ort.getHorizontalDirection();
            InteractionResult ergebnis = super.useOn(ort);
            // The lights are hung only when the build returns SUCCESS. Any other result leaves no
            // entity.
            if (ergebnis == InteractionResult.SUCCESS) {
                lichterAufhaengen(serverLevel, ursprung, vorwaerts);
            }
            return ergebnis;
        }
        // On the client this only delegates. The entity is created on the server alone.
        return super.useOn(ort);
    }

    /**
     * Baut die Bude ohne Spieler auf und hängt die Lichter auf; {@code false}, wenn der
     * Aufbau scheitert.
     */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        // No player is passed, so this build runs without one.
        if (!BausatzItem.aufbauen(level, ursprung, vorwaerts, LosbudePlan.losbude(), null)) {
            return false;
        }
        lichterAufhaengen(level, ursprung, vorwaerts);
        return true;
    }

    /**
     * Hängt die Lichterkette auf und liefert die Entity zurück.
     */
    public static LosbudenLichterEntity lichterAufhaengen(ServerLevel level, BlockPos ursprung, Direction vorwaerts) {
        Bauplan plan = LosbudePlan.losbude();
        // Mittlere Spalte: vorn an der Front, die Theke einen Block dahinter.
        int tuer = 4;
        BlockPos vorn = BausatzItem.welt(ursprung, vorwaerts, plan, tuer, 0, 0);
        BlockPos theke = BausatzItem.welt(ursprung, vorwaerts, plan, tuer, 0, 1);
        LosbudenLichterEntity lichter = LosbudenLichterEntity.erstellen(level, vorn, vorwaerts, theke);
        // Every call adds a new entity, so calling this twice hangs two light chains.
        level.addFreshEntity(lichter);
        return lichter;
    }
}
