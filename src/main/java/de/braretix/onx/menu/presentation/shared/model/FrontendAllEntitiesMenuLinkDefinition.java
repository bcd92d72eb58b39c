/*
 * A serializable menu link that stands for all entities of one EntityType. It adds that type to
 * the base link and sends visitors to visitAllEntitiesLink. It also makes the type its only key
 * field, so the type is what tells such links apart in the key that getKey builds.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class FrontendAllEntitiesMenuLinkDefinition extends FrontendMenuLinkDefinition {
	
	private static final long serialVersionUID = 1L;

	private EntityType _entityType; 

	/**
	 * No-argument constructor for serialization; it leaves the entity type and the expand status
	 * null.
	 */
	@Deprecated
	public FrontendAllEntitiesMenuLinkDefinition() {
	}

	@ParametersAreNonnullByDefault
	public FrontendAllEntitiesMenuLinkDefinition(ExpandStatus expandStatus, EntityType entityType, boolean showIcon) {
		super(expandStatus, showIcon);
		_entityType = entityType;
	}

	@Override
	public <R> R accept(Visitor<R> visitor) {
		return visitor.visitAllEntitiesLink(this);
	}

	@Nonnull
	public EntityType getEntityType() {
		return _entityType;
	}
	
	@Override
	protected ImmutableList<?> getKeyFields() {
		return ImmutableList.of(_entityType);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FrontendAllEntitiesMenuLinkDefinition.class)
			.add("super", super.toString())
			.add("entityType", _entityType)
			.toString();
	}
}
