package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Das Kinderkarussell der Kirmes. Sitze und Fahrzeuge kommen aus
 * {@link KinderkarussellGeometrie}. Oben hängt eine Glocke, die beim Einschalten,
 * auf Klick eines Mitfahrers und ab und zu durch Kinder im Feuerwehrauto läutet.
 */
public class KinderkarussellEntity extends Fahrgeschaeft {

    /** Zähler der Glockenschläge; jede Änderung lässt die Glocke beim Client ausschwingen. */
    private static final EntityDataAccessor<Integer> GLOCKE =
            SynchedEntityData.defineId(KinderkarussellEntity.class, EntityDataSerializers.INT);

    /** Abstand in Ticks, in dem ein Kind im Feuerwehrauto läuten darf. */
    private static final int KINDER_TAKT = 40;

    /**
     * Starts one full GLOCKE_PAUSE (15) before tick 0. This makes 0 - (-15) = 15 pass the pause
     * check, so the bell can ring right after spawning.
     */
    private int letzterSchlag = -15;
    /**
     * Set far enough back that tickCount - glockeSeit exceeds GLOCKE_SCHWINGT (30) from the start.
     * The bell hangs still until the first synced strike, and on the server it never swings.
     */
    private int glockeSeit = -1_000;

    public KinderkarussellEntity(EntityType<? extends KinderkarussellEntity> art, Level welt) {
        super(art, welt);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder daten) {
        super.defineSynchedData(daten);
        daten.define(GLOCKE, 0);
    }

    @Override public int plaetze() { return KinderkarussellGeometrie.PLAETZE; }
    @Override protected double hoechstTempo() { return KinderkarussellGeometrie.TEMPO; }
    @Override protected double[] sitz(int platz, double winkel) { return KinderkarussellGeometrie.sitz(platz, winkel); }
    @Override protected double[] ausstieg(int platz, double winkel) { return KinderkarussellGeometrie.ausstieg(platz, winkel); }

    @Override public Item alsItem() { return KirmesItems.KINDERKARUSSELL; }

    @Override protected FahrgeschaeftHuelle huellenFormen() { return FahrgeschaeftHuellen.kinderkarussell(); }

    /** Nur Dorfbewohnerkinder fahren mit. */
    @Override protected boolean nimmtMit(Villager dorfbewohner) { return dorfbewohner.isBaby(); }

    // --- Glocke ---

    @Override
    public void schalten(boolean an) {
        // Read before super.schalten changes the state, so only an off-to-on switch rings and
        // switching on again while running stays silent.
        boolean vorher = an();
        super.schalten(an);
        // Nur beim Einschalten läuten.
        if (an && !vorher) laeuten();
    }

    @Override
    protected InteractionResult mobInteract(Player akteur, InteractionHand hand) {
        // Mitfahrer läuten per Klick; wer schleicht, bekommt die normale Interaktion.
        if (akteur.getVehicle() == this && !akteur.isShiftKeyDown()) {
            // The client also returns SUCCESS, so a rider's click is not handed on to the normal
            // interaction.
            if (!level().isClientSide()) laeuten();
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(akteur, hand);
    }

    /**
     * Schlägt die Glocke an, sofern die Pause seit dem letzten Schlag vorbei ist.
     *
     * @return Ob geschlagen wurde (false: Pause, oder auf dem Client)
     */
    public boolean laeuten() {
        if (level().isClientSide() || tickCount - letzterSchlag < KinderkarussellGeometrie.GLOCKE_PAUSE) return false;
        letzterSchlag = tickCount;
        // Only the change reaches the client. The count itself just grows by one per strike.
        entityData.set(GLOCKE, entityData.get(GLOCKE) + 1);
        // Played 5.5 blocks above the entity, where the bell hangs. With a null player the sound
        // goes to every nearby player.
        level().playSound(null, getX(), getY() + 5.5, getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 0.7F, 1.7F);
        return true;
    }

    /** Wie oft die Glocke bisher geschlagen wurde. */
    public int glockenSchlaege() { return entityData.get(GLOCKE); }

    /** Auslenkung der Glocke seit dem letzten Schlag, für die Darstellung. */
    public float glockenSchwung(float partialTick) {
        return (float) KinderkarussellGeometrie.glockenSchwung(tickCount - glockeSeit + partialTick);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> daten) {
        super.onSyncedDataUpdated(daten);
        // The client notes the tick of each change as the start of the swing. The server never
        // sets glockeSeit.
        if (GLOCKE.equals(daten) && level().isClientSide()) glockeSeit = tickCount;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on the server only, only while the ride is on, and only every KINDER_TAKT (40)
        // ticks.
        if (!(level() instanceof ServerLevel) || !an() || tickCount % KINDER_TAKT != 0) return;

        // Das erste Kind im Feuerwehrauto, das den Zufall trifft, läutet.
        for (Entity mitfahrer : getPassengers()) {
            // Each child in a fire-truck seat gets a one-in-four chance. The first hit rings and
            // ends the loop, so there is at most one attempt per KINDER_TAKT.
            if (mitfahrer instanceof Villager kind
                    && KinderkarussellGeometrie.fahrzeug(platzVon(kind)) == KinderkarussellGeometrie.Fahrzeug.FEUERWEHRAUTO
                    && random.nextInt(4) == 0) {
                // Returns even when laeuten refuses because a rider rang within the last
                // GLOCKE_PAUSE ticks.
                laeuten();
                return;
            }
        }
    }
}
