package io.github.galvoto.schuetzenfest.bedienung;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stammtische: wer eine Bierzeltgarnitur im Festzelt mit leerer Hand <strong>shift-klickt</strong>,
 * zahlt 3 Wertmarken und reserviert den ganzen Tisch für das laufende Fest. Ein weiterer Klick
 * gibt ihn wieder frei; je Zelt gibt es höchstens 6 Stammtische.
 */
public final class Stammtisch {

  /** Reserviert-Meldung. */
  public static final String RESERVIERT = "bedienung.schuetzenfest.stammtisch.reserviert";

  /** Freigegeben – der Tisch gehört wieder allen. */
  public static final String FREIGEGEBEN = "bedienung.schuetzenfest.stammtisch.freigegeben";

  /** Belegt: %s = Name des Stammgasts. */
  public static final String BELEGT = "bedienung.schuetzenfest.stammtisch.belegt";

  /** Nicht im Bierzelt, kein Platz für Reservierungen. */
  public static final String NICHT_IM_ZELT = "bedienung.schuetzenfest.stammtisch.nicht_im_zelt";

  /** Das Zelt ist schon voll mit Stammgästen. */
  public static final String VOLL = "bedienung.schuetzenfest.stammtisch.voll";

  /** Zu wenig Wertmarken für den ganzen Tisch. */
  public static final String ZU_WENIG = "bedienung.schuetzenfest.stammtisch.zu_wenig";

  /** Actionbar am Tisch: hier sitzt du. */
  public static final String HIER = "bedienung.schuetzenfest.stammtisch.hier";

  /** Eine Tischreservierung für ein bestimmtes Fest. */
  public record Reservierung(BlockPos tisch, UUID wer, String name, int festNummer) {
    /**
     * The field is saved under "fest". Renaming it would leave stored reservations unreadable.
     */
    public static final Codec<Reservierung> CODEC =
        RecordCodecBuilder.create(
            i ->
                i.group(
                        BlockPos.CODEC.fieldOf("tisch").forGetter(Reservierung::tisch),
                        UUIDUtil.CODEC.fieldOf("wer").forGetter(Reservierung::wer),
                        Codec.STRING.fieldOf("name").forGetter(Reservierung::name),
                        Codec.INT.fieldOf("fest").forGetter(Reservierung::festNummer))
                    .apply(i, Reservierung::new));
  }

  /** Alle reservierten Tische – persistent an der Overworld. */
  public static final AttachmentType<List<Reservierung>> STAMMTISCHE =
      AttachmentRegistry.create(
          Schuetzenfest.id("stammtische"),
          builder ->
              builder.persistent(Codec.list(Reservierung.CODEC)).initializer(List::of));

  /** So viele Schritte geht die Suche nach dem Tischanfang höchstens. */
  static final int MAX_LAENGE = 16;

  private Stammtisch() {}

  /** Die Reservierungen des laufenden Festes – leer, wenn kein Fest läuft. */
  public static List<Reservierung> alle(MinecraftServer server) {
    var z = Festablauf.lesen(server);
    // Entries from earlier fests stay stored but are filtered out by fest number.
    if (!z.aktiv()) return List.of();
    return server.overworld().getAttachedOrCreate(STAMMTISCHE).stream()
        .filter(r -> r.festNummer() == z.festNummer())
        .toList();
  }

  private static void speichern(MinecraftServer server, List<Reservierung> liste) {
    // Stores an unmodifiable copy. Because callers build their list from alle, each save also
    // drops entries from earlier fests.
    server.overworld().setAttached(STAMMTISCHE, List.copyOf(liste));
  }

  /**
   * Jedes Garniturstück gehört zu genau einem Tisch – dessen Position ist das west-/nordwärts
   * letzte zusammenhängende Stück, so finden alle Aufrufer denselben Tisch.
   */
  public static Optional<BlockPos> tisch(Level level, BlockPos pos) {
    if (!level.getBlockState(pos).is(FestplatzBloecke.BIERZELTGARNITUR))
      return Optional.empty();
    var p = pos;
    // Steps west first, then north, for at most 16 steps. A piece more than 16 steps from the
    // row's end stops short and reports a different table.
    for (var i = 0; i < MAX_LAENGE; i++) {
      var w = p.west();
      var n = p.north();
      if (level.getBlockState(w).is(FestplatzBloecke.BIERZELTGARNITUR)) p = w;
      else if (level.getBlockState(n).is(FestplatzBloecke.BIERZELTGARNITUR)) p = n;
      else break;
    }
    // Returns an immutable position, since the stored key is compared with equals.
    return Optional.of(p.immutable());
  }

  /** Der Tisch, an den diese Bank waagerecht grenzt. */
  public static Optional<BlockPos> tischZurBank(Level level, BlockPos bank) {
    // Takes the first neighbour in plane order, so a bench touching two tables belongs to that
    // one.
    for (var r : Direction.Plane.HORIZONTAL) {
      var t = tisch(level, bank.relative(r));
      if (t.isPresent()) return t;
    }
    return Optional.empty();
  }

  /** Die Reservierung des Tisches, wenn eine vorliegt. */
  public static Optional<Reservierung> reservierung(ServerLevel level, BlockPos tisch) {
    return alle(level.getServer()).stream().filter(r -> r.tisch().equals(tisch)).findFirst();
  }

  /** Ist der Tisch an dieser Bank reserviert? */
  public static boolean reserviert(ServerLevel level, BlockPos bank) {
    // Reservations exist only in the overworld. An empty list skips the block lookups.
    if (level != level.getServer().overworld() || alle(level.getServer()).isEmpty()) return false;
    return tischZurBank(level, bank).flatMap(t -> reservierung(level, t)).isPresent();
  }

  /** Hat <em>dieser</em> Spieler den Tisch an der Bank reserviert? */
  public static boolean stammgast(ServerLevel level, BlockPos bank, UUID wer) {
    return tischZurBank(level, bank)
        .flatMap(t -> reservierung(level, t))
        .map(r -> r.wer().equals(wer))
        .orElse(false);
  }

  /** Shift-Klick auf eine Garnitur: reservieren oder freigeben. */
  public static void klicken(ServerPlayer spieler, ServerLevel level, BlockPos pos) {
    var server = level.getServer();
    var tisch = tisch(level, pos).orElse(null);
    // Only overworld tents take reservations; clicks elsewhere get NICHT_IM_ZELT.
    var zelt =
        level == server.overworld()
            ? Festzelte.bei(server, Vec3.atCenterOf(pos)).orElse(null)
            : null;
    if (tisch == null || zelt == null) {
      spieler.sendOverlayMessage(Component.translatable(NICHT_IM_ZELT));
      return;
    }
    var liste = new ArrayList<>(alle(server));
    var schon = liste.stream().filter(r -> r.tisch().equals(tisch)).findFirst().orElse(null);
    // Clicking one's own table again frees it, with no refund.
    if (schon != null && schon.wer().equals(spieler.getUUID())) {
      liste.remove(schon);
      speichern(server, liste);
      spieler.sendSystemMessage(Component.translatable(FREIGEGEBEN));
      return;
    }
    if (schon != null) {
      spieler.sendOverlayMessage(
          Component.translatable(BELEGT, schon.name()).withStyle(ChatFormatting.YELLOW));
      return;
    }
    // Ein Spieler, ein Tisch: ein früher reservierter Tisch wird beim Umbuchen frei.
    liste.removeIf(r -> r.wer().equals(spieler.getUUID()));
    // Counts only reservations whose table lies inside this tent; tables in other tents do not
    // count.
    var imZelt = liste.stream().filter(r -> zelt.innen(r.tisch())).count();
    if (imZelt >= 6) {
      spieler.sendOverlayMessage(
          Component.translatable(VOLL, 6).withStyle(ChatFormatting.YELLOW));
      return;
    }
    // Players with infinite materials pay nothing, and nothing goes to the club cash.
    if (!spieler.hasInfiniteMaterials()) {
      if (!Wertmarken.abbuchen(spieler, 3)) {
        spieler.sendOverlayMessage(
            Component.translatable(ZU_WENIG, 3).withStyle(ChatFormatting.RED));
        return;
      }
      // The 3 marks go to the club cash only after the debit succeeded.
      Vereinskassen.einnehmen(spieler, Buchungsart.AUSSCHANK, 3L);
    }
    liste.add(
        new Reservierung(
            tisch, spieler.getUUID(), spieler.getName().getString(), Festablauf.lesen(server).festNummer()));
    speichern(server, liste);
    level.playSound(null, pos, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.8f, 1.0f);
    spieler.sendSystemMessage(Component.translatable(RESERVIERT).withStyle(ChatFormatting.GOLD));
  }

  /** Shift-Klick mit leerer Haupthand auf eine Garnitur, wo auch immer in der Welt. */
  static void register() {
    UseBlockCallback.EVENT.register(
        (spieler, level, hand, treffer) -> {
          // PASS leaves every other click to normal block use.
          if (hand != InteractionHand.MAIN_HAND
              || !spieler.isShiftKeyDown()
              || !spieler.getMainHandItem().isEmpty()
              || spieler.isSpectator()
              || !level.getBlockState(treffer.getBlockPos()).is(FestplatzBloecke.BIERZELTGARNITUR))
            return InteractionResult.PASS;
          // Only the server side acts, but both sides return SUCCESS so the click is consumed.
          if (spieler instanceof ServerPlayer sp && level instanceof ServerLevel sl)
            klicken(sp, sl, treffer.getBlockPos());
          return InteractionResult.SUCCESS;
        });
  }
}
