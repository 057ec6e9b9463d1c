/*
 * Keeps the village halls repaired and tracks which plan positions players have broken. Every
 * tenth server tick the overworld's halls are compared against the map of construction sites. A
 * site is created lazily for each hall that has a non-spectator player nearby and all of its
 * chunks loaded, and it is released as soon as either condition fails or the hall disappears.
 * Overworld block breaks are forwarded, before and after, to HallenreparaturAusnahmen for every
 * hall whose slightly enlarged outline contains the block. On server stop, the sites and the
 * caches of both helpers are reset.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Die Hallenreparatur: hält die Bürgerhallen in Spielernähe über
 * {@link HallenreparaturBaustelle}n instand und merkt sich über
 * {@link HallenreparaturAusnahmen}, was Spieler an ihnen abgebaut haben.
 */
public final class Hallenreparatur {

    private Hallenreparatur() {}

    /** Von Spielern abgebaute Planstellen, die nicht repariert werden; persistent. */
    public static final AttachmentType<List<BlockPos>> ABGEBAUT = AttachmentRegistry.create(
            Schuetzenfest.id("hallenreparatur_abgebaut"),
            builder -> builder.persistent(BlockPos.CODEC.listOf()).initializer(List::of));

    /** Einträge des Nachbaus ({@link HallenreparaturNachbau}); persistent. */
    public static final AttachmentType<List<HallenreparaturNachbau.Eintrag>> NACHGEBAUT = AttachmentRegistry.create(
            Schuetzenfest.id("hallenreparatur_nachgebaut"),
            builder -> builder.persistent(HallenreparaturNachbau.Eintrag.CODEC.listOf()).initializer(List::of));

    /** Takt des Reparatur-Ticks (Ticks). */
    public static final int TAKT = 10;
    /** Takt der Planprüfung (Ticks). */
    public static final int PRUEF_TAKT = 20;
    /** Abstand, in dem ein Spieler die Reparatur einer Halle antreibt. */
    public static final double SPIELER_NAEHE = 96.0;

    /**
     * One site per hall, keyed by HallenLage; both the lookups here and hallen.contains in tick
     * rely on HallenLage equality.
     */
    private static final Map<HallenLage, HallenreparaturBaustelle> BAUSTELLEN = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Hallenreparatur::tick);
        PlayerBlockBreakEvents.BEFORE.register(Hallenreparatur::vorDemAbbau);
        PlayerBlockBreakEvents.AFTER.register(Hallenreparatur::nachDemAbbau);
        // The static state would otherwise outlive the server, so a later start in the same
        // process would reuse stale sites and caches.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            BAUSTELLEN.clear();
            HallenreparaturAusnahmen.vergessen();
            HallenreparaturNachbau.vergessen();
        });
    }

    /** Hilft dieser Dorfbewohner gerade an einer Baustelle? */
    public static boolean hilft(Villager v) {
        // Scans every active site; the first site that reports the villager decides the result.
        for (HallenreparaturBaustelle b : BAUSTELLEN.values()) {
            if (b.hilft(v)) return true;
        }
        return false;
    }

    /** Kasten um die ganze Anlage, vom Kellerboden bis zum First. */
    static AABB umriss(HallenLage lage) {
        return lage.kasten(Hallenmasse.X_MIN, Hallenmasse.X_MAX,
                Hallenmasse.KELLER_BODEN, Hallenmasse.Y_MAX, Hallenmasse.R_MIN, Hallenmasse.R_MAX);
    }

    /** Die Hallen aller Dörfer mit Festwiese. */
    static List<HallenLage> hallen(MinecraftServer server) {
        List<HallenLage> liste = new ArrayList<>();
        // Only villages whose festwiese is present contribute a hall.
        for (Dorf d : Schuetzendorf.lesen(server).doerfer()) {
            d.festwiese().ifPresent(w -> liste.add(HallenLage.von(w)));
        }
        return liste;
    }

    private static void tick(MinecraftServer server) {
        int jetzt = server.getTickCount();
        // Runs only on ticks with remainder 7 modulo TAKT, i.e. on ticks 7, 17, 27 and so on.
        if (jetzt % TAKT != 7) return;
        ServerLevel level = server.overworld();
        // With no players in the overworld the list stays empty, so the removeIf below releases
        // every site.
        List<HallenLage> hallen = level.players().isEmpty()
                ? List.of() : hallen(server);
        // Baustellen von Hallen, die es nicht mehr gibt, freigeben.
        BAUSTELLEN.entrySet().removeIf(e -> {
            boolean weg = !hallen.contains(e.getKey());
            if (weg) e.getValue().freigeben();
            return weg;
        });
        // TAKT - 3 is 7, so the plan check runs on ticks 7, 27, 47 and so on, which is every
        // second repair run.
        boolean pruefen = jetzt % PRUEF_TAKT == TAKT - 3;
        for (HallenLage lage : hallen) {
            if (!spielerNah(level, lage) || !geladen(level, lage)) {
                // The site is released, not just dropped, whenever its hall leaves the player
                // radius or has unloaded chunks.
                HallenreparaturBaustelle alt = BAUSTELLEN.remove(lage);
                if (alt != null) alt.freigeben();
                continue;
            }
            // A new site is constructed from the hall location the first time the hall qualifies.
            HallenreparaturBaustelle b = BAUSTELLEN.computeIfAbsent(lage, HallenreparaturBaustelle::new);
            if (pruefen) b.pruefen(level);
            b.arbeiten(level);
        }
    }

    /** Ist ein Spieler, der nicht zuschaut, nah genug an der Hallenmitte? */
    private static boolean spielerNah(ServerLevel level, HallenLage lage) {
        // The hall centre is taken at local x 0, y 0, r 15.
        Vec3 mitte = lage.weltMitte(0, 0, 15);
        for (ServerPlayer s : level.players()) {
            if (s.isSpectator()) continue;
            // Squared distances avoid a square root: 96 blocks becomes 9216.
            if (s.distanceToSqr(mitte) <= SPIELER_NAEHE * SPIELER_NAEHE) return true;
        }
        return false;
    }

    /** Sind alle Chunks unter dem Umriss geladen? */
    static boolean geladen(ServerLevel level, HallenLage lage) {
        AABB k = umriss(lage);
        // Loading is tracked per chunk column, so any height works; the origin height is used.
        int y = lage.ursprung().getY();
        // Converts block edges to chunk indices with >> 4, taking one less than maxX first. For a
        // box from x 0 to 32 this gives (0 >> 4) = 0 up to (31 >> 4) = 1, i.e. chunks 0 and 1 but
        // not 2.
        for (int cx = (int) Math.floor(k.minX) >> 4;
             cx <= ((int) Math.floor(k.maxX) - 1) >> 4; cx++) {
            for (int cz = (int) Math.floor(k.minZ) >> 4;
                 cz <= ((int) Math.floor(k.maxZ) - 1) >> 4; cz++) {
                if (!level.isLoaded(new BlockPos(cx << 4, y, cz << 4))) return false;
            }
        }
        return true;
    }

    // --- Abbau durch Spieler -------------------------------------------------

    /** Hallen, in deren Umriss (zwei Blöcke erweitert) diese Position liegt. */
    private static List<HallenLage> hallenBei(ServerLevel level, BlockPos pos) {
        List<HallenLage> liste = new ArrayList<>();
        Vec3 mitte = Vec3.atCenterOf(pos);
        for (HallenLage lage : hallen(level.getServer())) {
            // The outline is widened by two blocks, so a break just outside the hall still reaches
            // HallenreparaturAusnahmen, whose watched area also reaches UMKREIS (two) blocks
            // around the break.
            if (umriss(lage).inflate(2).contains(mitte)) liste.add(lage);
        }
        return liste;
    }

    private static @Nullable ServerLevel oberwelt(Level level) {
        // Only the overworld counts, matching tick, which handles halls only there; breaks in
        // other dimensions return null and are ignored.
        return level instanceof ServerLevel s && s == s.getServer().overworld() ? s : null;
    }

    private static boolean vorDemAbbau(Level level, Player spieler, BlockPos pos,
            BlockState zustand, @Nullable BlockEntity blockEntity) {
        ServerLevel s = oberwelt(level);
        if (s != null) {
            for (HallenLage lage : hallenBei(s, pos)) {
                // The before-snapshot must be taken for each affected hall before the block
                // disappears, so nachDemAbbau can find positions lost with it.
                HallenreparaturAusnahmen.vorDemAbbau(s, lage, pos);
            }
        }
        return true;   // der Abbau wird nie verhindert
    }

    private static void nachDemAbbau(Level level, Player spieler, BlockPos pos,
            BlockState zustand, @Nullable BlockEntity blockEntity) {
        ServerLevel s = oberwelt(level);
        if (s != null) {
            for (HallenLage lage : hallenBei(s, pos)) {
                HallenreparaturAusnahmen.nachDemAbbau(s, lage, pos, zustand);
            }
        }
    }

}
