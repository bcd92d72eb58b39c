/*
 * Builds the widget that shows an entity's icon at one fixed image size. When an icon file name is
 * set, it returns an Image loaded from the entity image URL; otherwise it returns a styled
 * placeholder panel holding the icon that the host config sets for the entity type.
 * create(EntityInfo) picks between the two, and createDefaultIcon builds the placeholder directly.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityIconCreator {

	/**
	 * Holds only the size, so this one shared ICON_SMALL instance serves every caller that needs
	 * small icons.
	 */
	public static final EntityIconCreator DEFAULT = new EntityIconCreator(ImageSize.ICON_SMALL);

	private final ImageSize _imageSize;

	public EntityIconCreator(final ImageSize imageSize) {
		_imageSize = imageSize;
	}

	@Nonnull
	public Widget createDefaultIcon(final CoreApp app, final EntityType type) {
		ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);
		SimplePanel iconPanel = new SimplePanel();
		iconPanel.addStyleName("entity-placeholder-icon"); //$NON-NLS-4$
		iconPanel.addStyleName(CssClassUtil.getAppColorClass(app));
		iconPanel.addStyleName(CssClassUtil.getStyleForEntityType(type));
		iconPanel.addStyleName(CssClassUtil.getWellFormedCssClass(_imageSize.toString()));
		iconPanel.add(new Icon(config.getIcon()));
		return iconPanel;
	}

	@Nonnull
	public Widget create(final EntityInfo entity) {
		return create(entity.getApp(), entity.getType(), entity.getIcon());
	}

	@Nonnull
	private Widget create(final CoreApp app, final EntityType type, @Nullable final String icon) {
		if (!StringUtil.isBlank(icon)) {
			return new Image(ImageUrlUtil.getFullEntityImageUrl(type, _imageSize, icon));
		} else {
			return createDefaultIcon(app, type);
		}
	}
}
