package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.ModCreativeTabs;
import io.github.galvoto.schuetzenfest.schuss.SchussAuswertung;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.world.level.block.Block;

/**
 * Gemeinsamer Einstieg für das Vogelschiessen: lädt die Konfiguration, registriert Blöcke, Items und Entities,
 * trägt sie in den Kreativ-Reiter ein, meldet die Befehle an und bindet die Schussauswertung.
 */
public final class VogelschussModul {

    private VogelschussModul() {
    }

    public static void init() {
        VogelKonfig.laden();
        ModBloecke.init();
        ModItems.init();
        ModEntities.init();
        TrophaeenSchutz.init();
        Koenigsschuss.init();
        Schiessliste.init();
        Dorfschuetzen.init();

        // The tab shows every block from ModBloecke.alle() first, then the Holzvogel item.
        CreativeModeTabEvents.modifyOutputEvent(ModCreativeTabs.SCHUETZENFEST_KEY).register(output -> {
            for (Block block : ModBloecke.alle()) {
                output.accept(block);
            }
            output.accept(ModItems.HOLZVOGEL);
        });

        // The callback runs each time the server builds its command dispatcher, so the commands
        // are registered again with each new dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                VogelschussBefehle.registrieren(dispatcher));

        // Treffer werden vom Vogelschuss ausgewertet.
        SchussAuswertung.setze(Vogelschuss::schuss);
    }
}
