/*
 * Builds the snapshot a shooting-stand display shows and carries it over the network. von turns a
 * bird state into ordered part rows, a next-part id and an optional call-up. keinVogel and
 * UNFERTIG cover the other two modes, which have no rows. schreiben and lesen form STREAM_CODEC
 * and must handle fields in exactly the same order; lesen clamps the mode ordinal and caps both
 * list lengths at MAX_LISTE.
 */
package io.github.galvoto.schuetzenfest.anzeige;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelzustand;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Das, was das Stand-Display anzeigen will. */
public record StandAnzeige(
    Lage lage,
    List<Teil> teile,
    String naechstesTeil,
    Optional<Aufruf> aufruf
) {

  /**
   * Placeholder for a stand that is not ready: no rows, no next part and no call-up.
   */
  public static final StandAnzeige UNFERTIG = new StandAnzeige(Lage.UNFERTIG, List.of(), "", Optional.empty());

  /** Obergrenze der Listen im Netzformat. */
  private static final int MAX_LISTE = 16;

  /** Hält die Teile unveränderlich. */
  public StandAnzeige {
    // List.copyOf also rejects a null list or null elements, and later changes to the caller's
    // list don't reach this record.
    teile = List.copyOf(teile);
  }

  /** Anzeige-Modus: was der Spieler vor dem Display zu sehen bekommt. */
  public enum Lage {
    /**
     * Constants go over the wire by ordinal, so their order is part of the network format.
     */
    UNFERTIG,
    KEIN_VOGEL,
    BEREIT
  }

  /** Eine Zeile der Anzeige: ein Vogelteil mit Lebenspunkten. */
  public record Teil(String id, int hp, int max, boolean frei) {
    public boolean gefallen() {
      // Negative HP from overkill also counts as fallen.
      return hp <= 0;
    }
  }

  /** Wer am Stand aufgerufen ist und wer danach kommt. */
  public record Aufruf(
      String aufgerufen,
      boolean selbstDran,
      List<String> danach,
      int restSekunden,
      boolean koenigsschuss
  ) {
    public Aufruf { danach = List.copyOf(danach); }
  }

  public static StandAnzeige von(Vogelzustand vogel, Optional<Aufruf> aufruf) {
    // Reihenfolge: erst die der Vorlage, dann die übrigen Teile, der Rumpf immer zuletzt.
    List<VogelTeil> reihenfolge = new ArrayList<>();
    // RUMPF and repeats are skipped in both loops so that RUMPF appears exactly once, at the end.
    // For example, template [B, RUMPF, B] with values [A, B, C, RUMPF] yields B, A, C, RUMPF.
    for (VogelTeil teil : vogel.vorlage().reihenfolge()) {
      if (teil != VogelTeil.RUMPF && !reihenfolge.contains(teil)) reihenfolge.add(teil);
    }
    for (VogelTeil teil : VogelTeil.values()) {
      if (teil != VogelTeil.RUMPF && !reihenfolge.contains(teil)) reihenfolge.add(teil);
    }
    reihenfolge.add(VogelTeil.RUMPF);

    // Nur Teile, die dieser Vogel überhaupt hat.
    List<Teil> teile = new ArrayList<>();
    for (VogelTeil teil : reihenfolge) {
      // A max of zero or less means this bird lacks the part, so it gets no row.
      int max = vogel.maxHp(teil);
      if (max > 0) teile.add(new Teil(teil.id(), vogel.hp(teil), max, vogel.freigegeben(teil)));
    }
    // No next part becomes an empty string, since the wire format writes a plain string.
    String naechstes = vogel.naechstesTeil().map(VogelTeil::id).orElse("");
    return new StandAnzeige(Lage.BEREIT, teile, naechstes, aufruf);
  }

  public static StandAnzeige keinVogel(Optional<Aufruf> aufruf) {
    return new StandAnzeige(Lage.KEIN_VOGEL, List.of(), "", aufruf);
  }

  /** Anzahl der noch nicht gefallenen Teile. */
  public long verbleibend() {
    return teile.stream().filter(t -> !t.gefallen()).count();
  }


  public static final StreamCodec<FriendlyByteBuf, StandAnzeige> STREAM_CODEC =
      StreamCodec.of(StandAnzeige::schreiben, StandAnzeige::lesen);

  private static void schreiben(FriendlyByteBuf buf, StandAnzeige anzeige) {
    buf.writeVarInt(anzeige.lage().ordinal());
    buf.writeVarInt(anzeige.teile().size());
    for (Teil teil : anzeige.teile()) {
      buf.writeUtf(teil.id());
      buf.writeVarInt(teil.hp());
      buf.writeVarInt(teil.max());
      buf.writeBoolean(teil.frei());
    }
    buf.writeUtf(anzeige.naechstesTeil());
    buf.writeBoolean(anzeige.aufruf().isPresent());
    anzeige.aufruf().ifPresent(r -> {
      buf.writeUtf(r.aufgerufen());
      buf.writeBoolean(r.selbstDran());
      // Only the first MAX_LISTE followers are sent; with 20 waiting, 16 names go out and the rest
      // are dropped.
      List<String> danach = r.danach().subList(0, Math.min(MAX_LISTE, r.danach().size()));
      buf.writeVarInt(danach.size());
      danach.forEach(buf::writeUtf);
      buf.writeVarInt(r.restSekunden());
      buf.writeBoolean(r.koenigsschuss());
    });
  }

  private static StandAnzeige lesen(FriendlyByteBuf buf) {
    Lage[] lagen = Lage.values();
    // Ungültige Lage auf den gültigen Bereich begrenzen.
    Lage lage = lagen[Math.min(lagen.length - 1, Math.max(0, buf.readVarInt()))];
    int n = Math.min(MAX_LISTE, buf.readVarInt());
    List<Teil> teile = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      teile.add(new Teil(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));
    }
    String naechstes = buf.readUtf();
    Optional<Aufruf> aufruf = Optional.empty();
    if (buf.readBoolean()) {
      String aufgerufen = buf.readUtf();
      boolean selbst = buf.readBoolean();
      int m = Math.min(MAX_LISTE, buf.readVarInt());
      List<String> danach = new ArrayList<>();
      for (int i = 0; i < m; i++) danach.add(buf.readUtf());
      // Java evaluates arguments left to right, so restSekunden is read before koenigsschuss,
      // matching the order in schreiben.
      aufruf = Optional.of(new Aufruf(aufgerufen, selbst, danach, buf.readVarInt(), buf.readBoolean()));
    }
    return new StandAnzeige(lage, teile, naechstes, aufruf);
  }
}
