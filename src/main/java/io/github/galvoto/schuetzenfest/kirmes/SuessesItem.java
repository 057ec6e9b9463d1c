/*
 * Turns a Suessware entry into an edible item. eigenschaften derives food values, eating time and
 * stack size from the entry, finishUsingItem applies the entry's effect once eating ends, and the
 * tooltip shows a text for each kind. The kind is fixed at construction and read by every later
 * call.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Essbare Süßware; ihre Wirkung setzt erst nach dem letzten Bissen ein.
 */
public class SuessesItem extends Item {

    private final Suessware sorte;

    public SuessesItem(Item.Properties properties, Suessware sorte) {
        super(properties);
        this.sorte = sorte;
    }

    /**
     * Eigenschaften der Sorte: immer essbar, mit {@link Suessware#esszeit()} als Esszeit,
     * bis zu 16 je Stapel.
     */
    public static Item.Properties eigenschaften(Suessware sorte) {
        // alwaysEdible lets the item be eaten even when the hunger bar is full.
        FoodProperties essen = new FoodProperties.Builder()
                .alwaysEdible()
                .nutrition(sorte.naehrwert())
                .saturationModifier(sorte.saettigung())
                .build();
        return new Item.Properties()
                .stacksTo(16)
                .food(essen, Consumables.defaultFood().consumeSeconds(sorte.esszeit()).build());
    }

    public Suessware sorte() {
        return sorte;
    }

    /**
     * The parent call runs first, so the stack is used up and the food counted before the effect.
     * The ServerPlayer check means effects are applied only on the server and only to players.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stapel, Level level, LivingEntity esser) {
        ItemStack rest = super.finishUsingItem(stapel, level, esser);
        if (esser instanceof ServerPlayer) {
            wirken(esser, sorte);
        }
        return rest;
    }

    /** Gibt dem Esser die Wirkung der Sorte. */
    public static void wirken(LivingEntity esser, Suessware sorte) {
        // Durations are in ticks, at amplifier 0, i.e. level I; ZUCKERWATTE gives 400 ticks, 20
        // seconds, of both speed and jump boost.
        int d = sorte.dauer();
        switch (sorte.effekt()) {
            case KEINER -> {}
            case ZUCKERSCHOCK -> {
                esser.addEffect(new MobEffectInstance(MobEffects.SPEED, d, 0));
                esser.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, d, 0));
            }
            case REGENERATION -> esser.addEffect(new MobEffectInstance(MobEffects.REGENERATION, d, 0));
            case EILE -> esser.addEffect(new MobEffectInstance(MobEffects.HASTE, d, 0));
            case HERZEN -> esser.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, d, 0));
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stapel,
            Item.TooltipContext ctx,
            TooltipDisplay anzeige,
            Consumer<Component> zeile,
            TooltipFlag flag) {
        zeile.accept(Component.translatable("tooltip.schuetzenfest.suess." + sorte.id())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // Only the Lebkuchenherz gets a second, grey line.
        if (sorte == Suessware.LEBKUCHENHERZ) {
            zeile.accept(Component.translatable("tooltip.schuetzenfest.lebkuchenherz.verschenken")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
