/*
 * Serializable snapshot of an IEntityVersion for the client. The copying constructor reads every
 * getter of the source once and stores the result, so later changes to the source are not
 * reflected here. Identity rests on the version id alone: equals and hashCode both compare only
 * _id, and equals also requires exactly the same class.
 */
package de.braretix.onx.common.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The copy of an entity version the client gets.
 */
public class EntityVersionClientModel implements IEntityVersion, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each field mirrors one getter of IEntityVersion and is written only in the copying
     * constructor; there are no setters.
     */
    private EntityVersionId _id;
    private EntityId _entityId;
    private EntityStatus _status;
    private PersonId _authorId;
    private int _majorVersion;
    private int _minorVersion;
    private int _draftVersion;
    private String _versionString;
    private EntityVersionType _versionType;
    private EntityVersionType _targetType;
    private String _changeMessage;
    private String _commentForReviewers;
    private String _declineMessage;
    private DateWithoutTimezone _releaseDate;
    private DateWithoutTimezone _expirationDate;
    private DateWithoutTimezone _creationDate;
    private DateWithoutTimezone _modificationDate;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityVersionClientModel() {
        // For serialization
    }

    /**
     * Copies all fields of the version.
     */
    public EntityVersionClientModel(@Nonnull final IEntityVersion version) {
        // The source's values are taken as they are, nulls included, so the nullable getters of
        // the interface stay nullable here.
        _id = version.getId();
        _entityId = version.getEntityId();
        _status = version.getStatus();
        _authorId = version.getAuthorId();
        // The three numbers are copied as ints; a missing value in the source reads as 0 here, not
        // null.
        _majorVersion = version.getMajorVersion();
        _minorVersion = version.getMinorVersion();
        _draftVersion = version.getDraftVersion();
        _versionString = version.getVersionString();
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
        return _versionString;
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
        // Uses only the id, which keeps it consistent with equals; every copy with a null id gets
        // hash 0.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares exact classes, so an EntityVersionDetailsClientModel never equals a plain
        // EntityVersionClientModel, even when both carry the same id.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final EntityVersionClientModel other = (EntityVersionClientModel) obj;
        // Two copies with null ids count as equal, and no field other than the id takes part in
        // the comparison.
        return _id == null ? other._id == null : _id.equals(other._id);
    }

    @Override
    public String toString() {
        // For example, with ids that print as 7 and 3 and version string "2.1", this gives
        // "EntityVersion[7 of 3, 2.1]".
        return "EntityVersion[" + _id + " of " + _entityId + ", " + _versionString + "]";
    }
}
