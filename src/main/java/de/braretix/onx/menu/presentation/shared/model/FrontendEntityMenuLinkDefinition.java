/*
 * A menu link for one entity instance, carrying its type, id, display name and an optional start
 * and end date. Unlike the other links, it always starts with ExpandStatus.DEFAULT. It also
 * overrides getKey to attach the entity id, which FrontendMenuLinkKey keeps as the associated
 * entity id. The my-contents and my-pages links hold lists of these and place them ahead of their
 * other children.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Menu item for an entity instance.
 */
public class FrontendEntityMenuLinkDefinition extends FrontendMenuLinkDefinition {
	
	private static final long serialVersionUID = 1L;
	
	private EntityType _entityType;
	private EntityId _entityId;
	private String _name;
	/**
	 * Both dates may be null; the getters return them unchanged, so callers have to check.
	 */
	private DateWithoutTimezone _startAt;
	private DateWithoutTimezone _endAt;
	
	
	@Deprecated
	public FrontendEntityMenuLinkDefinition() {
		
	}
	
	@ParametersAreNonnullByDefault
	public FrontendEntityMenuLinkDefinition(EntityType entityType, EntityId entityId, String name, boolean showIcon, @Nullable DateWithoutTimezone startAt, @Nullable DateWithoutTimezone endAt) {
		// The expand status is fixed here rather than passed in, so an entity link never carries a
		// configured expand state.
		super(ExpandStatus.DEFAULT, showIcon);
		_entityType = entityType;
		_entityId = entityId;
		_name = name;
		_startAt = startAt;
		_endAt = endAt;
	}

	@Nonnull
	@Override
	public <R> R accept(Visitor<R> visitor) {
		return visitor.visitEntityLink(this);
	}
	
	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}

	@Nonnull
	public EntityType getEntityType() {
		return _entityType;
	}
	
	@Nonnull
	public String getName() {
		return _name;
	}
	
	@CheckForNull
	public DateWithoutTimezone getStartAt() {
		return _startAt;
	}
	
	@CheckForNull
	public DateWithoutTimezone getEndAt() {
		return _endAt;
	}
	
	/**
	 * Passes the entity id twice: once inside the key fields and once as the associated id, which
	 * the key stores separately for requesting client data.
	 */
	@Override
	public FrontendMenuLinkKey getKey(FrontendMenuLinkKey parentKey) {
		return new FrontendMenuLinkKey(parentKey, getClass(), getKeyFields(), _entityId);
	}
	
	@Override
	protected ImmutableList<?> getKeyFields() {
		return ImmutableList.of(_entityType, _entityId);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FrontendEntityMenuLinkDefinition.class)
			.add("super", super.toString())
			.add("entityType", _entityType)
			.add("entityId", _entityId)
			.add("name", _name)
			.add("startAt", _startAt)
			.add("endAt", _endAt)
			.toString();
	}
}
