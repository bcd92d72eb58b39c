package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface controller for versions of entities.
 */
@RemoteServiceRelativePath(EntityVersionController.URL)
public interface EntityVersionController extends RemoteService {
    /**
     * URL for this remote service.
     */
    String URL = "/entityVersion";

    /**
     * This method creates a new entity version.
     * An entity is created only if the method does not throw any exception.
     *
     * @param clientModel The model of the entity to be created.
     *
     * @return The new entity.
     */
    @Nonnull
    EntityVersionClientModel startReleaseProcess(@Nonnull final EntityVersionReleaseClientModel clientModel)
        throws ServiceException, ValidatableException, JucoConstraintViolationException;

    /**
     * Returns the current version of the entity with the provided id.
     *
     * @param entityId The id of the entity.
     *
     * @return The version as client model or {@code null}, if no version exists.
     */
    @CheckForNull
    EntityVersionClientModel getCurrentEntityVersion(@Nonnull final EntityId entityId)
        throws ServiceException;

    /**
     * Returns the release process versions for the given entity.
     *
     * @param entityId   The entity in question.
     * @param start      Position of the first entity to retrieve (to support paging)
     * @param count      The maximum count of the entities to retrieve.
     *
     * @return The list of client models of the release process versions for the given entity.
     */
    @Nonnull
    ListAndCount<EntityVersionDetailsClientModel> getVersionDetails(@Nonnull EntityId entityId, int start, int count)
        throws ServiceException;

    /**
     * Returns the review details for the given entity version.
     *
     * @param versionId The id of the version to load it for.
     *
     * @return The review data.
     */
    @CheckForNull
    EntityVersionReviewData getVersionReviewData(@Nonnull final EntityVersionId versionId);

    /**
     * Starts the publish process for the given version.
     *
     * @param versionId The id of version being published.
     * @param startDate The new start date of the entity (optional)
     * @param endDate   The new end date of the entity (optional)
     *
     * @return The published entity version.
     */
    @Nonnull
    EntityVersionClientModel acceptRelease(
        @Nonnull final EntityVersionId versionId,
        @Nullable final DateWithoutTimezone startDate,
        @Nullable final DateWithoutTimezone endDate) throws ServiceException, JucoConstraintViolationException;

    /**
     * This method cancels a release process for the given entity version.
     *
     * @param versionId The id of the version being cancelled.
     * @param reason    The reason for the cancel.
     *
     * @return the unchanged published entity version.
     */
    @Nonnull
    EntityVersionClientModel cancelReleaseProcess(@Nonnull final EntityVersionId versionId, @Nullable final String reason)
        throws ServiceException, JucoConstraintViolationException;

    /**
     * Updates the "readDate" of the creation of the entity version to the current date.
     *
     * @param versionId The id of the entity version to be viewed.
     */
    void updateReadDateByEntityVersionId(@Nonnull final EntityVersionId versionId);

    /**
     * This method loads the wiki markup data of both versions and compares them.
     * First entity model will be considered as the new.
     *
     * @param firstVersionId  The id of the first version to compare.
     * @param secondVersionId The id of the second version to compare.
     *
     * @return The pretty patch html of corresponding to the differences.
     */
    @CheckForNull
    String getWikiCompareData(@Nonnull final EntityVersionId firstVersionId,
                              @Nonnull final EntityVersionId secondVersionId) throws ServiceException;

    /**
     * This method will convert a specific version of the entities wiki into an HTML document.
     *
     * @param versionId The id of the version to be used.
     *
     * @return The wiki version as HTML.
     */
    @Nonnull
    String getWikiVersionAsHtmlString(@Nonnull final EntityVersionId versionId) throws ServiceException;

    /**
     * This method will restore a specific entity version. It will persist this version as
     * {@link de.braretix.onx.container.shared.model.cal.PublishedEntityVersion}.
     * @param versionId the given version
     * @return the restored version
     */
    @Nonnull
    EntityVersionClientModel restoreVersion(@Nonnull EntityVersionId versionId) throws ServiceException;    

    /**
     * This method will delete a specific entity version.
     * @param versionId the given version
     * @return the id of the entity of the deleted version
     */
    @Nonnull
    EntityId deleteVersion(@Nonnull EntityVersionId versionId) throws ServiceException;

    /**
     * Get all drafts of entities, which are created by the current authenticated user AND
     * which he is permitted to see.
     */
    @Nonnull
    ListAndCount<EntityBadge> getMyDrafts(int start, int count);

    /**
     * Returns the number of drafts that getMyDrafts can page through, so a caller can size its
     * pager without loading a page.
     */
    int getMyDraftCount();

    /**
     * This method validates the two models: The entity model as well as the EntityDetails model.
     *
     * @return All found violations as an immutable set. Empty, then no violation was found.
     */
    @Nonnull
    ImmutableSet<JucoConstraintViolation> validate(@Nonnull EntityVersionReviewData draft);

    /**
     * This method archives a specific entity version. It will persist this version as
     * {@link de.braretix.onx.container.shared.model.cal.ArchivedEntityVersion}.
     * @param lastPublishVersionId the given version
     * @return the archived version
     */
    @Nonnull
    EntityVersionClientModel archiveVersion(@Nonnull EntityId entityId, @Nonnull EntityVersionId lastPublishVersionId) throws ServiceException, ValidatableException, JucoConstraintViolationException;
}
