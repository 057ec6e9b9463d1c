/*
 * Rebuilds the church part of a village market square. neuBauen picks the village type from the
 * square's corner block and fetches the template schuetzenfest:dorf/marktplatz_<type> through a
 * template manager found by reflection. It then loads the area's chunks, turns every non-air block
 * above the bottom layer into air, and places the template clipped to that area. Both lookups
 * happen before any block changes, so a missing square or template leaves the world untouched.
 */
package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Marktplatz;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Der Kirchenumbau: Der Bereich der Kirche am Marktplatz wird abgetragen und
 * nach der Strukturvorlage der passenden Dorfart neu gesetzt, mit
 * JigsawReplacement-Prozessor.
 */
public final class Kirchenumbau {

    /**
     * Only GEBAUT follows block changes; the other two results return before the area is touched.
     */
    public enum Ergebnis { GEBAUT, KEIN_MARKTPLATZ, KEINE_VORLAGE }

    private Kirchenumbau() {
    }

    /** Der abzutragende Bereich des Marktplatzes. */
    public static BoundingBox bereich(Marktplatz m) {
        // Local corners (0,0,34) and (34,89,89) are turned into world positions by the square's
        // origin and rotation; fromCorners sorts the coordinates, so a rotation that flips an axis
        // still yields a valid box.
        BlockPos a = Marktplatz.welt(m.ursprung(), m.drehung(), 0, 0, 34);
        BlockPos b = Marktplatz.welt(m.ursprung(), m.drehung(), 34, 89, 89);
        return BoundingBox.fromCorners(a, b);
    }

    /**
     * Bereich leeren und die Marktplatzvorlage neu setzen, beschränkt auf den
     * Bereich.
     */
    public static Ergebnis neuBauen(ServerLevel level, Dorf dorf) {
        if (dorf.marktplatz().isEmpty()) {
            return Ergebnis.KEIN_MARKTPLATZ;
        }
        Marktplatz m = dorf.marktplatz().get();
        String art = dorfart(level, m);
        Optional<StructureTemplate> vorlage = vorlagen(level.getServer())
            .get(Identifier.parse("schuetzenfest:dorf/marktplatz_" + art));
        // Both failure cases return before clearing starts, so the area is never left empty
        // without a rebuild.
        if (vorlage.isEmpty()) {
            return Ergebnis.KEINE_VORLAGE;
        }

        BoundingBox bereich = bereich(m);
        // Alle Chunks des Bereichs laden.
        for (int cx = bereich.minX() >> 4; cx <= bereich.maxX() >> 4; cx++) {
            for (int cz = bereich.minZ() >> 4; cz <= bereich.maxZ() >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = bereich.minX(); x <= bereich.maxX(); x++) {
            for (int z = bereich.minZ(); z <= bereich.maxZ(); z++) {
                // The condition y > minY skips the bottom layer, so the ground at local height 0
                // stays in place.
                for (int y = bereich.maxY(); y > bereich.minY(); y--) {
                    p.set(x, y, z);
                    if (!level.getBlockState(p).isAir()) {
                        // UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
                    }
                }
            }
        }

        // The template is rotated like the square and clipped to the cleared box, and the
        // processor turns jigsaw blocks into their final blocks.
        StructurePlaceSettings einstellungen = new StructurePlaceSettings()
            .setRotation(m.drehung())
            .setBoundingBox(bereich)
            .addProcessor(JigsawReplacementProcessor.INSTANCE);
        // The origin is used both as the placement position and as the rotation pivot.
        vorlage.get().placeInWorld(level, m.ursprung(), m.ursprung(),
            einstellungen, level.getRandom(), Block.UPDATE_CLIENTS);
        return Ergebnis.GEBAUT;
    }

    /**
     * Erkennt die Dorfart am Eckblock des Marktplatzes; sonst Ebene.
     */
    static String dorfart(ServerLevel level, Marktplatz m) {
        // Only the corner block at local (0,0,0) is checked, and any block not listed gives
        // plains.
        BlockState rand = level.getBlockState(Marktplatz.welt(m.ursprung(), m.drehung(), 0, 0, 0));
        if (rand.is(Blocks.CUT_SANDSTONE)) {
            return "desert";
        }
        if (rand.is(Blocks.POLISHED_GRANITE)) {
            return "savanna";
        }
        if (rand.is(Blocks.POLISHED_DIORITE)) {
            return "snowy";
        }
        if (rand.is(Blocks.STONE_BRICKS)) {
            return "taiga";
        }
        return "plains";
    }

    /**
     * Holt den Strukturvorlagen-Manager per Reflexion: die erste parameterlose
     * Methode des Servers, die einen StructureTemplateManager liefert.
     */
    public static StructureTemplateManager vorlagen(MinecraftServer server) {
        // getMethods lists only public methods, including inherited ones, in no specified order;
        // the first matching method wins, and a failed call is rethrown as IllegalStateException.
        for (Method methode : MinecraftServer.class.getMethods()) {
            if (methode.getParameterCount() == 0
                    && methode.getReturnType() == StructureTemplateManager.class) {
                try {
                    return (StructureTemplateManager) methode.invoke(server);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("Keine Strukturvorlagen am Server");
    }
}
