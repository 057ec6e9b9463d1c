package io.github.galvoto.schuetzenfest.festschmuck;

import io.github.galvoto.schuetzenfest.dorf.Schmuecken;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festplatz.KettenVerlauf;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Die Kettenrolle: spannt eine Wimpel- oder Lichterkette zwischen zwei Klicks.
 *
 * Klick 1 markiert den Anfang, Klick 2 spannt zum Anker – höchstens 32 Blöcke,
 * sonst bleibt der Anfang stehen, damit man neu wählen kann. Mit Shift wird ein
 * markierter Anfang verworfen. Anker an Zaun oder Mauer liegen mittig an der Oberkante.
 */
public class KettenRolleItem extends Item {

    /** Markierte Anfänge je Spieler – nur im Speicher gehalten. */
    private static final Map<UUID, Anfang> ANFAENGE = new HashMap<>();

    /** Vergisst alle markierten Anfänge. */
    public static void anfaengeVergessen() {
        // Clears the starts of every player at once, so each player's next click is a first click
        // again.
        ANFAENGE.clear();
    }

    /**
     * Klick 1 merkt sich den Anfang, Klick 2 spannt zum Anker. Entschieden wird auf dem Server.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the server decides. The client, or a player that is not a server player, gets
        // SUCCESS with no effect, so the map only ever holds server-side starts.
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(context.getPlayer() instanceof ServerPlayer spieler)) {
            return InteractionResult.SUCCESS;
        }
        UUID id = spieler.getUUID();
        // Shift is checked before anything else, so a shift-click never marks or spans. Without a
        // stored start it does nothing visible.
        if (spieler.isShiftKeyDown()) {
            // Shift verwirft einen markierten Anfang.
            if (ANFAENGE.remove(id) != null) {
                spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.rolle.abgebrochen"));
            }
            return InteractionResult.SUCCESS;
        }
        BlockPos halt = context.getClickedPos();
        Vec3 anker = anker(level.getBlockState(halt), halt, context.getClickLocation());

        Anfang anfang = ANFAENGE.get(id);
        // A start from another dimension is replaced by this click, so a chain never spans across
        // dimensions.
        if (anfang == null || anfang.welt() != level.dimension()) {
            // Erster Klick (oder andere Welt): Anfang merken.
            ANFAENGE.put(id, new Anfang(level.dimension(), anker, halt.immutable()));
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.rolle.anfang"));
            return InteractionResult.SUCCESS;
        }

        // Zweiter Klick: zu lang oder zu kurz – der Anfang bleibt stehen, neu wählen!
        double laenge = anfang.anker().distanceTo(anker);
        // The limit applies to the straight distance between the anchors, not to the sagging
        // length. On failure the start stays in the map.
        if (laenge > KettenSpannEntity.MAX_LAENGE) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.rolle.zu_lang",
                    (int) KettenSpannEntity.MAX_LAENGE));
            return InteractionResult.FAIL;
        }
        // This lower bound of 1.0 equals KettenSpannEntity.MIN_LAENGE.
        if (laenge < 1.0) {
            spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.rolle.kein_platz"));
            return InteractionResult.FAIL;
        }

        // The start is removed before spawning, so the same start cannot produce a second chain.
        ANFAENGE.remove(id);
        KettenSpannEntity kette = KettenSpannEntity.erstellen(
                level, anfang.anker(), anker, anfang.halt(), halt, licht());
        level.addFreshEntity(kette);
        Schmuecken.ketteGespannt(level, spieler, kette, Schmuecken.ausKiste(context.getItemInHand()));
        // A roll is used only after the chain has been added.
        context.getItemInHand().consume(1, spieler);
        spieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.rolle.gespannt",
                Math.round(laenge)));
        level.playSound(null, halt, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0f, 1.2f);
        return InteractionResult.SUCCESS;
    }

    /** Setzt Kettenblöcke entlang der Rollenlinie, ohne Halterichtung an den Enden. */
    public static int spannen(ServerLevel level, BlockPos von, BlockPos bis, BlockState kette) {
        return spannen(level, von, bis, kette, -1, -1);
    }

    /** Setzt Kettenblöcke von {@code von} bis {@code bis}; gibt die Zahl gesetzter Blöcke zurück. */
    public static int spannen(ServerLevel level, BlockPos von, BlockPos bis,
            BlockState kette, int haltAnfang, int haltEnde) {
        int gesetzt = 0;
        for (RollenLinie.Punkt p : RollenLinie.punkte(
                von.getX(), von.getY(), von.getZ(), bis.getX(), bis.getY(), bis.getZ(),
                haltAnfang, haltEnde)) {
            // Occupied or out-of-height positions are skipped and not counted, so the result can
            // be smaller than the number of points.
            BlockPos w = new BlockPos(p.x(), p.y(), p.z());
            // Nur Luftblöcke innerhalb der Bauhöhe werden belegt.
            if (!level.isOutsideBuildHeight(w) && level.getBlockState(w).isAir()) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(w, ausrichten(kette, p), 3);
                gesetzt++;
            }
        }
        return gesetzt;
    }

    /** Blickrichtung und Bauform nach Lage im Zug. */
    public static BlockState ausrichten(BlockState kette, RollenLinie.Punkt p) {
        BlockState s = kette;
        if (!s.hasProperty(HorizontalDirectionalBlock.FACING)) {
            return s;    // ohne Blickrichtung nichts auszurichten
        }
        // Ohne bekannte Lage bleibt das Glied gerade.
        KettenVerlauf.Lage lage = KettenVerlauf.lage(p.armZurueck(), p.armWeiter());
        if (lage == null) {
            lage = new KettenVerlauf.Lage(KettenVerlauf.GERADE,
                    p.entlangX() ? Direction.NORTH : Direction.EAST);
        }
        s = s.setValue(HorizontalDirectionalBlock.FACING, lage.blick());
        // VERLAUF is optional; blocks with FACING but without it are only turned.
        if (s.hasProperty(KettenVerlauf.VERLAUF)) {
            s = s.setValue(KettenVerlauf.VERLAUF, lage.verlauf());
        }
        return s;
    }

    /** Lichterkette, sobald die Rolle keine Wimpelkette legt. */
    public boolean licht() {
        // Every block other than WIMPELKETTE counts as a light chain. The supplier is read on each
        // call.
        return !kette.get().is(FestplatzBloecke.WIMPELKETTE);
    }

    /**
     * An Zaun oder Mauer hängt die Kette mittig an der Oberkante, sonst am Klickpunkt.
     */
    public static Vec3 anker(BlockState block, BlockPos pos, Vec3 klick) {
        if (block.getBlock() instanceof FenceBlock || block.getBlock() instanceof WallBlock) {
            // For example, a fence at (3, 64, 7) gives (3.5, 64.95, 7.5). These are the same
            // offsets as KettenSpannEntity.mastSpitze.
            return new Vec3(pos.getX() + 0.5, pos.getY() + 0.95, pos.getZ() + 0.5);
        }
        // Any other block uses the exact clicked point.
        return klick;
    }

    /**
     * One pending start per player: its dimension, its anchor point and the block it hangs on.
     */
    private record Anfang(ResourceKey<Level> welt, Vec3 anker, BlockPos halt) {
    }

    /** Der Kettenblock dieser Rolle (Wimpel- oder Lichterkette). */
    private final Supplier<BlockState> kette;

    public KettenRolleItem(Properties properties, Supplier<BlockState> kette) {
        super(properties);
        this.kette = kette;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the limit as a whole number, 32.
        tooltip.accept(Component.translatable("tooltip.schuetzenfest.rolle", (int) KettenSpannEntity.MAX_LAENGE));
    }
}
