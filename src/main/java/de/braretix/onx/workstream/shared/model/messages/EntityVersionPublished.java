/*
 * Announces a published entity version, holding the version model together with its id, version
 * string and change message as separate fields. The constructor for a new message takes id, name
 * and type from the entity and fills all four fields through setVersion; the stored-form
 * constructor leaves them null for the setters. The three derived fields are copied when
 * setVersion runs, so they can be read or overwritten without the full model.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A new version of an entity was published.
 */
public class EntityVersionPublished extends EntityActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    private EntityVersionClientModel _version;

    private EntityVersionId _versionId;

    private String _versionString;

    private String _changeMessage;

    /**
     * Infrastructure constructor.
     */
    protected EntityVersionPublished() {
    }

    public EntityVersionPublished(@Nonnull final EntityVersionClientModel version, @Nonnull final DBEntity entity,
            @Nonnull final PersonId authorId) {
        super(WorkstreamMessageType.ENTITY_VERSION_PUBLISHED, authorId, entity.getId(), entity.getName(), entity.getType());
        // Going through setVersion makes id, version string and change message come from the same
        // model as the version field.
        setVersion(version);
    }

    /**
     * @return the published version, if it is known
     */
    @CheckForNull
    public EntityVersionClientModel getVersion() {
        return _version;
    }

    /**
     * Sets the version, and its id, name and change message with it.
     */
    public void setVersion(@Nonnull final EntityVersionClientModel version) {
        _version = version;
        // A null version raises NullPointerException here, after _version has already been
        // replaced.
        _versionId = version.getId();
        _versionString = version.getVersionString();
        _changeMessage = version.getChangeMessage();
    }

    @CheckForNull
    public EntityVersionId getVersionId() {
        return _versionId;
    }

    /**
     * Changes only the id field; _version keeps its own id, so the two can differ afterwards, and
     * the same holds for setVersionString and setChangeMessage.
     */
    public void setVersionId(@Nullable final EntityVersionId versionId) {
        _versionId = versionId;
    }

    @CheckForNull
    public String getVersionString() {
        return _versionString;
    }

    public void setVersionString(@Nullable final String versionString) {
        _versionString = versionString;
    }

    @CheckForNull
    public String getChangeMessage() {
        return _changeMessage;
    }

    public void setChangeMessage(@Nullable final String changeMessage) {
        _changeMessage = changeMessage;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public EntityVersionPublished(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        // All four version fields stay null here until setVersion or the single setters are
        // called.
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitEntityVersionPublished(this);
    }
}
