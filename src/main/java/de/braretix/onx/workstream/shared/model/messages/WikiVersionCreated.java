package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A new version of the wiki of an entity was saved.
 */
public class WikiVersionCreated extends EntityActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * This is 0 on a message built from its stored form until the handler calls setVersion, so 0
     * cannot be told apart from "not set".
     */
    private int _version;

    /**
     * Infrastructure constructor.
     */
    protected WikiVersionCreated() {
    }

    public WikiVersionCreated(@Nonnull final PersonId authorId, @Nonnull final EntityId entityId, final int version) {
        super(WorkstreamMessageType.WIKI_VERSION_CREATED, authorId, entityId, null, null);
        _version = version;
    }

    /**
     * @return the number of the new version of the wiki
     */
    public int getVersion() {
        return _version;
    }

    public void setVersion(final int version) {
        _version = version;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public WikiVersionCreated(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        // The version is not set by this constructor; see the field.
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        // Dispatches to the visitor method for this type only.
        return visitor.visitWikiVersionCreated(this);
    }
}
