/*
 * Single-line teaser for an entity, showing its icon, its name and, when space allows, a
 * comma-separated list of the roles passed with it. Both public constructors lead into one private
 * constructor; the plain EntityInfo variant passes an empty role set and no component model, so it
 * never shows roles. The first and last position flags add style names used to style the line
 * within a list.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.EntityMemberRoleNameFunction;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.util.Optionals;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityIconCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.ComponentWidth;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityLineWithRoleTeaserWidget extends Composite {
	private static final EntityLineWithRoleTeaserWidgetUIBinder UI_BINDER = GWT.create(EntityLineWithRoleTeaserWidgetUIBinder.class);

	/**
	 * Provided field chosen before binding: a link panel pointing to the overview for visible
	 * entities, a plain panel otherwise.
	 */
	@UiField(provided = true)
	Panel _imagePanel;
	@UiField
	SimplePanel _name;
	@UiField
	Label _role;

	public EntityLineWithRoleTeaserWidget(@Nonnull final EntityInfo teaser, final boolean first, final boolean last) {
		this(teaser, first, last, ImmutableSet.<EntityMemberRole> of(), null);
	}

	public EntityLineWithRoleTeaserWidget(@Nonnull final EntityBadgeWithRole data, final boolean first, final boolean last,
			@Nullable final ComponentModel componentModel) {
		this(data.getBadge(), first, last, data.getRoles(), componentModel);
	}

	private EntityLineWithRoleTeaserWidget(@Nonnull final EntityInfo teaser, final boolean first, final boolean last,
			@Nonnull final ImmutableSet<EntityMemberRole> roles, @Nullable final ComponentModel componentModel) {
		initEntityInfo(teaser, first, last, roles, componentModel);
		initEntityName(teaser);
	}

	private void initEntityInfo(@Nonnull final EntityInfo teaser, final boolean first, final boolean last,
			@Nonnull final ImmutableSet<EntityMemberRole> roles, @Nullable final ComponentModel componentModel) {
		final Widget icon = EntityIconCreator.DEFAULT.create(teaser);
		if (teaser.isVisible()) {
			final AnchorPanel imageAnchor = new AnchorPanel();
			imageAnchor.setTargetHistoryToken(EntityOverviewHandler.token(teaser.getId()));
			_imagePanel = imageAnchor;
		} else {
			_imagePanel = new FlowPanel();
		}
		_imagePanel.add(icon);
		// Binding has to come after _imagePanel is assigned. Style names have to come after
		// initWidget, because getWidget only returns the bound root from then on.
		initWidget(UI_BINDER.createAndBindUi(this));
		initStyles(first, last);

		// Roles are shown only when a component model exists and its width is not NARROW. For
		// example, the null model from the EntityInfo constructor leaves the role label unset.
		if (componentModel != null && componentModel.getPositionConfig().getWidth() != ComponentWidth.NARROW) {
			addStyleName("badge-with-roles");
			// Each role is mapped to an optional name for the entity's type. Missing names become
			// null and are skipped, so a role without a name leaves no empty entry between commas.
			_role.setText(Joiner
					.on(", ")
					.skipNulls()
					.join(FluentIterable.from(roles)
							.transform(new EntityMemberRoleNameFunction(teaser.getType()))
							.transform(Optionals.<String> orNullFunction())));
		}
	}

	/**
	 * For a list with a single entry both flags are true, which adds first, last and only.
	 */
	private void initStyles(final boolean first, final boolean last) {
		if (first) {
			getWidget().addStyleName("first");
		}
		if (last) {
			getWidget().addStyleName("last");
		}
		if (first && last) {
			getWidget().addStyleName("only");
		}
	}

	private void initEntityName(@Nonnull final EntityInfo teaser) {
		_name.setWidget(EntityUtils.createEntityNameLinkOrLabel(teaser, EntityUtils.EntityLinkOptions.create()));
	}

	@UiTemplate("templates/EntityLineWithRoleTeaserWidget.ui.xml")
	static interface EntityLineWithRoleTeaserWidgetUIBinder extends UiBinder<HTMLPanel, EntityLineWithRoleTeaserWidget> {}
}
