package io.github.galvoto.schuetzenfest.festplatz;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Ein Glas mit einer Getränke-Füllung.
 *
 * <p>Ohne Schluck-Marker ist das Glas ungetrunken ({@code voll(...)}); ein angetrunkenes Glas
 * trägt die verbliebenen Schlucke und stapelt sich nicht.
 */
public class GetraenkItem extends Item {

    /** Ob der Trinker beim Ansetzen geschlichen hat (= exen). */
    private static final Map<LivingEntity, Boolean> EXEN = new WeakHashMap<>();

    private final Getraenk sorte;

    public GetraenkItem(Item.Properties properties, Getraenk sorte) {
        super(properties);
        this.sorte = sorte;
    }

    public Getraenk sorte() {
        return sorte;
    }

    /** Schlucke, die aus {@code glas} noch kommen. */
    public static int rest(ItemStack glas) {
        // Stacks that are not drinks have no sips left.
        if (!(glas.getItem() instanceof GetraenkItem g)) return 0;
        int voll = g.sorte().schlucke();
        return SchluckRegeln.rest(glas.get(FestplatzKomponenten.SCHLUCKE), voll);
    }

    /** Ist das Glas voll, also ungetrunken? */
    public static boolean voll(ItemStack glas) {
        // No SCHLUCKE component means the glass is untouched. A marked glass is never full, even
        // if its count equals the full sip count.
        return glas.getItem() instanceof GetraenkItem && !glas.has(FestplatzKomponenten.SCHLUCKE);
    }

    /**
     * Merkt sich beim Ansetzen, ob der Spieler schleicht (dann wird geext) —
     * {@code finishUsingItem} fragt das später nicht mehr ab.
     */
    @Override
    public InteractionResult use(Level level, Player spieler, InteractionHand hand) {
        if (!level.isClientSide()) {
            // The sneak flag is recorded when drinking starts, on the server only, because the
            // player may stop sneaking before the drink finishes.
            EXEN.put(spieler, spieler.isShiftKeyDown());
        }
        return super.use(level, spieler, hand);
    }

    /**
     * Bei Getränken mit mehreren Schlucken dauert ein einzelner Schluck höchstens 14 Ticks;
     * wer schleichend ext, trinkt die ganze Animation.
     */
    @Override
    public int getUseDuration(ItemStack stapel, LivingEntity trinker) {
        int ganz = super.getUseDuration(stapel, trinker);
        boolean sneak = trinker.isShiftKeyDown();
        // Single-sip drinks always use the full animation. A four-sip PILS drunk without sneaking
        // takes at most 14 ticks per sip.
        if (sorte.schlucke() > 1 && !sneak) {
            return Math.min(ganz, 14);
        }
        return ganz;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stapel, Level level, LivingEntity trinker) {
        if (level instanceof ServerLevel sl) {
            // The entry is removed so a stale flag can't carry over to the next drink. A missing
            // entry means no exen.
            Boolean exen = EXEN.remove(trinker);
            return trinken(stapel, sl, trinker, exen != null && exen);
        }
        return stapel;
    }

    /** Ein Schluck oder, beim Exen, der ganze Rest. */
    public ItemStack trinken(ItemStack stapel, ServerLevel level, LivingEntity trinker, boolean exen) {
        int voll = sorte.schlucke();
        int vorher = rest(stapel);
        // The rest is read before the sip, so the effect is based on the sips actually taken.
        int nachher = SchluckRegeln.nachSchluck(vorher, exen);

        if (sorte.alkoholisch() && trinker instanceof ServerPlayer sp) {
            int wirkung = SchluckRegeln.wirkung(sorte.staerke(), voll, vorher, nachher);
            // Each unit of effect calls both Angeheitert and SpielerRausch once.
            for (int i = 0; i < wirkung; i++) {
                Angeheitert.trinken(sp);
                SpielerRausch.getrunken(sp);
            }
        }

        // Noch Inhalt im Glas → angetrunken bleiben.
        if (nachher > 0) {
            return angetrunken(stapel, level, trinker, nachher);
        }
        return ausgetrunken(stapel, level, trinker);
    }

    /**
     * Ein Schluck ist weg: die Hand bekommt ein einzelnes angetrunkenes Glas, die
     * restlichen vollen Gläser gehen an den Trinker zurück.
     */
    private static ItemStack angetrunken(ItemStack stapel, ServerLevel level, LivingEntity trinker, int nachher) {
        // A lone glass is marked in place and stays in the hand.
        if (stapel.getCount() <= 1) {
            markieren(stapel, nachher);
            return stapel;
        }
        ItemStack glas = stapel.copyWithCount(1);
        markieren(glas, nachher);
        ItemStack volle = stapel.copyWithCount(stapel.getCount() - 1);

        InteractionHand hand = null;
        for (var h : InteractionHand.values()) {
            // This is an identity comparison, so only the hand holding exactly this stack gets the
            // partly drunk glass.
            if (trinker.getItemInHand(h) == stapel) hand = h;
        }
        // The original is zeroed before the full glasses are handed out, so the count is not
        // duplicated.
        stapel.setCount(0);
        if (hand != null) {
            trinker.setItemInHand(hand, glas);
        }
        if (trinker instanceof Player p) {
            Ausschank.geben(p, volle);
        } else {
            trinker.spawnAtLocation(level, volle);
        }
        return glas;
    }

    /** Ein angetrunkenes Glas ist ein EINZELNER Stapel — er stapelt sich zu keinem vollen zurück. */
    private static void markieren(ItemStack glas, int schlucke) {
        glas.set(FestplatzKomponenten.SCHLUCKE, schlucke);
        // A max stack size of 1 keeps a partly drunk glass from merging with full glasses or other
        // partly drunk ones.
        glas.set(DataComponents.MAX_STACK_SIZE, 1);
    }

    /**
     * Ein einzelnes Glas der Sorte mit {@code schlucke} übrigen Schlucken (mindestens einem);
     * reicht die Zahl für ein volles Glas, ist die Kopie unmarkiert.
     */
    public static ItemStack mitRest(ItemStack glas, int schlucke) {
        ItemStack kopie = glas.copyWithCount(1);
        // Any count below full is clamped to at least 1, so 0 or negative values give a one-sip
        // glass. A count at or above full yields an unmarked copy with normal stacking.
        if (glas.getItem() instanceof GetraenkItem g && schlucke < g.sorte().schlucke()) {
            markieren(kopie, Math.max(1, schlucke));
            return kopie;
        }
        if (kopie.has(FestplatzKomponenten.SCHLUCKE)) {
            kopie.remove(FestplatzKomponenten.SCHLUCKE);
            kopie.set(DataComponents.MAX_STACK_SIZE, kopie.getItem().getDefaultMaxStackSize());
        }
        return kopie;
    }

    private ItemStack ausgetrunken(ItemStack stapel, ServerLevel level, LivingEntity trinker) {
        // Creative mode is read before super.finishUsingItem, which may shrink the stack.
        boolean kreativ = trinker instanceof Player sp && sp.hasInfiniteMaterials();
        ItemStack rest = super.finishUsingItem(stapel, level, trinker);
        // Der letzte Schluck hebt den Marker auf — die übrigen Gläser stapeln wieder normal.
        if (!rest.isEmpty() && rest.has(FestplatzKomponenten.SCHLUCKE)) {
            rest.remove(FestplatzKomponenten.SCHLUCKE);
            rest.set(DataComponents.MAX_STACK_SIZE, rest.getItem().getDefaultMaxStackSize());
        }
        if (trinker instanceof ServerPlayer spieler) {
            FestplatzEvents.GETRAENK_GETRUNKEN.invoker().getrunken(spieler, sorte);
        }
        if (kreativ) return rest;                  // im Kreativmodus gibt es kein Leerglas
        // Das leere Glas geht an den Trinker.
        ItemStack leer = new ItemStack(FestplatzItems.BIERGLAS);
        // If the stack is used up, the empty glass takes its place in the hand. Otherwise it goes
        // to the inventory or is dropped.
        if (rest.isEmpty()) return leer;
        if (trinker instanceof Player p) {
            Ausschank.geben(p, leer);
        } else {
            trinker.spawnAtLocation(level, leer);
        }
        return rest;
    }

    @Override
    public void appendHoverText(ItemStack glas, Item.TooltipContext context, TooltipDisplay anzeige,
                                Consumer<Component> zeilen, TooltipFlag flag) {
        // Only partly drunk glasses show the "rest of total" line.
        if (glas.has(FestplatzKomponenten.SCHLUCKE)) {
            zeilen.accept(Component
                    .translatable("tooltip.schuetzenfest.getraenk.schlucke",
                            rest(glas), sorte.schlucke())
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
