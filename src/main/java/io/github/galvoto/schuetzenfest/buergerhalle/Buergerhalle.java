/*
 * Entry point of the hall module: register() touches each block and item holder class so that its
 * static registrations run, then registers a creative tab. The tab's contents come from alle(),
 * which the tab calls when it fills its item list; it joins the holders' lists with a fixed set of
 * festival blocks owned by FestschmuckBloecke.
 */
package io.github.galvoto.schuetzenfest.buergerhalle;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenreparatur;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Bürgerhalle: registriert die Hallenblöcke, den Schiesskeller und den
 * zugehörigen Kreativ-Tab.
 */
public final class Buergerhalle {
    /**
     * Key in the creative-tab registry, combining the tab registry with the mod id "buergerhalle".
     */
    public static final ResourceKey<CreativeModeTab> TAB_KEY = ResourceKey.create(
        BuiltInRegistries.CREATIVE_MODE_TAB.key(), Schuetzenfest.id("buergerhalle"));
    /**
     * Translation key used as the tab title.
     */
    public static final String TAB = "itemGroup.schuetzenfest.buergerhalle";

    private Buergerhalle() {
    }

    /**
     * The holder calls decide the order in which the classes initialize and thus register; the tab
     * is registered only after all of them.
     */
    public static void register() {
        TuerBloecke.register();
        BauBloecke.register();
        ThekenBloecke.register();
        SchildBloecke.register();
        SchiesskellerBloecke.register();
        SchiesskellerItems.register();
        EinrichtungBloecke.register();
        Hallenreparatur.register();

        // The icon supplier is evaluated lazily, so the lamp block need not exist when this line
        // runs.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB_KEY,
            FabricCreativeModeTab.builder()
                .icon(() -> new ItemStack(FestschmuckBloecke.KUGELLEUCHTE))
                .title(Component.translatable(TAB))
                .displayItems((params, output) -> alle().forEach(output::accept))
                .build());
    }

    /**
     * Builds a new mutable list on each call, grouped by holder in this fixed order and by
     * declaration order within each; the tab shows items in this same order.
     */
    public static List<Block> alle() {
        List<Block> liste = new ArrayList<>();
        liste.addAll(TuerBloecke.alle());
        liste.addAll(BauBloecke.alle());
        liste.addAll(ThekenBloecke.alle());
        liste.addAll(SchildBloecke.alle());
        liste.addAll(SchiesskellerBloecke.alle());
        liste.addAll(EinrichtungBloecke.alle());
        // These festival blocks are registered by FestschmuckBloecke and only listed in this tab
        // as well.
        liste.addAll(List.of(
            FestschmuckBloecke.TAFEL, FestschmuckBloecke.STUHL, FestschmuckBloecke.GARDEROBE,
            FestschmuckBloecke.FENSTERKASTEN, FestschmuckBloecke.KUGELLEUCHTE,
            FestschmuckBloecke.DACHSTREBE, FestschmuckBloecke.DACHSTREBE_SCHRAEG));
        return liste;
    }
}
