/*
 * Describes one version of an entity for a print preview: its type and number, an optional release
 * date and expiration date as text, and a declined flag. The dates arrive already as strings, so
 * any formatting is done before construction; this class only stores and returns them.
 */
package de.braretix.onx.container.presentation.server.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewVersion {

  private final String _type;

  private final String _number;

  private final String _releaseDate;

  private final String _expirationDate;

  /**
   * Because this is a primitive, the flag always has a value, false or true, and unlike the date
   * fields it can never be null.
   */
  private final boolean _declined;

  public EntityPrintPreviewVersion(
    final String type,
    final String number,
    @Nullable final String releaseDate,
    @Nullable final String expirationDate,
    final boolean declined) {
    _type = type;
    _number = number;
    _releaseDate = releaseDate;
    _expirationDate = expirationDate;
    _declined = declined;
  }

  @Nonnull
  public String getType() {
    return _type;
  }

  @Nonnull
  public String getNumber() {
    return _number;
  }

  @CheckForNull
  public String getReleaseDate() {
    return _releaseDate;
  }

  @CheckForNull
  public String getExpirationDate() {
    return _expirationDate;
  }

  public boolean isDeclined() {
    return _declined;
  }

}
