/*
 * Supplies the built-in fallback value for each theme attribute, wrapped in a Guava Optional of
 * String: a hex color literal for every color attribute, the shared file name for the email header
 * logo and the login page logo, and absent for the brand logo. A caller passes INSTANCE to
 * ThemeAttributeType.accept, which calls the one visit method that matches the attribute. The
 * class holds no mutable state, so the one shared instance can serve any number of callers. It
 * does not extend DefaultThemeAttributeVisitor, so each of the 24 visitor methods is written out
 * here.
 */
package de.braretix.onx.design.shared;

import com.google.common.base.Optional;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;

import javax.annotation.Nonnull;

public class DefaultThemeAttributeValueFactory implements ThemeAttributeVisitor<Optional<String>> {

  /**
   * Shared instance used for lookups; each call returns a new Optional, so callers cannot change
   * state here through it.
   */
  public static final DefaultThemeAttributeValueFactory INSTANCE = new DefaultThemeAttributeValueFactory();

  /**
   * Image file name used as the default by both the email header logo and the login page logo.
   */
  private static final String DEFAULT_PNG = "default.png";

  @Override
  public Optional<String> visitHoriziontalNavigationBackgroundColor() {
    return Optional.of("#ffffff");
  }

  @Override
  public Optional<String> visitHoriziontalNavigationLinkColor() {
    return Optional.of("#404040");
  }

  @Override
  public Optional<String> visitHoriziontalNavigationLineColor() {
    return Optional.of("#e3e4e5");
  }

  @Override
  public Optional<String> visitHorizontalNavigationSearchBarColor() {
    return Optional.of("#f3f4f5");
  }

  /**
   * The same pink value is the default for the email button and for the login link and login
   * button background, so changing one does not change the others.
   */
  @Override
  public Optional<String> visitNotificationCountColor() {
    return Optional.of("#EC004A");
  }

  @Override
  public Optional<String> visitBrandLogo() {
    // The brand logo is the only attribute with no default, so callers must check isPresent rather
    // than call get on this result.
    return Optional.absent();
  }

  @Nonnull
  private Optional<String> visitAppIcon(@Nonnull final CoreApp coreApp) {
    return Optional.of(coreApp.getSimpleName() + ".svg");
  }

  @Override
  public Optional<String> visitEmailHeaderLogo() {
    return Optional.of(DEFAULT_PNG);
  }

  @Override
  public Optional<String> visitEmailButtonColor() {
    return Optional.of("#EC004A");
  }

  @Override
  public Optional<String> visitEmailButtonTextColor() {
    return Optional.of("#ffffff");
  }

  @Override
  public Optional<String> visitEmailTextColor() {
    return Optional.of("#404040");
  }

  @Override
  public Optional<String> visitEmailLinkColor() {
    return Optional.of("#000000");
  }

  @Override
  public Optional<String> visitNgLoginTextColor() {
    return Optional.of("#404040");
  }

  @Override
  public Optional<String> visitNgLoginLinkColor() {
    return Optional.of("#EC004A");
  }

  @Override
  public Optional<String> visitNgLoginButtonBackgroundColor() {
    return Optional.of("#EC004A");
  }

  @Override
  public Optional<String> visitNgLoginButtonTextColor() {
    return Optional.of("#FFFFFF");
  }

  @Override
  public Optional<String> visitNgLoginPageBackgroundGradientStartColor() {
    return Optional.of("#FFFFFF");
  }

  @Override
  public Optional<String> visitNgLoginPageLogo() {
    return Optional.of(DEFAULT_PNG);
  }

  @Override
  public Optional<String> visitAppConnectBackgroundColor() {
    // Connect and People share this default color; each is still returned by its own method, so
    // they can be changed apart.
    return Optional.of("#42b392");
  }

  @Override
  public Optional<String> visitAppChatBackgroundColor() {
    return Optional.of("#5587A2");
  }

  @Override
  public Optional<String> visitAppDriveBackgroundColor() {
    return Optional.of("#FFA000");
  }

  @Override
  public Optional<String> visitAppPeopleBackgroundColor() {
    return Optional.of("#42b392");
  }

  @Override
  public Optional<String> visitAppNewsBackgroundColor() {
    return Optional.of("#CD52B0");
  }

  @Override
  public Optional<String> visitAppWikiBackgroundColor() {
    return Optional.of("#169CC4");
  }

  @Override
  public Optional<String> visitAppAdminBackgroundColor() {
    return Optional.of("#016567");
  }

}
