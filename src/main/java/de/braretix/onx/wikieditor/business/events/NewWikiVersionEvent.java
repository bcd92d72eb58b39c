/*
 * Carries, as a server event, the facts about a saved wiki version: its author, the entity the
 * wiki belongs to, its version number and whether a feed message should be generated. All four
 * values are set once in the constructor and only read through the getters. toString lists them
 * for logging.
 */
package de.braretix.onx.wikieditor.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new version of the wiki of an entity was saved.
 */
@ParametersAreNonnullByDefault
public class NewWikiVersionEvent implements ServerEvent {

    private final PersonId _authorId;

    private final EntityId _parentEntityId;

    /**
     * Taken as given; the event does not check that the number is positive or new.
     */
    private final int _version;

    private final boolean _generateFeedMessage;

    public NewWikiVersionEvent(final PersonId authorId, final EntityId parentEntityId, final int version, final boolean generateFeedMessage) {
        _authorId = authorId;
        _parentEntityId = parentEntityId;
        _version = version;
        _generateFeedMessage = generateFeedMessage;
    }

    @Nonnull
    public PersonId getAuthorId() {
        return _authorId;
    }

    @Nonnull
    public EntityId getParentEntityId() {
        return _parentEntityId;
    }

    public int getVersion() {
        return _version;
    }

    public boolean isGenerateFeedMessage() {
        return _generateFeedMessage;
    }

    @Override
    public String toString() {
        // Guava prints the class name followed by the four fields in braces.
        return MoreObjects.toStringHelper(this)
                .add("authorId", _authorId)
                .add("parentEntityId", _parentEntityId)
                .add("version", _version)
                .add("generateFeedMessage", _generateFeedMessage)
                .toString();
    }
}
