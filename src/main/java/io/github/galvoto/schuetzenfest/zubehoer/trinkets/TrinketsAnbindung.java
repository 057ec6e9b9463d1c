/*
 * Maps each clothing place to a Trinkets slot id, reads and writes the first stack of that slot's
 * inventory, and turns a set of clothing rules into a Trinkets callback per item. On equip the
 * callback asks darfAnlegen; on each server-side tick it checks bleibtAngelegt and then either
 * empties the slot and calls entfernt, or calls pflegen.
 */
package io.github.galvoto.schuetzenfest.zubehoer.trinkets;

import eu.pb4.trinkets.api.TrinketInventory;
import eu.pb4.trinkets.api.TrinketSlotAccess;
import eu.pb4.trinkets.api.TrinketsApi;
import eu.pb4.trinkets.api.callback.TrinketCallback;

import io.github.galvoto.schuetzenfest.kleidung.Kleidungsplatz;
import io.github.galvoto.schuetzenfest.zubehoer.KleidungsRegeln;
import io.github.galvoto.schuetzenfest.zubehoer.ZubehoerAnbindung;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Anbindung der Kleidungsplätze an Trinkets.
 */
public final class TrinketsAnbindung implements ZubehoerAnbindung {

    /** Die Trinkets-Slot-Id (Gruppe/Slot) zum Kleidungsplatz. */
    public static String platzId(final Kleidungsplatz platz) {
        // The switch has no default, so a new Kleidungsplatz constant without a case here stops
        // this switch expression from compiling.
        return switch (platz) {
            case HUT -> "head/schuetzenhut";
            case KETTE -> "chest/koenigskette";
            case JACKE -> "chest/uniform_jacke";
            case HEMD -> "chest/hemd";
            case KRAWATTE -> "chest/krawatte";
            case HOSE -> "legs/uniform_hose";
        };
    }

    private static TrinketInventory inventar(final LivingEntity traeger, final Kleidungsplatz platz) {
        return TrinketsApi.getAttachment(traeger).getInventory(platzId(platz));
    }

    @Override
    public ItemStack getragen(final LivingEntity traeger, final Kleidungsplatz platz) {
        final TrinketInventory inventar = inventar(traeger, platz);
        // Only index 0 is read; a missing or zero-size inventory counts as nothing worn.
        return inventar == null || inventar.getContainerSize() == 0
                ? ItemStack.EMPTY : inventar.getItem(0);
    }

    @Override
    public boolean setzen(final LivingEntity traeger, final Kleidungsplatz platz, final ItemStack stack) {
        final TrinketInventory inventar = inventar(traeger, platz);
        // Nothing is written when the slot is missing, so callers learn of it only through the
        // false result.
        if (inventar == null || inventar.getContainerSize() == 0) {
            return false;
        }
        inventar.setItem(0, stack);
        return true;
    }

    @Override
    public void regelnFestlegen(final Item item, final KleidungsRegeln regeln) {
        TrinketCallback.setCallback(item, new TrinketCallback() {
            @Override
            public boolean canEquip(final ItemStack stack, final TrinketSlotAccess slot, final LivingEntity entity) {
                return regeln.darfAnlegen(stack, entity);
            }

            @Override
            public void tick(final ItemStack stack, final TrinketSlotAccess slot, final LivingEntity entity) {
                // Regeln werden nur auf dem Server geprüft.
                if (!(entity.level() instanceof ServerLevel)){
                    return;
                }
                // The slot is emptied before entfernt runs, so the stack is no longer worn when
                // the rules are told; pflegen is skipped on that tick.
                if (!regeln.bleibtAngelegt(stack, entity)) {
                    // Platz leeren, danach die Regeln benachrichtigen.
                    slot.set(ItemStack.EMPTY);
                    regeln.entfernt(stack, entity);
                    return;
                }
                regeln.pflegen(stack, entity);
            }
        });
    }
}
