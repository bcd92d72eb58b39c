/*
 * Holds the label and value of one entity attribute shown in a print preview, with equality on
 * both strings and a readable toString. Both fields are final, and EntityPrintPreviewInfo keeps
 * these pairs in an ImmutableList.
 */
package de.braretix.onx.container.presentation.server.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewEntityAttribute {

  private final String _label;

  private final String _value;

  public EntityPrintPreviewEntityAttribute(final String label, final String value) {
    _label = label;
    _value = value;
  }

  @Nonnull
  public String getLabel() {
    return _label;
  }

  @Nonnull
  public String getValue() {
    return _value;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_label, _value);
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

    final EntityPrintPreviewEntityAttribute other = (EntityPrintPreviewEntityAttribute) obj;

    // Objects.equals treats two null labels or values as equal instead of throwing, matching how
    // hashCode treats nulls.
    return Objects.equals(_label, other._label) && Objects.equals(_value, other._value);
  }

  @SuppressWarnings("nls")
  @Override
  public String toString() {
    // The Guava helper prints the simple class name followed by the fields, for example
    // EntityPrintPreviewEntityAttribute{label=Size, value=3}, which helps in logs and debugging.
    return MoreObjects
      .toStringHelper(this) //
      .add("label", _label) //
      .add("value", _value) //
      .toString();
  }

}
