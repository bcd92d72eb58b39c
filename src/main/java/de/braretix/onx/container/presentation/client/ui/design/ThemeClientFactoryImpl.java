/*
 * Builds the theme editor's view and per-attribute controls, and holds one theme service proxy and
 * one resource reloader for the factory's lifetime. getControlForType picks a control class from
 * the attribute's element type. It wires image controls to an upload dialog aimed at either an
 * entity or the default theme. Every control is labelled through the shared i18n visitor.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Optional;
import com.google.gwt.core.shared.GWT;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalDesignImage;
import de.braretix.onx.design.client.util.WebResourceReloader;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.design.shared.ThemeControllerAsync;
import de.braretix.onx.design.shared.model.DefaultThemeAttributeVisitor;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

public class ThemeClientFactoryImpl implements ThemeClientFactory {

   private static final ThemeAttributeI18nVisitor I18N_VISITOR = new ThemeAttributeI18nVisitor();

   /**
    * Created once per factory; the constructor sets its endpoint before any call can be made.
    */
   private final ThemeControllerAsync _themeController = (ThemeControllerAsync) GWT.create(ThemeController.class);
   private final WebResourceReloader _webResourceReloader;

   public ThemeClientFactoryImpl() {
      UrlUtil.setRemoteServiceUrl(_themeController, "/theme");
      // The reloader receives this factory, so it is built after the controller is configured.
      _webResourceReloader = new WebResourceReloader(this);
   }

   @Override
   public ThemeEditorView getDefaultThemeEditorView(final ThemeEditorView.Presenter presenter, final EntityType entityType) {
      return new ThemeEditorViewImpl(presenter, entityType);
   }

   @Override
   public ThemeAttributeControl getControlForType(final ThemeAttributeType type, final EntityId entityId) {
      ThemeAttributeControl control;

      switch (type.getElementType()) {
         case COLOR:
            control = new ColorAttributeControl();
            break;

         case BACKGROUND_IMAGE:
         case IMAGE:
            // For example, entity id 42 passes 'entityId' and '42' to the upload visitor, while no
            // entity passes 'default' and an empty string.
            final String uploadParam = entityId != null ? String.valueOf(entityId.getId()) : "";
            // Only the two logo attributes map to a design image, so any other image-typed
            // attribute throws IllegalArgumentException here.
            final GlobalDesignImage designImage = type.accept(new ThemeAttributeToEntityDesignImageVisitor());
            // An absent default becomes null, which keeps the control's reset icon hidden.
            final Optional<String> defaultValue = type.accept(DefaultThemeAttributeValueFactory.INSTANCE);
            final UploadGlobalDesignImageVisitor visitor = new UploadGlobalDesignImageVisitor(null,
                  entityId != null ? "entityId" : "default", uploadParam);
            control = new ImageAttributeControl(designImage.visit(visitor), type,
                  defaultValue.isPresent() ? defaultValue.get() : null);
            break;

         case BOOLEAN:
            control = new BooleanAttributeControl();
            break;

         // Element types without a control of their own fall back to a color control.
         default:
            control = new ColorAttributeControl();
            break;
      }
      // Every control, whatever its kind, gets the localized attribute label as its name.
      control.setName(type.accept(I18N_VISITOR));
      return control;
   }

   /**
    * Maps only the two logo attributes to their design images and sends every other type to
    * visitDefault, which throws.
    */
   private static final class ThemeAttributeToEntityDesignImageVisitor
         extends DefaultThemeAttributeVisitor<GlobalDesignImage> {

      @Override
      public GlobalDesignImage visitDefault() {
         throw new IllegalArgumentException();
      }

      @Override
      public GlobalDesignImage visitNgLoginPageLogo() {
         return GlobalDesignImage.NG_LOGIN_PAGE_LOGO;
      }

      @Override
      public GlobalDesignImage visitEmailHeaderLogo() {
         return GlobalDesignImage.EMAIL_HEADER_LOGO;
      }

   }

   @Override
   public ThemeControllerAsync getController() {
      return _themeController;
   }

   @Override
   public WebResourceReloader getResourceReloader() {
      return _webResourceReloader;
   }
}
