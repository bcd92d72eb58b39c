/*
 * Fixed set of themeable settings, each bound at declaration to the kind of data its value holds,
 * which is either a color or an image.
 */
package de.braretix.connect.api.theme.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ThemeAttributeType
{
  /**
   * Grouped by prefix, the constants cover the horizontal navigation bar, the brand and email
   * logos, email styling, login page styling and per-app background colors.
   */
  HORIZONTAL_NAVIGATION_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  HORIZONTAL_NAVIGATION_LINK_COLOR(ThemeAttributeDataType.COLOR),
  HORIZONTAL_NAVIGATION_LINE_COLOR(ThemeAttributeDataType.COLOR),
  HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR(ThemeAttributeDataType.COLOR),
  HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR(ThemeAttributeDataType.COLOR),
  /**
   * Only BRAND_LOGO, EMAIL_HEADER_LOGO and NG_LOGIN_PAGE_LOGO are image-typed; every other
   * constant is a color.
   */
  BRAND_LOGO(ThemeAttributeDataType.IMAGE),
  EMAIL_HEADER_LOGO(ThemeAttributeDataType.IMAGE),
  EMAIL_BUTTON_COLOR(ThemeAttributeDataType.COLOR),
  EMAIL_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  EMAIL_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  EMAIL_LINK_COLOR(ThemeAttributeDataType.COLOR),
  NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR(ThemeAttributeDataType.COLOR),
  NG_LOGIN_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  NG_LOGIN_LINK_COLOR(ThemeAttributeDataType.COLOR),
  NG_LOGIN_BUTTON_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  NG_LOGIN_BUTTON_TEXT_COLOR(ThemeAttributeDataType.COLOR),
  NG_LOGIN_PAGE_LOGO(ThemeAttributeDataType.IMAGE),
  APP_CONNECT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  APP_CHAT_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  APP_DRIVE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  APP_PEOPLE_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  APP_NEWS_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  APP_WIKI_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR),
  /**
   * A new constant must name its data type, since the only constructor requires one.
   */
  APP_ADMIN_BACKGROUND_COLOR(ThemeAttributeDataType.COLOR);

  /**
   * Set once per constant in the constructor and never changed afterwards; ThemeAttribute reads it
   * through getDataType.
   */
  private final ThemeAttributeDataType _dataType;

  private ThemeAttributeType(final ThemeAttributeDataType dataType)
  {
    _dataType = dataType;
  }

  @Nonnull
  public ThemeAttributeDataType getDataType()
  {
    return _dataType;
  }
}
