/*
 * Declares the operations on entity versions across their release process: creating initial and
 * draft versions, staging them for review, accepting or declining, publishing, archiving,
 * restoring and deleting. Per-user calls take an authorization context; staging, accepting,
 * declining, deleting and restoring take the variant that carries a user id. Most batch lookups
 * take id sets and return immutable maps or multimaps keyed by id. Version creation tied to wiki
 * versions or drive changes hands its events to a consumer or collector passed in by the caller.
 */
package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.events.DriveChangesConnectedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.business.model.NewDriveChangeEntityVersionModel;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The versions of entities and their release process: drafts, reviews, releases, publishing and
 * archiving.
 */
public interface EntityVersionService {

    /**
     * The caller picks the starting status, and events go into the caller's collector.
     */
    EntityVersion createInitialEntityVersion(EntityId entityId, PersonId authorId, EntityStatus status, ServerEventCollector eventCollector);

    EntityVersion getCurrentEntityVersionForUser(EntityId entityId, AuthorizationCheckContext authCtx);

    /**
     * Keyed by entity id, so each entity has at most one current version, unlike the multimap of
     * getNewestVersionByStatus.
     */
    ImmutableMap<EntityId, EntityVersion> getCurrentEntityVersions(Set<EntityId> entities, AuthorizationCheckContext authCtx);

    ImmutableMap<EntityId, EntityVersion> getNewestVersionsWithStatus(Set<EntityId> entityIds, Set<EntityStatus> status);

    /**
     * Unlike getNewestVersionsWithStatus, this takes no status set and returns a multimap, so one
     * entity can map to several versions.
     */
    ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(Set<EntityId> entityIds);

    EntityVersion getNewestVersionWithStatus(EntityId entityId, Set<EntityStatus> status);

    /**
     * Map keyed by entity id, so at most one version in review per entity.
     */
    ImmutableMap<EntityId, EntityVersion> getVersionsCurrentlyInReview(Set<EntityId> entityIds);

    EntityVersion createNewDraftVersionForTest(EntityVersionId parentId, AuthorizationCheckContextWithUserId auth);

    DBEntityVersionReview getReviewFromPerson(EntityVersionId versionId, PersonId reviewerId);

    boolean isReviewerForVersion(EntityVersionId versionId, PersonId personId);

    /**
     * Two-argument form; the overload below also lets the caller set selfReleasePermitted.
     */
    EntityVersion stageVersionForReview(EntityVersionReleaseClientModel releaseData, AuthorizationCheckContextWithUserId auth);

    EntityVersion stageVersionForReview(EntityVersionReleaseClientModel releaseData, AuthorizationCheckContextWithUserId auth, boolean selfReleasePermitted);

    /**
     * Takes the same release model and user context as stageVersionForReview, so the data can be
     * checked without staging anything.
     */
    ImmutableSet<JucoConstraintViolation> validateReleaseData( EntityVersionReleaseClientModel releaseData, AuthorizationCheckContextWithUserId authCtx);

    /**
     * The accepting user sets the release and expiration dates of the version in the same call.
     */
    EntityVersion acceptVersion(EntityVersionId versionId, DateWithoutTimezone newVersionReleaseDate, DateWithoutTimezone newVersionExpirationDate, AuthorizationCheckContextWithUserId auth);

    EntityVersion declineVersion(EntityVersionId versionId, String declineMessage, AuthorizationCheckContextWithUserId authCtx);

    EntityVersion getVersionById(EntityVersionId id);

    EntityVersion getVersionByIdNonNull(EntityVersionId id);

    ImmutableMap<EntityVersionId, EntityVersion> getVersionsByIds(Set<EntityVersionId> versionIds);

    /**
     * Paged by offset and limit; ListAndCount pairs the page with the total count.
     */
    ListAndCount<EntityVersionReviewData> getInReviewForPerson(int offset, int limit, AuthorizationCheckContextWithUserId authorizationContext);

    ImmutableMap<EntityVersionId, EntityVersionReviewData> getInReviewForPersonByVersionId( AuthorizationCheckContextWithUserId authorizationContext);

    ImmutableMap<EntityVersionId, EntityVersionReviewData> getDeclinedForPersonById( AuthorizationCheckContextWithUserId authorizationContext);

    ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getDBReviewForVersion( ImmutableSet<EntityVersionId> versionIds);

    EntityVersionReviewData getReviewForPerson(AuthorizationCheckContextWithUserId auth, EntityVersionId versionId);

    void updateReadDateByEntityVersionId(EntityVersionId id, DateWithoutTimezone readDate);

    ImmutableSetMultimap<EntityVersionId, PersonId> getReviewersForVersions( Set<EntityVersionId> versionIds);

    /**
     * The two mappings run in opposite directions: each entity version has one wiki version (a
     * map), while one wiki version can belong to several entity versions (a set multimap).
     */
    ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions( Set<EntityVersionId> entityVersionsIds);

    ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions( Set<MultiWikiVersionId> versionIds);

    /**
     * Takes both the current and the new wiki version id, and passes DriveChangesConnectedEvent
     * instances to the consumer.
     */
    void createNewDraftVersionForMultiWikiVersion(EntityId parentId, MultiWikiVersionId currentMultiWikiVersionId, MultiWikiVersionId newMultiWikiVersionId, AuthorizationCheckContextWithUserId auth, Consumer<? super DriveChangesConnectedEvent> eventConsumer);

    /**
     * The two overloads differ only in the target: an existing entity version id or an entity id.
     */
    void createEntityVersionComponents(MultiWikiVersionId multiWikiVersionId, EntityVersionId entityVersionId, Consumer<? super DriveChangesConnectedEvent> eventConsumer);

    void createEntityVersionComponents(MultiWikiVersionId multiWikiVersionId, EntityId parentId, Consumer<? super DriveChangesConnectedEvent> eventConsumer);

    ListAndCount<EntityVersion> getEntityVersions(EntityId entityId, int offset, int limit, AuthorizationCheckContext authCtx);

    /**
     * In a set multimap, each version id may map to several actions, and a version with no actions
     * has no key.
     */
    ImmutableSetMultimap<EntityVersionId, Action> getActionsForVersions(EntityId entityId, Iterable<EntityVersionId> versionIds, AuthorizationCheckContext authCtx);

    EntityId deleteVersion(EntityVersionId versionId, AuthorizationCheckContextWithUserId authCtx);

    EntityVersion restoreVersion(EntityVersionId versionId, AuthorizationCheckContextWithUserId authCtx);

    /**
     * Takes no authorization context, unlike deleteVersion.
     */
    void deleteDependentVersions(ImmutableSet<EntityVersionId> versionsToDelete);

    /**
     * Status are defined per entity type in EntityStatusReadWriteDataService, so the caller
     * supplies the matching archive status.
     */
    void markAsArchived(EntityVersionId versionId, EntityStatus archivedStatus);

    void publishVersion(EntityVersionId versionId);

    ImmutableMap<EntityId, EntityVersion> getPublicVersions(ImmutableSet<EntityId> entityIds, AuthorizationCheckContext authCtx);

    /**
     * Paged; the badges come with the total, and getDraftCountForAuthor gives the count alone.
     */
    ListAndCount<EntityBadge> listDraftsForAuthor(int offset, int limit, AuthorizationCheckContextWithUserId auth);

    int getDraftCountForAuthor(AuthorizationCheckContextWithUserId auth);

    ImmutableSet<JucoConstraintViolation> validateReviewDataForDefaultGroup(EntityVersionReviewData data, AuthorizationContext auth);

    /**
     * Takes a plain AuthorizationContext rather than the user-id variant; mayArchiveEntities
     * returns the subset of the given entities.
     */
    EntityVersion archiveEntity(EntityId entityId, EntityVersionId entityVersionId, AuthorizationContext auth);

    ImmutableSet<EntityId> mayArchiveEntities(Set<EntityId> entities, AuthorizationCheckContext auth);

    ImmutableMap<EntityId, DateWithoutTimezone> getPublicationDates(Set<EntityId> entityIds);

    ImmutableMap<EntityStatus, EntityVersion> getLatestVersionForStatus(EntityId entityId, Set<EntityStatus> status);

    /**
     * Maps a fixed release-process step to the status the entity type defines for it.
     */
    EntityStatus getStatusForStaticStatus(EntityType type, ReleaseProcessStatus staticStatus);

    /**
     * The status new drafts of the entity type get: its DRAFT status, or its default status for a type
     * without release process.
     */
    EntityStatus draftStatus(EntityType entityType);

    /**
     * The persons to notify are given explicitly, together with the user context.
     */
    void updateStatus(EntityVersionId entityVersionId, EntityStatus targetStatus, ImmutableSet<PersonId> personsToNotify, AuthorizationCheckContextWithUserId auth);

    /**
     * Events go to a plain ServerEvent consumer here, not to a collector as in
     * createInitialEntityVersion.
     */
    void createEntityVersionsForDriveChanges(Iterable<NewDriveChangeEntityVersionModel> newChanges, Consumer<ServerEvent> eventConsumer);

    ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(Set<EntityId> entities);

    /**
     * Hands each entity and reviewer pair to the consumer instead of building a collection, and
     * returns an int.
     */
    int forAllReviewers(BiConsumer<EntityId, PersonId> consumer);

    ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(Set<EntityId> entities);

    /**
     * Compares two versions and returns the differing component types as a set.
     */
    ImmutableSet<ComponentType> getChangedComponents(EntityVersionId version1, EntityVersionId version2);

    EntityVersionId getFirstVersionForEntity(EntityId entityId);
}
