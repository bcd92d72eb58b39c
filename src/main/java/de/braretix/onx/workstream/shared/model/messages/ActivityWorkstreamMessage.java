package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A message the platform writes for an activity of a person, e.g. the creation of an album.
 */
public abstract class ActivityWorkstreamMessage extends WorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    protected ActivityWorkstreamMessage() {
    }

    /**
     * A new message, published now.
     */
    protected ActivityWorkstreamMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final ItemId originId) {
        // The publication date is taken when this constructor runs, so a message built some time
        // before it is stored carries the time it was built, not the time it was stored.
        this(type, authorId, originId, new Date());
    }

    /**
     * A new message, published at the given date.
     */
    protected ActivityWorkstreamMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final ItemId originId, @Nonnull final Date date) {
        super(type, authorId, originId, date);
    }

    /**
     * Rebuilds a message from its stored form. Author and may are nullable and are passed on
     * unchanged to the superclass.
     */
    protected ActivityWorkstreamMessage(@Nonnull final DBWorkstreamMessage message,
            @Nullable final PersonTeaserModel author, @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }
}
