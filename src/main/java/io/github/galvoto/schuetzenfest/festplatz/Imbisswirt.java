/*
 * Registers a snack-vendor villager profession bound to a counter point of interest and keeps its
 * trades in line with the configured prices. Each time a player uses such a villager on the
 * server, earlier trades are settled to the club cash as IMBISS, the offer list is rebuilt with
 * one offer per Gericht at current prices, and Ruf then adjusts those prices for that player.
 * speisekarteZeigen prints the same prices as a chat menu.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.ThekenPoi;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** Der Imbisswirt – Villager mit eigenem Beruf. */
public final class Imbisswirt {

    /** Der Arbeitsplatz: die Imbiss-Theke. */
    public static final ResourceKey<PoiType> THEKE_POI =
        ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Schuetzenfest.id("imbiss_theke"));

    /**
     * ist compares against this key, so recognition does not depend on the villager's name.
     */
    public static final ResourceKey<VillagerProfession> BERUF =
        ResourceKey.create(Registries.VILLAGER_PROFESSION, Schuetzenfest.id("imbisswirt"));

    /**
     * Same id as the key; ImbissPlan uses this string to place the host in the wagon.
     */
    public static final String BERUF_ID = "schuetzenfest:imbisswirt";

    /**
     * Used as the maximum uses of each offer, so an offer locks only after 999 trades between
     * refreshes.
     */
    public static final int VORRAT = 999;

    private Imbisswirt() {
    }

    /** Ist dies der Imbisswirt? Die Erkennung läuft über den Beruf. */
    public static boolean ist(Villager dorfbewohner) {
        return dorfbewohner.getVillagerData().profession().is(BERUF);
    }

    private static void registrieren() {
        // The counter point of interest is registered first; the profession's predicates below
        // refer to it by key.
        ThekenPoi.registrieren(THEKE_POI, 1, 1, FestplatzBloecke.IMBISS_THEKE);

        // Both job-site predicates accept only THEKE_POI, so the villager takes and keeps only a
        // workstation of that type.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF,
            new VillagerProfession(
                Component.translatable("entity.schuetzenfest.villager.imbisswirt"),
                poi -> poi.is(THEKE_POI),
                poi -> poi.is(THEKE_POI),
                ImmutableSet.of(),
                ImmutableSet.of(),
                SoundEvents.VILLAGER_WORK_BUTCHER,
                Int2ObjectMaps.emptyMap()));
    }

    static void register() {
        registrieren();
        // The callback runs on every entity use and always returns PASS, so the normal trading
        // screen still opens after the offers are refreshed.
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            if (!level.isClientSide() && entity instanceof Villager dorfbewohner && ist(dorfbewohner)) {
                angeboteAuffrischen(dorfbewohner);
                if (spieler instanceof ServerPlayer sp) {
                    // Reputation pricing must follow the refresh, because the refresh clears the
                    // list and would drop any adjustment made before it.
                    Ruf.preiseAnpassen(dorfbewohner.getOffers(), sp);
                }
            }
            return InteractionResult.PASS;
        });
    }

    /** Je Gericht ein Angebot gegen Wertmarken, zum eingestellten Preis. */
    public static MerchantOffers angebote() {
        // Each offer gives zero experience and has price multiplier 0, so demand does not raise
        // the price; the cost is preis(g) tokens.
        MerchantOffers angebote = new MerchantOffers();
        FestplatzConfig.Einstellungen preise = FestplatzConfig.aktuell();
        for (Gericht g : Gericht.values()) {
            angebote.add(new MerchantOffer(
                new ItemCost(WertmarkenRegister.WERTMARKE, preise.preis(g)),
                new ItemStack(g.item()),
                VORRAT, 0, 0.0f));
        }
        return angebote;
    }

    /**
     * Die bisherigen Handel in der Vereinskasse abrechnen und die Angebote
     * neu aufsetzen.
     */
    public static void angeboteAuffrischen(Villager wirt) {
        // Settlement runs before clearing, while the old offers and their use counts are still on
        // the villager.
        Vereinskassen.handelAbrechnen(wirt, Buchungsart.IMBISS);
        MerchantOffers angebote = wirt.getOffers();
        angebote.clear();
        // Offers are replaced in the villager's own list rather than swapped for a new list.
        angebote.addAll(angebote());
    }

    /** Gibt die Speisekarte mit den aktuellen Preisen im Chat aus. */
    public static void speisekarteZeigen(ServerPlayer spieler) {
        // A bold gold header, then one yellow line per dish with name and price, then a grey
        // italic hint.
        spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.imbiss.karte")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        FestplatzConfig.Einstellungen preise = FestplatzConfig.aktuell();
        for (Gericht g : Gericht.values()) {
            spieler.sendSystemMessage(Component.literal(" • ")
                .append(Component.translatable("meldung.schuetzenfest.imbiss.zeile", FestplatzTexte.gericht(g), preise.preis(g)))
                .withStyle(ChatFormatting.YELLOW));
        }
        spieler.sendSystemMessage(Component.translatable("meldung.schuetzenfest.imbiss.klick")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
