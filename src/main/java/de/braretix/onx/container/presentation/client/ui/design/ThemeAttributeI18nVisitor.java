/*
 * Maps each theme attribute type to its localized display label by returning the matching
 * THEME_CONSTANTS message. The seven app background color attributes share one parameterised
 * message, filled with the app's display name. When the context has no name for the app, the app
 * id is used instead. ThemeClientFactoryImpl uses it to name every editor control.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import static com.ellebex.toro.client.mediator.I18nMediator.THEME_CONSTANTS;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.context.AppContext;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;

import javax.annotation.Nonnull;

/**
 * Holds no state, so one instance can be shared, as ThemeClientFactoryImpl does with a static
 * field.
 */
public class ThemeAttributeI18nVisitor implements ThemeAttributeVisitor<String> {

   @Override
   public String visitHoriziontalNavigationBackgroundColor() {
      return THEME_CONSTANTS.horizontalNavigationBackground();
   }

   @Override
   public String visitHoriziontalNavigationLinkColor() {
      return THEME_CONSTANTS.horizontalNavigationTextColor();
   }

   @Override
   public String visitHoriziontalNavigationLineColor() {
      return THEME_CONSTANTS.horizontalNavigationLineColor();
   }

   @Override
   public String visitHorizontalNavigationSearchBarColor() {
      return THEME_CONSTANTS.horizontalNavigationSearchBarColor();
   }

   /**
    * Image attributes get plain labels here as well; the label never depends on the attribute's
    * element type.
    */
   @Override
   public String visitBrandLogo() {
      return THEME_CONSTANTS.brandLogo();
   }

   @Override
   public String visitNotificationCountColor() {
      return THEME_CONSTANTS.notificationCountColor();
   }

   @Override
   public String visitEmailHeaderLogo() {
      return THEME_CONSTANTS.emailHeaderLogo();
   }

   @Override
   public String visitEmailButtonColor() {
      return THEME_CONSTANTS.emailButtonColor();
   }

   @Override
   public String visitEmailButtonTextColor() {
      return THEME_CONSTANTS.emailButtonTextColor();
   }

   @Override
   public String visitEmailTextColor() {
      return THEME_CONSTANTS.emailTextColor();
   }

   @Override
   public String visitEmailLinkColor() {
      return THEME_CONSTANTS.emailLinkColor();
   }

   /**
    * The login page entries map one-to-one onto same-named constants, like the navigation and
    * email entries above.
    */
   @Override
   public String visitNgLoginTextColor() {
      return THEME_CONSTANTS.ngLoginTextColor();
   }

   @Override
   public String visitNgLoginLinkColor() {
      return THEME_CONSTANTS.ngLoginLinkColor();
   }

   @Override
   public String visitNgLoginButtonBackgroundColor() {
      return THEME_CONSTANTS.ngLoginButtonBackgroundColor();
   }

   @Override
   public String visitNgLoginButtonTextColor() {
      return THEME_CONSTANTS.ngLoginButtonTextColor();
   }

   @Override
   public String visitNgLoginPageBackgroundGradientStartColor() {
      return THEME_CONSTANTS.ngLoginPageBackgroundGradientStartColor();
   }

   @Override
   public String visitNgLoginPageLogo() {
      return THEME_CONSTANTS.ngLoginPageLogo();
   }

   /**
    * The app background entries differ only in the CoreApp they pass, so each label embeds that
    * app's name into the shared message.
    */
   @Override
   public String visitAppConnectBackgroundColor() {
      return visitBackgroundColor(CoreApp.SOCIAL);
   }

   @Override
   public String visitAppChatBackgroundColor() {
      return visitBackgroundColor(CoreApp.CONVERSATIONS);
   }

   @Override
   public String visitAppDriveBackgroundColor() {
      return visitBackgroundColor(CoreApp.DRIVE);
   }

   @Override
   public String visitAppPeopleBackgroundColor() {
      return visitBackgroundColor(CoreApp.PEOPLE);
   }

   @Override
   public String visitAppNewsBackgroundColor() {
      return visitBackgroundColor(CoreApp.NEWS);
   }

   @Override
   public String visitAppWikiBackgroundColor() {
      return visitBackgroundColor(CoreApp.WIKI);
   }

   @Override
   public String visitAppAdminBackgroundColor() {
      return visitBackgroundColor(CoreApp.ADMIN);
   }

   /**
    * Fills the appBackgroundColor message with the name that visitAppName resolves.
    */
   @Nonnull
   private String visitBackgroundColor(@Nonnull final CoreApp app) {
      return THEME_CONSTANTS.appBackgroundColor(visitAppName(app));
   }

   /**
    * Prefers the name AppContext reports for the app; when that is null, it uses the id string of
    * the app's id. Guava's firstNonNull throws NullPointerException if both are null.
    */
   @Nonnull
   private String visitAppName(@Nonnull final CoreApp app) {
      return MoreObjects.firstNonNull(AppContext.getAppName(app), app.getAppId()
            .getId());
   }

}
