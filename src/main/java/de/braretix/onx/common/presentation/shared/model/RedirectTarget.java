/*
 * Serializable pair of an item id to redirect to and an optional parent item id. Both are fixed by
 * the two-argument constructor, since no setters exist, and the no-argument constructor leaves
 * both fields null until deserialization fills them.
 */
package de.braretix.onx.common.presentation.shared.model;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RedirectTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	private ItemId _targetId;
	private Optional<ItemId> _parentId;

	/**
	 * GWT serialization
	 */
	@Deprecated
	public RedirectTarget() {
		// NOP
	}

	public RedirectTarget(final ItemId targetId, final Optional<ItemId> parentId) {
		_targetId = targetId;
		_parentId = parentId;
	}

	@Nonnull
	public ItemId getTargetId() {
		return _targetId;
	}

	@Nonnull
	public Optional<ItemId> getParentId() {
		return _parentId;
	}
}
