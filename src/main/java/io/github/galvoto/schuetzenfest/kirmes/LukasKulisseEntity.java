package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** Die Kulisse des Hau-den-Lukas, verankert an einem Amboss. */
public class LukasKulisseEntity extends Entity {

    /** Wie oft der Server den Anker prüft, in Ticks. */
    static final int PRUEF_TAKT = 20;

    /** Der Amboss, an dem die Kulisse hängt. */
    private BlockPos anker = BlockPos.ZERO;

    /** Was die Skala am Mast gerade zeigt, -1 in Ruhe. */
    private int spitze = -1;

    /** Wie viele Ticks der Schlitten schon unten liegt, während noch etwas angezeigt wird. */
    private int ruhig;

    public LukasKulisseEntity(EntityType<? extends LukasKulisseEntity> type, Level level) {
        super(type, level);
        // The backdrop never moves or collides.
        noPhysics = true;
    }

    /** Erzeugt die Kulisse hinter dem Amboss, zur Blickrichtung gedreht. */
    public static LukasKulisseEntity erstellen(Level level, BlockPos amboss, Direction vorwaerts) {
        LukasKulisseEntity e = new LukasKulisseEntity(KirmesEntities.LUKAS_KULISSE, level);
        double vor = LukasKulisse.HALB;
        // The entity stands 1.5 blocks behind the anvil centre, against the facing, and is rotated
        // to the facing.
        e.setPos(amboss.getX() + 0.5 - vorwaerts.getStepX() * vor,
                amboss.getY(),
                amboss.getZ() + 0.5 - vorwaerts.getStepZ() * vor);
        e.setYRot(vorwaerts.toYRot());
        e.anker = amboss.immutable();
        return e;
    }

    /** Stellt die Kulisse auf, wenn am Amboss eine Skala der Länge 5 steht und in der Nähe
     *  noch keine Kulisse ist. Sonst null. */
    public static LukasKulisseEntity aufstellen(ServerLevel level, BlockPos amboss, Direction vorwaerts) {
        // The scale must begin on the block directly in front of the anvil and be exactly five
        // blocks long.
        BlockPos fuss = amboss.relative(vorwaerts);
        if (!level.isLoaded(amboss)
                || !level.getBlockState(amboss).is(KirmesBloecke.LUKAS_AMBOSS)
                || !LukasSkalaBlock.istSkala(level.getBlockState(fuss))
                || LukasSkalaBlock.laenge(level, fuss) != 5) {
            return null;
        }
        // Built before the neighbour check. It is not yet in the level, so it cannot find itself
        // there.
        LukasKulisseEntity neu = erstellen(level, amboss, vorwaerts);
        // Anvil block grown by 2 on each side: a 5x5x5 search box.
        AABB umkreis = new AABB(amboss).inflate(2);
        if (!level.getEntitiesOfClass(LukasKulisseEntity.class, umkreis).isEmpty()) {
            return null;
        }
        level.addFreshEntity(neu);
        return neu;
    }

    public BlockPos anker() {
        return anker;
    }

    /** Der unterste Block der Skala am Mast. */
    public BlockPos mastFuss() {
        Direction d = Direction.fromYRot(getYRot());
        // From 1.5 behind the anvil centre to 2.5 forward ends one block in front of the anvil,
        // the same block as fuss in aufstellen. Example: anvil x = 0 facing east gives entity x =
        // -1.0 and mast x = 1.5, so block 1.
        double weit = LukasKulisse.MAST_VORN + 0.5;
        return BlockPos.containing(getX() + d.getStepX() * weit,
                getY() + 0.5,
                getZ() + d.getStepZ() * weit);
    }

    /** Was der Mast gerade zeigt: -1 in Ruhe, sonst die erreichte Stufe,
     *  `LukasLampen.GLOCKE` wenn die Glocke läutet. */
    public int anzeige() {
        return spitze;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            // Checked only every 20 ticks and only when loaded, so an unloaded anchor never
            // removes the backdrop.
            if (tickCount % PRUEF_TAKT == 0
                    && level.isLoaded(anker)
                    && !level.getBlockState(anker).is(KirmesBloecke.LUKAS_AMBOSS)) {
                discard();
            }
            // The server does not track the display; it ends here.
            return;
        }
        kraftanzeige();
    }

    /** Trägt auf dem Client die Anzeige am Mast nach, aus dem Zustand der Skalablöcke. */
    private void kraftanzeige() {
        BlockPos fuss = mastFuss();
        /* Von unten nach oben nach dem Schlitten suchen */
        int hoehe = 6;
        int schlitten = -1;
        boolean liegt = false;
        for (int i = 0; i < hoehe; i++) {
            BlockState s = level().getBlockState(fuss.above(i));
            if (!LukasSkalaBlock.istSkala(s)) break;
            if (s.getValue(LukasSkalaBlock.SCHLITTEN)) {
                schlitten = s.getValue(LukasSkalaBlock.LAEUTET)
                        ? LukasLampen.GLOCKE : i;
                /* ganz unten, ohne Schub und nicht im Fallen */
                liegt = i == 0
                        && s.getValue(LukasSkalaBlock.SCHUB) == 0
                        && !s.getValue(LukasSkalaBlock.FAELLT);
                break;
            }
        }
        spitze = LukasLampen.naechsteSpitze(spitze, schlitten, liegt, ruhig);
        // ruhig counts only while something is shown and the sled lies at rest. Anything else
        // starts the count over.
        ruhig = spitze == -1 || !liegt ? 0 : ruhig + 1;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double abstand) {
        return abstand < 128 * 128;
    }

    /**
     * Nothing is synced; each client derives the display from the block states it sees.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        int[] werte = input.getIntArray("anker").orElse(new int[0]);
        // A missing or malformed array leaves the current anchor, BlockPos.ZERO on a fresh entity.
        if (werte.length == 3) {
            anker = new BlockPos(werte[0], werte[1], werte[2]);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putIntArray("anker", new int[]{anker.getX(), anker.getY(), anker.getZ()});
    }
}
