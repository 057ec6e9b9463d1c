/*
 * Once per second, every living non-spectator player who carries a drunkenness attachment gets a
 * random roll, and players at stage ABSOLUT who roll under the chance collapse. A collapse briefly
 * blinds and slows the player, caps their beer count and raises low health. It then finds the
 * nearest cot through the point-of-interest manager, teleports the player onto it, gives them
 * water and bills them from their tokens. The income goes to the club cash, and the player gets a
 * paper bill. Cots can only be found once register() has bound the POI type to the cot block.
 */
package io.github.galvoto.schuetzenfest.sanitaet;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzConfig;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.festplatz.Getraenk;
import io.github.galvoto.schuetzenfest.festplatz.Rausch;
import io.github.galvoto.schuetzenfest.festplatz.SpielerRausch;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.AABB;

/**
 * Der Sanitaetsdienst: wer absolut betrunken ist, kippt um, wird zur naechsten
 * Sanitaetsliege gebracht und bekommt eine Rechnung.
 */
public final class Sanitaetsdienst {

    private Sanitaetsdienst() {
    }

    /** POI-Typ der Sanitaetsliege, damit Liegen in der Naehe gefunden werden. */
    public static final ResourceKey<PoiType> LIEGE_POI =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Schuetzenfest.id("sani_liege"));

    /**
     * Naechste Liege im Radius mit Platz darueber. Eine freie Liege wird
     * bevorzugt; sind alle belegt, die naechste belegte.
     */
    public static Optional<BlockPos> naechsteLiege(ServerLevel level, BlockPos von, int radius) {
        // The search takes cots at any occupancy. It drops positions whose chunk is not loaded or
        // whose block is no longer a cot, keeps only cots with headroom, and sorts by squared
        // distance from the start position.
        List<BlockPos> liegen = level.getPoiManager()
                .getInRange(t -> t.is(LIEGE_POI), von, radius, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .filter(p -> level.isLoaded(p) && level.getBlockState(p).is(Sanitaet.LIEGE))
                .filter(p -> platzDarueber(level, p))
                .sorted(Comparator.comparingDouble(p -> p.distSqr(von)))
                .toList();
        // The first cot with no player on it wins; if every cot is taken, the nearest one is used
        // anyway. The result is empty only when no valid cot exists at all.
        return liegen.stream().filter(p -> frei(level, p)).findFirst()
                .or(() -> liegen.stream().findFirst());
    }

    /** Sind die zwei Bloecke ueber der Liege ohne Kollision? */
    private static boolean platzDarueber(ServerLevel level, BlockPos liege) {
        // Two blocks of headroom, so a player standing on the cot fits.
        for (BlockPos p : new BlockPos[]{liege.above(), liege.above(2)}) {
            // Only collision counts, so blocks without a collision shape above the cot still leave
            // room.
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Liegt schon ein Spieler auf der Liege? */
    private static boolean frei(ServerLevel level, BlockPos liege) {
        // One box covers the block above, widened by 0.2 sideways, and one covers the cot's own
        // block. A player placed 0.6 above the cot's base reaches into both boxes.
        return level.getEntitiesOfClass(Player.class, new AABB(liege.above())
                .inflate(0.2, 0, 0.2)).isEmpty()
                && level.getEntitiesOfClass(Player.class, new AABB(liege)).isEmpty();
    }

    /** Umfallen mit dem Standard-Suchradius. */
    public static Optional<BlockPos> umfallen(ServerPlayer p) {
        return umfallen(p, SanitaetsRegeln.SUCHRADIUS);
    }

    /** Laesst den Spieler umkippen und bringt ihn zur naechsten Liege im Radius. */
    public static Optional<BlockPos> umfallen(ServerPlayer p, int radius) {
        ServerLevel level = p.level();

        p.sendOverlayMessage(Component.translatable(SanitaetTexte.UMGEKIPPT));
        p.removeEffect(MobEffects.NAUSEA);
        // The blindness lasts 60 ticks at the lowest level, with particles and icon hidden.
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                SanitaetsRegeln.OHNMACHT_TICKS, 0, false, false, false));
        // Amplifier 4 means slowness level V for the same 60 ticks.
        p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,
                SanitaetsRegeln.OHNMACHT_TICKS, 4, false, false, false));
        // Rausch senken, Gesundheit auf mindestens 10 auffuellen
        Rausch r = SpielerRausch.rausch(p);
        // The record is rebuilt with the beer count capped. The fifth component is set to the
        // current game time, and all other components are carried over unchanged.
        p.setAttached(SpielerRausch.RAUSCH, new Rausch(SanitaetsRegeln.biereDanach(r.biere()), r.spitze(),
                r.spitzeTag(), r.letzterTrunk(), level.getGameTime(), r.kotzenAb(), r.geschwaecht()));
        // Health is only ever raised. With health 4 and maximum 20 it becomes 10; health 14 stays
        // as it is; a player whose maximum is below 10 is filled to that maximum.
        if (p.getHealth() < 10.0F) {
            p.setHealth(Math.min(10.0F, p.getMaxHealth()));
        }

        Optional<BlockPos> liege = naechsteLiege(level, p.blockPosition(), radius);
        // The effects and the beer cap are already applied at this point. Without a cot there is
        // only a fall sound and a chat message: no teleport, no water and no bill.
        if (liege.isEmpty()) {
            level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_SMALL_FALL, SoundSource.PLAYERS, 1f, 0.8f);
            p.sendSystemMessage(Component.translatable(SanitaetTexte.KEIN_ZELT));
            return liege;
        }
        BlockPos pos = liege.get();

        // Vom Reittier absteigen, dann auf die Liege.
        p.stopRiding();
        // The +0.5 offsets centre the player on the block. The +0.6 puts them just above the cot's
        // 9-pixel top, which is 0.5625 high.
        p.teleportTo(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5);
        // Clears the fall distance built up so far, so the teleport does not end in fall damage.
        p.resetFallDistance();
        p.sendSystemMessage(Component.translatable(SanitaetTexte.AUFGEWACHT));

        // Ein Wasser zum Aufwachen.
        Wertmarken.geben(p, new ItemStack(FestplatzItems.getraenk(Getraenk.WASSER)));

        // Mit den vorhandenen Marken abrechnen; im Kreativmodus gilt alles als bezahlt,
        // ohne Abbuchung. Die Vereinskasse verbucht die Einnahme.
        SanitaetsRegeln.Rechnung rechnung = SanitaetsRegeln.abrechnen(
                p.hasInfiniteMaterials() ? SanitaetsRegeln.summe() : Wertmarken.zaehle(p));
        // In creative mode the bill is settled as fully paid, with nothing deducted or booked.
        // Otherwise, with 3 tokens and a total of 5, 3 are deducted and booked and 2 stay open;
        // with 0 tokens nothing is deducted or booked.
        if (!p.hasInfiniteMaterials() && rechnung.bezahlt() > 0) {
            Wertmarken.abbuchen(p, rechnung.bezahlt());
            // The income is booked at the cot's position.
            Vereinskassen.einnehmen(level, pos, Buchungsart.SANITAETSDIENST, rechnung.bezahlt());
        }
        // The bill is handed over even when nothing could be paid.
        Wertmarken.geben(p, rechnungsZettel(rechnung)); // er soll nachlesen, was der Spass gekostet hat
        // Exactly one message is sent: the paid message when nothing is open, otherwise the open
        // message with the total, the amount paid and the amount still open.
        p.sendSystemMessage(rechnung.offen() == 0
                ? Component.translatable(SanitaetTexte.BEZAHLT, rechnung.summe())
                : Component.translatable(SanitaetTexte.OFFEN,
                rechnung.summe(), rechnung.bezahlt(), rechnung.offen()));

        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 0.8f, 1f);
        return liege;
    }

    /** Die Rechnung als Papier, die Posten in der Beschreibung. */
    public static ItemStack rechnungsZettel(SanitaetsRegeln.Rechnung r) {
        ItemStack zettel = new ItemStack(Items.PAPER);
        zettel.set(DataComponents.CUSTOM_NAME, Component.translatable(SanitaetTexte.RECHNUNG));
        // The lore lines are the two unit prices, the total, the paid and open amounts, and a
        // closing greeting.
        zettel.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable(SanitaetTexte.RECHNUNG_ZEILE_EINSATZ, SanitaetsRegeln.EINSATZ),
                Component.translatable(SanitaetTexte.RECHNUNG_ZEILE_WASSER, SanitaetsRegeln.WASSER),
                Component.translatable(SanitaetTexte.RECHNUNG_ZEILE_SUMME, r.summe()),
                Component.translatable(SanitaetTexte.RECHNUNG_ZEILE_BEZAHLT, r.bezahlt(), r.offen()),
                Component.translatable(SanitaetTexte.RECHNUNG_ZEILE_GRUSS))));
        return zettel;
    }

    // --- Der Tick: wer gerade besoffen genug zum Fallen ist ---

    /** Einmal pro Sekunde wird fuer jeden Spieler gewuerfelt. */
    private static void sekunde(MinecraftServer server) {
        // The same config switch that turns off drunkenness also stops every collapse.
        if (!FestplatzConfig.aktuell().angeheitert()) {
            // Rausch ist abgeschaltet: niemand kippt um.
            return;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players who never received the attachment are not rolled for.
            if (p.isAlive() && !p.isSpectator() && p.hasAttached(SpielerRausch.RAUSCH)) {
                // The roll lies in [0, 1), so at a chance of 0.05 a player at ABSOLUT collapses
                // about once every 20 seconds on average.
                if (SanitaetsRegeln.kipptUm(SpielerRausch.rausch(p).stufe(),
                        ThreadLocalRandom.current().nextDouble())) {
                    // The default radius is 16 * 12 = 192 blocks.
                    umfallen(p);
                }
            }
        }
    }

    static void register() {
        // Once this binds the cot block to the POI key, placed cots become known to the POI
        // manager and naechsteLiege can find them.
        PoiHelper.register(LIEGE_POI.identifier(), 1, 1, Sanitaet.LIEGE);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 12, 32, 52 and so on, once every 20 ticks.
            if (server.getTickCount() % 20 == 12) {
                sekunde(server);
            }
        });
    }
}
