/*
 * Declares the text labels for theme attributes and their settings sections as an interface of
 * String-returning methods. The KeyPrefix annotation ties all keys to THEME_CONSTANTS_PREFIX and
 * DynamicI18nDictionaryName names the dictionary ThemeMessages. Each DefaultValue holds the
 * English text for a method; the methods that take parameters have placeholders numbered in
 * argument order. Several labels, such as Text, Links, Buttons and Button text, share the same
 * default but are separate methods, so they can be translated apart.
 */
package de.braretix.onx.design.shared.model;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(ThemeI18nMessages.THEME_CONSTANTS_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("ThemeMessages")
public interface ThemeI18nMessages extends DynamicPropertyMessages {
  /**
   * Referenced by the KeyPrefix annotation above, so changing it changes the key of every message
   * in this interface.
   */
  String THEME_CONSTANTS_PREFIX = "Theme/Constants/";

  @Nonnull
  @Properties.DefaultValue("Background color of the hortizontal page navigation")
  String horizontalNavigationBackground();

  @Nonnull
  @Properties.DefaultValue("Text and link color of the page header")
  String horizontalNavigationTextColor();

  @Nonnull
  @Properties.DefaultValue("Header image / brand logo")
  String brandLogo();

  @Nonnull
  @Properties.DefaultValue("Background color of the notification count")
  String notificationCountColor();

  @Nonnull
  @Properties.DefaultValue("Color of lines in the page header")
  String horizontalNavigationLineColor();

  @Nonnull
  @Properties.DefaultValue("Color of the search bar in the page header")
  String horizontalNavigationSearchBarColor();

  @Nonnull
  @Properties.DefaultValue("Main navigation")
  String mainNavigationSectionLabel();

  @Nonnull
  @Properties.DefaultValue("Other settings")
  String otherSettingsSetionLabel();

  /**
   * Arguments fill placeholders by position, width as {0} and height as {1};
   * requiredImageDimension(200, 50) reads "...200 pixels wide and 50 pixels tall."
   */
  @Properties.DefaultValue("The required graphic dimension is {0} pixels wide and {1} pixels tall.")
  @Nonnull
  String requiredImageDimension(int width, int height);

  /**
   * Width-only form of the message above, with one placeholder;
   * requiredImageDimensionMaxWidth(300) reads "...300 pixels wide."
   */
  @Properties.DefaultValue("The required graphic dimension is {0} pixels wide.")
  @Nonnull
  String requiredImageDimensionMaxWidth(int width);

  @Nonnull
  @Properties.DefaultValue("Delete current image")
  String deleteCurrentImage();

  @Nonnull
  @Properties.DefaultValue("Header Logo")
  String emailHeaderLogo();

  /**
   * Same default text as ngLoginButtonBackgroundColor, yet its key is separate, so the email and
   * login labels can differ per language.
   */
  @Nonnull
  @Properties.DefaultValue("Buttons")
  String emailButtonColor();

  @Nonnull
  @Properties.DefaultValue("Button text")
  String emailButtonTextColor();

  @Nonnull
  @Properties.DefaultValue("Text")
  String emailTextColor();

  @Nonnull
  @Properties.DefaultValue("Links")
  String emailLinkColor();

  @Nonnull
  @Properties.DefaultValue("Email settings")
  String emailSettingsSectionLabel();

  @Nonnull
  @Properties.DefaultValue("Login page settings")
  String ngLoginSettingsSectionLabel();

  @Nonnull
  @Properties.DefaultValue("Text")
  String ngLoginTextColor();

  @Nonnull
  @Properties.DefaultValue("Links")
  String ngLoginLinkColor();

  @Nonnull
  @Properties.DefaultValue("Buttons")
  String ngLoginButtonBackgroundColor();

  @Nonnull
  @Properties.DefaultValue("Button text")
  String ngLoginButtonTextColor();

  @Nonnull
  @Properties.DefaultValue("Page background gradient start color")
  String ngLoginPageBackgroundGradientStartColor();

  @Nonnull
  @Properties.DefaultValue("Logo")
  String ngLoginPageLogo();

  @Nonnull
  @Properties.DefaultValue("Use standard image")
  String useStandardImage();

  @Nonnull
  @Properties.DefaultValue("Apps")
  String appSectionTitle();

  @Nonnull
  @Properties.DefaultValue("Load Factory Defaults")
  String loadFactoryDefaults();

  /**
   * The app name given fills {0}; appBackgroundColor("Wiki") reads "Background color of the Wiki
   * app".
   */
  @Nonnull
  @Properties.DefaultValue("Background color of the {0} app")
  String appBackgroundColor(String appName);

}
