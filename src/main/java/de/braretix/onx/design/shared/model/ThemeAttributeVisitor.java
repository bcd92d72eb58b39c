/*
 * Declares one method per ThemeAttributeType constant, 24 in all, so a visitor computes a result
 * of type T for each attribute with no switch. ThemeAttributeType.accept picks which method runs;
 * the factory and the default adapter shown are two implementations.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

public interface ThemeAttributeVisitor<T> {
  @Nonnull
  T visitHoriziontalNavigationBackgroundColor();

  @Nonnull
  T visitHoriziontalNavigationLinkColor();

  @Nonnull
  T visitHoriziontalNavigationLineColor();

  @Nonnull
  T visitHorizontalNavigationSearchBarColor();

  @Nonnull
  T visitNotificationCountColor();

  @Nonnull
  T visitBrandLogo();

  @Nonnull
  T visitEmailHeaderLogo();

  @Nonnull
  T visitEmailButtonColor();

  @Nonnull
  T visitEmailButtonTextColor();

  @Nonnull
  T visitEmailTextColor();

  @Nonnull
  T visitEmailLinkColor();

  @Nonnull
  T visitNgLoginTextColor();

  @Nonnull
  T visitNgLoginLinkColor();

  @Nonnull
  T visitNgLoginButtonBackgroundColor();

  @Nonnull
  T visitNgLoginButtonTextColor();

  @Nonnull
  T visitNgLoginPageBackgroundGradientStartColor();

  @Nonnull
  T visitNgLoginPageLogo();

  @Nonnull
  T visitAppConnectBackgroundColor();

  @Nonnull
  T visitAppChatBackgroundColor();

  @Nonnull
  T visitAppDriveBackgroundColor();

  @Nonnull
  T visitAppPeopleBackgroundColor();

  @Nonnull
  T visitAppNewsBackgroundColor();

  @Nonnull
  T visitAppWikiBackgroundColor();

  @Nonnull
  T visitAppAdminBackgroundColor();
}
