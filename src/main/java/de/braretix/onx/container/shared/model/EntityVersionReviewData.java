/*
 * Bundles what a reviewer's screen needs about one version under review: the version and its
 * status, the inviter, the entity, the reviewers with their review status, the messages, the
 * planned dates, the permissions and the date rules. Apart from the serialization constructor, the
 * full constructor fills every field. After that, only the release date, the expiration date and
 * the decline message can change, through their setters. getValidationModel builds a fresh copy
 * that takes the reviewer's entered dates and decline message and keeps every other value, so the
 * input can be checked without changing the instance on screen.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * What a reviewer sees of a version to review: the entity, the inviter and the other reviewers,
 * the messages, the planned dates and what he may do.
 */
public class EntityVersionReviewData implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityVersionId _entityVersionId;
    private EntityStatusClientModel _versionStatus;
    private PersonTeaserModel _inviter;
    private EntityInfo _toReview;
    private ImmutableList<PersonTeaserWithEntityVersionReviewStatusModel> _reviewers;
    private DateWithoutTimezone _releaseDate;
    private DateWithoutTimezone _expirationDate;
    /**
     * Expiration date of the version that is public now, kept apart from this version's own
     * planned dates; it may be null.
     */
    private DateWithoutTimezone _expirationDateLastPublishedVersion;
    private String _changeMessage;
    private String _commentForReviewer;
    private String _declineMessage;
    private EntityVersionType _versionType;
    /**
     * The permission flags are fixed at construction; no setter changes them, and
     * getValidationModel copies them unchanged.
     */
    private boolean _mayDecline;
    private boolean _mayAccept;
    private boolean _mayReview;
    /**
     * The two mandatory flags tell whether the reviewer must fill the release date and the
     * expiration date; copies keep them as they are.
     */
    private boolean _releaseDateMandatory;
    private boolean _expirationDateMandatory;
    private int _maxDaysAsActiveVersion;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityVersionReviewData() {
        // For serialization
    }

    public EntityVersionReviewData(@Nonnull final EntityVersionId entityVersionId, @Nonnull final EntityStatusClientModel versionStatus,
            @Nonnull final PersonTeaserModel inviter, @Nonnull final EntityInfo toReview,
            @Nonnull final ImmutableList<PersonTeaserWithEntityVersionReviewStatusModel> reviewers,
            @Nullable final DateWithoutTimezone releaseDate, @Nullable final DateWithoutTimezone expirationDate,
            @Nullable final DateWithoutTimezone expirationDateLastPublishedVersion, @Nonnull final String changeMessage,
            @Nullable final String commentForReviewer, @Nullable final String declineMessage, @Nonnull final EntityVersionType versionType,
            final boolean mayDecline, final boolean mayAccept, final boolean mayReview, final boolean releaseDateMandatory,
            final boolean expirationDateMandatory, final int maxDaysAsActiveVersion) {
        _entityVersionId = entityVersionId;
        _versionStatus = versionStatus;
        _inviter = inviter;
        _toReview = toReview;
        // The list is stored as given, not copied; since it is an ImmutableList, it cannot be
        // changed through this object.
        _reviewers = reviewers;
        _releaseDate = releaseDate;
        _expirationDate = expirationDate;
        _expirationDateLastPublishedVersion = expirationDateLastPublishedVersion;
        // Here changeMessage is marked non-null, whereas EntityVersionReleaseClientModel allows a
        // null change message.
        _changeMessage = changeMessage;
        _commentForReviewer = commentForReviewer;
        _declineMessage = declineMessage;
        _versionType = versionType;
        _mayDecline = mayDecline;
        _mayAccept = mayAccept;
        _mayReview = mayReview;
        _releaseDateMandatory = releaseDateMandatory;
        _expirationDateMandatory = expirationDateMandatory;
        _maxDaysAsActiveVersion = maxDaysAsActiveVersion;
    }

    /**
     * @return a copy with the given dates and decline message, to validate what a reviewer entered
     */
    @Nonnull
    public EntityVersionReviewData getValidationModel(@Nullable final DateWithoutTimezone releaseDate,
            @Nullable final DateWithoutTimezone expirationDate, @Nullable final String declineMessage) {
        // Uses the arguments in place of _releaseDate, _expirationDate and _declineMessage and
        // takes every other field from this instance. For example, a null releaseDate gives a copy
        // without a release date even when this instance has one. The reviewer list and the other
        // objects are shared with this instance, not copied.
        return new EntityVersionReviewData(_entityVersionId, _versionStatus, _inviter, _toReview, _reviewers, releaseDate, expirationDate,
                _expirationDateLastPublishedVersion, _changeMessage, _commentForReviewer, declineMessage, _versionType, _mayDecline,
                _mayAccept, _mayReview, _releaseDateMandatory, _expirationDateMandatory, _maxDaysAsActiveVersion);
    }

    @Nonnull
    public EntityVersionId getEntityVersionId() {
        return _entityVersionId;
    }

    @Nonnull
    public EntityStatusClientModel getVersionStatus() {
        return _versionStatus;
    }

    /**
     * @return the person who asked for the review
     */
    @Nonnull
    public PersonTeaserModel getInviter() {
        return _inviter;
    }

    /**
     * @return the entity whose version is to be reviewed
     */
    @Nonnull
    public EntityInfo getToReview() {
        return _toReview;
    }

    @Nonnull
    public ImmutableList<PersonTeaserWithEntityVersionReviewStatusModel> getReviewers() {
        return _reviewers;
    }

    @CheckForNull
    public DateWithoutTimezone getReleaseDate() {
        return _releaseDate;
    }

    /**
     * Unlike getValidationModel, the setters change this instance in place.
     */
    public void setReleaseDate(@Nullable final DateWithoutTimezone releaseDate) {
        _releaseDate = releaseDate;
    }

    @CheckForNull
    public DateWithoutTimezone getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(@Nullable final DateWithoutTimezone expirationDate) {
        _expirationDate = expirationDate;
    }

    @CheckForNull
    public DateWithoutTimezone getExpirationDateLastPublishedVersion() {
        return _expirationDateLastPublishedVersion;
    }

    @Nonnull
    public String getChangeMessage() {
        return _changeMessage;
    }

    @CheckForNull
    public String getCommentForReviewer() {
        return _commentForReviewer;
    }

    @CheckForNull
    public String getDeclineMessage() {
        return _declineMessage;
    }

    public void setDeclineMessage(@Nullable final String declineMessage) {
        _declineMessage = declineMessage;
    }

    @Nonnull
    public EntityVersionType getVersionType() {
        return _versionType;
    }

    /**
     * The three permission answers come straight from the constructor; nothing here derives them
     * from the status or the reviewers.
     */
    public boolean mayDecline() {
        return _mayDecline;
    }

    public boolean mayAccept() {
        return _mayAccept;
    }

    public boolean mayReview() {
        return _mayReview;
    }

    public boolean getReleaseDateMandatory() {
        return _releaseDateMandatory;
    }

    public boolean getExpirationDateMandatory() {
        return _expirationDateMandatory;
    }

    /**
     * @return the number of days a version may stay the public one
     */
    public int getMaxDaysAsActiveVersion() {
        return _maxDaysAsActiveVersion;
    }
}
