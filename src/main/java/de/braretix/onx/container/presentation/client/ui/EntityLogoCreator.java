/*
 * Produces a widget showing an entity's logo at a configured image size. When a logo file name is
 * given it becomes an image loaded from the entity image URL for that type and size; otherwise a
 * placeholder panel is assembled from CSS classes for the app's colour, the entity type and the
 * size, holding the type's configured icon. Both paths pass through wrap, a hook that returns the
 * widget unchanged here and that subclasses can override to decorate either result.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.Icon;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.util.CssClassUtil;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * this class can be used to render entity logos. It returns a widget
 * to be displayed
 */
@ParametersAreNonnullByDefault
public class EntityLogoCreator {

  /**
   * Shared instance using ImageSize.SMALL through the no-argument constructor.
   */
  public static final EntityLogoCreator DEFAULT = new EntityLogoCreator();

  private final ImageSize _imageSize;

  public EntityLogoCreator(final ImageSize imageSize) {
    _imageSize = imageSize;
  }

  public EntityLogoCreator() {
    this(ImageSize.SMALL);
  }

  @CheckForNull
  public Widget create(final EntityInfo entity, final boolean inverse) {
    return create(entity.getApp(), entity.getType(), entity.getLogo(), inverse);
  }

  /**
   *
   * @param type   type of the entity
   *
   * @return a logo widget with an icon in it and the correct color
   */
  @Nonnull
  public Widget createDefaultLogo(final CoreApp app, final EntityType type, final boolean inverse) {

    final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);

    final SimplePanel logoPanel = new SimplePanel();
    logoPanel.addStyleName("entity-placeholder-logo");
    // Inverse uses the app's background colour class plus an "inverse" class; otherwise the app's
    // text colour class is used.
    final String themeStyleName = inverse
        ? CssClassUtil.getAppBgColorClass(
            app)
        : CssClassUtil.getAppColorClass(app);
    logoPanel.addStyleName(themeStyleName);

    if (inverse) {
      logoPanel.addStyleName("inverse");
    }
    logoPanel.addStyleName(CssClassUtil.getStyleForEntityType(type));

    // Size class comes from the ImageSize constant's string form, e.g. SMALL, converted into a
    // well-formed CSS class name.
    logoPanel.addStyleName(CssClassUtil.getWellFormedCssClass(_imageSize.toString()));

    logoPanel.add(new Icon(config.getIcon()));
    return wrap(logoPanel);
  }

  @CheckForNull
  public Widget create(final CoreApp app, final EntityType type, @Nullable final String logo, final boolean inverse) {

    // Blank or null logo means no uploaded file, so the placeholder built from app, type and icon
    // is used instead.
    if (!StringUtil.isBlank(logo)) { // if a real file exists...
      return wrap(new Image(ImageUrlUtil.getFullEntityImageUrl(type, _imageSize, logo)));
    }
    else { // build the logo by hand ...
      return createDefaultLogo(app, type, inverse);
    }
  }

  @CheckForNull
  public Widget create(final EntitySuggest entity, final boolean inverse) {
    return create(entity.getApp(), entity.getType(), entity.getLogo(), inverse);

  }

  @Nonnull
  protected Widget wrapImage(final Image image) {
    return wrap(image);

  }

  /**
   * Identity here; overriding this changes both the image and placeholder results, since each ends
   * in this call.
   */
  @Nonnull
  protected Widget wrap(final Widget image) {
    return image;

  }
}
