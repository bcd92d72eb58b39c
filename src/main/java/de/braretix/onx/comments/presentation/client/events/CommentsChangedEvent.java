package de.braretix.onx.comments.presentation.client.events;

import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * Indicates an existing comments list has changed (count in ListAndCount is
 * increased or comments have been edited or deleted)
 * 
 */
public class CommentsChangedEvent implements ClientEvent {

	/**
	 * Holds the list as returned by the server after the change, ready to replace what is shown.
	 */
	private final ListAndCount<GenericComment> _updatedList;
	/**
	 * Listeners compare this id with their own parent and ignore events for other parents.
	 */
	private final ItemId _parentId;

	public CommentsChangedEvent(@Nonnull final ItemId parentId,
			@Nonnull final ListAndCount<GenericComment> updatedList) {
		_parentId = parentId;
		_updatedList = updatedList;

	}

	@Nonnull
	public ListAndCount<GenericComment> getUpdatedList() {
		return _updatedList;
	}

	@Nonnull
	public ItemId getParentId() {
		return _parentId;
	}

}
