package io.github.galvoto.schuetzenfest.kleidung;

import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Ein Kleidungsstück in Vereinsfarbe. Es wird bei jedem Inventar-Tick in der Farbe
 * seiner {@link Vereinsfarben.Rolle} eingefärbt.
 */
public class VereinsKleidungItem extends Item {

    /**
     * Decides which club colour einfaerben applies.
     */
    private final Vereinsfarben.Rolle rolle;

    public VereinsKleidungItem(Item.Properties properties, Vereinsfarben.Rolle rolle) {
        super(properties);
        this.rolle = rolle;
    }

    public Vereinsfarben.Rolle rolle() {
        return rolle;
    }

    /** Färbt den Stapel in der Vereinsfarbe seiner Rolle. */
    public void einfaerben(ItemStack stack) {
        VereinsfarbenServer.einfaerben(stack, rolle);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // Recolouring on every inventory tick lets stacks follow changes to the club colours; this
        // hook receives a ServerLevel.
        einfaerben(stack);
    }
}
