package de.braretix.onx.migration.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Decides whether an imported or removed entity needs a new version released for review, and
 * builds the release data.
 */
@ParametersAreNonnullByDefault
public interface EntityImportReviewHelper {

    /**
     * The helper to use when no release process shall be triggered.
     */
    EntityImportReviewHelper DISABLED = new Disabled();

    /**
     * False for {@link #DISABLED}; the other methods may only be called when this is true.
     */
    boolean isReviewTriggerEnabled();

    /**
     * Author of the released versions.
     */
    @Nonnull
    PersonId getEntityVersionAuthor();

    /**
     * Only call when isReviewTriggerEnabled() is true; DISABLED throws IllegalStateException here.
     */
    @Nonnull
    EntityVersionReleaseClientModel createVersionReleaseModel(EntityType entityType, EntityVersion version);

    /**
     * True if the version (or the last public version before a draft) is archived.
     */
    boolean isEntityArchived(@Nullable EntityVersion entityVersion);

    /**
     * True if a review of the version is in progress.
     */
    boolean isEntityInReview(@Nullable EntityVersion entityVersion);

    /**
     * Reads versions of an entity.
     */
    @ParametersAreNonnullByDefault
    interface EntityVersionAccess {

        /**
         * Null when no public version precedes the given version.
         */
        @CheckForNull
        EntityVersion getLastPublicVersionBefore(EntityVersionId versionId);
    }

    /**
     * Triggers nothing.
     */
    final class Disabled implements EntityImportReviewHelper {

        /**
         * Private, so DISABLED stays the only instance of this class.
         */
        private Disabled() {
        }

        @Override
        public boolean isReviewTriggerEnabled() {
            return false;
        }

        @Override
        public PersonId getEntityVersionAuthor() {
            // Callers must check isReviewTriggerEnabled() first, since the disabled helper has no
            // author to give.
            throw new IllegalStateException("The release process is not triggered by this import.");
        }

        @Override
        public EntityVersionReleaseClientModel createVersionReleaseModel(final EntityType entityType,
                final EntityVersion version) {
            throw new IllegalStateException("The release process is not triggered by this import.");
        }

        @Override
        public boolean isEntityArchived(@Nullable final EntityVersion entityVersion) {
            // Returns false instead of throwing, so this check and isEntityInReview may be called
            // even while the trigger is off; nothing counts as archived or in review.
            return false;
        }

        @Override
        public boolean isEntityInReview(@Nullable final EntityVersion entityVersion) {
            return false;
        }
    }
}
