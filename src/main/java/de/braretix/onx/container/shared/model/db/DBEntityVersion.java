/*
 * Holds one version of an entity as a mutable bean. It is filled either through the no-arg
 * constructor and setters or by copying any IEntityVersion. Creation and modification times are
 * stored as java.util.Date: the copy constructor unwraps them from DateWithoutTimezone, and
 * getCreationDate and getModificationDate wrap them again on each call. The status can be held as
 * a resolved object or only as an id, and getStatusId prefers the object's id. The version number
 * is three ints that getVersionString joins with dots.
 */
package de.braretix.onx.container.shared.model.db;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * The stored, mutable form of a version of an entity. Its number is major.minor.draft.
 */
public class DBEntityVersion implements IEntityVersion, Serializable {

    /**
     * An explicit serial version keeps the serialized class identity stable across recompilation,
     * as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private EntityVersionId _id;
    private EntityId _entityId;
    private EntityStatus _status;
    /**
     * Fallback read by getStatusId only while _status is null; setting _status later hides this
     * value without clearing it.
     */
    private EntityStatusId _statusId;
    private PersonId _authorId;
    /**
     * The three version parts default to 0, so a freshly constructed instance reports the version
     * string "0.0.0".
     */
    private int _majorVersion;
    private int _minorVersion;
    private int _draftVersion;
    private EntityVersionType _versionType;
    private EntityVersionType _targetType;
    private String _changeMessage;
    private String _commentForReviewers;
    private String _declineMessage;
    private DateWithoutTimezone _releaseDate;
    private DateWithoutTimezone _expirationDate;
    /**
     * Both dates are stored as plain Date, so the raw accessors and the DateWithoutTimezone
     * getters read the same field.
     */
    private Date _createDate;
    private Date _modifyDate;

    /**
     * Leaves every reference null and every version part 0 until the setters run.
     */
    public DBEntityVersion() {
        // for the persistence layer
    }

    /**
     * Copies all fields of the version.
     */
    public DBEntityVersion(@Nonnull final IEntityVersion version) {
        // The status id field is not copied here, so the copy's getStatusId returns the copied
        // status's id when there is one and null when the source status is null.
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
        // The null test guards the toDate call; the source getter is called twice, once for the
        // test and once for the conversion.
        _createDate = version.getCreationDate() != null ? version.getCreationDate().toDate() : null;
        _modifyDate = version.getModificationDate() != null ? version.getModificationDate().toDate() : null;
    }

    @Override
    public EntityVersionId getId() {
        return _id;
    }

    public void setId(final EntityVersionId id) {
        _id = id;
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    @Override
    public EntityStatus getStatus() {
        return _status;
    }

    public void setStatus(final EntityStatus status) {
        _status = status;
    }

    /**
     * The id of the status; set by the persistence layer, which resolves the status afterwards.
     */
    public EntityStatusId getStatusId() {
        // The resolved status wins. For example, if setStatusId stored id A and a status with id B
        // was set afterwards, this returns B.
        return _status != null ? _status.getId() : _statusId;
    }

    public void setStatusId(final EntityStatusId statusId) {
        _statusId = statusId;
    }

    @Override
    public PersonId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

    @Override
    public int getMajorVersion() {
        return _majorVersion;
    }

    public void setMajorVersion(final int majorVersion) {
        _majorVersion = majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return _minorVersion;
    }

    public void setMinorVersion(final int minorVersion) {
        _minorVersion = minorVersion;
    }

    @Override
    public int getDraftVersion() {
        return _draftVersion;
    }

    public void setDraftVersion(final int draftVersion) {
        _draftVersion = draftVersion;
    }

    @Override
    public String getVersionString() {
        // Concatenates the three parts, e.g. major 2, minor 1, draft 3 gives "2.1.3"; no padding
        // or validation is applied.
        return _majorVersion + "." + _minorVersion + "." + _draftVersion;
    }

    @Override
    public EntityVersionType getVersionType() {
        return _versionType;
    }

    public void setVersionType(final EntityVersionType versionType) {
        _versionType = versionType;
    }

    /**
     * @return the kind of release the version is staged for (major or minor), while it is in the
     *         release process
     */
    @Override
    public EntityVersionType getTargetType() {
        return _targetType;
    }

    public void setTargetType(final EntityVersionType targetType) {
        _targetType = targetType;
    }

    @Override
    public String getChangeMessage() {
        return _changeMessage;
    }

    public void setChangeMessage(final String changeMessage) {
        _changeMessage = changeMessage;
    }

    @Override
    public String getCommentForReviewers() {
        return _commentForReviewers;
    }

    public void setCommentForReviewers(final String commentForReviewers) {
        _commentForReviewers = commentForReviewers;
    }

    @Override
    public String getDeclineMessage() {
        return _declineMessage;
    }

    public void setDeclineMessage(final String declineMessage) {
        _declineMessage = declineMessage;
    }

    @Override
    public DateWithoutTimezone getReleaseDate() {
        return _releaseDate;
    }

    public void setReleaseDate(final DateWithoutTimezone releaseDate) {
        _releaseDate = releaseDate;
    }

    @Override
    public DateWithoutTimezone getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(final DateWithoutTimezone expirationDate) {
        _expirationDate = expirationDate;
    }

    /**
     * Raw Date accessors next to the DateWithoutTimezone getters below; both views share
     * _createDate and _modifyDate.
     */
    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }

    public Date getModifyDate() {
        return _modifyDate;
    }

    public void setModifyDate(final Date modifyDate) {
        _modifyDate = modifyDate;
    }

    @Override
    public DateWithoutTimezone getCreationDate() {
        // Builds a new DateWithoutTimezone on every call and returns null when no creation date is
        // stored.
        return _createDate != null ? new DateWithoutTimezone(_createDate) : null;
    }

    @Override
    public DateWithoutTimezone getModificationDate() {
        // Same wrapping as getCreationDate, applied to the modification date.
        return _modifyDate != null ? new DateWithoutTimezone(_modifyDate) : null;
    }
}
