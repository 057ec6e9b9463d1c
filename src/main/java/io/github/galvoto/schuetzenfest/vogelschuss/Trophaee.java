package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;

import java.time.Year;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Die Trophäe eines abgeschossenen Vogelteils. Das Teil steht im
 * {@code item_name}, Schütze und Jahr in der {@link DataComponents#LORE Lore};
 * die Teil-Id liegt als String in den
 * {@link DataComponents#CUSTOM_MODEL_DATA Custom Model Data}.
 */
public final class Trophaee {

    private Trophaee() {}

    public static ItemStack erstellen(VogelTeil teil, String schuetze, int jahr) {
        ItemStack trophaee = new ItemStack(ModItems.VOGELTEIL_TROPHAEE);

        // item_name rather than custom_name: renaming in an anvil sets a separate custom name and
        // leaves this one in place.
        trophaee.set(
            DataComponents.ITEM_NAME,
            Component.translatable(
                "item.schuetzenfest.vogelteil_trophaee.benannt",
                Component.translatable(teil.sprachSchluessel())
            )
        );

        // The shooter is passed as plain text, and the year as text as well.
        trophaee.set(DataComponents.LORE, new ItemLore(List.of(
            Component.translatable("item.schuetzenfest.vogelteil_trophaee.schuetze", schuetze),
            Component.translatable(
                "item.schuetzenfest.vogelteil_trophaee.jahr",
                String.valueOf(jahr)
            )
        )));

        // The id goes into the string list, the third of floats, flags, strings and colours, where
        // models can match it.
        trophaee.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
            List.of(), List.of(), List.of(teil.id()), List.of()
        ));

        return trophaee;
    }

    /** Das aktuelle Kalenderjahr nach der Systemuhr. */
    public static int aktuellesJahr() {
        // Uses the default time zone, so around New Year the server's zone decides the year.
        return Year.now().getValue();
    }
}
