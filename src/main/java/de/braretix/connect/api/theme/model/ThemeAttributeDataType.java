package de.braretix.connect.api.theme.model;

/**
 * Kind of value a theme attribute holds: a color value or an image.
 */
public enum ThemeAttributeDataType
{
  /**
   * Reordering the constants changes their ordinal() values.
   */
  COLOR,
  IMAGE
}
