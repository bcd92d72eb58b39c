/*
 * Carries one media content item with its place in an ordered sequence: its zero-based position,
 * the sequence length and the ids of its neighbours, so a holder can step backward and forward.
 * The list-based constructor derives all four from the item's id and wraps around at both ends,
 * while the one-argument constructor reports position 0 of 1 with no neighbours.
 */
package de.braretix.onx.common.presentation.shared.model;

import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.JCMediaContentId;

import java.io.Serializable;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ContentOverlayObject<T extends JCMediaContent<?>> implements Serializable {

	private static final long serialVersionUID = 1L;
	private int _totalCount;
	private int _position;

	private JCMediaContentId _prev;
	private JCMediaContentId _next;
	private T _object;

	/**
	 * GWT serialization
	 */
	@Deprecated
	public ContentOverlayObject() {
		// NOP
	}

	public ContentOverlayObject(final @Nonnull T obj) {
		this(obj, 0, 1, null, null);
	}

	public ContentOverlayObject(final @Nonnull T obj, final int position, final int totalCount, final @Nullable JCMediaContentId prev, final @Nullable JCMediaContentId next) {
		_object = obj;
		_position = position;
		_totalCount = totalCount;
		_prev = prev;
		_next = next;
	}

	public ContentOverlayObject(final @Nonnull T obj, final @Nonnull List<? extends JCMediaContentId> allIds) {
		_object = obj;
		final JCMediaContentId id =  obj.getId();
		// indexOf compares with equals, and an item without an id is handled like one missing from
		// the list.
		final int index = id != null ? allIds.indexOf(id) : -1;
		// A missing item, or a list of at most one entry, falls back to the single-item state, so
		// getPrev and getNext return null.
		if (index < 0 || allIds.size() <= 1) {
			_position = 0;
			_totalCount = 1;
			_prev = null;
			_next = null;
		} else {
			_position = index;
			_totalCount = allIds.size();
			final int lastValidPosition = _totalCount - 1;
			// Neighbours wrap around: with three ids and the item at index 0, prev is the id at
			// index 2 and next the id at index 1.
			_prev = allIds.get(_position > 0 ? _position - 1 : lastValidPosition);
			_next = allIds.get(_position < lastValidPosition ? _position + 1 : 0);
		}
	}

	public int getTotalCount() {
		return _totalCount;
	}

	public int getPosition() {
		return _position;
	}

	@CheckForNull()
	public JCMediaContentId getPrev() {
		return _prev;
	}

	@CheckForNull()
	public JCMediaContentId getNext() {
		return _next;
	}

	public @Nonnull T getObject() {
		return _object;
	}

}
