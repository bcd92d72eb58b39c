/*
 * Teaser card for an entity of a memo type. The container takes its background color and icon from
 * the MemoTeaser type, and the heading links to the entity overview and gets a preview popup. The
 * teaser text goes into an expandable panel that is collapsed to the type's length and has
 * localized expand and collapse labels.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.ExpandablePanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;

import javax.annotation.Nonnull;

public class EntityMemoTeaserWidget extends Composite {
	private static final EntityNewsTeaserWidgetUiBinder UI_BINDER = GWT.create(EntityNewsTeaserWidgetUiBinder.class);

	@UiField
	HTMLPanel _container;
	@UiField
	AnchorElement _heading;
	@UiField
	Panel _headingPanel;
	@UiField
	ImageElement _image;
	@UiField
	EntityMemoTeaserStyle _style;

	public EntityMemoTeaserWidget(final @Nonnull EntityTeaser teaser, final @Nonnull MemoTeaser type) {
		initWidget(UI_BINDER.createAndBindUi(this));

		_container.getElement().getStyle().setBackgroundColor(type.getColor());
		_image.setSrc(type.getIcon());
		_heading.setInnerText(EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName());
		// The overview token is a history token, so it is prefixed with # to form a fragment href
		// on the same page.
		_heading.setHref("#" + EntityOverviewHandler.token(teaser.getId()));
		// The preview popup is attached to the heading's panel widget, because the anchor itself
		// is a plain DOM element.
		PreviewPopupUtil.attachEntityPreviewPopup(_headingPanel, teaser.getId());

		final ExpandablePanel descriptionPanel = new ExpandablePanel(teaser.getTeaserText(),
				type.getCollapsedDescriptionLength(), I18nMediator.BASIC_CONSTANTS.expandTeaserDescription(),
				I18nMediator.BASIC_CONSTANTS.collapseTeaserDescription());
		descriptionPanel.addStyleName(_style.description());

		// It is added after binding, so the description is appended after the template's own
		// content inside the container.
		_container.add(descriptionPanel);
	}

	@UiTemplate("templates/EntityMemoTeaserWidget.ui.xml")
	static interface EntityNewsTeaserWidgetUiBinder extends UiBinder<Widget, EntityMemoTeaserWidget> {}

	/**
	 * CSS class names from the template, reached through the bound _style field.
	 */
	static interface EntityMemoTeaserStyle extends CssResource {
		@Nonnull
		String description();
	}
}
