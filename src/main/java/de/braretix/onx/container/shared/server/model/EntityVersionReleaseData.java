/*
 * Captures a client's release request for an entity version in an immutable server-side object.
 * All fields are copied once in the constructor from the client model. Only the reviewer list is
 * normalized: a missing list becomes empty, so callers can iterate it without a null check. The
 * message, the comment and both dates stay null when the client left them out.
 */
package de.braretix.onx.container.shared.server.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The data of a release request of an entity version as validated on the server.
 */
public class EntityVersionReleaseData {

    private final EntityVersionId _versionId;

    private final EntityVersionType _versionType;

    /**
     * Reviewers in stage order; never null after construction.
     */
    private final ImmutableList<PersonId> _reviewer;

    private final String _changeMessage;

    private final String _commentForReviewer;

    private final DateWithoutTimezone _releaseDate;

    private final DateWithoutTimezone _expirationDate;

    public EntityVersionReleaseData(@Nonnull final EntityVersionReleaseClientModel releaseData) {
        _versionId = releaseData.getVersionId();
        _versionType = releaseData.getVersionType();
        // A null reviewer list becomes an empty list, which keeps getReviewer nonnull as
        // annotated.
        _reviewer = releaseData.getReviewer() != null ? releaseData.getReviewer() : ImmutableList.<PersonId>of();
        _changeMessage = releaseData.getChangeMessage();
        _commentForReviewer = releaseData.getCommentForReviewer();
        // Both dates are taken unchanged from the client model and may be null.
        _releaseDate = releaseData.getReleaseDate();
        _expirationDate = releaseData.getExpirationDate();
    }

    public EntityVersionId getVersionId() {
        return _versionId;
    }

    public EntityVersionType getVersionType() {
        return _versionType;
    }

    /**
     * The reviewers in the order of their review stages.
     */
    @Nonnull
    public List<PersonId> getReviewer() {
        // The list is an ImmutableList exposed as List, so attempts to modify it throw
        // UnsupportedOperationException.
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

    @CheckForNull
    public DateWithoutTimezone getExpirationDate() {
        return _expirationDate;
    }
}
