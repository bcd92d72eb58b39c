package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Asynchronous interface controller for versions of entities.
 */
public interface EntityVersionControllerAsync {
    /**
     * This method creates a new entity version.
     * An entity is created only if the method does not throw any exception.
     *
     * @param clientModel  The model of the entity to be created.
     * @param asyncCallback the callback
     */
    void startReleaseProcess(
            @Nonnull final EntityVersionReleaseClientModel clientModel,
            @Nonnull final AsyncCallback<EntityVersionClientModel> asyncCallback);

    /**
     * Returns the current version of the entity with the provided id.
     *
     * @param entityId      The id of the entity.
     * @param asyncCallback the callback
     */
    void getCurrentEntityVersion(@Nonnull final EntityId entityId,
                                 @Nonnull final AsyncCallback<EntityVersionClientModel> asyncCallback);

    /**
     * Returns the release process versions for the given entity.
     *
     * @param entityId The entity in question.
     * @param start    Position of the first entity to retrieve (to support paging)
     * @param count    The maximum count of the entities to retrieve.
     */
    void getVersionDetails(
            @Nonnull final EntityId entityId,
            final int start,
            final int count,
            @Nonnull final AsyncCallback<ListAndCount<EntityVersionDetailsClientModel>> asyncCallback);

    /**
     * Updates the "readDate" of the creation of the entity version to the current date.
     *
     * @param versionId     The id of the entity version to be viewed.
     * @param asyncCallback the callback
     */
    void updateReadDateByEntityVersionId(@Nonnull final EntityVersionId versionId, @Nonnull final AsyncCallback<Void> asyncCallback);

    /**
     * Returns the review details for the given entity version.
     *
     * @param versionId     The id of the version to load it for.
     * @param asyncCallback the callback
     */
    void getVersionReviewData(
            @Nonnull final EntityVersionId versionId,
            @Nonnull final AsyncCallback<EntityVersionReviewData> asyncCallback);

    /**
     * Starts the publish process for the given version.
     *
     * @param versionId     The id of version being published.
     * @param startDate     The new start date of the entity (optional)
     * @param endDate       The new end date of the entity (optional)
     * @param asyncCallback the callback
     */
    void acceptRelease(
            @Nonnull final EntityVersionId versionId,
            @Nullable final DateWithoutTimezone startDate,
            @Nullable final DateWithoutTimezone endDate,
            @Nonnull final AsyncCallback<EntityVersionClientModel> asyncCallback);

    /**
     * This method cancels a release process for the given entity version.
     *
     * @param versionId     The id of the version being cancelled.
     * @param reason        The reason for the cancel.
     * @param asyncCallback the callback
     */
    void cancelReleaseProcess(
            @Nonnull final EntityVersionId versionId,
            @Nullable final String reason,
            @Nonnull final AsyncCallback<EntityVersionClientModel> asyncCallback);

    /**
     * This method loads the wiki markup data of both versions and compares them.
     * First entity model will be considered as the new.
     *
     * @param firstVersionId  The id of the first version to compare.
     * @param secondVersionId The id of the second version to compare.
     * @param asyncCallback   the callback
     */
    void getWikiCompareData(
            @Nullable final EntityVersionId firstVersionId,
            @Nullable final EntityVersionId secondVersionId,
            @Nonnull final AsyncCallback<String> asyncCallback);

    /**
     * This method will convert a specific version of the entities wiki into an HTML document.
     *
     * @param versionId     The id of the version to be used.
     * @param asyncCallback the callback
     */
    void getWikiVersionAsHtmlString(
            @Nonnull final EntityVersionId versionId,
            @Nonnull final AsyncCallback<String> asyncCallback);    

    /**
     * This method will delete a specific entity version.
     * @param versionId     the given version
     * @param asyncCallback the callback
     */
    void deleteVersion(
            @Nonnull final EntityVersionId versionId,
            @Nonnull final AsyncCallback<EntityId> asyncCallback);

    /**
     * This method will restore a specific entity version. It will persist this version as
     * {@link de.braretix.onx.container.shared.model.cal.PublishedEntityVersion}.
     * @param versionId        the given version to restore
     * @param asyncCallback    the callback
     */
    void restoreVersion(
            @Nonnull final EntityVersionId versionId,
            @Nonnull final AsyncCallback<EntityVersionClientModel> asyncCallback);
    /**
     * Loads one page of the current user's drafts; start is the offset and count the page length,
     * matching the synchronous getMyDrafts.
     */
    void getMyDrafts(final int start, final int count, @Nonnull AsyncCallback<ListAndCount<EntityBadge>> callback);

    /**
     * Returns the current user's draft count; the int result of the synchronous method arrives
     * boxed as Integer.
     */
    void getMyDraftCount(@Nonnull AsyncCallback<Integer> callback);

    /**
     * This method validates the two models: The entity model as well as the EntityDetails model.
     *
     * @param versionReviewData The models to be validated.
     * @param asyncCallback     the callback
     */
    void validate(
            @Nonnull EntityVersionReviewData versionReviewData,
            @Nonnull AsyncCallback<ImmutableSet<JucoConstraintViolation>> asyncCallback);

    /**
     * This method archives a specific entity version.
     * @param entityId            the given entity
     * @param versionId           the given version to archive
     * @param asyncCallback       The callback
     */
    void archiveVersion(
        @Nonnull final EntityId entityId,
        @Nonnull final EntityVersionId versionId,
        @Nonnull final AsyncCallback<EntityVersionClientModel> asyncCallback);
}
