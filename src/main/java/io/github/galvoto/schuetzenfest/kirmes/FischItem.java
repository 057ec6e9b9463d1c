package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Angeheitert;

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
 * Ein Fischgericht der Fischbude. Ein Item für alle Sorten; was es bewirkt, steht in seiner
 * {@link Fischware}.
 */
public class FischItem extends Item {

    private final Fischware sorte;

    public FischItem(Properties properties, Fischware sorte) {
        super(properties);
        this.sorte = sorte;
    }

    /** Essbar auch satt, Nährwert und Sättigung aus der Sorte, bis zu 16 im Stapel. */
    public static Properties eigenschaften(Fischware sorte) {
        // alwaysEdible allows eating on a full stomach, so the hangover cure does not depend on
        // hunger.
        FoodProperties essen = new FoodProperties.Builder()
                .alwaysEdible()
                .nutrition(sorte.naehrwert())
                .saturationModifier(sorte.saettigung())
                .build();
        return new Properties()
                .stacksTo(16)
                .food(essen, Consumables.defaultFood().build());
    }

    public Fischware sorte() {
        return sorte;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stapel, Level level, LivingEntity esser) {
        // super consumes the item and applies the food first. The effects come afterwards, and the
        // returned stack is passed on unchanged.
        ItemStack rest = super.finishUsingItem(stapel, level, esser);
        // Only server players trigger the effect here. Mobs eating the item and the client copy
        // get only the food value.
        if (esser instanceof ServerPlayer) {
            wirken(esser, sorte);
        }
        return rest;
    }

    /**
     * Wendet die Wirkung der Sorte an. Hilft die Sorte gegen den Kater und hat der Esser einen,
     * verschwinden Kater, Langsamkeit und Schwäche, und ein Spieler bekommt eine Meldung.
     *
     * @return ob ein Kater entfernt wurde
     */
    public static boolean wirken(LivingEntity esser, Fischware sorte) {
        boolean kater = false;
        // Slowness and weakness are removed only when a hangover is present. In that case copies
        // of them from other sources go too.
        if (sorte.gegenKater() && esser.hasEffect(Angeheitert.KATER)) {
            esser.removeEffect(Angeheitert.KATER);
            esser.removeEffect(MobEffects.SLOWNESS);
            esser.removeEffect(MobEffects.WEAKNESS);
            kater = true;
        }

        // The sort's effect applies whether or not a hangover was cured. dauer is in ticks, and
        // amplifier 0 means level I.
        switch (sorte.effekt()) {
            case KATER_WEG_UND_REGENERATION ->
                    esser.addEffect(new MobEffectInstance(MobEffects.REGENERATION, sorte.dauer(), 0));
            case WASSERATMUNG ->
                    esser.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, sorte.dauer(), 0));
            // Other effect kinds add nothing here. Any hangover cure has already happened above.
            default -> {}
        }

        // The message appears only when a hangover was actually removed, and only for players.
        if (kater && esser instanceof ServerPlayer spieler) {
            spieler.sendOverlayMessage(
                    Component.translatable("meldung.schuetzenfest.fischbude.kater_weg")
                            .withStyle(ChatFormatting.AQUA));
        }
        return kater;
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The tooltip key comes from the sort id, so each id needs its own translation entry.
        tooltip.accept(
                Component.translatable("tooltip.schuetzenfest.fisch." + sorte.id())
                        .withStyle(ChatFormatting.AQUA));
    }
}
