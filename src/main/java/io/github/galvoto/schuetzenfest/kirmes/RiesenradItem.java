/*
 * Items that place a Ferris wheel ride; the constructor hands the parent item the entity type, and
 * the tooltip sums up the gondola range across all size stages and when growth starts.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Item, mit dem ein Riesenrad aufgestellt wird.
 */
public class RiesenradItem extends FahrgeschaeftItem {
    public RiesenradItem(Item.Properties properties) {
        // The supplier reads the entity type only when the parent calls it.
        super(properties, () -> KirmesEntities.RIESENRAD);
    }

    /** Die Spanne der Gondelzahlen und ab wie vielen Bewohnern das Rad wächst. */
    @Override
    public void appendHoverText(ItemStack stapel, Item.TooltipContext context,
            TooltipDisplay anzeige, Consumer<Component> zeilen, TooltipFlag flag) {
        RiesenradGroesse[] alle = RiesenradGroesse.values();
        // With the current stages this passes 8, 32 and 40; it relies on at least two stages in
        // ascending order.
        zeilen.accept(Component.translatable("tooltip.schuetzenfest.riesenrad.groesse",
                alle[0].gondeln(), alle[alle.length - 1].gondeln(), alle[1].abBewohner()));
    }
}
