/*
 * Value object of three nullable strings. `equals`, `hashCode` and `toString` are all built from
 * the same three fields, so equal instances always hash alike.
 */
package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Theme attributes of one app in the client context: its home screen color, its icon URL and,
 * for core apps only, its app color.
 */
public class ContextAppThemeAttributes {

  private final String _homeScreenAppColor;
  private final String _iconUrl;
  private final String _appColor;

  public ContextAppThemeAttributes(
      @Nullable final String homeScreenAppColor,
      @Nullable final String iconUrl,
      @Nullable final String appColor) {
    _homeScreenAppColor = homeScreenAppColor;
    _iconUrl = iconUrl;
    _appColor = appColor;
  }

  @CheckForNull
  public String getHomeScreenAppColor() {
    return _homeScreenAppColor;
  }

  @CheckForNull
  public String getIconUrl() {
    return _iconUrl;
  }

  /**
   * Null for external apps.
   */
  @CheckForNull
  public String getAppColor() {
    return _appColor;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // `instanceof` also returns false for null and accepts subclasses.
    if (!(o instanceof ContextAppThemeAttributes)) {
      return false;
    }
    final ContextAppThemeAttributes other = (ContextAppThemeAttributes) o;
    // `Objects.equals` counts two nulls as equal, so two instances with all fields null are equal.
    return Objects.equals(_homeScreenAppColor, other._homeScreenAppColor)
        && Objects.equals(_iconUrl, other._iconUrl)
        && Objects.equals(_appColor, other._appColor);
  }

  @Override
  public int hashCode() {
    // `Objects.hash` accepts nulls and uses the same fields as `equals`, which keeps the
    // `equals`/`hashCode` contract.
    return Objects.hash(_homeScreenAppColor, _iconUrl, _appColor);
  }

  @Override
  public String toString() {
    // Null fields print as "null".
    return MoreObjects.toStringHelper(this)
        .add("homeScreenAppColor", _homeScreenAppColor)
        .add("iconUrl", _iconUrl)
        .add("appColor", _appColor)
        .toString();
  }
}
