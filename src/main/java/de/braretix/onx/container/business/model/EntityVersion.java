/*
 * Holds the values of an IEntityVersion: the constructor reads each getter of the source once into
 * final fields, and every getter returns the stored value. Identity rests on the version id alone,
 * since equals and hashCode ignore all other fields, so two snapshots of the same version taken at
 * different times compare equal. The static ordering and function let Guava collections sort
 * versions by id or map them to their status. The class is serializable, so every field type it
 * holds must be serializable too.
 */
package de.braretix.onx.container.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A version of an entity as the services pass it around: an immutable copy of the stored version.
 */
public class EntityVersion implements IEntityVersion, Identifiable<EntityVersionId>, Serializable {

    /**
     * Kept fixed; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Orders versions by their id, i.e. by the order they were made in.
     */
    public static final Ordering<EntityVersion> ENTITY_VERSION_ID_ORDERING = new Ordering<EntityVersion>() {
        @Override
        public int compare(final EntityVersion left, final EntityVersion right) {
            // Delegates to EntityVersionId.compareTo, so both versions need non-null ids.
            return left.getId().compareTo(right.getId());
        }
    };

    public static final Function<EntityVersion, EntityStatus> TO_ENTITY_STATUS = new Function<EntityVersion, EntityStatus>() {
        @Override
        public EntityStatus apply(@Nullable final EntityVersion input) {
            // A null input gives a null status instead of throwing, as Guava transforms may pass
            // null.
            return input != null ? input.getStatus() : null;
        }
    };

    /**
     * The only field that equals and hashCode look at.
     */
    private final EntityVersionId _id;
    private final EntityId _entityId;
    private final EntityStatus _status;
    private final PersonId _authorId;
    private final int _majorVersion;
    private final int _minorVersion;
    private final int _draftVersion;
    private final EntityVersionType _versionType;
    private final EntityVersionType _targetType;
    private final String _changeMessage;
    private final String _commentForReviewers;
    private final String _declineMessage;
    private final DateWithoutTimezone _releaseDate;
    private final DateWithoutTimezone _expirationDate;
    private final DateWithoutTimezone _creationDate;
    private final DateWithoutTimezone _modificationDate;

    /**
     * Copies all 16 values without checking them, so nulls from the source are kept; the source
     * itself must not be null.
     */
    public EntityVersion(@Nonnull final IEntityVersion version) {
        _id = version.getId();
        _entityId = version.getEntityId();
        _status = version.getStatus();
        _authorId = version.getAuthorId();
        _majorVersion = version.getMajorVersion();
        _minorVersion = version.getMinorVersion();
        _draftVersion = version.getDraftVersion();
        _versionType = version.getVersionType();
        _targetType = version.getTargetType();
        _changeMessage = version.getChangeMessage();
        _commentForReviewers = version.getCommentForReviewers();
        _declineMessage = version.getDeclineMessage();
        _releaseDate = version.getReleaseDate();
        _expirationDate = version.getExpirationDate();
        _creationDate = version.getCreationDate();
        _modificationDate = version.getModificationDate();
    }

    @Override
    public EntityVersionId getId() {
        return _id;
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public EntityStatus getStatus() {
        return _status;
    }

    @Override
    public PersonId getAuthorId() {
        return _authorId;
    }

    @Override
    public int getMajorVersion() {
        return _majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return _minorVersion;
    }

    @Override
    public int getDraftVersion() {
        return _draftVersion;
    }

    @Override
    public String getVersionString() {
        // Joins the three numbers with dots and no padding; for example, major 3, minor 0 and
        // draft 7 give "3.0.7".
        return _majorVersion + "." + _minorVersion + "." + _draftVersion;
    }

    @Override
    public EntityVersionType getVersionType() {
        return _versionType;
    }

    @Override
    public EntityVersionType getTargetType() {
        return _targetType;
    }

    @Override
    public String getChangeMessage() {
        return _changeMessage;
    }

    @Override
    public String getCommentForReviewers() {
        return _commentForReviewers;
    }

    @Override
    public String getDeclineMessage() {
        return _declineMessage;
    }

    @Override
    public DateWithoutTimezone getReleaseDate() {
        return _releaseDate;
    }

    @Override
    public DateWithoutTimezone getExpirationDate() {
        return _expirationDate;
    }

    @Override
    public DateWithoutTimezone getCreationDate() {
        return _creationDate;
    }

    @Override
    public DateWithoutTimezone getModificationDate() {
        return _modificationDate;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals, where such a version equals
        // only itself.
        return _id != null ? _id.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        // Distinct objects are equal only when both ids are non-null and equal; instanceof also
        // admits subclasses.
        return this == obj || obj instanceof EntityVersion && _id != null && _id.equals(((EntityVersion) obj)._id);
    }

    @Override
    public String toString() {
        // Gives "EntityVersion[id, entityId, 1.2.0, status]", with null fields printed as null.
        return "EntityVersion[" + _id + ", " + _entityId + ", " + getVersionString() + ", " + _status + "]";
    }
}
