package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.DekoBlock;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Die Entenrinne: ein Mini-Spiel zum Entenangeln. Rechtsklick wirft den
 * Haken aus (eine Wertmarke), Rechtsklick im richtigen Moment zieht die
 * Ente heraus.
 */
public class EntenrinneBlock extends DekoBlock {

    /** Bauform der Rinne. */
    public enum Form implements StringRepresentable {
        GERADE, ECKE, INSEL;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Form> FORM = EnumProperty.create("form", Form.class);

    public EntenrinneBlock(BlockBehaviour.Properties properties) {
        // The box appears to be in sixteenths of a block: the full footprint and 11 of 16 in
        // height.
        super(properties, new double[][] { { 0.0, 0.0, 0.0, 16.0, 11.0, 16.0 } }, false);
        registerDefaultState(defaultBlockState().setValue(FORM, Form.GERADE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keep the parent's properties; adding only FORM would drop whatever DekoBlock registers.
        super.createBlockStateDefinition(builder);
        builder.add(FORM);
    }

    /** Ein ausgeworfener Haken eines Spielers an einer Rinne. */
    private static final class Angel {
        final ResourceKey<Level> welt;
        final BlockPos pos;
        /** Spielzeit, zu der die Ente anbeißt. */
        long biss;
        /** Der Biss wurde dem Spieler schon gemeldet. */
        boolean gemeldet;

        Angel(ResourceKey<Level> welt, BlockPos pos, long biss) {
            this.welt = welt;
            this.pos = pos;
            this.biss = biss;
        }
    }

    /**
     * At most one hook per player, shared by every trough in every world and held only in memory,
     * so hooks do not survive a restart.
     */
    private static final Map<UUID, Angel> ANGELN = new ConcurrentHashMap<>();

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player spieler, BlockHitResult treffer) {
        // Only the server runs the game; the client just reports SUCCESS for the hand swing.
        if (spieler instanceof ServerPlayer sp) {
            angeln(sp, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Hat der Spieler gerade einen Haken ausgeworfen? */
    public static boolean angelt(ServerPlayer spieler) {
        return ANGELN.containsKey(spieler.getUUID());
    }

    /** Wann die Ente anbeißt — {@code -1}, wenn der Haken gar nicht im Wasser hängt. */
    public static long biss(ServerPlayer spieler) {
        Angel a = ANGELN.get(spieler.getUUID());
        // -1 stands for "no hook"; real values are game times.
        return a == null ? -1 : a.biss;
    }

    /** Lässt die Ente sofort anbeißen. */
    public static void sofortBeissen(ServerPlayer spieler) {
        Angel a = ANGELN.get(spieler.getUUID());
        if (a != null) {
            // No tick is planned here, so the bite message still waits for the tick that is
            // already scheduled.
            a.biss = spieler.level().getGameTime();
        }
    }

    /**
     * Auswerfen oder Einholen an der Rinne bei {@code pos}. Gibt den Gewinn
     * zurück, wenn eine Ente gefangen wurde, sonst {@code null}.
     */
    public static EntenangelnRegeln.Gewinn angeln(ServerPlayer spieler, BlockPos pos) {
        ServerLevel level = spieler.level();
        BlockState state = level.getBlockState(pos);
        // Callers may pass any position; anything but a trough is ignored without charge.
        if (!(state.getBlock() instanceof EntenrinneBlock block)) {
            return null;
        }
        long jetzt = level.getGameTime();
        Angel angel = ANGELN.get(spieler.getUUID());
        // Andere Dimension oder zu weit weg: die alte Angel verfällt
        if (angel != null && (!angel.welt.equals(level.dimension()) || !nah(spieler, angel.pos))) {
            ANGELN.remove(spieler.getUUID());
            angel = null;
        }

        if (angel == null) {
            // Der Wurf kostet eine Wertmarke, im Kreativmodus nichts
            int preis = spieler.getAbilities().instabuild ? 0 : 1;
            // If the charge fails, nothing is stored and the player can simply try again.
            if (!Wertmarken.abbuchen(spieler, preis)) {
                spieler.sendOverlayMessage(Component.translatable(
                        "meldung.schuetzenfest.entenangeln.zu_wenig", 1));
                return null;
            }
            // Stored copy, because the caller's BlockPos may be mutable and is compared against
            // later.
            angel = new Angel(level.dimension(), pos.immutable(), jetzt + wartezeit(level.getRandom()));
            ANGELN.put(spieler.getUUID(), angel);
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.4F, 1.6F);
            spieler.sendOverlayMessage(
                    Component.translatable("meldung.schuetzenfest.entenangeln.ausgeworfen"));
            // The tick makes melden() announce the bite when it comes due.
            planen(level, angel.pos, block);
            return null;
        }

        EntenangelnRegeln.Lage lage = EntenangelnRegeln.lage(jetzt, angel.biss);
        if (lage == EntenangelnRegeln.Lage.AM_HAKEN) {
            // Removed before paying out, so a second click cannot land the same duck twice.
            ANGELN.remove(spieler.getUUID());
            // Duck number from 1 to 60 inclusive.
            int nummer = 1 + level.getRandom().nextInt(60);
            var gewinn = EntenangelnRegeln.gewinn(nummer);
            Item item = item(gewinn);
            Wertmarken.geben(spieler, new ItemStack(item));
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.5F, 1.6F);
            spieler.sendOverlayMessage(Component.translatable(
                    "meldung.schuetzenfest.entenangeln.gefangen", nummer,
                    Component.translatable(item.getDescriptionId())));
            return gewinn;
        }
        // Zu früh oder zu spät: neue Wartezeit, der Haken bleibt im Wasser
        angel.biss = jetzt + wartezeit(level.getRandom());
        angel.gemeldet = false;
        spieler.sendOverlayMessage(Component.translatable(
                lage == EntenangelnRegeln.Lage.ZU_FRUEH
                        ? "meldung.schuetzenfest.entenangeln.zu_frueh"
                        : "meldung.schuetzenfest.entenangeln.zu_spaet"));
        planen(level, angel.pos, block);
        return null;
    }

    /** Zufällige Wartezeit bis zum nächsten Biss. */
    private static int wartezeit(RandomSource zufall) {
        // The rule gets a raw value from 0 to 49.
        return EntenangelnRegeln.wartezeit(zufall.nextInt(50));
    }

    private static boolean nah(ServerPlayer spieler, BlockPos pos) {
        // 36 is 6 blocks squared, measured to the block centre.
        return spieler.distanceToSqr(Vec3.atCenterOf(pos)) <= 36;
    }

    /** Der Gegenstand zu einem Gewinn. */
    public static Item item(EntenangelnRegeln.Gewinn gewinn) {
        // A switch expression over the enum must cover every Gewinn, so a new prize will not
        // compile until it has an item here.
        return switch (gewinn) {
            case QUIETSCHEENTE -> KirmesItems.QUIETSCHEENTE;
            case KIRMESROSE -> KirmesItems.KIRMESROSE;
            case ZUCKERWATTE -> KirmesItems.ZUCKERWATTE;
            case PLUESCHENTE -> KirmesItems.PLUESCHENTE;
            case PLUESCHHASE -> KirmesItems.PLUESCHHASE;
            case PLUESCHKATZE -> KirmesItems.PLUESCHKATZE;
            case PLUESCHTEDDY -> KirmesItems.PLUESCHTEDDY;
        };
    }

    /** Plant den Block-Tick für das nächste fällige Ereignis an dieser Rinne. */
    private static void planen(ServerLevel level, BlockPos pos, Block block) {
        long jetzt = level.getGameTime();
        long naechste = Long.MAX_VALUE;
        // One scheduled tick serves every player at this trough, so take the earliest event of all
        // their hooks.
        for (Angel a : ANGELN.values()) {
            if (a.pos.equals(pos) && a.welt.equals(level.dimension())) {
                naechste = Math.min(naechste, a.gemeldet
                        ? a.biss + 30L + 1 : a.biss);
            }
        }
        // No hooks left at this trough means no further ticks.
        if (naechste != Long.MAX_VALUE) {
            // A pending tick here would keep the level from taking the new time, so it is
            // replaced by the earliest event computed above.
            level.getBlockTicks().clearArea(new BoundingBox(pos));
            // At least 1 tick, so events already overdue fire on the next tick.
            level.scheduleTick(pos, block, (int) Math.max(1, naechste - jetzt));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource zufall) {
        melden(level, pos);
    }

    /**
     * Meldet Bisse an dieser Rinne, wirft verpasste Bisse neu aus und
     * entfernt verfallene Angeln.
     */
    public static void melden(ServerLevel level, BlockPos pos) {
        long jetzt = level.getGameTime();
        // The ConcurrentHashMap iterator allows remove() while iterating.
        var it = ANGELN.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Angel a = e.getValue();
            if (!a.pos.equals(pos) || !a.welt.equals(level.dimension())) {
                continue; // gehört zu einer anderen Rinne
            }
            ServerPlayer angemeldet = level.getServer().getPlayerList().getPlayer(e.getKey());
            // Drop the hook if the player is offline, in another level or out of reach, or if the
            // trough is gone.
            if (angemeldet == null || angemeldet.level() != level || !nah(angemeldet, a.pos)
                    || !(level.getBlockState(a.pos).getBlock() instanceof EntenrinneBlock)) {
                it.remove(); // abgebaut, weggegangen, ausgeloggt: Angel verfällt
                continue;
            }
            EntenangelnRegeln.Lage lage = EntenangelnRegeln.lage(jetzt, a.biss);
            // gemeldet stops the bite message from repeating on later ticks while the duck stays
            // on the hook.
            if (lage == EntenangelnRegeln.Lage.AM_HAKEN && !a.gemeldet) {
                a.gemeldet = true;
                angemeldet.sendOverlayMessage(
                        Component.translatable("meldung.schuetzenfest.entenangeln.biss"));
                level.playSound(null, a.pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.6F, 1.8F);
            } else if (lage == EntenangelnRegeln.Lage.ZU_SPAET) {
                a.biss = jetzt + wartezeit(level.getRandom());
                a.gemeldet = false;
                angemeldet.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.entenangeln.zu_spaet"));
            }
        }
        // Once the trough is broken, no new tick is planned here.
        if (level.getBlockState(pos).getBlock() instanceof EntenrinneBlock block) {
            planen(level, pos, block);
        }
    }
}
