/*
 * Renders one entity as a single line: a small icon built from the entity type and icon, followed
 * by the name. The name is a history link to the entity overview when the entity is visible, and a
 * plain label otherwise. Highlight tags are stripped from the name before display.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

public class EntityOneLineTeaserWidget extends Composite {
    @UiTemplate("templates/EntityOneLineTeaserWidget.ui.xml")
    interface EntityOneLineTeaserWidgetUIBinder extends UiBinder<FlowPanel, EntityOneLineTeaserWidget> {
        // nothing to do
    }

    /**
     * Shared by all instances.
     */
    private static final EntityOneLineTeaserWidgetUIBinder UI_BINDER = GWT.create(EntityOneLineTeaserWidgetUIBinder.class);

    @UiField
    FlowPanel _linkPanel;

    @UiField
    FlowPanel _imagePanel;

    public EntityOneLineTeaserWidget(@Nonnull final EntityInfo teaser) {
        initWidget(UI_BINDER.createAndBindUi(this));
        // The image URL is built from the entity type, the ICON_SMALL size and the entity's icon
        // value.
        final Image image = new Image(ImageUrlUtil.getFullEntityImageUrl(teaser.getType(), ImageSize.ICON_SMALL,
                teaser.getIcon()));
        _imagePanel.add(image);

        // The name passes through removeHighlightTag first, so the link or label shows it without
        // highlight markup.
        final String name = HTMLUtil.removeHighlightTag(teaser.getName());
        // Only a visible entity gets a clickable link to the overview token; otherwise a Label
        // shows the name without navigation.
        if (teaser.isVisible()) {
            _linkPanel.add(new Hyperlink(name, EntityOverviewHandler.token(teaser.getId())));
        } else {
            _linkPanel.add(new Label(name));
        }
    }
}
