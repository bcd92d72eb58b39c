/*
 * One setting of a theme: a fixed attribute type plus a string value that may be null. The data
 * type is not stored here but is read through from the attribute type.
 */
package de.braretix.connect.api.theme.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeAttribute
{
  private final ThemeAttributeType _attributeType;

  private final String _value;


  public ThemeAttribute(final ThemeAttributeType attributeType, @Nullable final String value)
  {
    super();
    _attributeType = attributeType;
    _value = value;
  }

  @Nonnull
  public ThemeAttributeType getAttributeType()
  {
    return _attributeType;
  }

  @Nonnull
  public ThemeAttributeDataType getDataType()
  {
    return _attributeType.getDataType();
  }

  /**
   * Null when the attribute was built without a value, so callers must check before using it.
   */
  @CheckForNull
  public String getValue()
  {
    return _value;
  }
}
