package io.github.galvoto.schuetzenfest.kirmes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Ein unsichtbares Licht, das nur besteht, solange in der Nähe ein Fahrgeschäft läuft.
 *
 * Der Block prüft das in festen Abständen per geplantem Tick. Läuft kein Fahrgeschäft mehr in
 * der Nähe, ersetzt er sich durch das, was sein Flüssigkeitszustand hergibt (Luft oder Wasser).
 */
public class FahrgeschaeftLichtBlock extends LightBlock {

    public FahrgeschaeftLichtBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(
            BlockState state, Level level, BlockPos pos, BlockState alt, boolean verschoben) {
        super.onPlace(state, level, pos, alt, verschoben);
        // This runs only on the server. Checking for an existing tick keeps a repeated placement
        // from queuing a second check chain.
        if (level instanceof ServerLevel server && !server.getBlockTicks().hasScheduledTick(pos, this)) {
            server.scheduleTick(pos, this, FahrgeschaeftLicht.PRUEF_TAKT);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
        if (nahesFahrgeschaeftLaeuft(level, pos)) {
            // The next check is queued only from here, so the light lives exactly as long as each
            // check finds a running ride.
            level.scheduleTick(pos, this, FahrgeschaeftLicht.PRUEF_TAKT);
        } else {
            // A waterlogged light leaves water behind and any other leaves air. UPDATE_ALL
            // notifies neighbours and clients.
            level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        }
    }

    /** Ob im Suchbereich um den Block ein eingeschaltetes Fahrgeschäft steht. */
    static boolean nahesFahrgeschaeftLaeuft(ServerLevel level, BlockPos pos) {
        double w = FahrgeschaeftLicht.SUCHWEITE;
        // AABB(pos) covers one block and inflate grows each side. The box is therefore 33 blocks
        // wide in x and z and 13 high.
        AABB suche = new AABB(pos).inflate(w, 6.0, w);
        // Only rides whose an() returns true count. A ride that is switched off lets the light
        // vanish at its next check.
        return !level.getEntitiesOfClass(Fahrgeschaeft.class, suche, Fahrgeschaeft::an)
                .isEmpty();
    }

    /** Das Farblicht der gegebenen Farbe — gibt es dafür keinen Block, das weiße Licht. */
    static net.minecraft.world.level.block.state.BlockState farblicht(String farbe) {
        Block b = KirmesBloecke.FAHRGESCHAEFT_FARBLICHT.get(farbe);
        // An unknown colour falls back to the white light at level 12, not at the colour level.
        return b == null
                ? licht()
                : b.defaultBlockState().setValue(LEVEL, FahrgeschaeftLicht.FARB_STUFE);
    }

    /** Das Licht des äußeren Rings eines großen Fahrgeschäfts. */
    static BlockState aussenlicht() {
        return KirmesBloecke.FAHRGESCHAEFT_LICHT
                .defaultBlockState()
                .setValue(LEVEL, FahrgeschaeftLicht.AUSSEN_STUFE);
    }

    static BlockState licht() {
        return KirmesBloecke.FAHRGESCHAEFT_LICHT.defaultBlockState().setValue(LEVEL, FahrgeschaeftLicht.STUFE);
    }
}
