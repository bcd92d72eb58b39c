/*
 * Read-only view of one entity version: its ids, its status, its author, its major, minor and
 * draft numbers, and its messages and dates. The three constant Functions project a version to one
 * of its ids for use with Guava transforms, and each maps a null input to null.
 * EntityVersionClientModel implements this interface by copying every getter.
 */
package de.braretix.onx.common.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A version of an entity (its content in one state of the release process): major.minor(-draft)
 * number, status, author and release data.
 */
public interface IEntityVersion {

    /**
     * Lets callers turn a collection of versions into their version ids, for example with Guava's
     * transform.
     */
    Function<IEntityVersion, EntityVersionId> GET_ID = new Function<IEntityVersion, EntityVersionId>() {
        @Override
        public EntityVersionId apply(@Nullable final IEntityVersion input) {
            return input == null ? null : input.getId();
        }
    };

    /**
     * Same projection, but to the id of the entity the version belongs to.
     */
    Function<IEntityVersion, EntityId> GET_ENTITY_ID = new Function<IEntityVersion, EntityId>() {
        @Override
        public EntityId apply(@Nullable final IEntityVersion input) {
            return input == null ? null : input.getEntityId();
        }
    };

    /**
     * Projects a version to its author's id, for example to collect the authors of a list of
     * versions.
     */
    Function<IEntityVersion, PersonId> TO_AUTHOR_ID = new Function<IEntityVersion, PersonId>() {
        @Override
        public PersonId apply(@Nullable final IEntityVersion input) {
            return input == null ? null : input.getAuthorId();
        }
    };

    EntityVersionId getId();

    EntityId getEntityId();

    EntityStatus getStatus();

    PersonId getAuthorId();

    /**
     * Major, minor and draft numbers are plain ints, so they cannot be null.
     */
    int getMajorVersion();

    int getMinorVersion();

    int getDraftVersion();

    /**
     * @return the version number for humans, e.g. "2.1"
     */
    String getVersionString();

    EntityVersionType getVersionType();

    EntityVersionType getTargetType();

    /**
     * Each of the three messages may be null; callers must check before using them.
     */
    @CheckForNull
    String getChangeMessage();

    @CheckForNull
    String getCommentForReviewers();

    @CheckForNull
    String getDeclineMessage();

    /**
     * All four dates may be null, so callers must check before they compare or format them.
     */
    @CheckForNull
    DateWithoutTimezone getReleaseDate();

    @CheckForNull
    DateWithoutTimezone getExpirationDate();

    @CheckForNull
    DateWithoutTimezone getCreationDate();

    @CheckForNull
    DateWithoutTimezone getModificationDate();
}
