package io.github.galvoto.schuetzenfest.kirche;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Marktplatz;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Verdrahtung des <b>Kirchenschiffs</b>: Blöcke registrieren, einen eigenen
 * Kreativ-Reiter anlegen und die Glocken am Marktplatz läuten.
 */
public final class Kirche {

    /** Kreativ-Reiter "Kirche". Registriert in {@link #register()}. */
    public static final ResourceKey<CreativeModeTab> TAB_KEY = ResourceKey.create(
            BuiltInRegistries.CREATIVE_MODE_TAB.key(),
            Schuetzenfest.id("kirche"));

    /** Die drei Hauptglocken, als Bau-Koordinaten relativ zum Marktplatz. */
    public static final int[][] GLOCKEN = {
            {15, 32, 39},
            {17, 32, 39},
            {19, 32, 39},
    };

    /** Die vier Turmuhren, als Bau-Koordinaten relativ zum Marktplatz. */
    public static final int[][] UHREN = {
            {17, 37, 34},
            {12, 37, 39},
            {22, 37, 39},
            {17, 37, 44},
    };

    private Kirche() {
    }

    /** Zieht Blöcke und Reiter auf. */
    public static void register() {
        // Must run first. It loads KirchenBloecke, whose static fields register every block and
        // item before the tab lists them.
        KirchenBloecke.register();

        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB_KEY,
                FabricCreativeModeTab.builder()
                        .icon(() -> new ItemStack(KirchenBloecke.KIRCHENGLOCKE))
                        .title(Component.translatable(KirchenTexte.TAB))
                        .displayItems((params, output) -> {
                            // Order follows the field order in KirchenBloecke, because registriere
                            // appends each block as it is created.
                            for (Block block : KirchenBloecke.alle()) {
                                output.accept(block);
                            }
                        })
                        .build());
    }

    /** Weltkoordinaten der Hauptglocken um den gegebenen Marktplatz. */
    public static List<BlockPos> glocken(Marktplatz m) {
        // One position per row of GLOCKEN, in the same order. Each row is x, y, z relative to the
        // market square, turned by its rotation.
        List<BlockPos> liste = new ArrayList<>();
        for (int[] g : GLOCKEN) {
            liste.add(Marktplatz.welt(m.ursprung(), m.drehung(), g[0], g[1], g[2]));
        }
        return liste;
    }

    /**
     * Läutet alle geladenen Hauptglocken. Liefert die Anzahl der Glocken,
     * die tatsächlich geläutet haben.
     */
    public static int festgelaeut(ServerLevel level, Marktplatz m) {
        // Result is 0 when no bell position is loaded or none rang; at most GLOCKEN.length, here
        // 3.
        int n = 0;
        for (BlockPos p : glocken(m)) {
            // isLoaded is checked first, so laeuten never runs for a bell in an unloaded chunk.
            // Only bells whose laeuten returns true are counted.
            if (level.isLoaded(p) && Kirchenglocke.laeuten(level, p, 36)) {
                n++;
            }
        }
        return n;
    }
}
