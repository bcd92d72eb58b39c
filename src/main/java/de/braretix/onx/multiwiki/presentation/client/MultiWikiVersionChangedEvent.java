/*
 * Client event that names a MultiWiki whose version changed together with the entity it belongs
 * to. Only the wiki id is passed to the superclass constructor, which takes the values used for
 * equality.
 */
package de.braretix.onx.multiwiki.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiVersionChangedEvent extends AbstractImmutableEqualsObject implements ClientEvent {

	private final MultiWikiId _multiWikiId;
	private final EntityId _parentId;

	public MultiWikiVersionChangedEvent(final MultiWikiId wikiId, final EntityId parentId) {
		// The parent id is not handed to the superclass.
		super(wikiId);
		_multiWikiId = wikiId;
		_parentId = parentId;
	}

	@Nonnull
	public MultiWikiId getMultiWikiId() {
		return _multiWikiId;
	}

	@Nonnull
	public EntityId getParentId() {
		return _parentId;
	}

}
