package de.braretix.onx.wikieditor.presentation.client.events;

import de.braretix.onx.common.presentation.client.events.ClientEventWithParentId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;

/**
 * An event that is fired if a new version of a wiki editor is added.
 *
 */
public class NewWikiEditorVersionEvent implements ClientEventWithParentId {

    private final GlobalId _parentOfWiki;

    /**
     * @param parentOfWiki
     *            the {@link GlobalId} of the owner of the {@link WikiEditor}.
     */
    public NewWikiEditorVersionEvent(@Nonnull final GlobalId parentOfWiki) {
        _parentOfWiki = parentOfWiki;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public GlobalId getParentId() {
        return _parentOfWiki;
    }
}
