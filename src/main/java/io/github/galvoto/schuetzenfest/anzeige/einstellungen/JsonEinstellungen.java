/*
 * Converts a settings JSON object into a flat list of dot-joined paths, each with a type and a
 * text value, and writes text edits back into such an object. Only keys that already exist can be
 * set, and the existing value's type decides how the text is parsed, so an edit never adds a key
 * or changes a field's type. Keys starting with "_" are neither listed nor settable. setzen splits
 * paths on dots, so keys containing a dot, which flach skips, cannot be addressed either.
 */
package io.github.galvoto.schuetzenfest.anzeige.einstellungen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class JsonEinstellungen {

  /**
   * The limit applies to the text before it is trimmed.
   */
  public static final int MAX_TEXT = 256;

  private JsonEinstellungen() {
  }

  public enum Typ {
    ZAHL,
    SCHALTER,
    TEXT,
    LISTE
  }

  /**
   * wert is display text; lists are joined with ", ".
   */
  public record Eintrag(String pfad, Typ typ, String wert) {

  }

  public static List<Eintrag> flach(JsonObject json) {
    List<Eintrag> eintraege = new ArrayList<>();
    sammeln("", json, eintraege);
    return eintraege;
  }

  // Schlüssel mit "_" am Anfang oder mit Punkt werden übersprungen
  private static void sammeln(String praefix, JsonObject json, List<Eintrag> eintraege) {
    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
      if (e.getKey().startsWith("_") || e.getKey().contains(".")) {
        continue;
      }
      // A key "a" nested under "b" becomes the path "b.a".
      String pfad = praefix.isEmpty() ? e.getKey() : praefix + "." + e.getKey();
      JsonElement wert = e.getValue();
      if (wert.isJsonObject()) {
        sammeln(pfad, wert.getAsJsonObject(), eintraege);
      } else {
        // Nulls and arrays holding anything other than strings get no type and are left out.
        typVon(wert).ifPresent(typ -> eintraege.add(new Eintrag(pfad, typ, alsText(wert, typ))));
      }
    }
  }

  static Optional<Typ> typVon(JsonElement wert) {
    if (wert.isJsonPrimitive()) {
      JsonPrimitive p = wert.getAsJsonPrimitive();
      if (p.isBoolean()) {
        return Optional.of(Typ.SCHALTER);
      }
      if (p.isNumber()) {
        return Optional.of(Typ.ZAHL);
      }
      // Any primitive that is neither boolean nor number, so a string, is TEXT.
      return Optional.of(Typ.TEXT);
    }
    if (wert.isJsonArray()) {
      // An empty array also counts as LISTE.
      for (JsonElement el : wert.getAsJsonArray()) {
        if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) {
          return Optional.empty();
        }
      }
      return Optional.of(Typ.LISTE);
    }
    return Optional.empty();
  }

  private static String alsText(JsonElement wert, Typ typ) {
    if (typ == Typ.LISTE) {
      List<String> teile = new ArrayList<>();
      wert.getAsJsonArray().forEach(el -> teile.add(el.getAsString()));
      return String.join(", ", teile);
    }
    return wert.getAsString();
  }

  /**
   * Returns a reason text on failure, or empty on success. Every failure returns before the object
   * is modified.
   */
  public static Optional<String> setzen(JsonObject json, String pfad, String text) {
    if (text.length() > MAX_TEXT) {
      return Optional.of("zu lang");
    }
    String[] teile = pfad.split("\\.");
    JsonObject ebene = json;
    for (int i = 0; i < teile.length - 1; i++) {
      JsonElement weiter = ebene.get(teile[i]);
      if (weiter == null || !weiter.isJsonObject() || teile[i].startsWith("_")) {
        return Optional.of("unbekannt");
      }
      ebene = weiter.getAsJsonObject();
    }
    String schluessel = teile[teile.length - 1];
    JsonElement alt = ebene.get(schluessel);
    if (alt == null || schluessel.startsWith("_")) {
      return Optional.of("unbekannt");
    }
    Optional<Typ> typ = typVon(alt);
    if (typ.isEmpty()) {
      return Optional.of("unbekannt");
    }
    String t = text.trim();
    switch (typ.get()) {
      case ZAHL -> {
        BigDecimal zahl;
        try {
          // A decimal comma is accepted, so "2,5" reads as 2.5.
          zahl = new BigDecimal(t.replace(',', '.'));
        } catch (NumberFormatException e) {
          return Optional.of("keine Zahl");
        }
        // Integer-ness follows the old value's text. If the field holds 3, then "2.0" stores 2,
        // while "1.5" or a value outside the int range gives "keine ganze Zahl".
        if (istGanzzahl(alt.getAsJsonPrimitive())) {
          int wert;
          try {
            wert = zahl.intValueExact();
          } catch (ArithmeticException e) {
            return Optional.of("keine ganze Zahl");
          }
          ebene.addProperty(schluessel, wert);
        } else {
          ebene.addProperty(schluessel, zahl.doubleValue());
        }
      }
      case SCHALTER -> {
        // Only "true" or "false" in any letter case are accepted.
        if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false")) {
          return Optional.of("kein Schalter");
        }
        ebene.addProperty(schluessel, Boolean.parseBoolean(t.toLowerCase()));
      }
      case TEXT -> ebene.addProperty(schluessel, t);
      case LISTE -> {
        JsonArray liste = new JsonArray();
        // Text is split on commas, and each part is trimmed with blank parts dropped. "a, ,b"
        // becomes ["a","b"], and empty text gives an empty list.
        for (String eintrag : t.split(",")) {
          if (!eintrag.isBlank()) {
            liste.add(eintrag.trim());
          }
        }
        ebene.add(schluessel, liste);
      }
      default -> {
      }
    }
    return Optional.empty();
  }

  /**
   * Returns empty if any segment is missing or passes through a non-object, or if the final value
   * is not an integer-looking number.
   */
  public static Optional<Integer> ganzzahl(JsonObject json, String pfad) {
    JsonElement el = json;
    for (String teil : pfad.split("\\.")) {
      if (!el.isJsonObject() || !el.getAsJsonObject().has(teil)) {
        return Optional.empty();
      }
      el = el.getAsJsonObject().get(teil);
    }
    if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber()
        && istGanzzahl(el.getAsJsonPrimitive())) {
      return Optional.of(el.getAsInt());
    }
    return Optional.empty();
  }

  /**
   * The check is on the number's text: "3" passes, while "3.0" and "1e3" do not.
   */
  private static boolean istGanzzahl(JsonPrimitive p) {
    String s = p.getAsString();
    return !s.contains(".") && !s.contains("e") && !s.contains("E");
  }
}
