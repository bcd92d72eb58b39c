/*
 * Value object for one entity version: a version number, change message, publication and
 * expiration times, published and archived flags, and a status name. With
 * @ParametersAreNullableByDefault every object parameter may be null, and the matching getters are
 * @CheckForNull. Only the two boolean flags are primitives, so they always hold a value.
 */
package de.braretix.connect.api.entity.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNullableByDefault;

import org.joda.time.DateTime;

@ParametersAreNullableByDefault
public class EntityVersionInfo {

    private final String _versionNumber;
    private final String _changeMessage;
    /**
     * Joda DateTime is immutable, so both dates are stored and returned without copies.
     */
    private final DateTime _publicationDate;
    private final DateTime _expirationDate;
    private final boolean _published;
    private final boolean _archived;
    /**
     * Status given as plain text rather than as an enum.
     */
    private final String _statusName;

    /**
     * Published and archived are separate flags, and nothing here ties one to the other.
     */
    public EntityVersionInfo(final String versionNumber, final String changeMessage, final DateTime publicationDate,
                             final DateTime expirationDate, final boolean published,
                             final boolean archived, @Nullable final String statusName) {
        _versionNumber = versionNumber;
        _changeMessage = changeMessage;
        _publicationDate = publicationDate;
        _expirationDate = expirationDate;
        _published = published;
        _archived = archived;
        _statusName = statusName;

    }

    @CheckForNull
    public String getVersionNumber() {
        return _versionNumber;
    }

    @CheckForNull
    public String getChangeMessage() {
        return _changeMessage;
    }

    @CheckForNull
    public DateTime getPublicationDate() {
        return _publicationDate;
    }

    @CheckForNull
    public DateTime getExpirationDate() {
        return _expirationDate;
    }

    public boolean isPublished() {
        return _published;
    }

    public boolean isArchived() {
        return _archived;
    }

    @CheckForNull
    public String getStatusName() {
        return _statusName;
    }
}
