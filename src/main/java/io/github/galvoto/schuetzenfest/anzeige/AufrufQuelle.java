package io.github.galvoto.schuetzenfest.anzeige;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Woher der Schießstand Schützen und Reihenfolge bekommt.
 */
@FunctionalInterface
public interface AufrufQuelle {

  /** Keine Liste: alle schießen frei. */
  AufrufQuelle FREIES_SCHIESSEN = (level, kasten) -> Optional.empty();

  /** Die Aufrufliste am Schießstand, oder leer bei freiem Schießen. */
  Optional<Liste> liste(ServerLevel level, BlockPos kasten);

  /**
   * @param aufgerufen wer gerade dran ist
   * @param danach die nachrückenden Schützen, vorn der Nächste
   * @param restTicks die noch offene Aufrufzeit in Ticks
   * @param koenigsschuss ob der aktuelle Aufruf der Königsschuss ist
   * @param namen Anzeigenamen der Schützen
   */
  record Liste(
      Optional<UUID> aufgerufen,
      List<UUID> danach,
      int restTicks,
      boolean koenigsschuss,
      Map<UUID, String> namen
  ) {}
}
