/*
 * Pairs a display label with an optional URL for one entry in a print preview list, such as an
 * admin or an assigned entity in EntityPrintPreviewInfo. Equality and hashing use both fields, and
 * a null URL is equal only to another null URL.
 */
package de.braretix.onx.container.presentation.server.model;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewLink {

  private final String _url;

  private final String _label;

  /**
   * The url may be null, which is why getUrl is marked CheckForNull; the label is required by the
   * class-wide non-null default.
   */
  public EntityPrintPreviewLink(@Nullable final String url, final String label) {
    _url = url;
    _label = label;
  }

  @CheckForNull
  public String getUrl() {
    return _url;
  }

  @Nonnull
  public String getLabel() {
    return _label;
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts a null URL, so links without a URL still hash in step with equals.
    return Objects.hash(_label, _url);
  }

  @SuppressWarnings("nls")
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    final EntityPrintPreviewLink other = (EntityPrintPreviewLink) obj;

    return Objects.equals(_label, other._label) && Objects.equals(_url, other._url);
  }

}
