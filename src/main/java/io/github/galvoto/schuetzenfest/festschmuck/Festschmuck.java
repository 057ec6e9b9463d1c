package io.github.galvoto.schuetzenfest.festschmuck;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Der dekorative Festschmuck - Bloecke, Kettenrollen und das Spann-Entity.
 */
public final class Festschmuck {

    private Festschmuck() {
    }

    /** Bloecke + Items + Entity registrieren. */
    public static void register() {
        FestschmuckBloecke.register();
        FestschmuckItems.register();
        FestschmuckEntities.register();

        /* Beim Stoppen des Servers offene Kettenanfaenge vergessen. */
        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                KettenRolleItem.anfaengeVergessen());
    }

    /** Alle Festschmuck-Stacks fuer den Tab. */
    public static List<ItemStack> fuerTab() {
        // Blocks come first in registration order, then the items, so this is also the order in
        // the tab.
        List<ItemStack> liste = new ArrayList<>();
        for (Block block : FestschmuckBloecke.alle()) {
            liste.add(new ItemStack(block));
        }
        FestschmuckItems.alle().forEach(item -> liste.add(new ItemStack(item)));
        return liste;
    }
}
