/*
 * Sets up the fairground: register() first calls each component's register hook in turn and sets
 * WertmarkenKasse.INSTANZ as the Kasse, then registers a creative tab. The tab's contents are
 * gathered from the fairground's own blocks and items plus entries supplied by the taxi, first-aid
 * and decoration packages.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festschmuck.Festschmuck;
import io.github.galvoto.schuetzenfest.sanitaet.Sanitaet;
import io.github.galvoto.schuetzenfest.taxi.Taxi;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Verdrahtung des Festplatzes samt Kreativ-Tab. */
public final class Festplatz {

    /**
     * Registry key under which the tab below is registered, with its id built by
     * Schuetzenfest.id("festplatz").
     */
    public static final ResourceKey<CreativeModeTab> TAB_KEY =
            ResourceKey.create(BuiltInRegistries.CREATIVE_MODE_TAB.key(), Schuetzenfest.id("festplatz"));

    private Festplatz() {}

    public static void register() {
        FestplatzKomponenten.register();
        FestplatzBloecke.register();
        BierwagenBloecke.register();
        FestplatzItems.register();
        FestplatzConfig.register();
        Angeheitert.register();
        NpcRausch.register();
        SpielerRausch.register();
        Tuersteher.register();
        Ordner.register();
        Security.register();
        Kasse.setzen(WertmarkenKasse.INSTANZ);
        Imbisswirt.register();
        Kellner.register();
        Wertmarkenverkaeufer.register();
        Dienst.register();

        // Icon and displayItems are passed as lambdas, so the pils item and the tab contents are
        // looked up when the tab is built, not during this register call.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB_KEY, FabricCreativeModeTab.builder()
                .icon(() -> new ItemStack(FestplatzItems.getraenk(Getraenk.PILS)))
                .title(Component.translatable("itemGroup.schuetzenfest.festplatz"))
                .displayItems((params, output) -> {
                    // Entries appear in the tab in the order they are accepted here.
                    for (Block block : FestplatzBloecke.mitItem()) output.accept(block);
                    for (Block block : BierwagenBloecke.mitItem()) output.accept(block);
                    FestplatzItems.alle().forEach(output::accept);
                    output.accept(Taxi.TAXISTAND_ITEM);
                    Sanitaet.fuerTab().forEach(output::accept);
                    Festschmuck.fuerTab().forEach(output::accept);
                })
                .build());
    }
}
