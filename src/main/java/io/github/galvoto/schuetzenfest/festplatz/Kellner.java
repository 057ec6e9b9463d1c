/*
 * A waiter profession that sells drinks for tokens, with no job-site point of interest. Which
 * drinks appear depends on the block at the waiter's workplace taken from Dienst: cocktail
 * counter, liqueur counter or otherwise the tap counter. On each use on the server, earlier trades
 * are settled as AUSSCHANK, offers are rebuilt for that counter and Ruf adjusts them for the
 * player. Glass prices come from wertmarkenJeGlas with a floor of 1, and cocktails cost twice
 * that.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.kirmes.KirmesBloecke;
import io.github.galvoto.schuetzenfest.ruf.Ruf;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Kellner – verkauft Getränke gegen Wertmarken. Was er anbietet, hängt
 * von der Theke ab, an der er Dienst hat.
 */
public final class Kellner {

    public static final ResourceKey<VillagerProfession> BERUF =
        ResourceKey.create(Registries.VILLAGER_PROFESSION, Schuetzenfest.id("kellner"));

    /**
     * The profession id as a string, equal to the id inside BERUF.
     */
    public static final String BERUF_ID = "schuetzenfest:kellner";

    private Kellner() {
    }

    public static boolean ist(Villager dorfbewohner) {
        // Recognition is by profession only, not by name or workplace.
        return dorfbewohner.getVillagerData().profession().is(BERUF);
    }

    /** Was ein Glas kostet – mindestens eine Wertmarke. */
    public static int preis(int wertmarkenJeGlas) {
        // A configured 0 or negative value becomes 1, so no drink is free.
        return Math.max(1, wertmarkenJeGlas);
    }

    public static MerchantOffers angebote() {
        // Without an argument the tap counter's offers are returned.
        return angebote(false);
    }

    /** Angebote der Bar oder der Zapftheke. */
    public static MerchantOffers angebote(boolean bar) {
        // The boolean chooses only between BAR and ZAPF; LIKOER is reachable only through the
        // Theke overload.
        return angebote(bar ? Theke.BAR : Theke.ZAPF);
    }

    /** Welche Theke schenkt welches Getränk aus? */
    public enum Theke {
        ZAPF, BAR, LIKOER;

        /**
         * Each counter defers to one Getraenk flag; the switch covers every constant, so a new
         * counter must add a case here.
         */
        public boolean verkauft(Getraenk g) {
            return switch (this) {
                case ZAPF -> g.amTresen();
                case BAR -> g.anDerBar();
                case LIKOER -> g.likoer();
            };
        }
    }

    /** Was eine Theke ausschenkt; Cocktails kosten den Cocktailpreis, alles andere den Glaspreis. */
    public static MerchantOffers angebote(Theke theke) {
        MerchantOffers angebote = new MerchantOffers();
        // The glass price is computed once per call, e.g. wertmarkenJeGlas 3 gives 3 per glass and
        // 6 per cocktail, and 0 gives 1 and 2.
        int preis = preis(FestplatzConfig.aktuell().wertmarkenJeGlas());
        for (Getraenk g : Getraenk.values()) {
            if (!theke.verkauft(g)) continue;
            // Up to 999 uses per offer, zero experience and price multiplier 0, so demand does not
            // raise prices.
            angebote.add(new MerchantOffer(
                new ItemCost(WertmarkenRegister.WERTMARKE, g.cocktail() ? cocktailPreis(preis) : preis),
                new ItemStack(FestplatzItems.getraenk(g)),
                999, 0, 0.0f));
        }
        return angebote;
    }

    /** Ein Cocktail kostet das Doppelte eines Glases. */
    public static int cocktailPreis(int glaspreis) {
        // The floor is applied again, so a direct call with 0 still yields 2.
        return Math.max(1, glaspreis) * 2;
    }

    /** Steht der Kellner an der Cocktail-Theke? */
    public static boolean anDerBar(Villager kellner) {
        // False for both ZAPF and LIKOER.
        return theke(kellner) == Theke.BAR;
    }

    /**
     * An welcher Theke hat der Kellner Dienst? Entscheidend ist der Block an
     * seinem Arbeitsplatz: Cocktail-Theke, Likör-Theke oder sonst die Zapftheke.
     * Ohne Posten gilt die Zapftheke.
     */
    public static Theke theke(Villager kellner) {
        // The block is read anew on every call, so replacing the counter changes the offers at the
        // next refresh; the cocktail counter is tested before the liqueur counter.
        return Dienst.posten(kellner)
            .map(posten -> {
                BlockState block = kellner.level().getBlockState(posten.arbeitsplatz());
                if (block.is(FestplatzBloecke.COCKTAIL_THEKE)) return Theke.BAR;
                return block.is(KirmesBloecke.LIKOER_THEKE) ? Theke.LIKOER : Theke.ZAPF;
            })
            .orElse(Theke.ZAPF);
    }

    public static void angeboteAuffrischen(Villager kellner) {
        // Settlement comes first, while the old offers and their use counts are still present.
        Vereinskassen.handelAbrechnen(kellner, Buchungsart.AUSSCHANK);
        MerchantOffers angebote = kellner.getOffers();
        angebote.clear();
        angebote.addAll(angebote(theke(kellner)));
    }

    /** Der Beruf hat keinen Arbeitsplatz-POI. */
    static void register() {
        // Both predicates return false, so the waiter never claims a job site this way; the post
        // used by theke comes from Dienst instead.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF,
            new VillagerProfession(
                Component.translatable("entity.schuetzenfest.villager.kellner"),
                poi -> false, poi -> false,
                ImmutableSet.of(), ImmutableSet.of(),
                SoundEvents.VILLAGER_WORK_BUTCHER,
                Int2ObjectMaps.emptyMap()));

        // Runs on every entity use and returns PASS, so trading proceeds with offers rebuilt for
        // the current counter and then adjusted by Ruf for this player.
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            if (!level.isClientSide() && entity instanceof Villager dorfbewohner && ist(dorfbewohner)) {
                angeboteAuffrischen(dorfbewohner);
                if (spieler instanceof ServerPlayer sp) {
                    Ruf.preiseAnpassen(dorfbewohner.getOffers(), sp);
                }
            }
            return InteractionResult.PASS;
        });
    }
}
