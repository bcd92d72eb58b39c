/*
 * Holds a theme identifier together with its ordered list of attributes. Each attribute pairs a
 * type with an optional string value.
 */
package de.braretix.connect.api.theme.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@Deprecated
@ParametersAreNonnullByDefault
public class Theme
{
  private final ThemeId _id;

  private final ImmutableList<ThemeAttribute> _attributes;

  public Theme(final ThemeId id, final ImmutableList<ThemeAttribute> attributes)
  {
    _id = id;
    _attributes = attributes;
  }

  @Nonnull
  public ThemeId getId()
  {
    return _id;
  }

  @Nonnull
  public ImmutableList<ThemeAttribute> getAttributes()
  {
    // The list is returned as is, and because it is an ImmutableList, callers cannot add, remove
    // or replace the theme's attributes through it.
    return _attributes;
  }
}
