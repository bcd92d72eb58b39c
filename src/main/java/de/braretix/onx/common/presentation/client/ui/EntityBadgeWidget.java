package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for Widgets to show {@link EntityBadge}s.
 *
 * @param <T>
 *            the type of Badge, extends {@link EntityBadge}.
 */
public abstract class EntityBadgeWidget<T extends EntityBadge> extends BadgeWidget<T> {

	/**
	 * The type of this entity.
	 */
	protected final EntityType _entityType;
	/**
	 * Looked up once per badge from the entity type and used for all the labels below.
	 */
	private final EntityConstants _entityConstants;

	/**
	 * Constructs the EntityBadgeWidget
	 *
	 * @param entity
	 *            The Entity, which is shown in the badge
	 * @param first
	 *            whether the badge is the first one
	 * @param last
	 *            whether the badge is the last one
	 */
	public EntityBadgeWidget(@Nonnull final T entity, final boolean first, final boolean last) {
		super(entity, first, last);
		_entityType = entity.getType();
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(_entityType);
	}

	/**
	 * adds a Calendar-Sheet with the start date to the badge
	 */
	protected final void addCalendarPicture() {
		final AnchorPanel f = new AnchorPanel();
		// Assumes the badge has a start date; the calendar sheet is built from it without a check.
		final CalendarSheetDateWidget c = new CalendarSheetDateWidget(_badge.getStartAt());
		c.addStyleName("badgeCalendarSheet");
		c.addStyleName("badgeImage");
		f.add(c);
		// Picture and overview link share the badge id, so clicking the image opens the entity
		// overview.
		f.setTargetHistoryToken(EntityOverviewHandler.token(_badge.getId()));
		setImage(f);
	}

	/**
	 * This method adds to the details the linked entities list and its label.
	 */
	protected final void addLinkedItems() {

		// return immediately if nothing is linked
		final List<EntityInfo> linkedEntities = _badge.getLinkedEntities();
		// Null and empty lists both count as nothing linked, and then no assignment row is added
		// at all.
		if (CollectionUtil.isEmpty(linkedEntities)) {
			return;
		}

		// The helper may return null; in that case the row is left out rather than showing an
		// empty label.
		final IsWidget assignments = getLinksOrLabelsWidget(linkedEntities);
		if (assignments != null) {
			addDetailsRow(BASIC_CONSTANTS.assignment() + ':', assignments.asWidget());
		}
	}

	/**
	 * adds the default details to the details and the linked entities list.
	 */
	protected final void addNormalDetails() {
		// Row order follows call order: type and name, then assignments, then duration.
		addTypeAndName();
		addLinkedItems();

		final DateWithoutTimezone startAt = _badge.getStartAt();
		final DateWithoutTimezone endAt = _badge.getEndAt();
		// Duration is shown only when both dates are set; an open-ended entity shows no duration
		// row.
		if (startAt != null && endAt != null) {
			addDetailsRow(_entityConstants.duration() + ':', Dates.formatDuration(ClientFactoryImpl.INSTANCE
					.dateFormatter(), startAt, endAt, _badge.getTimeZone()));
		}
	}

	/**
	 * the name of this entity is added after the type
	 */
	@Override
	protected final String getNameByType(final Type type) {
		// Ignores the given type and always uses this badge's own entity type.
		return _entityConstants.entity(_entityType);
	}

	/**
	 * A link or label widget to the entity represented by this badge
	 *
	 * @return a link or label Widget
	 */
	@Override
	protected Widget getLinkOrLabelWidget() {
		// No click handler, so the link just navigates.
		return getLinkOrLabelWidget(null);
	}

	/**
	 * A link or label widget to the entity represented by this badge
	 *
	 * @param clinkClickHandler
	 *            a ClickHandler which is applied to the created widget
	 *
	 * @return a link or label Widget
	 */
	@Nonnull
	protected final Widget getLinkOrLabelWidget(@Nullable final ClickHandler clinkClickHandler) {
		// The trailing true is passed through unchanged for every badge widget.
		return EntityUtils.createBadgeEntityNameLinkOrLabel(_badge, clinkClickHandler, true);
	}

}
