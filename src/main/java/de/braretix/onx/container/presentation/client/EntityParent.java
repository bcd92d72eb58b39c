/*
 * Mutable value object pairing a parent EntityInfo with two flags for inheriting admins and
 * members from it. The three static Function constants extract the parent's type, id or name, for
 * use wherever Guava functions are expected, such as collection transforms.
 */
package de.braretix.onx.container.presentation.client;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullPermeableFunction;

public class EntityParent {
	private EntityInfo _parentEntity;
	private boolean _inheritAdmins;
	private boolean _inheritMembers;

	/**
	 * Each function reads through getParentEntity() with no further check, so the parent entity
	 * must be non-null when it is applied; null handling of the input itself is left to
	 * NullPermeableFunction.
	 */
	public static final Function<EntityParent, EntityType> TO_ENTITY_TYPE = new NullPermeableFunction<EntityParent, EntityType>() {
		@Override
		protected EntityType applySafe(final EntityParent input) {
			return input.getParentEntity().getType();
		}
	};
	public static final Function<EntityParent, EntityId> TO_ENTITY_ID = new NullPermeableFunction<EntityParent, EntityId>() {
		@Override
		protected EntityId applySafe(final EntityParent input) {
			return input.getParentEntity().getId();
		}
	};

	public static final Function<EntityParent, String> TO_ENTITY_NAME = new NullPermeableFunction<EntityParent,
			String>() {
		@Override
		protected String applySafe(final EntityParent input) {
			return input.getParentEntity().getName();
		}
	};

	/**
	 * Stores the given values as is; parentEntity is not checked, and the setters below can
	 * replace any of them later.
	 */
	public EntityParent(EntityInfo parentEntity, boolean inheritAdmins, boolean inheritMembers) {
		_parentEntity = parentEntity;
		_inheritAdmins = inheritAdmins;
		_inheritMembers = inheritMembers;
	}

	public EntityInfo getParentEntity() {
		return _parentEntity;
	}

	public void setParentEntity(final EntityInfo parentEntity) {
		_parentEntity = parentEntity;
	}

	public boolean isInheritAdmins() {
		return _inheritAdmins;
	}

	public void setInheritAdmins(final boolean inheritAdmins) {
		_inheritAdmins = inheritAdmins;
	}

	public boolean isInheritMembers() {
		return _inheritMembers;
	}

	public void setInheritMembers(final boolean inheritMembers) {
		_inheritMembers = inheritMembers;
	}
}
