/*
 * Turns a structure plan into placed blocks when a player uses this item on a block. It builds in
 * front of the player and rotates the plan to match which way the player faces. On the server,
 * useOn hands the plan to aufbauen, which first scans the whole bounding box and stops without
 * changing anything if any cell is blocked or outside build height. Otherwise it clears small
 * replaceable clutter, lays the floor, places every plan part through zustand, then spawns
 * villager figures and hangs lines, in that order. The static welt and zustand methods do the
 * plan-to-world mapping and are public, so code outside this item can reuse them.
 */
package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.festabend.BuehnenBloecke;
import io.github.galvoto.schuetzenfest.festabend.FestabendBloecke;
import io.github.galvoto.schuetzenfest.festabend.LichtBlock;
import io.github.galvoto.schuetzenfest.festabend.Lichtszene;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.KettenSpannEntity;
import io.github.galvoto.schuetzenfest.kirmes.BoxautomatBlock;
import io.github.galvoto.schuetzenfest.kirmes.CocktailFackelBlock;
import io.github.galvoto.schuetzenfest.kirmes.CocktailNeonBlock;
import io.github.galvoto.schuetzenfest.kirmes.CocktailPalmeBlock;
import io.github.galvoto.schuetzenfest.kirmes.CocktailbarSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.EntenangelnSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.EntenrinneBlock;
import io.github.galvoto.schuetzenfest.kirmes.FischSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.GreifarmBlock;
import io.github.galvoto.schuetzenfest.kirmes.GreifarmRueckwandBlock;
import io.github.galvoto.schuetzenfest.kirmes.GreifarmSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.KirmesBloecke;
import io.github.galvoto.schuetzenfest.kirmes.LebkuchenGirlandeBlock;
import io.github.galvoto.schuetzenfest.kirmes.LikoerSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.LosbudenMotivBlock;
import io.github.galvoto.schuetzenfest.kirmes.LosbudenSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.LukasSkalaBlock;
import io.github.galvoto.schuetzenfest.kirmes.PlueschtierBlock;
import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenRueckwandBlock;
import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenSchildBlock;
import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenStueckBlock;
import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenZielBlock;
import io.github.galvoto.schuetzenfest.kirmes.SuesswarenSchildBlock;
import io.github.galvoto.schuetzenfest.sanitaet.Sanitaet;
import io.github.galvoto.schuetzenfest.vogelschuss.ModBloecke;
import io.github.galvoto.schuetzenfest.vogelschuss.block.FahnenmastBlock;
import io.github.galvoto.schuetzenfest.wertmarke.WertmarkenRegister;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Bausatz: Rechtsklick auf einen Block stellt den ganzen Bauplan vor dem
 * Spieler auf (nach seiner Blickrichtung gedreht) und verbraucht ein Stück.
 */
public class BausatzItem extends Item {

    /**
     * Plan source, read again through get() on every use rather than once in the constructor.
     */
    private final Supplier<Bauplan> plan;
    /**
     * Translation key of the overlay message shown after a successful build.
     */
    private final String meldungFertig;

    /**
     * The plan supplier and message key are fixed per item instance, so each kit item carries
     * exactly one plan.
     */
    public BausatzItem(Item.Properties eigenschaften, Supplier<Bauplan> plan, String meldungFertig) {
        super(eigenschaften);
        this.plan = plan;
        this.meldungFertig = meldungFertig;
    }

    /**
     * Returns FAIL only when the server-side build was refused because cells are blocked; the
     * refusal message is sent inside aufbauen.
     */
    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        // Work happens only on the server with a real server player. The client side, or a context
        // without a server player, just reports SUCCESS and builds nothing.
        if (!(kontext.getLevel() instanceof ServerLevel level)
            || !(kontext.getPlayer() instanceof ServerPlayer spieler)) {
            return InteractionResult.SUCCESS;
        }
        // The origin is the cell next to the clicked face, so clicking the top of the ground puts
        // plan row y=0 one block above that ground block.
        BlockPos ursprung = kontext.getClickedPos().relative(kontext.getClickedFace());
        // Only the horizontal facing is used, so looking up or down does not tilt the structure;
        // it fixes both "forward" and "right" for welt and zustand.
        Direction vorwaerts = kontext.getHorizontalDirection();
        Bauplan p = plan.get();
        // Subclasses can raise the scan height through freiHoehe; the plan itself decides which
        // blocks are set.
        if (aufbauen(level, ursprung, vorwaerts, p, spieler, freiHoehe(p))) {
            // One item is used up only after a complete build; a refused build keeps the stack
            // untouched.
            kontext.getItemInHand().consume(1, spieler);
            spieler.sendOverlayMessage(Component.translatable(meldungFertig));
            // Passing null as the player makes the sound reach everyone nearby, including the
            // builder.
            level.playSound(null, ursprung, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
            return InteractionResult.SUCCESS;
        }
        // The structure did not fit; aufbauen has already told the player how many cells are
        // blocked and where.
        return InteractionResult.FAIL;
    }

    /**
     * Wie viele Zeilen nach oben der Weg-Scan die Stellfläche freihält. Standard:
     * nur das Gebäude selbst ({@code hoehe}); was darüber steht, bleibt stehen.
     * Unterklassen können höher freihalten.
     */
    protected int freiHoehe(Bauplan p) {
        // With the default, the checked box is exactly the plan's bounding box, so blocks directly
        // above the building are never examined.
        return p.hoehe();
    }

    /**
     * Weltposition einer Planposition: Plan-x entlang der (um 90° im Uhrzeigersinn
     * gewendeten) "rechts"-Achse, gerechnet ab der Plan-Mitte, plan-y über dem
     * Ursprung, plan-z in die "vorwaerts"-Richtung.
     */
    public static BlockPos welt(BlockPos ursprung, Direction vorwaerts, Bauplan p, int x, int y, int z) {
        // Example: vorwaerts NORTH gives rechts EAST. With mitteX 2, plan x=0 lands two blocks
        // west of the origin, y=1 one block up, and z=3 three blocks north. Plan x therefore runs
        // left to right as the player sees it, centred on mitteX, and plan z runs away from the
        // player.
        Direction rechts = vorwaerts.getClockWise();
        return ursprung.relative(rechts, x - p.mitteX()).above(y).relative(vorwaerts, z);
    }

    /**
     * Übersetzt eine Plan-Richtung in die konkrete Blickrichtung ({@code vorwaerts}
     * ist die Richtung des Spielers). {@link Bauplan.Richtung#HIN} blickt ihm
     * entgegen, {@link Bauplan.Richtung#WEG} blickt mit ihm.
     */
    static Direction richtung(Bauplan.Richtung r, Direction vorwaerts) {
        // The switch covers every Richtung constant, so each plan direction maps to exactly one
        // world direction for the given facing.
        return switch (r) {
            case RECHTS -> vorwaerts.getClockWise();
            case LINKS -> vorwaerts.getCounterClockWise();
            case WEG -> vorwaerts;
            case HIN -> vorwaerts.getOpposite();
        };
    }

    /** Setzt einen Bogen an eine Kette, wenn der Plan eine Stelle vergibt. */
    private static BlockState girlande(BlockState kette, Bauplan.Teil teil) {
        // A negative stelle means "no arc" and leaves the chain's state as it is. Any other value
        // is turned into a VERLAUF value by KettenVerlauf.bogen.
        return teil.stelle() < 0 ? kette
            : kette.setValue(KettenVerlauf.VERLAUF, KettenVerlauf.bogen(teil.stelle()));
    }

    /** Zustand für ein Bauteil, nach der Blickrichtung des Spielers gedreht. */
    public static BlockState zustand(Bauplan.Teil teil, Direction vorwaerts) {
        // d is worked out once for every part; cases for blocks without a facing simply ignore it.
        Direction d = richtung(teil.richtung(), vorwaerts);
        return switch (teil.art()) {
            case ZELTPLANE -> FestplatzBloecke.ZELTPLANE.defaultBlockState();
            case ZELTPLANE_GRUEN -> FestplatzBloecke.ZELTPLANE_GRUEN.defaultBlockState();
            case ZELTDACH -> FestplatzBloecke.ZELTDACH.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d);
            case ZELTDACH_GRUEN -> FestplatzBloecke.ZELTDACH_GRUEN.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d);
            case ZELTSTUETZE -> FestplatzBloecke.ZELTSTUETZE.defaultBlockState();
            case SEITENWAND -> FestplatzBloecke.ZELT_SEITENWAND.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d);
            case BUEHNENPODEST -> FestplatzBloecke.BUEHNENPODEST.defaultBlockState();
            case BIERZELTGARNITUR -> FestplatzBloecke.BIERZELTGARNITUR.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d);
            case BIERBANK -> FestplatzBloecke.BIERBANK.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d);
            case STEHTISCH -> FestplatzBloecke.STEHTISCH.defaultBlockState();
            case ZELTKRANZ -> FestplatzBloecke.ZELTKRANZ.defaultBlockState();
            case WIMPELKETTE -> girlande(FestplatzBloecke.WIMPELKETTE.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d), teil);
            // Barrels start with 16 portions, and the drink sort falls back to PILS when the plan
            // part gives none.
            case GETRAENKEFASS -> FestplatzBloecke.GETRAENKEFASS.defaultBlockState()
                    .setValue(GetraenkefassBlock.SORTE, teil.sorte() == null ? Getraenk.PILS : teil.sorte())
                    .setValue(GetraenkefassBlock.PORTIONEN, 16);
            case ZAPFANLAGE -> FestplatzBloecke.ZAPFANLAGE.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d);
            // String lights are placed switched on, and only get an arc when the plan gives a
            // stelle (see girlande).
            case LICHTERKETTE -> girlande(FestabendBloecke.LICHTERKETTE.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d)
                    .setValue(LichtBlock.AN, true), teil);
            // The wall variant always uses the WAND course, whatever stelle the part carries.
            case LICHTERKETTE_WAND -> FestabendBloecke.LICHTERKETTE.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, d)
                    .setValue(LichtBlock.AN, true)
                    .setValue(KettenVerlauf.VERLAUF, KettenVerlauf.WAND);
            case HOLZBODEN -> Blocks.SPRUCE_PLANKS.defaultBlockState();
            case HOLZWAND -> Blocks.DARK_OAK_PLANKS.defaultBlockState();
            case ZELTHOLZ -> Blocks.OAK_PLANKS.defaultBlockState();
            case ZELTRAFFUNG -> gerichtet(FestschmuckBloecke.ZELTRAFFUNG, d);
            case LUFT -> Blocks.AIR.defaultBlockState();
            case VEREINSFAHNE -> gerichtet(FestschmuckBloecke.VEREINSFAHNE, d);
            case BLUMENAMPEL -> FestschmuckBloecke.BLUMENAMPEL.defaultBlockState();
            case BLUMENKASTEN -> gerichtet(FestschmuckBloecke.BLUMENKASTEN, d);
            case KRONLEUCHTER -> FestschmuckBloecke.KRONLEUCHTER.defaultBlockState();
            case DISCOKUGEL -> bunt(FestschmuckBloecke.DISCOKUGEL, d);
            case TANZBODEN -> bunt(FestschmuckBloecke.TANZBODEN, d);
            case KETTE -> Blocks.IRON_CHAIN.defaultBlockState();
            case THRONSESSEL -> gerichtet(FestschmuckBloecke.THRONSESSEL, d);
            case BALDACHIN -> FestschmuckBloecke.BALDACHIN.defaultBlockState();
            case FAHNENMAST -> ModBloecke.FAHNENMAST.defaultBlockState();
            // The cast needs ModBloecke.FAHNENMAST to be a FahnenmastBlock; gehisst(d) supplies
            // the state with the flag raised toward d.
            case FAHNENMAST_FAHNE -> ((FahnenmastBlock) ModBloecke.FAHNENMAST).gehisst(d);
            // An invisible vanilla light block at level 15, the highest light level, used as base
            // lighting.
            case GRUNDLICHT -> Blocks.LIGHT.defaultBlockState()
                    .setValue(LightBlock.LEVEL, 15);
            // Uses the first block of the SZENENLICHT list at light level 0, so this light starts
            // dark.
            case SZENENLICHT -> FestabendBloecke.SZENENLICHT.get(0).defaultBlockState()
                    .setValue(LightBlock.LEVEL, 0);
            case DJ_PULT -> gerichtet(FestabendBloecke.DJ_PULT, d);
            case LAUTSPRECHER -> gerichtet(FestabendBloecke.LAUTSPRECHER, d);
            case LICHTTRAVERSE -> gerichtet(FestabendBloecke.LICHTTRAVERSE, d);
            case LED_SCHEINWERFER -> bunt(FestabendBloecke.LED_SCHEINWERFER, d);
            case MOVING_HEAD -> bunt(FestabendBloecke.MOVING_HEAD, d);
            case NEBELMASCHINE -> gerichtet(FestabendBloecke.NEBELMASCHINE, d);
            case KONFETTIKANONE -> gerichtet(FestabendBloecke.KONFETTIKANONE, d);
            case ZELTBAROMETER -> gerichtet(FestabendBloecke.ZELTBAROMETER, d);
            case WAGENRAD -> gerichtet(FestplatzBloecke.WAGENRAD, d);
            case DEICHSEL -> gerichtet(FestplatzBloecke.DEICHSEL, d);
            case VERKAUFSKLAPPE -> gerichtet(FestplatzBloecke.VERKAUFSKLAPPE, d);
            case SCHINDELN -> FestplatzBloecke.SCHINDELN.defaultBlockState();
            case SCHINDELDACH -> gerichtet(FestplatzBloecke.SCHINDELDACH, d);
            case LEUCHTSCHILD_IMBISS -> gerichtet(FestplatzBloecke.LEUCHTSCHILD_IMBISS, d);
            case LEUCHTSCHILD_BIER -> gerichtet(FestplatzBloecke.LEUCHTSCHILD_BIER, d);
            case IMBISS_THEKE -> gerichtet(FestplatzBloecke.IMBISS_THEKE, d);
            case SPEISEKARTE -> gerichtet(FestplatzBloecke.SPEISEKARTE, d);
            case ABZUGSROHR -> FestplatzBloecke.ABZUGSROHR.defaultBlockState();
            case SCHWENKGRILL -> FestplatzBloecke.SCHWENKGRILL.defaultBlockState();
            case FRITTEUSE -> FestplatzBloecke.FRITTEUSE.defaultBlockState();
            // The log axis follows the facing's axis, so HIN and WEG give the same axis, and so do
            // RECHTS and LINKS.
            case BLOCKWAND -> Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, d.getAxis());
            // Hanging lantern, for lanterns placed under a ceiling; LUKAS_LATERNE below is the
            // standing one.
            case LATERNE -> Blocks.LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true);
            case WERTMARKENKASSE -> WertmarkenRegister.WERTMARKENKASSE.defaultBlockState();
            case TUER_UNTEN -> tuer(d, DoubleBlockHalf.LOWER);
            case TUER_OBEN -> tuer(d, DoubleBlockHalf.UPPER);
            case TOILETTE -> gerichtet(FestplatzBloecke.TOILETTE, d);
            case WC_SCHILD_DAMEN -> gerichtet(FestplatzBloecke.WC_SCHILD_DAMEN, d);
            case WC_SCHILD_HERREN -> gerichtet(FestplatzBloecke.WC_SCHILD_HERREN, d);
            case LEUCHTSCHILD_WC -> gerichtet(FestplatzBloecke.LEUCHTSCHILD_WC, d);
            case LEUCHTSCHILD_COCKTAIL -> gerichtet(FestplatzBloecke.LEUCHTSCHILD_COCKTAIL, d);
            case COCKTAIL_THEKE -> gerichtet(FestplatzBloecke.COCKTAIL_THEKE, d);
            case COCKTAIL_REGAL -> gerichtet(FestplatzBloecke.COCKTAIL_REGAL, d);
            // Water cauldron at level 3, which is full in vanilla.
            case WASCHBECKEN -> Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 3);
            case GEWEHRAUFLAGE -> gerichtet(ModBloecke.GEWEHRAUFLAGE, d);
            case KUGELFANGKASTEN -> gerichtet(ModBloecke.KUGELFANGKASTEN, d);
            case GITTERMAST -> ModBloecke.GITTERMAST_SEGMENT.defaultBlockState();
            case SICHERHEITSZAUN -> ModBloecke.SICHERHEITSZAUN.defaultBlockState();
            case STOFFDACH -> ModBloecke.SCHUETZENSTAND_DACH.defaultBlockState();
            case SCHIESSBUDE_THEKE -> gerichtet(KirmesBloecke.SCHIESSBUDE_THEKE, d);
            // SchiessbudenZielBlock.motiv gets the raw stelle, so any range handling is that
            // method's job.
            case SCHIESSBUDE_ZIEL -> SchiessbudenZielBlock.motiv(
                gerichtet(KirmesBloecke.SCHIESSBUDE_ZIEL, d), teil.stelle());
            case KIRMES_MARKISE -> gerichtet(KirmesBloecke.KIRMES_MARKISE, d);
            case LOSBUDE_THEKE -> gerichtet(KirmesBloecke.LOSBUDE_THEKE, d);
            case LOSBUDE_GEWINNE -> motiv(KirmesBloecke.LOSBUDE_GEWINNE, d, teil);
            case LUKAS_AMBOSS -> gerichtet(KirmesBloecke.LUKAS_AMBOSS, d);
            case LUKAS_SKALA -> gerichtet(KirmesBloecke.LUKAS_SKALA, d);
            // Same block as LUKAS_SKALA with SCHLITTEN set, marking the bottom piece of the scale.
            case LUKAS_SKALA_FUSS -> gerichtet(KirmesBloecke.LUKAS_SKALA, d)
                .setValue(LukasSkalaBlock.SCHLITTEN, true);
            // The bell stands on the floor and faces d.
            case LUKAS_GLOCKE -> Blocks.BELL.defaultBlockState()
                .setValue(BellBlock.FACING, d)
                .setValue(BellBlock.ATTACHMENT, BellAttachType.FLOOR);
            case LUKAS_LATERNE -> Blocks.LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, false);
            case MAIE_STAMM -> Blocks.BIRCH_FENCE.defaultBlockState();
            // PERSISTENT keeps these placed leaves from decaying even though they are not next to
            // logs.
            case MAIE_LAUB -> Blocks.BIRCH_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
            case AUTOSCOOTER_FAHRBAHN ->
                KirmesBloecke.AUTOSCOOTER_FAHRBAHN.defaultBlockState();
            case AUTOSCOOTER_BANDE ->
                KirmesBloecke.AUTOSCOOTER_BANDE.defaultBlockState();
            case LIKOER_WAND -> KirmesBloecke.LIKOER_WAND.defaultBlockState();
            case LIKOER_MARKISE -> gerichtet(KirmesBloecke.LIKOER_MARKISE, d);
            case LIKOER_THEKE -> motiv(KirmesBloecke.LIKOER_THEKE, d, teil);
            case LIKOER_RIESENFLASCHE -> motiv(KirmesBloecke.LIKOER_RIESENFLASCHE, d, teil);
            case LIKOER_BEHANG -> motiv(KirmesBloecke.LIKOER_BEHANG, d, teil);
            case LIKOER_FASS -> gerichtet(KirmesBloecke.LIKOER_FASS, d);
            case LIKOER_REGAL -> gerichtet(KirmesBloecke.LIKOER_REGAL, d);
            // Signs assembled from tiles get their tile index from stelle, clamped to the block's
            // range. Here -1 gives 0 and 25 gives 20; the same pattern with other upper bounds
            // recurs below.
            case LIKOER_SCHILD -> gerichtet(KirmesBloecke.LIKOER_SCHILD, d)
                .setValue(LikoerSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 20));
            case FISCH_WAND -> KirmesBloecke.FISCH_WAND.defaultBlockState();
            case FISCH_MARKISE -> gerichtet(KirmesBloecke.FISCH_MARKISE, d);
            case FISCH_THEKE -> gerichtet(KirmesBloecke.FISCH_THEKE, d);
            case FISCH_VITRINE -> gerichtet(KirmesBloecke.FISCH_VITRINE, d);
            case FISCH_FRITTEUSE -> gerichtet(KirmesBloecke.FISCH_FRITTEUSE, d);
            case FISCH_NETZWAND -> gerichtet(KirmesBloecke.FISCH_NETZWAND, d);
            case FISCH_SCHILD -> gerichtet(KirmesBloecke.FISCH_SCHILD, d)
                .setValue(FischSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 20));
            case SANI_KREUZ -> Sanitaet.KREUZ.defaultBlockState();
            case SANI_LIEGE -> gerichtet(Sanitaet.LIEGE, d);
            case SANI_SCHRANK -> gerichtet(Sanitaet.SCHRANK, d);
            case SUESSWAREN_WAND -> KirmesBloecke.SUESSWAREN_WAND.defaultBlockState();
            case SUESSWAREN_MARKISE -> gerichtet(KirmesBloecke.SUESSWAREN_MARKISE, d);
            case SUESSWAREN_THEKE -> gerichtet(KirmesBloecke.SUESSWAREN_THEKE, d);
            case SUESSWAREN_VITRINE -> gerichtet(KirmesBloecke.SUESSWAREN_VITRINE, d);
            case MANDELKESSEL -> gerichtet(KirmesBloecke.MANDELKESSEL, d);
            case ZUCKERWATTEMASCHINE -> gerichtet(KirmesBloecke.ZUCKERWATTEMASCHINE, d);
            case BONBONREGAL -> gerichtet(KirmesBloecke.BONBONREGAL, d);
            case LEBKUCHENWAND -> gerichtet(KirmesBloecke.LEBKUCHENWAND, d);
            // The garland alternates by the parity of stelle. floorMod keeps negatives sound: 3
            // gives true, 4 false, -1 true.
            case LEBKUCHEN_GIRLANDE -> gerichtet(KirmesBloecke.LEBKUCHEN_GIRLANDE, d)
                    .setValue(LebkuchenGirlandeBlock.WECHSEL, Math.floorMod(teil.stelle(), 2) == 1);
            case SUESSWAREN_SCHILD -> gerichtet(KirmesBloecke.SUESSWAREN_SCHILD, d)
                .setValue(SuesswarenSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 17));
            case COCKTAIL_PALME -> gerichtet(KirmesBloecke.COCKTAIL_PALME, d)
                    .setValue(CocktailPalmeBlock.TEIL, Math.clamp(teil.stelle(), 0, 5));
            case COCKTAIL_STROHDACH -> KirmesBloecke.COCKTAIL_STROHDACH.defaultBlockState();
            case COCKTAIL_BAMBUSWAND -> KirmesBloecke.COCKTAIL_BAMBUSWAND.defaultBlockState();
            case COCKTAIL_PFOSTEN -> gerichtet(KirmesBloecke.COCKTAIL_PFOSTEN, d);
            case COCKTAIL_FRUECHTE -> gerichtet(KirmesBloecke.COCKTAIL_FRUECHTE, d);
            case COCKTAIL_EISWANNE -> gerichtet(KirmesBloecke.COCKTAIL_EISWANNE, d);
            case COCKTAIL_KUEHLSCHRANK -> gerichtet(KirmesBloecke.COCKTAIL_KUEHLSCHRANK, d);
            case COCKTAIL_UNTERSCHRANK -> gerichtet(KirmesBloecke.COCKTAIL_UNTERSCHRANK, d);
            case COCKTAIL_HOCKER -> gerichtet(KirmesBloecke.COCKTAIL_HOCKER, d);
            case COCKTAIL_TIKIMASKE -> gerichtet(KirmesBloecke.COCKTAIL_TIKIMASKE, d);
            case COCKTAIL_NEON -> gerichtet(KirmesBloecke.COCKTAIL_NEON, d)
                    .setValue(CocktailNeonBlock.TEIL, Math.clamp(teil.stelle(), 0, 2));
            // Only a stelle above 0 selects the upper torch piece; 0 and negative values give the
            // lower one.
            case COCKTAIL_FACKEL -> gerichtet(KirmesBloecke.COCKTAIL_FACKEL, d)
                    .setValue(CocktailFackelBlock.OBEN, teil.stelle() > 0);
            case COCKTAIL_SCHILD -> gerichtet(KirmesBloecke.COCKTAIL_SCHILD, d)
                    .setValue(CocktailbarSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 21));
            case LUTSCHERSTAENDER -> gerichtet(KirmesBloecke.LUTSCHERSTAENDER, d);
            case ZUCKERWATTE_TUETEN -> gerichtet(KirmesBloecke.ZUCKERWATTE_TUETEN, d);
            case IMBISS_SCHILD -> gerichtet(FestplatzBloecke.IMBISS_SCHILD, d)
                    .setValue(ImbissSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 26));
            case IMBISS_POMMESWANNE -> gerichtet(FestplatzBloecke.IMBISS_POMMESWANNE, d);
            case IMBISS_WURSTVITRINE -> gerichtet(FestplatzBloecke.IMBISS_WURSTVITRINE, d);
            case IMBISS_HOLZKOHLEGRILL -> gerichtet(FestplatzBloecke.IMBISS_HOLZKOHLEGRILL, d);
            case IMBISS_SAUCENBAR -> gerichtet(FestplatzBloecke.IMBISS_SAUCENBAR, d);
            case IMBISS_ABZUGSHAUBE -> gerichtet(FestplatzBloecke.IMBISS_ABZUGSHAUBE, d);
            case IMBISS_KUEHLSCHRANK -> gerichtet(FestplatzBloecke.IMBISS_KUEHLSCHRANK, d);
            case IMBISS_WANDREGAL -> gerichtet(FestplatzBloecke.IMBISS_WANDREGAL, d);
            case IMBISS_ARBEITSPLATTE -> gerichtet(FestplatzBloecke.IMBISS_ARBEITSPLATTE, d);
            case IMBISS_BILDTAFEL -> gerichtet(FestplatzBloecke.IMBISS_BILDTAFEL, d)
                    .setValue(ImbissBildtafelBlock.MOTIV, Math.clamp(teil.stelle(), 0, 2));
            case BIERWAGEN_WAND -> BierwagenBloecke.WAND.defaultBlockState();
            case BIERWAGEN_DACH -> BierwagenBloecke.DACH.defaultBlockState();
            // The beer-wagon counter reuses GetraenkefassBlock's SORTE and PORTIONEN, so that
            // block must define both properties. It also starts with 16 portions and PILS as
            // default sort.
            case BIERWAGEN_THEKE -> gerichtet(BierwagenBloecke.THEKE, d)
                    .setValue(GetraenkefassBlock.SORTE,
                            teil.sorte() == null ? Getraenk.PILS : teil.sorte())
                    .setValue(GetraenkefassBlock.PORTIONEN, 16);
            // The tap column keeps only a sort, with the same PILS fallback and no portion count.
            case SCHANKSAEULE -> gerichtet(BierwagenBloecke.SCHANKSAEULE, d)
                    .setValue(SchanksaeuleBlock.SORTE,
                            teil.sorte() == null ? Getraenk.PILS : teil.sorte());
            case BIERWAGEN_KLAPPE -> gerichtet(BierwagenBloecke.KLAPPE, d)
                    .setValue(BierwagenKlappeBlock.TEIL, Math.clamp(teil.stelle(), 0, 2));
            case BIERWAGEN_AUFSATZ -> gerichtet(BierwagenBloecke.AUFSATZ, d)
                    .setValue(BierwagenAufsatzBlock.TEIL, Math.clamp(teil.stelle(), 0, 26));
            case BIERWAGEN_TURM -> BierwagenBloecke.TURM.defaultBlockState();
            case BIERKRUG -> gerichtet(BierwagenBloecke.BIERKRUG, d);
            case GETRAENKETAFEL -> gerichtet(BierwagenBloecke.GETRAENKETAFEL, d);
            case FLASCHENKUEHLSCHRANK -> gerichtet(BierwagenBloecke.FLASCHENKUEHLSCHRANK, d);
            case GLAESERSPUELER -> gerichtet(BierwagenBloecke.GLAESERSPUELER, d);
            case GLAESERREGAL -> gerichtet(BierwagenBloecke.GLAESERREGAL, d);
            case LIKOERREGAL -> gerichtet(BierwagenBloecke.LIKOERREGAL, d);
            case BIERKEG -> BierwagenBloecke.BIERKEG.defaultBlockState();
            case CO2_FLASCHE -> gerichtet(BierwagenBloecke.CO2_FLASCHE, d);
            case WC_WAND -> gerichtet(FestplatzBloecke.WC_WAND, d);
            case WC_ECKE -> FestplatzBloecke.WC_ECKE.defaultBlockState();
            case WC_FENSTER -> gerichtet(FestplatzBloecke.WC_FENSTER, d);
            case WC_SCHILDWAND_DAMEN -> gerichtet(FestplatzBloecke.WC_SCHILDWAND_DAMEN, d);
            case WC_SCHILDWAND_HERREN -> gerichtet(FestplatzBloecke.WC_SCHILDWAND_HERREN, d);
            case WC_SERVICEKLAPPE -> gerichtet(FestplatzBloecke.WC_SERVICEKLAPPE, d);
            case WC_DACHBLENDE -> gerichtet(FestplatzBloecke.WC_DACHBLENDE, d);
            case WC_DACH -> FestplatzBloecke.WC_DACH.defaultBlockState();
            case WC_DACHLUEFTER -> gerichtet(FestplatzBloecke.WC_DACHLUEFTER, d);
            case WC_FAHRGESTELL -> gerichtet(FestplatzBloecke.WC_FAHRGESTELL, d);
            case WC_STUETZE -> gerichtet(FestplatzBloecke.WC_STUETZE, d);
            case WC_BODEN -> FestplatzBloecke.WC_BODEN.defaultBlockState();
            case WC_TREPPE -> gerichtet(FestplatzBloecke.WC_TREPPE, d);
            case WC_GELAENDER -> gerichtet(FestplatzBloecke.WC_GELAENDER, d);
            case WC_VORDACH -> gerichtet(FestplatzBloecke.WC_VORDACH, d);
            case WC_INNENWAND -> FestplatzBloecke.WC_INNENWAND.defaultBlockState();
            case WC_KABINENWAND -> gerichtet(FestplatzBloecke.WC_KABINENWAND, d);
            // Cabin doors use pale oak; entrance doors through tuer use spruce.
            case WC_KABINENTUER_UNTEN -> kabinentuer(d, DoubleBlockHalf.LOWER);
            case WC_KABINENTUER_OBEN -> kabinentuer(d, DoubleBlockHalf.UPPER);
            case WC_WASCHTISCH -> gerichtet(FestplatzBloecke.WC_WASCHTISCH, d);
            case WC_SPIEGEL -> gerichtet(FestplatzBloecke.WC_SPIEGEL, d);
            case WC_URINAL -> gerichtet(FestplatzBloecke.WC_URINAL, d);
            case WC_HAENDETROCKNER -> gerichtet(FestplatzBloecke.WC_HAENDETROCKNER, d);
            case WC_PAPIERKORB -> gerichtet(FestplatzBloecke.WC_PAPIERKORB, d);
            case WC_DECKENLEUCHTE -> gerichtet(FestplatzBloecke.WC_DECKENLEUCHTE, d);
            case WC_WEGWEISER -> gerichtet(FestplatzBloecke.WC_WEGWEISER, d);
            // Two-block machines are built from two separate plan parts, one per half, each set
            // explicitly through HALF.
            case GREIFARM_UNTEN -> gerichtet(KirmesBloecke.GREIFARMAUTOMAT, d)
                    .setValue(GreifarmBlock.HALF, DoubleBlockHalf.LOWER);
            case GREIFARM_OBEN -> gerichtet(KirmesBloecke.GREIFARMAUTOMAT, d)
                    .setValue(GreifarmBlock.HALF, DoubleBlockHalf.UPPER);
            case BOX_UNTEN -> gerichtet(KirmesBloecke.BOXAUTOMAT, d)
                    .setValue(BoxautomatBlock.HALF, DoubleBlockHalf.LOWER);
            case BOX_OBEN -> gerichtet(KirmesBloecke.BOXAUTOMAT, d)
                    .setValue(BoxautomatBlock.HALF, DoubleBlockHalf.UPPER);
            case GREIFARM_WAND -> KirmesBloecke.GREIFARM_WAND.defaultBlockState();
            // The duck trough has one block with three shapes, chosen here by the part type rather
            // than by stelle.
            case ENTENRINNE -> gerichtet(KirmesBloecke.ENTENRINNE, d)
                    .setValue(EntenrinneBlock.FORM, EntenrinneBlock.Form.GERADE);
            case ENTENRINNE_ECKE -> gerichtet(KirmesBloecke.ENTENRINNE, d)
                    .setValue(EntenrinneBlock.FORM, EntenrinneBlock.Form.ECKE);
            case ENTENINSEL -> gerichtet(KirmesBloecke.ENTENRINNE, d)
                    .setValue(EntenrinneBlock.FORM, EntenrinneBlock.Form.INSEL);
            case ENTENANGELN_WAND -> KirmesBloecke.ENTENANGELN_WAND.defaultBlockState();
            case ENTENANGELN_SCHILD -> gerichtet(KirmesBloecke.ENTENANGELN_SCHILD, d)
                    .setValue(EntenangelnSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 4));
            case GREIFARM_RUECKWAND -> GreifarmRueckwandBlock.teil(
                gerichtet(KirmesBloecke.GREIFARM_RUECKWAND, d), teil.stelle());
            case GREIFARM_SCHILD -> gerichtet(KirmesBloecke.GREIFARM_SCHILD, d)
                    .setValue(GreifarmSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 4));
            case SCHIESSBUDE_WAND -> KirmesBloecke.SCHIESSBUDE_WAND.defaultBlockState();
            case SCHIESSBUDE_SAEULE -> SchiessbudenStueckBlock.stueck(
                gerichtet(KirmesBloecke.SCHIESSBUDE_SAEULE, d), teil.stelle());
            case SCHIESSBUDE_SCHILD -> SchiessbudenSchildBlock.teil(
                gerichtet(KirmesBloecke.SCHIESSBUDE_SCHILD, d), teil.stelle());
            case SCHIESSBUDE_RUECKWAND -> SchiessbudenRueckwandBlock.teil(
                gerichtet(KirmesBloecke.SCHIESSBUDE_RUECKWAND, d), teil.stelle());
            case ZIELBANK -> gerichtet(KirmesBloecke.ZIELBANK, d);
            case GEWINNWAND -> SchiessbudenStueckBlock.stueck(
                gerichtet(KirmesBloecke.GEWINNWAND, d), teil.stelle());
            case PLUESCHTIER -> PlueschtierBlock.motiv(
                gerichtet(KirmesBloecke.PLUESCHTIER, d), teil.stelle());
            case LOSBUDE_WAND -> KirmesBloecke.LOSBUDE_WAND.defaultBlockState();
            case LOSBUDE_SAEULE -> motiv(KirmesBloecke.LOSBUDE_SAEULE, d, teil);
            case LOSBUDE_MARKISE -> gerichtet(KirmesBloecke.LOSBUDE_MARKISE, d);
            case LOSBUDE_VOLANT -> gerichtet(KirmesBloecke.LOSBUDE_VOLANT, d);
            case LOSBUDE_LOSEIMER -> gerichtet(KirmesBloecke.LOSBUDE_LOSEIMER, d);
            case LOSBUDE_KLEINGEWINNE -> gerichtet(KirmesBloecke.LOSBUDE_KLEINGEWINNE, d);
            case LOSBUDE_ROSENEIMER -> gerichtet(KirmesBloecke.LOSBUDE_ROSENEIMER, d);
            case LOSBUDE_HAUPTGEWINN -> motiv(KirmesBloecke.LOSBUDE_HAUPTGEWINN, d, teil);
            case LOSBUDE_PLUESCHWAND -> motiv(KirmesBloecke.LOSBUDE_PLUESCHWAND, d, teil);
            case LOSBUDE_SCHILD -> gerichtet(KirmesBloecke.LOSBUDE_SCHILD, d)
                    .setValue(LosbudenSchildBlock.TEIL, Math.clamp(teil.stelle(), 0, 26));
            case LOSBUDE_VORHANG -> motiv(KirmesBloecke.LOSBUDE_VORHANG, d, teil);
            case SCHLAGZEUG -> gerichtet(BuehnenBloecke.SCHLAGZEUG, d);
            case E_GITARRE -> gerichtet(BuehnenBloecke.E_GITARRE, d);
            case KEYBOARD -> gerichtet(BuehnenBloecke.KEYBOARD, d);
            case MIKROFONSTAENDER -> gerichtet(BuehnenBloecke.MIKROFONSTAENDER, d);
            case MONITORBOX -> gerichtet(BuehnenBloecke.MONITORBOX, d);
            case VERSTAERKER -> gerichtet(BuehnenBloecke.VERSTAERKER, d);
            case FLIGHTCASE -> gerichtet(BuehnenBloecke.FLIGHTCASE, d);
            case BUEHNENVORHANG -> gerichtet(BuehnenBloecke.BUEHNENVORHANG, d);
            case BUEHNENVOLANT -> gerichtet(BuehnenBloecke.BUEHNENVOLANT, d);
            case BUEHNENTRAVERSE -> gerichtet(BuehnenBloecke.BUEHNENTRAVERSE, d);
            case TRAVERSENFUSS -> gerichtet(BuehnenBloecke.TRAVERSENFUSS, d);
            case KETTENZUG -> gerichtet(BuehnenBloecke.KETTENZUG, d);
            case TRAVERSENECKE -> gerichtet(BuehnenBloecke.TRAVERSENECKE, d);
            case LINE_ARRAY_OBEN -> gerichtet(BuehnenBloecke.LINE_ARRAY_OBEN, d);
            case LINE_ARRAY -> gerichtet(BuehnenBloecke.LINE_ARRAY, d);
            case SUBWOOFER -> gerichtet(BuehnenBloecke.SUBWOOFER, d);
            case LED_BAR -> gerichtet(BuehnenBloecke.LED_BAR, d);
            case LED_PAR -> gerichtet(BuehnenBloecke.LED_PAR, d);
            case BLINDER_2 -> gerichtet(BuehnenBloecke.BLINDER_2, d);
            case BLINDER_4 -> gerichtet(BuehnenBloecke.BLINDER_4, d);
            case STROBE_BAR -> gerichtet(BuehnenBloecke.STROBE_BAR, d);
            case LED_WAND -> gerichtet(BuehnenBloecke.LED_WAND, d);
            case BUEHNENTREPPE -> gerichtet(BuehnenBloecke.BUEHNENTREPPE, d);
            case BUEHNENKANTE -> gerichtet(BuehnenBloecke.BUEHNENKANTE, d);
        };
    }

    /** Richtungsblock mit Motiv aus der Planstelle (0–3; negative Stellen ergeben 0). */
    private static BlockState motiv(Block block, Direction d, Bauplan.Teil teil) {
        // Example: stelle 5 gives motive 1, stelle 3 gives 3, and -2 is raised to 0 before the
        // modulo, giving 0. Every block passed here must carry LosbudenMotivBlock.MOTIV as well as
        // FACING, otherwise setValue throws.
        return gerichtet(block, d).setValue(LosbudenMotivBlock.MOTIV,
            Math.floorMod(Math.max(teil.stelle(), 0), 4));
    }

    /**
     * Light fixtures placed through this start switched on and in the colourful BUNT scene.
     */
    private static BlockState bunt(Block block, Direction d) {
        return gerichtet(block, d).setValue(LichtBlock.AN, true).setValue(LichtBlock.SZENE, Lichtszene.BUNT);
    }

    /** Hälfte einer Fichtentür. */
    private static BlockState tuer(Direction d, DoubleBlockHalf haelfte) {
        // The door half comes from the plan part, so a full door needs both TUER_UNTEN and
        // TUER_OBEN entries stacked in the plan.
        return Blocks.SPRUCE_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, d).setValue(DoorBlock.HALF, haelfte);
    }

    /** Hälfte einer Kabinentür (Blasseichentür). */
    private static BlockState kabinentuer(Direction d, DoubleBlockHalf haelfte) {
        // Same as tuer, with pale oak for the toilet cabins.
        return Blocks.PALE_OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, d).setValue(DoorBlock.HALF, haelfte);
    }

    /**
     * Shared helper for most cases; the block must have HorizontalDirectionalBlock.FACING, or
     * setValue throws.
     */
    private static BlockState gerichtet(Block block, Direction d) {
        return block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, d);
    }

    /**
     * Ob ein belegter Bodenplatz durch Holz ersetzt werden darf: nur ohne
     * Blockentität und nicht unzerstörbar (negative Abbauhärte).
     */
    private static boolean holzbodenDarf(ServerLevel level, BlockPos w) {
        // Keeps blocks with a block entity, such as chests, and unbreakable blocks such as
        // bedrock, whose destroy speed is negative. Plain solid ground like dirt or stone may be
        // replaced.
        BlockState s = level.getBlockState(w);
        return !s.hasBlockEntity() && s.getDestroySpeed(level, w) >= 0.0f;
    }

    /**
     * Eine freie Stelle: Luft oder ersetzbares Kleinzeug (Blume, Gras, Wasser …).
     * Alles andere steht im Weg.
     */
    private static boolean frei(BlockState s) {
        // Replaceable blocks count as free, so the scan lets them through and the clearing pass or
        // part placement removes them later.
        return s.isAir() || s.canBeReplaced();
    }

    /** Baut den Plan an der Position auf, gedreht nach der Richtung des Spielers. */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts,
                                   Bauplan p, ServerPlayer spieler) {
        // Uses the plan's own height as the scan height, the same as the default freiHoehe.
        return aufbauen(level, ursprung, vorwaerts, p, spieler, p.hoehe());
    }

    /**
     * Dito, mit eigener Weg-Höhe (siehe {@link #freiHoehe}) – die Freifläche reicht bei
     * Bedarf über den Plan hinaus nach oben, die Blöcke setzt der Plan selbst.
     */
    public static boolean aufbauen(ServerLevel level, BlockPos ursprung, Direction vorwaerts,
                                   Bauplan p, ServerPlayer spieler, int freiHoehe) {
        // Taking the maximum means a freiHoehe below the plan height can never shrink the scan
        // below the building itself.
        int hoehe = Math.max(p.hoehe(), freiHoehe);
        // Zuerst prüfen, danach bauen – so bleibt nichts halb aufgestellt.
        List<BlockPos> imWeg = new ArrayList<>();
        // Every cell of the box is visited and every blocked cell is collected, so the message can
        // give a total count and not just the first hit.
        for (int x = 0; x < p.breite(); x++) {
            for (int y = 0; y < hoehe; y++) {
                for (int z = 0; z < p.tiefe(); z++) {
                    BlockPos w = welt(ursprung, vorwaerts, p, x, y, z);
                    if (level.isOutsideBuildHeight(w) || !frei(level.getBlockState(w))) {
                        imWeg.add(w);
                    }
                }
            }
        }
        // Example message arguments: 3 blocked cells, first at "10 64 -5". The first entry is the
        // lowest x, then y, then z, following the loop order.
        if (!imWeg.isEmpty()) {
            // spieler may be null when callers build without a player; the refusal is then silent.
            if (spieler != null) {
                BlockPos erster = imWeg.get(0);
                spieler.sendOverlayMessage(Component.translatable(
                    "meldung.schuetzenfest.bausatz.im_weg",
                    imWeg.size(), erster.getX() + " " + erster.getY() + " " + erster.getZ()));
            }
            // Nothing has been changed at this point, so a refusal leaves the world exactly as it
            // was.
            return false;
        }
        // Ersetzbares Kleinzeug an Stellen ohne Planteil wegräumen.
        for (int x = 0; x < p.breite(); x++) {
            for (int z = 0; z < p.tiefe(); z++) {
                for (int y = 0; y < hoehe; y++) {
                    BlockPos w = welt(ursprung, vorwaerts, p, x, y, z);
                    BlockState s = level.getBlockState(w);
                    if (!s.isAir() && s.canBeReplaced() && p.an(x, y, z) == null) {
                        level.setBlock(w, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        // 1) Boden
        for (Bauplan.Pos boden : p.boden()) {
            BlockPos w = welt(ursprung, vorwaerts, p, boden.x(), boden.y(), boden.z());
            // Holz nur auf freie Stellen oder auf ersetzbare Blöcke (siehe holzbodenDarf).
            if (level.isOutsideBuildHeight(w) || (!frei(level.getBlockState(w))
                                                  && !holzbodenDarf(level, w))) {
                continue;
            }
            // The floor always uses the HOLZBODEN state; since HOLZBODEN has no facing, vorwaerts
            // does not matter here.
            level.setBlock(w, zustand(Bauplan.Teil.von(Bauplan.Art.HOLZBODEN), vorwaerts),
                Block.UPDATE_ALL);
        }
        // 2) Teile
        for (var e : p.teile().entrySet()) {
            var pos = e.getKey();
            level.setBlock(welt(ursprung, vorwaerts, p, pos.x(), pos.y(), pos.z()),
                zustand(e.getValue(), vorwaerts), Block.UPDATE_ALL);
        }
        // 3) Figuren: Dorfbewohner mit Arbeitsplatz.
        for (Bauplan.Figur f : p.figuren()) {
            BlockPos w = welt(ursprung, vorwaerts, p, f.pos().x(), f.pos().y(), f.pos().z());
            BlockPos a = welt(ursprung, vorwaerts, p, f.arbeitsplatz().x(),
                f.arbeitsplatz().y(), f.arbeitsplatz().z());
            // Blick zum Spieler.
            Dorfbewohner.besetzen(level, w, a, vorwaerts.getOpposite(), f.beruf());
        }
        // 4) Leinen zwischen zwei Planpunkten.
        for (Bauplan.Leine l : p.leinen()) {
            KettenSpannEntity.unterHaengen(level,
                welt(ursprung, vorwaerts, p, l.a().x(), l.a().y(), l.a().z()),
                welt(ursprung, vorwaerts, p, l.b().x(), l.b().y(), l.b().z()),
                l.licht(), l.tiefer());
        }
        // True only after all four phases ran; useOn uses it to consume the item and confirm.
        return true;
    }
}
