package io.github.galvoto.schuetzenfest.dorf;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.ThekenPoi;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import java.util.Optional;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;

/**
 * Der Dorfpräsident, ein {@link Villager} mit dem Beruf {@code praesident}, dessen Arbeitsplatz der
 * Vereinstisch ist. Ein Rechtsklick mit der Haupthand öffnet auf der Oberwelt das Menü seines Dorfes
 * (→ {@link PraesidentMenue}); außerhalb eines Dorfes gibt es nur einen Hinweis.
 */
public final class Praesident {
    /** Hinweis, wenn der Präsident zu keinem Dorf gehört. */
    public static final String KEIN_VEREIN = "dorf.schuetzenfest.praesident.kein_verein";
    /** Der Arbeitsplatz-POI des Präsidenten. */
    public static final ResourceKey<PoiType> VEREINSTISCH_POI = ResourceKey
            .create(Registries.POINT_OF_INTEREST_TYPE, Schuetzenfest.id("vereinstisch"));
    /** Der Beruf des Dorfpräsidenten. */
    public static final ResourceKey<VillagerProfession> BERUF = ResourceKey
            .create(Registries.VILLAGER_PROFESSION, Schuetzenfest.id("praesident"));

    private Praesident() {
    }

    /** {@code true}, wenn der Dorfbewohner ein Präsident ist. */
    public static boolean ist(Villager dorfbewohner) {
        return dorfbewohner.getVillagerData().profession().is(BERUF);
    }

    /** Registriert den Arbeitsplatz-POI und den Beruf. */
    private static void registrieren(){
        ThekenPoi.registrieren(VEREINSTISCH_POI, 1, 1, DorfInhalte.VEREINSTISCH);
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF, new VillagerProfession(
                Component.translatable("entity.schuetzenfest.villager.praesident"),
                poi -> poi.is(VEREINSTISCH_POI),
                poi -> poi.is(VEREINSTISCH_POI), ImmutableSet.of(), ImmutableSet.of(),
                SoundEvents.VILLAGER_WORK_LIBRARIAN, Int2ObjectMaps.emptyMap()));
    }

    /** Registriert den Beruf und klinkt die Rechtsklick-Funktion ein. */
    public static void register() {
        // The profession must be registered before BERUF can match any villager.
        registrieren();
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            // Other entities pass, and so do spectators, so that vanilla handling still runs for
            // them; only a president's click is taken over.
            if (!(entity instanceof Villager dorfbewohner && ist(dorfbewohner)) || spieler.isSpectator())
                return InteractionResult.PASS;
            // Off-hand clicks pass, so the menu opens only from the main hand.
            if (hand != InteractionHand.MAIN_HAND)
                return InteractionResult.PASS;
            // On the client neither check matches, yet it still returns SUCCESS, so both sides
            // consume the click and the normal villager handling does not follow.
            if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer sp) {
                Optional<Dorf> dorf = Schuetzendorf.lesen(serverLevel.getServer()).dorfUm(dorfbewohner.blockPosition());
                // The village lookup uses the block position only, so the dimension is checked
                // separately; outside the overworld only the hint is sent.
                if (dorf.isPresent() && serverLevel.dimension() == Level.OVERWORLD) {
                    // Runs before the menu data is built, so the menu reflects its result.
                    Praesidentenamt.vizeBenennen(serverLevel.getServer());
                    PraesidentMenue.oeffnen(sp, dorf.get());
                } else {
                    sp.sendSystemMessage(Component.translatable("dorf.schuetzenfest.praesident.kein_verein").withStyle(ChatFormatting.GRAY));
                }
            }
            return InteractionResult.SUCCESS;
        });

    }
}
