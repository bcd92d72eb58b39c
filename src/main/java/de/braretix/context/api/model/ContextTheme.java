package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Theme of the client context: the theme attributes per app (keyed by app) and the global theme
 * attributes (keyed by attribute name). The id is null for a tenant theme.
 */
@ParametersAreNonnullByDefault
public class ContextTheme {

  private final ThemeId _id;
  private final ImmutableMap<String, ContextAppThemeAttributes> _appThemeAttributes;
  private final ImmutableMap<String, String> _globalThemeAttributes;

  /**
   * The maps are stored as given and, being ImmutableMaps, cannot change afterwards. Only the id
   * may be null; both maps are required, though they may be empty.
   */
  public ContextTheme(
      @Nullable final ThemeId id,
      final ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes,
      final ImmutableMap<String, String> globalThemeAttributes) {
    _id = id;
    _appThemeAttributes = appThemeAttributes;
    _globalThemeAttributes = globalThemeAttributes;
  }

  @CheckForNull
  public ThemeId getId() {
    return _id;
  }

  @Nonnull
  public ImmutableMap<String, ContextAppThemeAttributes> getAppThemeAttributes() {
    return _appThemeAttributes;
  }

  @Nonnull
  public ImmutableMap<String, String> getGlobalThemeAttributes() {
    return _globalThemeAttributes;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("appThemeAttributes", _appThemeAttributes)
        .add("globalThemeAttributes", _globalThemeAttributes)
        .toString();
  }
}
