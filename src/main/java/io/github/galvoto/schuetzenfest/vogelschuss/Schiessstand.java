package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.Mangel;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.PruefErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.StandPruefung;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.StandRegeln;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Der Schießstand in der Welt. Die Regelprüfung kommt aus dem Kern
 * ({@link StandPruefung}); hier wird zwischen Weltpositionen und Kern übersetzt
 * und das Ergebnis als Bericht aufbereitet.
 */
public final class Schiessstand {

    /** Waagerechter Radius, in dem um eine Position nach Gewehrauflagen gesucht wird. */
    public static final double STAND_RADIUS = 2.0;

    private Schiessstand() {
    }

    /** Eine erkannte Auflage, der zugehörige Kasten und das Prüfergebnis. */
    public record Erkannt(BlockPos auflage, BlockPos kasten, PruefErgebnis pruefung) {}

    /** Die aktuell geltenden Standregeln. */
    private static StandRegeln regeln = StandRegeln.STANDARD;

    public static StandRegeln regeln() {
        return regeln;
    }

    /**
     * The rules are static and shared by all levels; every later check uses the new rules.
     */
    public static void setzeRegeln(StandRegeln neu) {
        regeln = neu;
    }

    /**
     * Alle Gewehrauflagen um {@code position}, nach waagerechtem Abstand
     * sortiert, die nächste zuerst.
     */
    public static List<BlockPos> auflagenAm(ServerLevel level, Vec3 position) {
        BlockPos mitte = BlockPos.containing(position);
        List<BlockPos> auflagen = new ArrayList<>();
        // The search covers a box of ±2 blocks on every axis. Horizontally this is enough for
        // STAND_RADIUS 2.0: with position.x in [m, m+1), a block at m+3 has its centre at least
        // 2.5 away. A larger radius also needs a larger box. The vertical range is fixed at ±2.
        for (BlockPos pos : BlockPos.betweenClosed(
            mitte.offset(-2, -2, -2), mitte.offset(2, 2, 2)
        )) {
            if (
                level.getBlockState(pos).is(ModBloecke.GEWEHRAUFLAGE)
                && waagerechterAbstand(pos, position) <= STAND_RADIUS
            ) {
                // betweenClosed hands out one reused mutable position, so each hit must be copied.
                auflagen.add(pos.immutable());
            }
        }
        // The sort is stable, so rests at equal distance keep the box iteration order.
        auflagen.sort(Comparator.comparingDouble(
            pos -> waagerechterAbstand(pos, position)));
        return auflagen;
    }

    /** Die nächste Gewehrauflage um {@code position}, ohne Prüfung des Stands. */
    public static Optional<BlockPos> naechsteAuflage(ServerLevel level, Vec3 position) {
        return auflagenAm(level, position).stream().findFirst();
    }

    /** Der nächste vollständig erkannte Stand um {@code position}. */
    public static Optional<Erkannt> standAm(ServerLevel level, Vec3 position) {
        // The first rest that passes wins, even when a nearer one failed the check.
        for (BlockPos auflage : auflagenAm(level, position)) {
            PruefErgebnis pruefung = pruefen(level, auflage);
            if (pruefung.erkannt()) {
                // Relies on a recognised result always carrying a box position; otherwise
                // orElseThrow throws.
                return Optional.of(new Erkannt(
                    auflage, WeltBlockAbfrage.alsBlockPos(pruefung.kasten().orElseThrow()),
                    pruefung));
            }
        }
        return Optional.empty();
    }

    static double waagerechterAbstand(BlockPos pos, Vec3 position) {
        // The block is measured from its centre: block x=10, position x=10.5 gives dx=0.
        double dx = position.x - (pos.getX() + 0.5);
        double dz = position.z - (pos.getZ() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Prüft den Stand bei {@code auflage} mit den geltenden Regeln. */
    public static PruefErgebnis pruefen(ServerLevel level, BlockPos auflage) {
        return StandPruefung.pruefe(
            new WeltBlockAbfrage(level), WeltBlockAbfrage.alsPos(auflage), regeln);
    }

    /**
     * Der Bericht einer Prüfung: eine Kopfzeile, ob der Stand erkannt wurde,
     * und eine Zeile je Mangel.
     */
    public static List<Component> bericht(ServerLevel level, BlockPos auflage) {
        PruefErgebnis pruefung = pruefen(level, auflage);

        List<Component> zeilen = new ArrayList<>();

        if (pruefung.erkannt()) {
            zeilen.add(Component.translatable("meldung.schuetzenfest.stand.vollstaendig")
                .withStyle(ChatFormatting.GREEN));
        } else {
            zeilen.add(Component.translatable("meldung.schuetzenfest.stand.nicht_erkannt")
                .withStyle(ChatFormatting.GOLD));
        }

        for (Mangel mangel : pruefung.maengel()) {
            zeilen.add(meldung(mangel));
        }

        return zeilen;
    }

    public static Component meldung(Mangel mangel) {
        // The translation gets x, y and z as its three arguments.
        Component pos = Component.translatable(
            mangel.art().sprachSchluessel(),
            mangel.pos().x(), mangel.pos().y(), mangel.pos().z()
        );

        // Mandatory defects are shown with ✗ in red, all others with • in grey.
        return Component.literal(mangel.art().pflicht() ? "✗ " : "• ")
            .append(pos)
            .withStyle(mangel.art().pflicht() ? ChatFormatting.RED : ChatFormatting.GRAY);
    }
}
