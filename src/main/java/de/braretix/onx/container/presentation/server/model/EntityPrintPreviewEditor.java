/*
 * Holds a title and a content string for a print preview as one value, compared on both fields.
 * Equality and hashing both use the pair, so two instances built from equal strings behave as the
 * same key in a map or set.
 */
package de.braretix.onx.container.presentation.server.model;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewEditor {

  private final String _title;

  private final String _content;

  public EntityPrintPreviewEditor(final String title, final String content) {
    _title = title;
    _content = content;
  }

  @Nonnull
  public String getTitle() {
    return _title;
  }

  @Nonnull
  public String getContent() {
    return _content;
  }

  @Override
  public int hashCode() {
    // Objects.hash hashes a null field as zero rather than throwing, so the hash stays consistent
    // with equals even if a null got past the non-null defaults.
    return Objects.hash(_title, _content);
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

    // Comparing exact classes means an instance of a subclass is never equal to a base instance,
    // which keeps equals symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }

    final EntityPrintPreviewEditor other = (EntityPrintPreviewEditor) obj;

    return Objects.equals(_title, other._title) && Objects.equals(_content, other._content);
  }

}
