/*
 * Formats byte counts for display on the client using 1024-based units and the locale's decimal
 * character; one lazily created instance serves all callers.
 */
package de.braretix.onx.util.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.i18n.client.NumberFormat;

import de.braretix.onx.util.shared.DocumentUtil;

public final class ClientDocumentUtil implements DocumentUtil {
  private static ClientDocumentUtil _instance;

  private ClientDocumentUtil() {}

  public static ClientDocumentUtil getInstance() {
    if (_instance == null) {
      _instance = new ClientDocumentUtil();
    }
    return _instance;
  }

  public String getHumanReadableSize(final long size) {
    String ret;
    // Example: 500 gives "500 bytes", 2048 gives "2 kB" and 3670016 gives "3.5 MB".
    if (size < 1024) {
      ret = size + " bytes";
    } else if (size < (1024 * 1024)) {
      final NumberFormat fmt = NumberFormat.getFormat("#");
      ret = fmt.format(((double) size) / 1024) + " kB";
    } else {
      final NumberFormat fmt = NumberFormat.getFormat("#.#");
      ret = fmt.format(((double) size) / (1024 * 1024)) + " MB";
    }
    // Only the MB pattern can produce a dot, and it is swapped for the localized decimal
    // character.
    return ret.replace(".", I18nMediator.BASIC_CONSTANTS.decimalCharacter());
  }
}
