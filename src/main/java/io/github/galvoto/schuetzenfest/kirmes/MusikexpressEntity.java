/*
 * Runs a Musikexpress ride on top of Fahrgeschaeft, handing seat and exit points to
 * MusikexpressGeometrie and turning a synced direction flag into the sign of the target speed.
 * Only the server counts ride ticks while the ride is on. It derives the direction from that count
 * and announces each change. A stone-slab platform is placed once around the entity, using the yaw
 * that beimAufstellen snapped to the grid, and the saved "podest" flag stops it from being placed
 * again. On dismantling, the same position list is used to remove the slabs.
 */
package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Der Musikexpress: 20 Wagen mit je 2 Plätzen fahren über eine bucklige Bahn.
 * Die Fahrtrichtung wechselt in festen Abständen; jeder Wechsel wird mit einem
 * Tusch und einer Meldung an die Mitfahrer angesagt. Beim ersten Tick legt das
 * Fahrgeschäft ein Podest aus Steinstufen um sich herum.
 */
public class MusikexpressEntity extends Fahrgeschaeft {

    /**
     * Synced to clients so both sides read the same sign in zielTempo; only the server tick and
     * schalten write it.
     */
    private static final EntityDataAccessor<Boolean> RUECKWAERTS = SynchedEntityData.defineId(MusikexpressEntity.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Not part of the save data, so after loading the count starts again at 0.
     */
    private int fahrtTicks;
    private boolean podestGelegt;

    public MusikexpressEntity(EntityType<? extends MusikexpressEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RUECKWAERTS, false);
    }

    public boolean rueckwaerts() {
        return entityData.get(RUECKWAERTS);
    }

    @Override public int plaetze() { return MusikexpressGeometrie.PLAETZE; }

    @Override
    protected double hoechstTempo() { return MusikexpressGeometrie.TEMPO; }

    @Override
    protected double zielTempo() {
        if (!an()) {
            return 0;
        }
        // With TEMPO at about 0.0524, a reversed phase aims for about -0.0524 and a switched-off
        // ride aims for 0.
        return rueckwaerts() ? -hoechstTempo() : hoechstTempo();
    }

    @Override
    protected double[] sitz(int platz, double winkel) {
        return MusikexpressGeometrie.sitz(platz, winkel);
    }

    @Override
    protected double[] ausstieg(int platz, double winkel) {
        return MusikexpressGeometrie.ausstieg(platz, winkel);
    }

    @Override
    public Item alsItem() {
        return KirmesItems.MUSIKEXPRESS;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.musikexpress();
    }

    @Override
    public void beimAufstellen(ServerLevel level) {
        // Der Blick wird auf volle 90° gerundet, damit das Podest im Raster liegt.
        float blick = MusikexpressGeometrie.rasterBlick(getYRot());
        setYRot(blick);
        setYBodyRot(blick);
        setYHeadRot(blick);
    }

    @Override
    public void beimAbbauen(ServerLevel level) {
        for (BlockPos pos : podest()) {
            BlockState zustand = level.getBlockState(pos);
            // Nur Stufen im Grundzustand entfernen, wie sie das Podest legt.
            if (zustand.equals(Blocks.SMOOTH_STONE_SLAB.defaultBlockState())) {
                level.removeBlock(pos, false);
            }
        }
    }

    /**
     * PODEST_HALB is 9, so the fields run from -9 to 9 on each axis, giving 19 × 19 = 361
     * positions. Each one is rotated by the current yaw and rounded to a block offset. Because
     * laying and removing both call this, each result depends on the position and yaw at the time
     * of the call.
     */
    private List<BlockPos> podest() {
        BlockPos mitte = blockPosition();
        List<BlockPos> liste = new ArrayList<>();
        for (int[] f : MusikexpressGeometrie.podestFelder()) {
            double[] w = FahrgeschaeftGeometrie.inWelt(new double[] { f[0], 0, f[1] }, getYRot());
            liste.add(mitte.offset((int) Math.round(w[0]), 0, (int) Math.round(w[2])));
        }
        return liste;
    }

    private void podestLegen(ServerLevel level) {
        BlockState stufe = Blocks.SMOOTH_STONE_SLAB.defaultBlockState();
        for (BlockPos pos : podest()) {
            // Only replaceable blocks such as air get a slab, so existing blocks stay as they are.
            // The flag is still set afterwards, so skipped fields are not tried again.
            if (level.getBlockState(pos).canBeReplaced()) {
                level.setBlock(pos, stufe, Block.UPDATE_ALL);
            }
        }
        podestGelegt = true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("podest", podestGelegt);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Fehlt der Eintrag, wird das Podest beim nächsten Tick gelegt.
        podestGelegt = input.getBooleanOr("podest", false);
    }

    /**
     * Jedes Schalten beginnt die Fahrt wieder vorwärts.
     */
    @Override
    public void schalten(boolean an) {
        super.schalten(an);
        // The direction is reset directly without ansagen, so switching plays no tusch.
        fahrtTicks = 0;
        entityData.set(RUECKWAERTS, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Nur der Server zählt die Fahrt und schaltet die Richtung.
        if (level() instanceof ServerLevel level) {
            if (!podestGelegt) {
                podestLegen(level);
            }
            if (!an()) {
                // While the ride is off the count stays at 0, so a restart begins with the forward
                // phase.
                fahrtTicks = 0;
                if (rueckwaerts()) {
                    entityData.set(RUECKWAERTS, false);
                }
                return;
            }
            // Ticks 0–499 give 0/500 = 0, which means forward. Ticks 500–999 give 1, which is odd,
            // so the ride runs backward, and tick 1000 is forward again. The first announcement
            // therefore comes at tick 500, because tick 0 already matches the default of false.
            boolean neu = MusikexpressGeometrie.rueckwaerts(fahrtTicks);
            if (neu != rueckwaerts()) {
                entityData.set(RUECKWAERTS, neu);
                ansagen(level, neu);
            }
            // The count goes up only after the check, so the phase is judged on the value from
            // before this tick.
            fahrtTicks++;
        }
    }

    /**
     * Tusch und Richtungsansage als Meldung über der Aktionsleiste der Mitfahrer.
     */
    private void ansagen(ServerLevel level, boolean rueckwaerts) {
        level.playSound(null, getX(), getY() + 2.0, getZ(),
                ModSounds.FEST_TUSCH, SoundSource.RECORDS, 1.5F, 1.0F);
        Component text = Component.translatable(rueckwaerts
                ? "meldung.schuetzenfest.musikexpress.rueckwaerts"
                : "meldung.schuetzenfest.musikexpress.vorwaerts");
        // Only player passengers get the overlay text; the sound reaches everyone nearby.
        for (Entity mitfahrer : getPassengers()) {
            if (mitfahrer instanceof ServerPlayer spieler) {
                spieler.sendOverlayMessage(text);
            }
        }
    }
}
