/*
 * Builds the slideshow widget for an entity. When the entity has a slideshow image name, the
 * result is an image at the configured size. Otherwise it is an icon placeholder styled by entity
 * type, size and an inverse flag. DEFAULT uses the unscaled original size.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.Icon;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.client.util.CssClassUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * class to create the slideshow for entities
 * 
 */
@ParametersAreNonnullByDefault
public class EntitySlideshowCreator {

	public static final EntitySlideshowCreator DEFAULT = new EntitySlideshowCreator(ImageSize.ORIGINAL_UNSCALED);

	private final ImageSize _imageSize;

	public EntitySlideshowCreator(final ImageSize imageSize) {
		_imageSize = imageSize;
	}

	@Nonnull
	public Widget createDefaultSlideshow(final EntityType type, final boolean inverse) {
		ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);

		SimplePanel iconPanel = new SimplePanel();
		iconPanel.addStyleName("entity-placeholder-slideshow");
		// With inverse true the panel gets "entity-placeholder-slideshow app-bg-color inverse".
		// With inverse false it gets "entity-placeholder-slideshow app-color". Both then add the
		// type and size classes.
		final String themeStyleName = inverse ? "app-bg-color" : "app-color";
		iconPanel.addStyleName(themeStyleName);
		if (inverse) {
			iconPanel.addStyleName("inverse");
		}
		iconPanel.addStyleName(CssClassUtil.getStyleForEntityType(type));
		// The size's toString is passed through the CSS class formatter, so the placeholder is
		// tagged with the same size as the image would be.
		iconPanel.addStyleName(CssClassUtil.getWellFormedCssClass(_imageSize.toString()));

		// The icon comes from the host's client config for this entity type.
		iconPanel.add(new Icon(config.getIcon()));
		return iconPanel;
	}

	@Nonnull
	public Widget create(final EntityInfo entity, final boolean inverse) {
		return create(entity.getType(), entity.getSlideshowImage(), inverse);
	}

	@Nonnull
	private Widget create(final EntityType type, @Nullable final String slideshowImage, final boolean inverse) {
		// A null or blank image name falls back to the placeholder. The inverse flag only affects
		// that placeholder.
		if (!StringUtil.isBlank(slideshowImage)) {
			return new Image(ImageUrlUtil.getFullEntitySlideshowImageUrl(type, _imageSize, slideshowImage));
		}
		return createDefaultSlideshow(type, inverse);
	}

}
