package io.github.galvoto.schuetzenfest.festplatz;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenConfig;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarkenkurs;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Der Wertmarkenverkäufer: ein Dorfbewohner mit eigenem Beruf, der Smaragde gegen Wertmarken
 * tauscht und zurück. Seine Angebote werden vor jedem Handel aus dem aktuellen Wertmarkenkurs
 * neu gerechnet.
 */
public final class Wertmarkenverkaeufer {
    /** Der Beruf. */
    public static final ResourceKey<VillagerProfession> BERUF = ResourceKey.create(Registries.VILLAGER_PROFESSION,
            Schuetzenfest.id("wertmarkenverkaeufer"));
    /** Der Beruf als ID. */
    public static final String BERUF_ID = "schuetzenfest:wertmarkenverkaeufer";

    private Wertmarkenverkaeufer() {}

    /**
     * The check uses the profession key only.
     */
    public static boolean ist(Villager dorfbewohner) {
        return dorfbewohner.getVillagerData().profession().is(BERUF);
    }

    /**
     * Zwei Handel zum aktuellen Kurs: ein Smaragd gegen Wertmarken und dieselbe Zahl Wertmarken
     * zurück gegen einen Smaragd.
     */
    public static MerchantOffers angebote(Wertmarkenkurs kurs) {
        // Both trades use this number, so emerald → marks → emerald loses nothing.
        int marken = kurs.markenFuer(1);
        MerchantOffers angebote = new MerchantOffers();
        // 999 uses, no XP and price multiplier 0, so demand and reputation never move the price.
        angebote.add(new MerchantOffer(new ItemCost(Items.EMERALD, 1),
                new ItemStack(WertmarkenRegister.WERTMARKE, marken), 999, 0, 0));
        angebote.add(new MerchantOffer(new ItemCost(WertmarkenRegister.WERTMARKE, marken),
                new ItemStack(Items.EMERALD), 999, 0, 0));
        return angebote;
    }

    /**
     * Ersetzt die Angebote durch die zum aktuellen Kurs.
     */
    public static void angeboteAuffrischen(Villager v) {
        MerchantOffers angebote = v.getOffers();
        // Cleared and refilled in place on the villager's own list, so older prices never remain.
        angebote.clear();
        angebote.addAll(angebote(WertmarkenConfig.aktuell().kurs()));
    }

    static void register() {
        // Both job-site predicates are false, so no block can give or keep this profession. It
        // must be set some other way.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF,
                new VillagerProfession(
                        Component.translatable("entity.schuetzenfest.villager.wertmarkenverkaeufer"),
                        poi -> false, // keine Arbeitsstätte
                        poi -> false,
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_CARTOGRAPHER,
                        Int2ObjectMaps.emptyMap()));

        // The callback runs before the vanilla interaction, so the trade screen opens with the
        // refreshed offers.
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            // Vor dem Handel die Angebote auf den aktuellen Kurs bringen.
            if (!level.isClientSide() && entity instanceof Villager v && ist(v)) {
                angeboteAuffrischen(v);
            }
            // PASS leaves the interaction to vanilla, which opens the trade screen.
            return InteractionResult.PASS; // weiter an den Kaufdialog geben
        });
    }
}
