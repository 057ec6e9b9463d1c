/*
 * Turns a villager into a fish seller that trades for Wertmarken. register() registers a job-site
 * POI for the fish counter and a profession bound to it, then hooks entity clicks. Each
 * server-side click on such a villager first settles past trading with the club cash under
 * Buchungsart.KIRMES, then replaces the villager's offers with a fresh list. That list has one
 * offer per Fischware constant, and item() maps each constant to its item; preislisteZeigen uses
 * the same mapping to print the wares and prices as chat lines.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.ThekenPoi;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Der Fischverkäufer hinter der Fischbude. Verkauft Fischbrötchen und Kibbeling
 * gegen Wertmarken.
 */
public final class Fischverkaeufer {

    /**
     * Both job-site predicates of the profession below accept only POIs carrying this key.
     */
    public static final ResourceKey<PoiType> THEKE_POI = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE,
            Schuetzenfest.id("fisch_theke"));
    public static final ResourceKey<VillagerProfession> BERUF = ResourceKey.create(Registries.VILLAGER_PROFESSION,
            Schuetzenfest.id("fischverkaeufer"));
    public static final String BERUF_ID = "schuetzenfest:fischverkaeufer";

    /** Ausreichend große Vorräte, damit ein Angebot nie ausgeht. */
    public static final int VORRAT = 999;

    private Fischverkaeufer() {
    }

    /**
     * Compares the villager's profession against the BERUF key; the click hook uses it as its
     * filter.
     */
    public static boolean ist(Villager dorfbewohner) {
        return dorfbewohner.getVillagerData().profession().is(BERUF);
    }

    /** Meldet Poi und Beruf an. */
    private static void registrieren() {
        ThekenPoi.registrieren(THEKE_POI, 1, 1, KirmesBloecke.FISCH_THEKE);
        // Empty sets for requested items and secondary POIs and an empty trade map, so leveling
        // adds no trades; the shown code fills the offers through angebote().
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF,
                new VillagerProfession(Component.translatable("entity.schuetzenfest.villager.fischverkaeufer"),
                        poi -> poi.is(THEKE_POI), poi -> poi.is(THEKE_POI), ImmutableSet.of(), ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_FISHERMAN, Int2ObjectMaps.emptyMap()));
    }

    static void register() {
        registrieren();
        /* Frischt die Angebote auf, sobald ein Spieler den Verkäufer anklickt. */
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            // The callback also fires on the client; only the server touches cash and offers, and
            // only for villagers whose profession is BERUF.
            if (!level.isClientSide() && entity instanceof Villager dorfbewohner && ist(dorfbewohner)) {
                angeboteAuffrischen(dorfbewohner);
            }
            // PASS leaves the click unconsumed, so the usual villager interaction still runs
            // afterwards, now with the refreshed offers.
            return InteractionResult.PASS;
        });
    }

    /**
     * Exhaustive switch without default: a new Fischware constant without a case here stops the
     * code from compiling instead of failing at runtime.
     */
    public static Item item(Fischware f) {
        return switch (f) {
            case BACKFISCH_BROETCHEN -> KirmesItems.BACKFISCH_BROETCHEN;
            case MATJES_BROETCHEN -> KirmesItems.MATJES_BROETCHEN;
            case BISMARCK_BROETCHEN -> KirmesItems.BISMARCK_BROETCHEN;
            case KIBBELING -> KirmesItems.KIBBELING;
        };
    }

    /**
     * Each call makes new offer objects in enum order. For example, BACKFISCH_BROETCHEN costs 4
     * Wertmarken for one item, with VORRAT uses, no villager XP and a price multiplier of 0.
     */
    public static MerchantOffers angebote() {
        MerchantOffers angebote = new MerchantOffers();
        for (Fischware f : Fischware.values()) {
            angebote.add(new MerchantOffer(new ItemCost(WertmarkenRegister.WERTMARKE, f.preis()), new ItemStack(item(f)),
                    VORRAT, 0, 0.0F));
        }
        return angebote;
    }

    /** Rechnet den bisherigen Handel mit der Vereinskasse ab und setzt die Angebote zurück. */
    public static void angeboteAuffrischen(Villager verkaeufer) {
        // Runs before the list is cleared, while the offers still hold the trading since the last
        // refresh; after clear those offers are gone.
        Vereinskassen.handelAbrechnen(verkaeufer, Buchungsart.KIRMES);
        MerchantOffers angebote = verkaeufer.getOffers();
        // The villager's own list is emptied and refilled in place, and the new offers start with
        // zero uses.
        angebote.clear();
        angebote.addAll(angebote());
    }

    /** Schickt dem Spieler die Preisliste der Fischbude in den Chat. */
    public static void preislisteZeigen(ServerPlayer spieler) {
        // Header first, then one line per ware in enum order, then a hint line.
        spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.fischbude.karte")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        for (Fischware f : Fischware.values()) {
            // Arguments are the translated item name, the price in Wertmarken and a tooltip key
            // built from the ware's id, e.g. tooltip.schuetzenfest.fisch.kibbeling for KIBBELING.
            spieler.sendSystemMessage(Component.literal(" • ")
                    .append(Component.translatable("meldung.schuetzenfest.fischbude.zeile",
                            Component.translatable(item(f).getDescriptionId()), f.preis(),
                            Component.translatable("tooltip.schuetzenfest.fisch." + f.id())))
                    .withStyle(ChatFormatting.YELLOW));
        }
        spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.fischbude.klick")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
