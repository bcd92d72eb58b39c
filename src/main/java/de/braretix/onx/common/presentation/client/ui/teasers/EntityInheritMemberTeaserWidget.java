/*
 * Teaser row for a parent entity: its logo, its name (a link when the entity is visible, plain
 * text otherwise), its localized type, and two checkboxes that control whether admins and members
 * are inherited from it. setEntityParent binds the row to an EntityParent and a config; checkbox
 * changes are written straight into that EntityParent, and two anchors open overlays that list
 * inherited members or admins. Until setEntityParent has been called, the handlers do nothing.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.presenter.InheritsParentListOverlayPresenter;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityInheritMemberTeaserWidget extends Composite {
	private static final EntityInheritMemberTeaserWidgetUIBinder UI_BINDER = GWT.create(EntityInheritMemberTeaserWidgetUIBinder.class);

	@UiField
	InlineCheckBox _inheritAdmins;
	@UiField
	InlineCheckBox _inheritMembers;
	/**
	 * Provided field: it is assigned in the constructor before binding, because createAndBindUi
	 * takes the instance from this field instead of creating one.
	 */
	@UiField(provided = true)
	final Widget _logo;
	@UiField
	SimplePanel _name;
	@UiField
	Label _type;
	@UiField
	DivElement _inheritMembersDiv;
	@UiField
	DivElement _inheritAdminsDiv;

	/**
	 * Keeps later setEntityParent calls from overwriting the checkbox state unless reloadState is
	 * set.
	 */
	private boolean _initialized = false;
	private EntityParent _entityParent = null;
	private EntityType _childType = null;

	public EntityInheritMemberTeaserWidget(@Nonnull final EntityInfo teaser) {
		final Widget logo = EntityLogoCreator.DEFAULT.create(teaser, false);
		if (logo != null) {
			logo.addStyleName("logo");
			_logo = logo;
		} else {
			// With no logo, a hidden placeholder still fills the provided field, and it is
			// detached right after binding.
			_logo = new InlineLabel();
			_logo.setVisible(false);
		}
		initWidget(UI_BINDER.createAndBindUi(this));

		if (logo == null) {
			// Removal has to wait until binding has placed the placeholder inside the template.
			_logo.removeFromParent();
		}

		final EntityType type = teaser.getType();
		final String name = EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName();

		if (teaser.isVisible()) {
			final InlineHyperlink link = new InlineHyperlink(name, EntityOverviewHandler.token(teaser.getId()));
			_name.setWidget(link);
		} else {
			_name.setWidget(new InlineLabel(name));
		}

		_type.setText(I18nMediator.getEntityConstantsByEntityType(type).entity(type));
	}

	public void setEntityParent(@Nonnull final EntityParent entityParent, @Nullable final EntityType childType,
			final boolean reloadState, @Nullable final ParentEntityConfig config) {
		_entityParent = entityParent;
		_childType = childType;
		// When config is null or disables a feature, the matching checkbox area is hidden rather
		// than removed, so it still takes up layout space.
		_inheritAdminsDiv.getStyle().setVisibility(config != null && config.isInheritsAdminEnabled() ? Style.Visibility.VISIBLE : Style.Visibility.HIDDEN);
		_inheritMembersDiv.getStyle()
				.setVisibility(config != null && config.isInheritsMemberEnabled() ? Style.Visibility.VISIBLE : Style.Visibility.HIDDEN);

		// Example: the first call with reloadState false copies the parent's flags into the
		// checkboxes. A second call with false keeps the current checkbox values, while a call
		// with true reads the flags again.
		if (!_initialized || reloadState) {
			_initialized = true;
			_inheritAdmins.setValue(entityParent.isInheritAdmins());
			_inheritMembers.setValue(entityParent.isInheritMembers());
		}
	}

	@UiHandler("_inheritAdmins")
	void onInheritAdminValueChange(@Nonnull final ValueChangeEvent<Boolean> event) {
		if (_entityParent != null) {
			// Boolean.TRUE.equals treats a null event value as false.
			_entityParent.setInheritAdmins(Boolean.TRUE.equals(event.getValue()));
		}
	}

	@UiHandler("_inheritMembers")
	void onInheritMemberValueChange(@Nonnull final ValueChangeEvent<Boolean> event) {
		if (_entityParent != null) {
			_entityParent.setInheritMembers(Boolean.TRUE.equals(event.getValue()));
		}
	}

	@UiHandler("_showInheritedMembersAnchor")
	void onClickShowInheritMembers(@Nonnull final ClickEvent event) {
		final Object source = event.getSource();
		// The clicked widget serves as the overlay's anchor; clicks whose source is not a widget
		// are ignored.
		if (source instanceof Widget) {
			// Both a parent and a child type are needed. Before setEntityParent, or when the child
			// type is null, the click does nothing.
			if (_entityParent != null && _childType != null) {
				new InheritsParentListOverlayPresenter.EntityMemberInheritsParentListOverlayPresenter().togglePopup(
						_entityParent.getParentEntity().getId(), _childType, (Widget) source);
			}
		}
	}

	@UiHandler("_showInheritedAdminsAnchor")
	void onClickShowInheritAdmins(@Nonnull final ClickEvent event) {
		final Object source = event.getSource();
		if (source instanceof Widget) {
			if (_entityParent != null && _childType != null) {
				new InheritsParentListOverlayPresenter.EntityAdminInheritsParentListOverlayPresenter().togglePopup(
						_entityParent.getParentEntity().getId(), _childType, (Widget) source);
			}
		}
	}

	@UiTemplate("templates/EntityInheritMemberTeaserWidget.ui.xml")
	static interface EntityInheritMemberTeaserWidgetUIBinder extends UiBinder<Widget, EntityInheritMemberTeaserWidget> {}
}
