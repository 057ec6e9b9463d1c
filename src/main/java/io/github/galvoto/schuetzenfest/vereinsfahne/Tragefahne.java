package io.github.galvoto.schuetzenfest.vereinsfahne;

import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BannerPatterns;

/**
 * Die Tragefahne eines Vereins als Vanilla-Banner in den Vereinsfarben.
 */
public final class Tragefahne {

    private Tragefahne() {
    }

    /**
     * Baut die Tragefahne aus den Vereinsfarben: Banner in der Tuchfarbe, darauf ein
     * Mittelstreifen in der Bandfarbe, ein Wappenkreis und ein Rand in der Bandfarbe.
     * Der Vereinsname, falls vorhanden, wird zum Namen der Fahne.
     */
    public static ItemStack fuer(HolderLookup.Provider registries, Vereinsfarben farben,
                                 String vereinsname) {
        String[] paar = Fahnenfarben.paar(farben.hauptfarbe(), farben.zweitfarbe());
        // The fallbacks apply only if a name is not a DyeColor name. naechster returns only keys
        // of FARBSTOFFE.
        DyeColor tuch = DyeColor.byName(paar[0], DyeColor.GREEN);
        DyeColor band = DyeColor.byName(paar[1], DyeColor.WHITE);

        // The item id comes from the tuch name, for example "light_blue" gives
        // minecraft:light_blue_banner. An unknown id gives AIR.
        Item banner = BuiltInRegistries.ITEM.getOptional(
                Identifier.withDefaultNamespace(paar[0] + "_banner")).orElse(Items.AIR);
        ItemStack fahne = new ItemStack(banner);
        if (fahne.isEmpty()) {
            // The empty stack is returned without patterns or a name.
            return fahne; // Kein Banner in dieser Farbe gefunden.
        }

        HolderLookup.RegistryLookup<BannerPattern> lookup =
                registries.lookupOrThrow(Registries.BANNER_PATTERN);
        // Wappenkreis gelb, oder orange, wenn Tuch oder Band schon gelb sind.
        DyeColor wappen = (tuch != DyeColor.YELLOW && band != DyeColor.YELLOW)
                ? DyeColor.YELLOW : DyeColor.ORANGE;
        // Layers are painted in the order they are added: the stripe first, then the circle over
        // it, then the border on top.
        fahne.set(DataComponents.BANNER_PATTERNS, new BannerPatternLayers.Builder()
                .add(lookup.getOrThrow(BannerPatterns.STRIPE_MIDDLE), band)
                .add(lookup.getOrThrow(BannerPatterns.CIRCLE_MIDDLE), wappen)
                .add(lookup.getOrThrow(BannerPatterns.BORDER), band)
                .build());

        // A null or blank name falls back to the same key as VereinsfahneTexte.TRAGEFAHNE.
        fahne.set(DataComponents.ITEM_NAME,
                vereinsname != null && !vereinsname.isBlank()
                        ? Component.literal(vereinsname)
                        : Component.translatable("item.schuetzenfest.tragefahne"));
        return fahne;
    }

    /** Alle Banner sind Fahnen, nicht nur die Tragefahnen. */
    public static boolean ist(ItemStack stapel) {
        // This is true for every banner in the tag, including ones not built by fuer.
        return stapel.is(ItemTags.BANNERS);
    }
}
