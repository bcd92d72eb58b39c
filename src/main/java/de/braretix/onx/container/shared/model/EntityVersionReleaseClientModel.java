/*
 * Carries the request to start the release of a version: who authors it, which version, what kind
 * of release, the ordered reviewers, two optional messages and optional release and expiration
 * dates. The six-argument constructor delegates to the full one with both dates null. The dates
 * can then be set through the two setters, which are the only mutators. The reviewer list is
 * copied into an immutable list, so later changes to the caller's list do not affect this object.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The data with which the release of a version is started: author, kind of release, reviewers,
 * messages and the dates from and until when the version is to be public.
 */
public class EntityVersionReleaseClientModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _author;
    private EntityVersionId _versionId;
    private EntityVersionType _versionType;
    /**
     * Both public constructors replace this empty default with a copy of the given list.
     */
    private ImmutableList<PersonId> _reviewer = ImmutableList.of();
    private String _changeMessage;
    private String _commentForReviewer;
    private DateWithoutTimezone _releaseDate;
    private DateWithoutTimezone _expirationDate;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityVersionReleaseClientModel() {
        // For serialization
    }

    public EntityVersionReleaseClientModel(@Nonnull final PersonId author, @Nonnull final EntityVersionId versionId,
            @Nonnull final EntityVersionType versionType, @Nonnull final List<PersonId> reviewer, @Nullable final String changeMessage,
            @Nullable final String commentForReviewer) {
        // Starts a release without a schedule; setReleaseDate and setExpirationDate can add the
        // dates afterwards.
        this(author, versionId, versionType, reviewer, changeMessage, commentForReviewer, null, null);
    }

    public EntityVersionReleaseClientModel(@Nonnull final PersonId author, @Nonnull final EntityVersionId versionId,
            @Nonnull final EntityVersionType versionType, @Nonnull final List<PersonId> reviewer, @Nullable final String changeMessage,
            @Nullable final String commentForReviewer, @Nullable final DateWithoutTimezone releaseDate,
            @Nullable final DateWithoutTimezone expirationDate) {
        _author = author;
        _versionId = versionId;
        _versionType = versionType;
        // ImmutableList.copyOf throws a NullPointerException on a null list or a null element, so
        // the reviewer list must hold only non-null ids.
        _reviewer = ImmutableList.copyOf(reviewer);
        _changeMessage = changeMessage;
        _commentForReviewer = commentForReviewer;
        _releaseDate = releaseDate;
        _expirationDate = expirationDate;
    }

    /**
     * @return the person who becomes the author of the release
     */
    @Nonnull
    public PersonId getAuthor() {
        return _author;
    }

    @Nonnull
    public EntityVersionId getVersionId() {
        return _versionId;
    }

    /**
     * @return the kind of release (major or minor)
     */
    @Nonnull
    public EntityVersionType getVersionType() {
        return _versionType;
    }

    /**
     * @return the reviewers in the order they review
     */
    @Nonnull
    public ImmutableList<PersonId> getReviewer() {
        return _reviewer;
    }

    @CheckForNull
    public String getChangeMessage() {
        return _changeMessage;
    }

    @CheckForNull
    public String getCommentForReviewer() {
        return _commentForReviewer;
    }

    @CheckForNull
    public DateWithoutTimezone getReleaseDate() {
        return _releaseDate;
    }

    /**
     * The release and expiration dates are the only fields that can change after construction.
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
}
