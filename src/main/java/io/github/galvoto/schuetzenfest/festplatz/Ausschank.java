package io.github.galvoto.schuetzenfest.festplatz;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Hilfen zum Geben, Zählen und Nehmen von Items im Spielerinventar; Spieler mit unbegrenzten
 * Materialien haben immer genug.
 */
public final class Ausschank {

    private Ausschank() {}

    /** Gibt einen Stapel in Spielerhände; was nicht passt, fällt vor die Füße. */
    public static void geben(Player spieler, ItemStack stapel) {
        // add can take part of the stack and shrink it. Only what is left is dropped, and only on
        // the server.
        if (!spieler.getInventory().add(stapel) && !stapel.isEmpty()
                && spieler.level() instanceof ServerLevel level) {
            spieler.spawnAtLocation(level, stapel);
        }
    }

    public static int zaehlen(Player spieler, Item item) {
        if (spieler.hasInfiniteMaterials()) {
            // With infinite materials, any requested amount counts as available.
            return Integer.MAX_VALUE;
        }
        Inventory inventar = spieler.getInventory();
        int summe = 0;
        for (int i = 0; i < inventar.getContainerSize(); i++) {
            ItemStack s = inventar.getItem(i);
            if (s.is(item)) {
                summe += s.getCount();
            }
        }
        return summe;
    }

    /** Entnimmt genau {@code anzahl} des Items – oder gar nichts, wenn es nicht reicht. */
    public static boolean nehmen(Player spieler, Item item, int anzahl) {
        if (spieler.hasInfiniteMaterials()) {
            return true;
        }
        // Counting first makes this all or nothing: if the total is too small, no stack is
        // touched.
        if (zaehlen(spieler, item) < anzahl) {
            return false;
        }
        Inventory inventar = spieler.getInventory();
        int rest = anzahl;
        // Stacks are emptied in slot order until the amount is reached, so one request can span
        // several slots.
        for (int i = 0; i < inventar.getContainerSize() && rest > 0; i++) {
            ItemStack s = inventar.getItem(i);
            if (s.is(item)) {
                int weg = Math.min(rest, s.getCount());
                s.shrink(weg);
                rest -= weg;
            }
        }
        // The stacks were shrunk in place, so the inventory is marked changed by hand.
        inventar.setChanged();
        return true;
    }
}
