/*
 * Collects ready-made block states for building the hall, taken from the mod's own block classes
 * and from vanilla, plus helpers that adjust a state. Fields built with mod() or mc() look their
 * block up in the block registry once, when this class initialises. If the name is not registered
 * at that moment, they fall back to the given block or to air, so this class should load only
 * after those blocks are registered. Each helper changes a state only when it has the matching
 * property and otherwise returns it as given, so callers can apply them to any state.
 */
package io.github.galvoto.schuetzenfest.buergerhalle.bau;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.BauBloecke;
import io.github.galvoto.schuetzenfest.buergerhalle.EinrichtungBloecke;
import io.github.galvoto.schuetzenfest.buergerhalle.ThekenBloecke;
import io.github.galvoto.schuetzenfest.buergerhalle.TuerBloecke;
import io.github.galvoto.schuetzenfest.dorf.DorfInhalte;
import io.github.galvoto.schuetzenfest.festplatz.BierwagenBloecke;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festprogramm.Festprogramm;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckBloecke;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Die Bausteine der Bürgerhalle.
 */
public final class Bauteile {
    /**
     * The shared air state that luft() hands out.
     */
    private static final BlockState LUFT = Blocks.AIR.defaultBlockState();

    /**
     * Reading TuerBloecke here initialises that class, running its registration calls, if it has
     * not run yet; the other block classes below are reached the same way.
     */
    public static final BlockState GLASTUER = TuerBloecke.GLASTUER.defaultBlockState();
    public static final BlockState HOLZTUER = TuerBloecke.HOLZTUER.defaultBlockState();
    public static final BlockState WEISSE_TUER = TuerBloecke.WEISSE_TUER.defaultBlockState();
    public static final BlockState GLASWAND = TuerBloecke.GLASWAND.defaultBlockState();
    public static final BlockState RAHMENHOLZ = TuerBloecke.RAHMENHOLZ.defaultBlockState();

    public static final BlockState KLINKER = BauBloecke.KLINKER.defaultBlockState();

    public static final BlockState WEISSER_PUTZ = BauBloecke.WEISSER_PUTZ.defaultBlockState();
    public static final BlockState TERRAKOTTA_FLIESEN = BauBloecke.TERRAKOTTA_FLIESEN.defaultBlockState();
    public static final BlockState PROFILHOLZ = BauBloecke.PROFILHOLZ.defaultBlockState();
    public static final BlockState PROFILHOLZ_TREPPE = BauBloecke.PROFILHOLZ_TREPPE.defaultBlockState();
    public static final BlockState STUELPSCHALUNG = BauBloecke.STUELPSCHALUNG.defaultBlockState();
    public static final BlockState FASSADENBALKEN = BauBloecke.FASSADENBALKEN.defaultBlockState();

    public static final BlockState DACHZIEGEL = BauBloecke.DACHZIEGEL.defaultBlockState();
    public static final BlockState DACHZIEGEL_TREPPE = BauBloecke.DACHZIEGEL_TREPPE.defaultBlockState();
    public static final BlockState DACHZIEGEL_STUFE = BauBloecke.DACHZIEGEL_STUFE.defaultBlockState();

    public static final BlockState KLINKERTHEKE = ThekenBloecke.KLINKERTHEKE.defaultBlockState();
    public static final BlockState KLINKERTHEKE_ECKE = ThekenBloecke.KLINKERTHEKE_ECKE.defaultBlockState();
    public static final BlockState THEKENPFOSTEN = ThekenBloecke.THEKENPFOSTEN.defaultBlockState();
    public static final BlockState THEKENBORD = ThekenBloecke.THEKENBORD.defaultBlockState();
    public static final BlockState THEKENREGAL = ThekenBloecke.THEKENREGAL.defaultBlockState();
    public static final BlockState POKALE = ThekenBloecke.POKALE.defaultBlockState();
    public static final BlockState BARHOCKER = ThekenBloecke.BARHOCKER.defaultBlockState();
    public static final BlockState BUFFETTISCH = ThekenBloecke.BUFFETTISCH.defaultBlockState();
    public static final BlockState STEHTISCH_HUSSE = ThekenBloecke.STEHTISCH_HUSSE.defaultBlockState();

    /**
     * These have no fallback, so a name missing from the registry turns them into air.
     */
    public static final BlockState HALLENSCHRIFTZUG = mod("hallenschriftzug", null);

    public static final BlockState HALLENADLER = mod("hallenadler", null);
    public static final BlockState SCHUETZENVOGEL = mod("schuetzenvogel", null);

    public static final BlockState SCHIESSTISCH = mod("schiesstisch", null);

    // Der Schießstand
    public static final BlockState LUFTGEWEHRSTAND = mod("luftgewehrstand", null);
    public static final BlockState SCHEIBENZUG = mod("scheibenzug", null);
    /**
     * If the mod block is missing, warped planks stand in.
     */
    public static final BlockState KUGELFANG = mod("kugelfang", Blocks.WARPED_PLANKS);
    public static final BlockState SCHEIBENHALTER = mod("scheibenhalter", null);
    public static final BlockState SCHEIBENSCHIENE = mod("scheibenschiene", null);

    /**
     * A two-level fallback: the vanilla white_concrete is looked up first, itself falling back to
     * birch planks, and its Block becomes the fallback for the mod block.
     */
    public static final BlockState RAUTENWAND = mod("rautenwand", mc("white_concrete", Blocks.BIRCH_PLANKS).getBlock());
    public static final BlockState VEREINSBAND = mod("vereinsband", null);
    /**
     * The fallback is the vanilla light block, so a missing lamp still leaves a light source
     * instead of plain air.
     */
    public static final BlockState DECKENLEUCHTE = mod("deckenleuchte", Blocks.LIGHT);
    public static final BlockState WAFFENSCHRANK = mod("waffenschrank", null);

    public static final BlockState HEIZKOERPER = EinrichtungBloecke.HEIZKOERPER.defaultBlockState();
    public static final BlockState WANDLEUCHTE = EinrichtungBloecke.WANDLEUCHTE.defaultBlockState();
    public static final BlockState KOENIGSVITRINE = EinrichtungBloecke.KOENIGSVITRINE.defaultBlockState();
    public static final BlockState EMPORENGELAENDER = EinrichtungBloecke.EMPORENGELAENDER.defaultBlockState();
    public static final BlockState FEUERLOESCHER = EinrichtungBloecke.FEUERLOESCHER.defaultBlockState();
    public static final BlockState NOTAUSGANG = EinrichtungBloecke.NOTAUSGANG.defaultBlockState();
    public static final BlockState VORHANG = EinrichtungBloecke.VORHANG.defaultBlockState();
    public static final BlockState WANDBILD = EinrichtungBloecke.WANDBILD.defaultBlockState();
    public static final BlockState HALTEGRIFF = EinrichtungBloecke.HALTEGRIFF.defaultBlockState();
    public static final BlockState ROLLSTUHLSCHILD = EinrichtungBloecke.ROLLSTUHLSCHILD.defaultBlockState();
    public static final BlockState HAENDETROCKNER = EinrichtungBloecke.HAENDETROCKNER.defaultBlockState();
    public static final BlockState TAFEL = FestschmuckBloecke.TAFEL.defaultBlockState();

    public static final BlockState STUHL = FestschmuckBloecke.STUHL.defaultBlockState();
    public static final BlockState GARDEROBE = FestschmuckBloecke.GARDEROBE.defaultBlockState();
    public static final BlockState FENSTERKASTEN = FestschmuckBloecke.FENSTERKASTEN.defaultBlockState();
    public static final BlockState KUGELLEUCHTE = FestschmuckBloecke.KUGELLEUCHTE.defaultBlockState();
    public static final BlockState DACHSTREBE = FestschmuckBloecke.DACHSTREBE.defaultBlockState();
    public static final BlockState DACHSTREBE_SCHRAEG = FestschmuckBloecke.DACHSTREBE_SCHRAEG.defaultBlockState();

    // Toiletten
    public static final BlockState TOILETTE = FestplatzBloecke.TOILETTE.defaultBlockState();
    public static final BlockState WC_URINAL = FestplatzBloecke.WC_URINAL.defaultBlockState();
    public static final BlockState WC_KABINENWAND = FestplatzBloecke.WC_KABINENWAND.defaultBlockState();
    public static final BlockState WC_WASCHTISCH = FestplatzBloecke.WC_WASCHTISCH.defaultBlockState();
    public static final BlockState WC_SPIEGEL = FestplatzBloecke.WC_SPIEGEL.defaultBlockState();
    public static final BlockState WC_SCHILD_DAMEN = FestplatzBloecke.WC_SCHILD_DAMEN.defaultBlockState();
    public static final BlockState WC_SCHILD_HERREN = FestplatzBloecke.WC_SCHILD_HERREN.defaultBlockState();
    public static final BlockState WC_INNENWAND = FestplatzBloecke.WC_INNENWAND.defaultBlockState();

    public static final BlockState WC_BODEN = FestplatzBloecke.WC_BODEN.defaultBlockState();
    public static final BlockState WC_DECKENLEUCHTE = FestplatzBloecke.WC_DECKENLEUCHTE.defaultBlockState();
    public static final BlockState WC_PAPIERKORB = FestplatzBloecke.WC_PAPIERKORB.defaultBlockState();
    public static final BlockState ZAPFANLAGE = FestplatzBloecke.ZAPFANLAGE.defaultBlockState();
    public static final BlockState GLAESERREGAL = BierwagenBloecke.GLAESERREGAL.defaultBlockState();
    public static final BlockState GULASCHKANONE = Festprogramm.GULASCHKANONE.defaultBlockState();
    public static final BlockState FESTSCHILD = DorfInhalte.FESTSCHILD.defaultBlockState();
    /**
     * Built by kette(), which tries two vanilla names before settling on iron bars.
     */
    public static final BlockState KETTE = kette();

    /**
     * Plain vanilla ground blocks, taken directly rather than through a registry lookup.
     */
    public static final BlockState GRAS = Blocks.GRASS_BLOCK.defaultBlockState();
    public static final BlockState ERDE = Blocks.DIRT.defaultBlockState();

    private Bauteile() {
    }

    /** Block des Mods per Name, sonst der Ersatz oder Luft. */
    public static BlockState mod(String id, Block ersatz) {
        // orElse picks the Block before defaultBlockState() is called, so a fallback also arrives
        // in its default state.
        return BuiltInRegistries.BLOCK.getOptional(Schuetzenfest.id(id))
                .orElse(ersatz != null ? ersatz : Blocks.AIR)
                .defaultBlockState();
    }

    /** Vanilla-Block per Registry-Name, sonst der Ersatz oder Luft. */
    public static BlockState mc(String id, Block ersatz) {
        // The same lookup as mod(), but in the minecraft namespace.
        return BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("minecraft", id))
                .orElse(ersatz != null ? ersatz : Blocks.AIR)
                .defaultBlockState();
    }

    /** Dreht den Zustand in die Richtung, sofern er eine Blickrichtung hat. */
    public static BlockState blick(BlockState s, Direction richtung) {
        // Horizontal facing accepts only the four compass sides, so UP or DOWN skip this branch
        // and fall through to the FACING check.
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && richtung.getAxis().isHorizontal()) {
            return s.setValue(BlockStateProperties.HORIZONTAL_FACING, richtung);
        }
        // Six-way facing accepts any direction, vertical ones included.
        if (s.hasProperty(BlockStateProperties.FACING)) {
            return s.setValue(BlockStateProperties.FACING, richtung);
        }
        return s;
    }

    /** Setzt die Achse, sofern der Zustand eine hat. */
    public static BlockState achse(BlockState s, Direction.Axis achse) {
        // A full axis accepts X, Y or Z.
        if (s.hasProperty(BlockStateProperties.AXIS)) {
            return s.setValue(BlockStateProperties.AXIS, achse);
        }
        // A horizontal axis accepts only X or Z, so Y on such a state returns it unchanged.
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_AXIS) && achse.isHorizontal()) {
            return s.setValue(BlockStateProperties.HORIZONTAL_AXIS, achse);
        }
        return s;
    }

    /** Setzt eine Zahleneigenschaft per Name, wenn der Wert erlaubt ist. */
    public static BlockState zahl(BlockState s, String name, int wert) {
        // Matches the property by name, then requires an integer property whose allowed values
        // include wert. For a property with values 0..3, wert 5 returns s unchanged, as does a
        // boolean property with that name.
        for (Property<?> p : s.getProperties()) {
            if (p.getName().equals(name) && p instanceof IntegerProperty ip
                    && ip.getPossibleValues().contains(wert)) {
                return s.setValue(ip, wert);
            }
        }
        return s;
    }

    /** Setzt Treppen und Stufen in die obere Hälfte. */
    public static BlockState oben(BlockState s) {
        // Stair half is tried before slab type; a state with neither comes back as given.
        if (s.hasProperty(BlockStateProperties.HALF)) {
            return s.setValue(BlockStateProperties.HALF, Half.TOP);
        }
        if (s.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            return s.setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP);
        }
        return s;
    }

    /** Treppenzustand mit korrekter waagerechter Ansteigungsrichtung. */
    public static BlockState treppe(BlockState treppe, Direction aufwaerts) {
        // This only delegates to blick(), so a vertical direction, or a state without a facing
        // property, leaves the stair unchanged.
        return blick(treppe, aufwaerts);
    }

    /** Laub, das nicht verfällt. */
    public static BlockState laub(Block laub) {
        BlockState s = laub.defaultBlockState();
        // PERSISTENT set to true stops natural leaf decay; a block without that property is
        // returned in its default state.
        return s.hasProperty(BlockStateProperties.PERSISTENT)
                ? s.setValue(BlockStateProperties.PERSISTENT, true)
                : s;
    }

    /** Die Kette unter neuem oder altem Namen, notfalls Eisengitter. */
    private static BlockState kette() {
        // mc() yields air when a name is unregistered, which isAir() detects before trying the
        // second name and then iron bars.
        BlockState k = mc("iron_chain", null);
        return k.isAir() ? mc("chain", Blocks.IRON_BARS) : k;
    }

    public static BlockState luft() {
        // Returns the same instance on every call.
        return LUFT;
    }
}
