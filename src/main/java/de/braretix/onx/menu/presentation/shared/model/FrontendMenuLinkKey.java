package de.braretix.onx.menu.presentation.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Used to uniquely identify entries in a menu. Can contain parent menu
 * entries. Currently entries are only uniquely identified by a list of values
 * and their classname.
 */
@ParametersAreNonnullByDefault
public final class FrontendMenuLinkKey extends AbstractImmutableEqualsObject {
	
	/**
	 * Null for top-level entries.
	 */
	private final FrontendMenuLinkKey _parentKey;
	
	/**
	 * If this is set (not null), this entityId is used to request client model data, for example workstream read data.
	 */
	private final EntityId _associatedEntityId;

	/**
	 * Parent, class and values are handed to the superclass. The associated entity id is kept only
	 * here.
	 */
	public FrontendMenuLinkKey(@Nullable FrontendMenuLinkKey parent, Class<?> clazz, ImmutableList<?> values, @Nullable EntityId associatedEntityId) {
		super(parent, clazz, values);
		_parentKey = parent;
		_associatedEntityId = associatedEntityId;
	}
	
	/**
	 * Keys built this way return null from getAssociatedEntityId.
	 */
	public FrontendMenuLinkKey(@Nullable FrontendMenuLinkKey parent, Class<?> clazz, ImmutableList<?> values) {
		this(parent, clazz, values, null);
	}

	@CheckForNull
	public FrontendMenuLinkKey getParentKey() {
		return _parentKey;
	}
	
	@CheckForNull
	public EntityId getAssociatedEntityId() {
		return _associatedEntityId;
	}
	
}
