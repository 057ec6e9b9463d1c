package io.github.galvoto.schuetzenfest.wertmarke;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Zählt, bucht ab und schreibt die Marken im Inventar eines Spielers.
 */
public final class Wertmarken {

    private Wertmarken() {
    }

    /** Gesamtzahl aller Wertmarken im Inventar. */
    public static int zaehle(Player spieler) {
        Inventory inventar = spieler.getInventory();
        int summe = 0;
        for (int i = 0; i < inventar.getContainerSize(); i++) {
            ItemStack stack = inventar.getItem(i);
            if (stack.is(WertmarkenRegister.WERTMARKE)) {
                summe += stack.getCount();
            }
        }
        return summe;
    }

    /** Bucht {@code anzahl} Marken ab. Nicht genügend Marken → {@code false}, nichts wird verändert. */
    public static boolean abbuchen(Player spieler, int anzahl) {
        if (anzahl < 0) {
            throw new IllegalArgumentException("Anzahl darf nicht negativ sein: " + anzahl);
        }
        if (anzahl == 0) {
            return true;
        }
        // Counting first keeps the promise that a short balance changes nothing, because the loop
        // below shrinks stacks as it goes and cannot undo them.
        if (zaehle(spieler) < anzahl) {
            return false;
        }

        Inventory inventar = spieler.getInventory();
        int offen = anzahl;
        // Marks are taken from the lowest slot upward until nothing is left to take. With stacks
        // of 3 and 10 and anzahl 5, the first stack is emptied and the second keeps 8.
        for (int i = 0; i < inventar.getContainerSize() && offen > 0; i++) {
            ItemStack stack = inventar.getItem(i);
            if (stack.is(WertmarkenRegister.WERTMARKE)) {
                int weg = Math.min(offen, stack.getCount());
                stack.shrink(weg);
                offen -= weg;
            }
        }
        // The stacks were shrunk in place, so the inventory is told afterwards that its contents
        // changed.
        inventar.setChanged();
        return true;
    }

    /**
     * Schreibt {@code anzahl} Marken gut, aufgeteilt in Stapel der maximalen Stapelgröße.
     */
    public static void gutschreiben(ServerPlayer spieler, int anzahl) {
        if (anzahl < 0) {
            throw new IllegalArgumentException("Anzahl darf nicht negativ sein: " + anzahl);
        }

        // The stack size comes from the item itself. With 150 marks and a stack size of 64, the
        // player gets 64, 64 and 22. With anzahl 0 nothing is given.
        int stapel = new ItemStack(WertmarkenRegister.WERTMARKE).getMaxStackSize();
        int offen = anzahl;
        while (offen > 0) {
            int jetzt = Math.min(offen, stapel);
            geben(spieler, new ItemStack(WertmarkenRegister.WERTMARKE, jetzt));
            offen -= jetzt;
        }
    }

    /**
     * Gibt einen Stapel an einen Spieler: erst ins Inventar, der Rest vor die Füße.
     */
    public static void geben(ServerPlayer spieler, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // add takes from the passed stack whatever fits, so anything still in it afterwards did
        // not fit and is dropped at the player's feet.
        spieler.getInventory().add(stack);
        if (!stack.isEmpty()) {
            spieler.spawnAtLocation(spieler.level(), stack);
        }
    }
}
