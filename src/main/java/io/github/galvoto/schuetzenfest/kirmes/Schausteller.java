package io.github.galvoto.schuetzenfest.kirmes;

import com.google.common.collect.ImmutableSet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.ThekenPoi;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Der Schausteller — Dorfbewohner-Beruf hinter Losbude und Schießbude.
 *
 * <p>Seine POIs sind die Theken beider Buden. Ein Rechtsklick auf ihn kauft
 * ein Los oder eine Runde, je nachdem, an welcher Theke er steht.
 */
public final class Schausteller {

    /** Wie weit um die Theke nach Schaustellern gesucht wird. */
    public static final double REICHWEITE = 8;

    /** Suchradius um den Schausteller nach Theken. */
    static final int THEKE_SUCHE = 3;

    /** Der POI — die Theke. */
    public static final ResourceKey<PoiType> THEKE_POI =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Schuetzenfest.id("schiessbude_theke"));

    /** Der Beruf. */
    public static final ResourceKey<VillagerProfession> BERUF =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, Schuetzenfest.id("schausteller"));

    private Schausteller() {}

    public static boolean ist(Villager dorfbewohner) {
        return dorfbewohner.getVillagerData().profession().is(BERUF);
    }

    /** Die Schausteller, die an dieser Theke stehen. */
    public static List<Villager> bei(Level level, BlockPos theke) {
        // The counter block grown by 8 on every side, a 17-block cube. Dead villagers and other
        // professions are left out.
        return level.getEntitiesOfClass(Villager.class,
                new AABB(theke).inflate(REICHWEITE), v -> v.isAlive() && ist(v));
    }

    /** Steht ein Schausteller an der Theke? */
    public static boolean bedient(Level level, BlockPos theke) {
        return !bei(level, theke).isEmpty();
    }

    /**
     * Steht der Schausteller an der Losbude? Entscheidend ist, welche Theke
     * ihm am nächsten ist.
     */
    public static boolean amLosstand(Level level, BlockPos pos) {
        // Nächste Theke beider Arten im Umkreis.
        double los = Double.MAX_VALUE;
        double schiess = Double.MAX_VALUE;
        // Scans 7 × 3 × 7 = 147 blocks, one layer above and below the villager.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-THEKE_SUCHE, -1, -THEKE_SUCHE),
                pos.offset(THEKE_SUCHE, 1, THEKE_SUCHE))) {
            BlockState s = level.getBlockState(p);
            if (s.is(KirmesBloecke.LOSBUDE_THEKE)) los = Math.min(los, p.distSqr(pos));
            else if (s.is(KirmesBloecke.SCHIESSBUDE_THEKE)) schiess = Math.min(schiess, p.distSqr(pos));
        }
        // Strict comparison, so a tie goes to the shooting gallery. With no counter nearby both
        // stay at MAX_VALUE and the result is false as well.
        return los < schiess;
    }

    private static void registrieren() {
        ThekenPoi.registrieren(THEKE_POI, 1, 1,
                KirmesBloecke.SCHIESSBUDE_THEKE, KirmesBloecke.LOSBUDE_THEKE);
        // Both the job-site and acquirable-site checks accept only the counter POI.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, BERUF,
                new VillagerProfession(Component.translatable("entity.schuetzenfest.villager.schausteller"),
                        poi -> poi.is(THEKE_POI), poi -> poi.is(THEKE_POI),
                        ImmutableSet.of(), ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_FLETCHER, Int2ObjectMaps.emptyMap()));
    }

    static void register() {
        // The POI and profession are registered before the callback that depends on them.
        registrieren();
        // Rechtsklick auf einen Schausteller kauft an seiner Bude.
        UseEntityCallback.EVENT.register((spieler, level, hand, entity, treffer) -> {
            // Other entities, other villagers and spectators pass on to normal handling.
            if (!(entity instanceof Villager dorfbewohner) || !ist(dorfbewohner)
                    || spieler.isSpectator()) return InteractionResult.PASS;
            // Off-hand use passes, so a click buys at most once, through the main hand.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            // Only the server buys. Both sides still return SUCCESS, which replaces the normal
            // villager interaction.
            if (spieler instanceof ServerPlayer sp) {
                if (amLosstand(level, dorfbewohner.blockPosition())) {
                    LosbudenThekeBlock.losKaufen(sp, dorfbewohner.blockPosition());
                } else {
                    SchiessbudenThekeBlock.rundeKaufen(sp, dorfbewohner.blockPosition());
                }
            }
            return InteractionResult.SUCCESS;
        });
    }
}
