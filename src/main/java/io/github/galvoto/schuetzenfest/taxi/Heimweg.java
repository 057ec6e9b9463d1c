package io.github.galvoto.schuetzenfest.taxi;

import io.github.galvoto.schuetzenfest.ModSounds;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Taxifahrt vom Taxistand zum Bett des Spielers.
public final class Heimweg {
    private Heimweg() {}

    /// Das Bett, an dem der Spieler wieder erscheint – nur in seiner aktuellen Dimension
    /// und nur, wenn dort noch ein Bett steht.
    public static Optional<BlockPos> zuhause(ServerPlayer spieler) {
        ServerPlayer.RespawnConfig plan = spieler.getRespawnConfig();
        // Only a respawn point in the player's current dimension counts, because the position is
        // then looked up in this level.
        if (plan == null || !plan.respawnData().dimension().equals(spieler.level().dimension())) {
            //kein Respawnpunkt oder in einer anderen Dimension
            return Optional.empty();
        }
        BlockPos pos = plan.respawnData().pos();
        // If any other block stands at the respawn position, for example after the bed was broken,
        // there is no home.
        if (!(spieler.level().getBlockState(pos).getBlock() instanceof BedBlock)) {
            //der Respawnpunkt ist kein Bett
            return Optional.empty();
        }
        return Optional.of(pos);
    }

    /// Bestellt ein [TaxiEntity] an den Stand, sofern für den Spieler nicht schon eines
    /// unterwegs ist, er ein Bett hat und die Fahrt sich lohnt.
    public static void bestellen(ServerPlayer spieler, BlockPos stand, Direction vorn) {
        ServerLevel welt = spieler.level();
        // Any taxi within 64 blocks of the stand carrying this player counts as already ordered,
        // except taxis in phase 3.
        boolean schonBestellt = !welt.getEntitiesOfClass(TaxiEntity.class,
                new AABB(stand).inflate(64),
                t -> spieler.getUUID().equals(t.fahrgast()) && t.phase() != 3)
                .isEmpty();
        if (schonBestellt) {
            melden(spieler, "meldung.schuetzenfest.taxi.schon_da");
            return;
        }
        Optional<BlockPos> bett = zuhause(spieler);
        if (bett.isEmpty()) {
            melden(spieler, "meldung.schuetzenfest.taxi.kein_bett");
            return;
        }
        // Only horizontal offsets are passed; height difference plays no part.
        if (!TaxiRegeln.lohntSich(bett.get().getX() - stand.getX(), bett.get().getZ() - stand.getZ())) {
            melden(spieler, "meldung.schuetzenfest.taxi.zu_nah");
            return;
        }
        TaxiEntity taxi = Taxi.TAXI.create(welt, EntitySpawnReason.EVENT);
        // If create returns null, nothing is ordered and no message is sent.
        if (taxi == null) return;
        Direction fahrt = vorn.getClockWise();
        //Haltepunkt zwei Blöcke vor dem Stand
        Vec3 halt = Vec3.atBottomCenterOf(stand).add(vorn.getStepX() * 2.0, 0, vorn.getStepZ() * 2.0);
        taxi.bestellen(spieler.getUUID(), halt, fahrt.toYRot());
        // The confirmation is sent only if the entity actually joined the level.
        if (welt.addFreshEntity(taxi)) {
            melden(spieler, "meldung.schuetzenfest.taxi.bestellt");
        }
    }

    /// Setzt den Gast am Ziel ab: neben dem Bett, oder – wenn kein Platz gefunden wird –
    /// am Ausstieg des Taxis.
    static void ankommen(ServerPlayer gast, TaxiEntity taxi) {
        Optional<BlockPos> bett = zuhause(gast);
        ServerLevel welt = gast.level();
        // The target is found while the guest still rides. If a bed exists but has no standing
        // place, the fallback below also reports kein_bett.
        Optional<Vec3> ziel = bett.flatMap(b -> standplatz(welt, b));
        gast.stopRiding();
        if (ziel.isEmpty()) {
            Vec3 aus = taxi.platzInWelt(TaxiRegeln.AUSSTIEG);
            gast.teleportTo(aus.x, aus.y, aus.z);
            melden(gast, "meldung.schuetzenfest.taxi.kein_bett");
            return;
        }
        Vec3 z = ziel.get();
        gast.teleportTo(z.x, z.y, z.z);
        // Clears fall distance from the ride so that arrival causes no fall damage.
        gast.resetFallDistance();
        welt.playSound(null, z.x, z.y, z.z, ModSounds.TAXI_HUPE, SoundSource.NEUTRAL, 0.4F, 1.0F);
        melden(gast, "meldung.schuetzenfest.taxi.zu_hause");
    }

    /// Nächster Standplatz um das Bett: zwei freie Blöcke über festem, nicht schwebendem
    /// Boden ohne Laub, in Ringen wachsenden Abstands gesucht.
    public static Optional<Vec3> standplatz(ServerLevel welt, BlockPos bett) {
        // Searches square rings of radius 1 to 24, and the first ring with any valid spot wins.
        // Example: in ring 3, corner (3, 3) has squared distance 18 and still beats (4, 0) in ring
        // 4, which has 16.
        for (int r = 1; r <= 24; r++) {
            BlockPos bester = null;
            int abstand = Integer.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // nur der Ring
                    // Only strictly closer spots are checked within a ring; on a tie the first one
                    // found stays.
                    if (dx * dx + dz * dz >= abstand) continue;
                    int x = bett.getX() + dx, z = bett.getZ() + dz;
                    // y is the block just above the top motion-blocking non-leaf block, where the
                    // feet would stand.
                    int y = welt.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    if (!TaxiRegeln.bodenNah(y - bett.getY())) continue;
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState boden = welt.getBlockState(p.below());
                    if (!frei(welt, p) || !frei(welt, p.above())
                            || boden.is(BlockTags.LEAVES)
                            || !boden.isFaceSturdy(welt, p.below(), Direction.UP)
                            || !gewachsen(welt, p.below())) continue;
                    abstand = dx * dx + dz * dz;
                    bester = p;
                }
            }
            if (bester != null) return Optional.of(Vec3.atBottomCenterOf(bester));
        }
        return Optional.empty();
    }

    /// Liegen unter dem Boden noch zwei nicht freie Blöcke?
    private static boolean gewachsen(ServerLevel welt, BlockPos boden) {
        // Two non-free blocks under the ground rule out standing on a thin layer with air beneath.
        for (int i = 1; i <= 2; i++) {
            if (frei(welt, boden.below(i))) return false;
        }
        return true;
    }

    /**
     * Fluids count as occupied even though they have no collision shape.
     */
    private static boolean frei(ServerLevel welt, BlockPos p) {
        return welt.getBlockState(p).getCollisionShape(welt, p).isEmpty()
                && welt.getFluidState(p).isEmpty();
    }

    private static void melden(ServerPlayer spieler, String schluessel) {
        // Shown as an overlay above the hotbar, not in chat.
        spieler.sendOverlayMessage(Component.translatable(schluessel).withStyle(ChatFormatting.YELLOW));
    }
}
