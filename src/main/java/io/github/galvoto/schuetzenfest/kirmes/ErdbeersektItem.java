/*
 * Drinkable item whose finish-use step runs the base item's behaviour first, then, only for a
 * server-side player, calls Angeheitert.trinken twice so one bottle counts as two drinks.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Angeheitert;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Erdbeersekt: nach dem Austrinken zählt er für {@link Angeheitert} doppelt.
 */
public class ErdbeersektItem extends Item {

    public ErdbeersektItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stapel, Level level, LivingEntity trinker) {
        ItemStack rest = super.finishUsingItem(stapel, level, trinker);
        // Non-player drinkers and the client-side call skip the count, so each bottle is counted
        // only on the server.
        if (trinker instanceof ServerPlayer spieler) {
            Angeheitert.trinken(spieler);
            Angeheitert.trinken(spieler);
        }
        return rest;
    }
}
