/*
 * Adapts ThemeAttributeVisitor so that every visit method calls the single abstract visitDefault.
 * A subclass implements only visitDefault and then overrides the visit methods for attributes that
 * need a different result; all other attributes keep the shared value. A method that is not
 * overridden calls visitDefault afresh on each visit.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

/**
 * Allows implementing a theme attribute visitor that returns the same value
 * for each attribute.
 *
 */
public abstract class DefaultThemeAttributeVisitor<T> implements ThemeAttributeVisitor<T> {

  /**
   * Called once per visit, never cached here, so a subclass that builds a new object on each call
   * gives each attribute its own instance; it must not return null, matching the visitor contract.
   */
  @Nonnull
  public abstract T visitDefault();

  /**
   * The delegating overrides must cover every method of ThemeAttributeVisitor; a method added
   * there but not here is not a compile error for this abstract class, yet every concrete subclass
   * would then have to implement it.
   */
  @Override
  public T visitHoriziontalNavigationBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitHoriziontalNavigationLinkColor() {
    return visitDefault();
  }

  @Override
  public T visitNotificationCountColor() {
    return visitDefault();
  }

  @Override
  public T visitBrandLogo() {
    return visitDefault();
  }

  @Override
  public T visitHoriziontalNavigationLineColor() {
    return visitDefault();
  }

  @Override
  public T visitHorizontalNavigationSearchBarColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailHeaderLogo() {
    return visitDefault();
  }

  @Override
  public T visitEmailButtonColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailButtonTextColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailTextColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailLinkColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginTextColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginLinkColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginButtonBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginButtonTextColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginPageBackgroundGradientStartColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginPageLogo() {
    return visitDefault();
  }

  @Override
  public T visitAppConnectBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppChatBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppDriveBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppPeopleBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppNewsBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppWikiBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppAdminBackgroundColor() {
    return visitDefault();
  }

}
