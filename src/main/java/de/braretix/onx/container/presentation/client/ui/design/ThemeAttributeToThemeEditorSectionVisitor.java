/*
 * Assigns every theme attribute type to the editor section whose tab shows its control. Navigation
 * colors, the notification count color and the brand logo go to HORIZONTAL_NAVIGATION. Email
 * attributes go to EMAIL, login page attributes to NG_LOGIN, and app background colors to APPS.
 * Every method returns a present Optional and OTHER is never produced, so grouping code always
 * gets a section for each type it visits.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.google.common.base.Optional;

import de.braretix.onx.container.presentation.client.ui.design.ThemeEditorView.ThemeEditorSection;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;

/**
 * Adding an attribute to ThemeAttributeVisitor means adding a method here, and that method decides
 * which tab the new control appears in.
 */
public class ThemeAttributeToThemeEditorSectionVisitor implements ThemeAttributeVisitor<Optional<ThemeEditorSection>> {

   @Override
   public Optional<ThemeEditorSection> visitHoriziontalNavigationBackgroundColor() {
      return Optional.of(ThemeEditorSection.HORIZONTAL_NAVIGATION);
   }

   @Override
   public Optional<ThemeEditorSection> visitHoriziontalNavigationLinkColor() {
      return Optional.of(ThemeEditorSection.HORIZONTAL_NAVIGATION);
   }

   @Override
   public Optional<ThemeEditorSection> visitHoriziontalNavigationLineColor() {
      return Optional.of(ThemeEditorSection.HORIZONTAL_NAVIGATION);
   }

   @Override
   public Optional<ThemeEditorSection> visitHorizontalNavigationSearchBarColor() {
      return Optional.of(ThemeEditorSection.HORIZONTAL_NAVIGATION);
   }

   /**
    * The notification count color is not a navigation link color, yet it is grouped with the
    * navigation bar attributes.
    */
   @Override
   public Optional<ThemeEditorSection> visitNotificationCountColor() {
      return Optional.of(ThemeEditorSection.HORIZONTAL_NAVIGATION);
   }

   /**
    * The brand logo, an image attribute, sits in the same section as the navigation colors rather
    * than in a separate image section.
    */
   @Override
   public Optional<ThemeEditorSection> visitBrandLogo() {
      return Optional.of(ThemeEditorSection.HORIZONTAL_NAVIGATION);
   }

   /**
    * The email header logo shares the EMAIL section with the email colors, so image and color
    * controls are mixed in one tab.
    */
   @Override
   public Optional<ThemeEditorSection> visitEmailHeaderLogo() {
      return Optional.of(ThemeEditorSection.EMAIL);
   }

   @Override
   public Optional<ThemeEditorSection> visitEmailButtonColor() {
      return Optional.of(ThemeEditorSection.EMAIL);
   }

   @Override
   public Optional<ThemeEditorSection> visitEmailButtonTextColor() {
      return Optional.of(ThemeEditorSection.EMAIL);
   }

   @Override
   public Optional<ThemeEditorSection> visitEmailTextColor() {
      return Optional.of(ThemeEditorSection.EMAIL);
   }

   @Override
   public Optional<ThemeEditorSection> visitEmailLinkColor() {
      return Optional.of(ThemeEditorSection.EMAIL);
   }

   @Override
   public Optional<ThemeEditorSection> visitNgLoginTextColor() {
      return Optional.of(ThemeEditorSection.NG_LOGIN);
   }

   @Override
   public Optional<ThemeEditorSection> visitNgLoginLinkColor() {
      return Optional.of(ThemeEditorSection.NG_LOGIN);
   }

   @Override
   public Optional<ThemeEditorSection> visitNgLoginButtonBackgroundColor() {
      return Optional.of(ThemeEditorSection.NG_LOGIN);
   }

   @Override
   public Optional<ThemeEditorSection> visitNgLoginButtonTextColor() {
      return Optional.of(ThemeEditorSection.NG_LOGIN);
   }

   @Override
   public Optional<ThemeEditorSection> visitNgLoginPageBackgroundGradientStartColor() {
      return Optional.of(ThemeEditorSection.NG_LOGIN);
   }

   /**
    * The login page logo stays with the other login attributes in NG_LOGIN.
    */
   @Override
   public Optional<ThemeEditorSection> visitNgLoginPageLogo() {
      return Optional.of(ThemeEditorSection.NG_LOGIN);
   }

   /**
    * All app background colors, one per core app, are gathered in the APPS section.
    */
   @Override
   public Optional<ThemeEditorSection> visitAppConnectBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

   @Override
   public Optional<ThemeEditorSection> visitAppChatBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

   @Override
   public Optional<ThemeEditorSection> visitAppDriveBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

   @Override
   public Optional<ThemeEditorSection> visitAppPeopleBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

   @Override
   public Optional<ThemeEditorSection> visitAppNewsBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

   @Override
   public Optional<ThemeEditorSection> visitAppWikiBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

   @Override
   public Optional<ThemeEditorSection> visitAppAdminBackgroundColor() {
      return Optional.of(ThemeEditorSection.APPS);
   }

}
