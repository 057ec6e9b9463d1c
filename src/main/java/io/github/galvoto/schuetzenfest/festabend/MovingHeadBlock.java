package io.github.galvoto.schuetzenfest.festabend;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Ein Moving Head mit wechselnden Farben.
 *
 * Die Farbe wechselt nach der Weltzeit und ist je nach Position versetzt,
 * damit nicht alle Köpfe im gleichen Rhythmus wechseln.
 * <p>
 * {@code TRAVERSE} hält fest, ob direkt darüber eine Lichttraverse hängt.
 *
 * @see MovingHeadBlockEntity
 */
public class MovingHeadBlock extends LichtBlock implements EntityBlock {
    /** Richtung des Kopfes. */
    public static final EnumProperty<Strahlrichtung> KOPF = EnumProperty.create("kopf", Strahlrichtung.class);

    /**
     * Reuses the property object of LichtstrahlBlock, so both blocks share one property name and
     * value range for the colour.
     */
    public static final IntegerProperty FARBE = LichtstrahlBlock.FARBE;

    /** Ob unmittelbar darüber eine Lichttraverse sitzt. */
    public static final BooleanProperty TRAVERSE = BooleanProperty.create("traverse");

    public MovingHeadBlock(BlockBehaviour.Properties eigenschaften) {
        // Form reicht bis zur Oberkante, zur Aufhängung hin.
        super(eigenschaften, new double[][]{{3, 3, 3, 13, 16, 13}}, false, Lichtart.MOVING_HEAD);
        // Runs after the LichtBlock constructor, so these three values are set on top of the
        // default state built there.
        registerDefaultState(defaultBlockState()
                .setValue(KOPF, Strahlrichtung.UNTEN)
                .setValue(FARBE, 0)
                .setValue(TRAVERSE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Must come after the super call so the LichtBlock properties such as AN and SZENE also
        // exist; setValue on an unregistered property throws.
        builder.add(new Property[]{KOPF, FARBE, TRAVERSE});
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext kontext) {
        // A head placed directly under a truss starts with TRAVERSE already true.
        return anTraverse(super.getStateForPlacement(kontext), kontext.getLevel(), kontext.getClickedPos());
    }

    @Override
    protected void onPlace(BlockState neu, Level level, BlockPos pos, BlockState vorher, boolean verschoben) {
        super.onPlace(neu, level, pos, vorher, verschoben);
        // Catches states placed without a placement context. Block states are shared instances, so
        // a reference comparison is enough to detect a change.
        BlockState aktualisiert = anTraverse(neu, level, pos);
        if (aktualisiert != neu && !level.isClientSide()) {
            // Only the server writes, and only clients are told; no neighbour updates follow.
            level.setBlock(pos, aktualisiert, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Only the block above affects TRAVERSE; changes on other sides leave the state untouched.
     */
    @Override
    protected BlockState updateShape(BlockState aktuell, LevelReader level, ScheduledTickAccess plan, BlockPos pos,
                                     Direction richtung, BlockPos nachbar, BlockState nachbarzustand, RandomSource zufall) {
        // Die Traverse kann unter dem Kopf weggebaggert oder neu darüber gehängt werden.
        return richtung == Direction.UP
                ? anTraverse(aktuell, level, pos)
                : aktuell;
    }

    /**
     * Setzt {@link #TRAVERSE} passend zum Block darüber.
     */
    static BlockState anTraverse(BlockState zustand, BlockGetter welt, BlockPos pos) {
        return zustand.setValue(TRAVERSE, welt.getBlockState(pos.above()).is(FestabendBloecke.LICHTTRAVERSE));
    }

    @Override
    public Optional<Strahlrichtung> strahl(BlockState zustand) {
        // The moving head reports no beam direction.
        return Optional.empty();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState zustand) {
        return new MovingHeadBlockEntity(pos, zustand);
    }

    @Override
    protected void tick(BlockState zustand, ServerLevel level, BlockPos pos, RandomSource zufall) {
        // Colour and head direction are only refreshed while the light is on.
        if (zustand.getValue(AN)) {
            // Farbwechsel im festen Schlag von 10 Ticks (halbe Sekunde),
            // je Moving Head über die Position versetzt.
            long schlag = level.getGameTime() / 10;
            int versatz = versatz(pos);

            Lichtszene szene = zustand.getValue(SZENE);
            // Kopf bleibt nach unten gerichtet.
            BlockState neu = zustand.setValue(KOPF, Strahlrichtung.UNTEN)
                    .setValue(FARBE, Lichtfarben.index(szene, schlag, versatz));
            // Nur an die Clients melden.
            if (neu != zustand) {
                level.setBlock(pos, neu, Block.UPDATE_CLIENTS);
                // Hand the new state on so super.tick does not work with the outdated one.
                zustand = neu;
            }
        }
        // Runs in every tick, whether the light is on or off.
        super.tick(zustand, level, pos, zufall);
    }

    /** Positionsabhängiger Versatz. */
    public static int versatz(BlockPos pos) {
        // floorMod keeps the result in 0..15 even for negative coordinates. Example: (1, 64, 2)
        // gives 7 + 6 + 64 = 77, and 77 mod 16 = 13. For x = -1 and y = z = 0 it gives 9.
        return Math.floorMod(pos.getX() * 7 + pos.getZ() * 3 + pos.getY(), 16);
    }
}
