/*
 * Manages the versions of entities: creating them and numbering them, running the review workflow
 * from staging through reviewer assignment, accept or decline, release, publication and archiving,
 * and restoring, deleting and importing versions. It also links versions to multi-wiki versions
 * and drive changes. Persistence goes through the read-write data service and the review,
 * component, drive-change and archive-notice DAOs. Most state-changing public methods run their
 * writes inside TransactionHelper, gather ServerEvents in a list or collector while doing so, and
 * post them to the event bus only after the transaction call returns. Version numbers are
 * major.minor.draft triples derived by setNextVersion, and a review passes reviewers one at a
 * time: the NEW reviews are activated in order by markNextReviewer until none remain and the
 * version is released.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionUpdateService;
import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.business.events.DriveChangesConnectedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.EntityReviewerChangedEvent;
import de.braretix.onx.container.business.events.EntityVersionAcceptedEvent;
import de.braretix.onx.container.business.events.EntityVersionAcceptedNoticedByAuthorEvent;
import de.braretix.onx.container.business.events.EntityVersionArchivedEvent;
import de.braretix.onx.container.business.events.EntityVersionCreatedEvent;
import de.braretix.onx.container.business.events.EntityVersionDeclinedEvent;
import de.braretix.onx.container.business.events.EntityVersionDeclinedNoticedByAuthorEvent;
import de.braretix.onx.container.business.events.EntityVersionDeletedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReviewRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.business.model.NewDriveChangeEntityVersionModel;
import de.braretix.onx.container.integration.persistence.EntityVersionArchiveNoticeDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionComponentsDao;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionReviewDAO;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.ConcurrentUpdateException;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionAlreadyArchivedException;
import de.braretix.onx.container.shared.model.EntityVersionException;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionInReviewException;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.validation.group.AcceptVersionValidationGroup;
import de.braretix.onx.container.shared.model.validation.group.DeclineVersionValidationGroup;
import de.braretix.onx.container.shared.model.validation.group.ServerGroup;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestoreChangeResponse;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.validation.groups.Default;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Spring service that serves both as the entity version service and as the import service. It
 * holds no mutable state of its own; all state lives behind the injected services and DAOs, so a
 * single instance can serve concurrent callers as far as those collaborators allow.
 */
@ParametersAreNonnullByDefault
@Service
public class EntityVersionServiceImpl implements ServerEventHandler, EntityVersionImportService
{
	private static final Logger LOG = LoggerFactory.getLogger(EntityVersionServiceImpl.class);

	@Autowired
	private EntityVersionReviewDAO _entityVersionReviewDAO;
	@Autowired
	private EntityVersionComponentsDao _entityVersionComponentsDao;
	@Autowired
	private EntityVersionDriveChangeDAO _entityVersionDriveChangeDAO;
	@Autowired
	private AuthorizationContextProvider _authorizationContextProvider;
	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private EntityService _entityService;
	@Autowired
	private EntityReadDataService _entityReadDataService;

	@Autowired
	private MultiWikiService _multiWikiService;

	@Autowired
	private I18nService _i18nService;

	/**
	 * Events are posted here only after the transaction that produced them has returned, so
	 * listeners see committed data and nothing is posted when the transaction throws.
	 */
	@Autowired
	private JCEventBus _eventBus;

	@Autowired
	private JucoValidator _validator;
	/**
	 * Wraps work in a Spring transaction; the lambdas and callbacks passed to it define what is
	 * rolled back together.
	 */
	@Autowired
	private TransactionHelper _transactionHelper;

	@Autowired
	private Clock _clock;

	@Autowired
	private DeletionService _deletionService;

	@Autowired
	private EntityVersionValidationService _entityVersionValidationService;

	@Autowired
	private EntityVersionReadWriteDataService _entityVersionReadWriteDataService;

	@Autowired
	private EntityVersionUpdateService _entityVersionUpdateService;
	@Autowired
	private EntityVersionArchiveNoticeDAO _archiveNoticeDao;

	@Autowired
	private DriveInternalApiConnector _driveInternalApiConnector;

	@Override
	public EntityVersion createInitialEntityVersion(final EntityId entityId, final PersonId authorId,
			final EntityStatus status, final ServerEventCollector eventCollector)
	{
		// The first version of an entity is always draft 0.0.1 with version type DRAFT; later
		// drafts are numbered from it by setNextVersion.
		final DBEntityVersion versionToCreate = new DBEntityVersion();
		versionToCreate.setEntityId(entityId);
		versionToCreate.setMajorVersion(0);
		versionToCreate.setMinorVersion(0);
		versionToCreate.setDraftVersion(1);
		versionToCreate.setVersionType(EntityVersionType.DRAFT);
		versionToCreate.setAuthorId(authorId);
		versionToCreate.setStatus(status);
		// create fills in the generated id on versionToCreate, which is needed for the reload
		// below.
		_entityVersionReadWriteDataService.create(versionToCreate);
		// Reloads through the data service so the returned object and the event carry the stored
		// state rather than the unsaved DB model.
		final EntityVersion createdVersion = getVersionByIdNonNull(versionToCreate.getId());
		// The event goes to the caller's collector, not to the bus, so the caller decides when it
		// is fired.
		eventCollector.add(new EntityVersionCreatedEvent(createdVersion));
		return createdVersion;
	}

	@Override
	public EntityVersion getCurrentEntityVersionForUser(final EntityId entityId, final AuthorizationCheckContext authCtx)
	{
		// Delegates to the batch variant; the result is null when the user may read none of the
		// entity's versions.
		final ImmutableMap<EntityId, EntityVersion> currentEntityVersions =
				getCurrentEntityVersions(ImmutableSet.of(entityId), authCtx);
		return currentEntityVersions.get(entityId);
	}

	@Override
	public ImmutableMap<EntityId, EntityVersion> getCurrentEntityVersions(final Set<EntityId> entities,
			final AuthorizationCheckContext authCtx)
	{
		// Loads, per entity, the newest versions as grouped by the data service (possibly several
		// per entity, for example a draft and a published one).
		final ImmutableMultimap<EntityId, EntityVersion> versionMap = _entityVersionReadWriteDataService.getNewestVersions(entities);
		final ImmutableSetMultimap.Builder<EntityId, Action> actionPerItemsBuilder = ImmutableSetMultimap.builder();
		// First pass: gathers the read action required by each candidate version's status, so
		// permissions can be checked in one batched call instead of once per version.
		for (final EntityId entityId : entities)
		{
			for (final EntityVersion version : versionMap.get(entityId))
			{
				EntityStatus status = version.getStatus();
				actionPerItemsBuilder.put(entityId, status.readAction());

			}
		}

		final ImmutableSetMultimap<EntityId, Action> actionsPerItem = actionPerItemsBuilder.build();
		// allowed holds only the (entity, action) pairs the user may perform.
		final ImmutableSetMultimap<EntityId, Action> allowed = authCtx.may(actionsPerItem);

		final ImmutableMap.Builder<EntityId, EntityVersion> resultBuilder = ImmutableMap.builder();
		for (final EntityId entityId : entities)
		{

			// use descending order so that we handle draft version first
			final ImmutableList<EntityVersion> sortedVersions = EntityVersion.ENTITY_VERSION_ID_ORDERING.reverse()
					.immutableSortedCopy(versionMap.get(entityId));

			for (final EntityVersion version : sortedVersions)
			{
				final EntityStatus status = version.getStatus();
				if (allowed.containsEntry(entityId, status.readAction()))
				{
					resultBuilder.put(entityId, version);
					// found the correct version
					break;
				}
			}
		}

		return resultBuilder.build();
	}

	@Override
	public ImmutableMap<EntityId, EntityVersion> getNewestVersionsWithStatus(final Set<EntityId> entityIds,
			final Set<EntityStatus> status)
	{
		// The data service may return several versions per entity; only the one with the highest
		// id per entity is kept below.
		final ImmutableMultimap<EntityId, EntityVersion> versionMultiMap =
				_entityVersionReadWriteDataService.getNewestVersionByStatus(entityIds, status);

		final ImmutableMap.Builder<EntityId, EntityVersion> mapBuilder = ImmutableMap.builder();
		for (final EntityId entityId : entityIds)
		{
			final ImmutableCollection<EntityVersion> entityVersions = versionMultiMap.get(entityId);
			// Entities without a matching version are left out of the map, so callers must expect
			// get() to return null.
			if (!entityVersions.isEmpty())
			{
				mapBuilder.put(entityId, EntityVersion.ENTITY_VERSION_ID_ORDERING.max(entityVersions));
			}
		}
		return mapBuilder.build();
	}

	@Override
	public ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(final Set<EntityId> entityIds)
	{
		// Despite the name this returns all newest versions per entity from getNewestVersions,
		// without any status filter.
		return _entityVersionReadWriteDataService.getNewestVersions(entityIds);
	}

	@Override
	public EntityVersion getNewestVersionWithStatus(final EntityId entityId, final Set<EntityStatus> status)
	{
		// Single-entity convenience wrapper; returns null when no version of the entity has one of
		// the given statuses.
		return getNewestVersionsWithStatus(ImmutableSet.of(entityId), status).get(entityId);
	}

	@Override
	public ImmutableMap<EntityId, EntityVersion> getNewestVersion(final Set<EntityId> entityIds)
	{
		// Passes an empty status set to getNewestVersionsWithStatus; how an empty set is
		// interpreted is decided by the data service's getNewestVersionByStatus.
		return getNewestVersionsWithStatus(entityIds, ImmutableSet.of());
	}

	@Override
	public ImmutableMap<EntityId, EntityVersion> getVersionsCurrentlyInReview(final Set<EntityId> entityIds)
	{
		// The in-review statuses come from configuration; if no status is configured as IN_REVIEW,
		// no version can be in review and the data service is not queried.
		final ImmutableSet<EntityStatus> entityStatus = getInReviewStates();
		if (entityStatus.isEmpty())
		{
			return ImmutableMap.of();
		}

		return getNewestVersionsWithStatus(entityIds, entityStatus);
	}

	@Nonnull
	private ImmutableSet<EntityStatus> getInReviewStates()
	{
		// Collects every configured entity status, across entity types, that maps to the static
		// IN_REVIEW release status.
		return _entityConfigService.getAllEntityStatusForPredicate(ReleaseProcessStatus.IN_REVIEW::equalsEntityStatus);
	}

	@Override
	public EntityVersion createNewDraftVersionForTest(final EntityVersionId parentId,
			final AuthorizationCheckContextWithUserId auth)
	{
		// Throws InvalidIdServiceException when the parent version does not exist; no permission
		// check is done on the given context.
		final EntityVersion version = InvalidIdServiceException.check(getVersionById(parentId));
		return newDraftFromVersionWithoutPermissionCheck(version, auth);
	}

	@CheckForNull
	private EntityVersion getNewestVersion(final EntityId entityId)
	{
		// Single-entity lookup via the batch method; null when the entity has no version.
		final ImmutableMap<EntityId, EntityVersion> newestVersions = getNewestVersion(ImmutableSet.of(entityId));
		return newestVersions.get(entityId);
	}

	/**
	 * Creates a new draft after the newest version of the entity, not after the passed version;
	 * the passed version only supplies the entity id and the entity type used to pick the draft
	 * status. Callers must do any permission checks themselves.
	 */
	@Nonnull
	private EntityVersion newDraftFromVersionWithoutPermissionCheck(final EntityVersion version,
			final AuthorizationCheckContextWithUserId auth)
	{
		final PersonId authorId = auth.getUserId();
		EntityVersion latestVersion = getNewestVersion(version.getEntityId());

		if (latestVersion == null)
		{
			// An entity without any version cannot get a new draft, because numbering needs a
			// predecessor.
			throw new IllegalArgumentException("no version for id " + version.getEntityId());
		}

		// Editing is blocked while the newest version is in review, because a new draft would sit
		// on top of the version the reviewers are judging.
		if (latestVersion.getStatus().getName().equals(ReleaseProcessStatus.IN_REVIEW.getName()))
		{
			throw new PermissionDeniedException(
					_i18nService.createProxy(BasicConstants.class, auth.getLocale()).editingForbiddenDuringReview());
		}

		final EntityType entityType = version.getStatus().getEntityType();
		// The new draft is numbered from the newest version, e.g. newest 1.2.3 gives draft 1.2.4,
		// then reloaded by id so the caller gets stored state.
		EntityVersionId newVersionId = createNewVersion(latestVersion, authorId, draftStatus(entityType)).getId();

		return getVersionByIdNonNull(newVersionId);
	}

	@Nonnull
	private DBEntityVersion createNewVersion(final IEntityVersion latestVersion, final PersonId authorId,
			final EntityStatus draftStatus)
	{
		final DBEntityVersion versionToCreate = new DBEntityVersion();
		versionToCreate.setEntityId(latestVersion.getEntityId());

		versionToCreate.setStatus(draftStatus);
		setNextVersion(latestVersion, EntityVersionType.DRAFT, versionToCreate);

		versionToCreate.setAuthorId(authorId);
		_entityVersionReadWriteDataService.create(versionToCreate);
		return versionToCreate;
	}

	@Nonnull
	private DBEntityVersion setNextVersion(final IEntityVersion lastVersion, final EntityVersionType typeToRelease,
			final DBEntityVersion versionToSet)
	{
		versionToSet.setVersionType(typeToRelease);
		switch (typeToRelease)
		{
			case MAJOR:
				versionToSet.setDraftVersion(0);
				versionToSet.setMinorVersion(0);
				versionToSet.setMajorVersion(lastVersion.getMajorVersion() + 1);
				return versionToSet;
			case MINOR:
				versionToSet.setDraftVersion(0);
				versionToSet.setMinorVersion(lastVersion.getMinorVersion() + 1);
				versionToSet.setMajorVersion(lastVersion.getMajorVersion());
				return versionToSet;
			case DRAFT:
				versionToSet.setDraftVersion(lastVersion.getDraftVersion() + 1);
				versionToSet.setMinorVersion(lastVersion.getMinorVersion());
				versionToSet.setMajorVersion(lastVersion.getMajorVersion());
				return versionToSet;
			default:
				// Any other version type is rejected, so new enum values need their own case here.
				throw new UnsupportedOperationException("unknow versionType to set: " + typeToRelease);
		}
	}

	@Override
	public DBEntityVersionReview getReviewFromPerson(final EntityVersionId versionId, final PersonId reviewerId)
	{
		// Returns null when the person has no review entry for the version.
		return _entityVersionReviewDAO.getReviewFromPerson(versionId, reviewerId);
	}

	@Override
	public boolean isReviewerForVersion(final EntityVersionId versionId, final PersonId personId)
	{
		final DBEntityVersionReview reviewer = getReviewFromPerson(versionId, personId);
		return reviewer != null;
	}

	@Override
	public EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel releaseData,
			final AuthorizationCheckContextWithUserId auth)
	{
		// Public default allows self release, so a stager who names only themselves as reviewer
		// accepts immediately.
		return stageVersionForReview(releaseData, auth, true);
	}

	@Override
	public EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel releaseData,
			final AuthorizationCheckContextWithUserId auth, final boolean selfReleasePermitted)
	{
		// Events are gathered while the transaction runs and posted afterwards; if the transaction
		// throws, nothing is posted.
		final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();
		final EntityVersion result =
				_transactionHelper.doInTransaction(t -> stageVersionForReview(releaseData, auth, selfReleasePermitted, events::add));
		_eventBus.post(events.build());
		return result;

	}

	@Nonnull
	private EntityVersion stageVersionForReview(final EntityVersionReleaseClientModel releaseData,
			final AuthorizationCheckContextWithUserId auth, final boolean selfReleasePermitted,
			final Consumer<? super ServerEvent> eventConsumer)
	{
		// May create a new draft (when the passed version is neither DRAFT nor IN_REVIEW), so
		// dbVersionToStage can be a different version than releaseData.getVersionId().
		final DBEntityVersion dbVersionToStage = createVersionAndValidate(releaseData, auth, eventConsumer);
		final EntityVersion versionToStage = new EntityVersion(dbVersionToStage);
		final DBEntity entity = _entityService.getByIdNotNull(dbVersionToStage.getEntityId());
		// The staged fields (author, IN_REVIEW status, target type, dates, messages) must be
		// stored before release or review setup, since those steps reload the version by id.
		_entityVersionReadWriteDataService.update(dbVersionToStage);

		// A review is only required for MAJOR target types whose entity type is configured so;
		// MINOR releases and unconfigured types skip reviewers entirely.
		final boolean reviewMandatoryForRelease = dbVersionToStage.getTargetType() == EntityVersionType.MAJOR &&
				_entityConfigService.isReviewMandatoryForRelease(entity.getType());

		if (!reviewMandatoryForRelease)
		{
			// no review required: release directly and notify the author if someone else releases
			final boolean notifyAuthor = !releaseData.getAuthor().equals(auth.getUserId());
			releaseVersion(versionToStage, notifyAuthor, auth, eventConsumer);
		}
		else
		{
			// reviewStage counts only the non-null reviewers, so for reviewers [A, null, B] A is
			// validated as stage 0 and B as stage 1.
			int reviewStage = 0;

			final List<PersonId> reviewers = releaseData.getReviewer();
			for (final PersonId reviewerId : reviewers)
			{
				if (reviewerId != null)
				{
					addEntityVersionReview(dbVersionToStage.getId(), reviewerId, reviewStage, auth);
					reviewStage++;
				}
			}
			// Signals that the reviewer set of the entity changed after all reviews were created.
			eventConsumer.accept(new EntityReviewerChangedEvent(dbVersionToStage.getEntityId()));

			// Self release applies when the non-null reviewers are exactly the acting user, e.g.
			// [me] or [me, null, me], but not [me, B]; in that case the user's own review is
			// accepted at once, which releases the version because no other NEW review exists.
			final boolean selfRelease = selfReleasePermitted && FluentIterable.from(reviewers).filter(Objects::nonNull).toSet()
					.equals(Collections.singleton(auth.getUserId()));
			if (selfRelease)
			{
				internalAcceptVersion(dbVersionToStage.getId(), auth, eventConsumer);
			}
			else
			{
				// Otherwise the first pending review is switched to IN_REVIEW and its reviewer is
				// asked to review.
				markNextReviewer(versionToStage, eventConsumer);
			}
		}

		return versionToStage;
	}

	@Nonnull
	private DBEntityVersion createVersionAndValidate(final EntityVersionReleaseClientModel releaseData,
			final AuthorizationCheckContextWithUserId auth, final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
			throws JucoConstraintViolationException
	{
		final EntityVersion versionById = _entityVersionReadWriteDataService.getById(releaseData.getVersionId());
		if (versionById == null)
		{
			throw new EntityVersionException();
		}

		final EntityId entityId = versionById.getEntityId();
		auth.check(entityId, StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT);

		// Throws JucoConstraintViolationException when the validator reports any violation.
		JucoConstraintViolationException.check(validateReleaseData(releaseData, auth));

		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		if (_entityConfigService.isAuthorChangeableOnRelease(entity.getType()))
		{
			final AuthorizationContext authorAuthCtx =
					_authorizationContextProvider.getAuthorizationContextForUser(releaseData.getAuthor());
			// The check runs against the named author's own authorization context, not the acting
			// user's.
			authorAuthCtx.check(entityId, StaticEntityAction.ENTITY_BECOME_VERSION_AUTHOR);
		}

		// note: we require the latest version for the entity
		// if the passed entity version is not the newest, someone else has staged
		// another version in the meantime
		// this is not allowed as this will just overwrite the other version
		checkLatestVersion(versionById);

		// The permission check inside a possible restore is required here, unlike in the archive
		// path.
		final EntityVersion versionToStage = getVersionForReview(auth, versionById, true, eventConsumer);

		return fillFromReleaseData(releaseData, versionToStage,
				getStatusForStaticStatus(entity.getType(), ReleaseProcessStatus.IN_REVIEW));

	}

	@Nonnull
	@SuppressWarnings("SameParameterValue")
	private DBEntityVersion createVersionWithoutValidation(final EntityVersion versionById,
			final EntityVersionReleaseClientModel releaseData, final EntityStatus status,
			final AuthorizationCheckContextWithUserId auth, final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		checkLatestVersion(versionById);

		final EntityVersion versionToStage = getVersionForReview(auth, versionById, false, eventConsumer);

		return fillFromReleaseData(releaseData, versionToStage, status);
	}

	@Nonnull
	private DBEntityVersion fillFromReleaseData(final EntityVersionReleaseClientModel releaseData,
			final EntityVersion version,
			final EntityStatus status)
	{
		// Copies the version into a new DB model and overwrites the release fields from
		// releaseData; identity and version numbers stay those of the copied version.
		final DBEntityVersion versionToStage = new DBEntityVersion(version);

		versionToStage.setAuthorId(releaseData.getAuthor());
		versionToStage.setStatus(status);
		versionToStage.setTargetType(releaseData.getVersionType());
		versionToStage.setExpirationDate(releaseData.getExpirationDate());
		versionToStage.setReleaseDate(releaseData.getReleaseDate());
		versionToStage.setCommentForReviewers(releaseData.getCommentForReviewer());
		versionToStage.setChangeMessage(releaseData.getChangeMessage());
		return versionToStage;
	}

	private void checkLatestVersion(final EntityVersion versionById)
	{
		// Throws EntityVersionException when the entity has no version and
		// ConcurrentUpdateException when the given version is no longer the newest one.
		final EntityVersion latestVersion = getNewestVersion(versionById.getEntityId());
		if (latestVersion == null)
		{
			throw new EntityVersionException();
		}
		if (!latestVersion.getId().equals(versionById.getId()))
		{
			throw new ConcurrentUpdateException();
		}
	}

	@Nonnull
	private EntityVersion getVersionForReview(final AuthorizationCheckContextWithUserId auth,
			final EntityVersion entityVersion, final boolean requireAuthorizationCheck,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		// Status comparison is by name against the static release status, so every configured
		// status named like DRAFT counts as a draft.
		if (entityVersion.getStatus().getName().equals(ReleaseProcessStatus.DRAFT.getName()))
		{
			return entityVersion;
		}
		else if (entityVersion.getStatus().getName().equals(ReleaseProcessStatus.IN_REVIEW.getName()))
		{
			throw new EntityVersionInReviewException(
					_i18nService.createProxy(EntityVersionConstants.class, auth.getLocale()).theCurrentVersionIsInReview());
		}
		else
		{
			return restoreVersionInternal(entityVersion, auth, requireAuthorizationCheck, eventConsumer);
		}
	}

	private void markNextReviewer(final EntityVersion version,
			final Consumer<? super EntityVersionReviewRequestEvent> eventConsumer)
	{
		// Picks the review currently IN_REVIEW or, if there is none, the next NEW one; when all
		// reviews are accepted or declined nothing happens.
		final DBEntityVersionReview review = getCurrentNonDeclinedReview(version.getId());

		if (review != null)
		{
			// Re-setting IN_REVIEW on a review that already has it is harmless and still sends the
			// request event.
			_entityVersionReviewDAO.updateReviewStatus(version.getId(), review.getReviewerId(),
					EntityVersionReviewStatus.IN_REVIEW);

			eventConsumer.accept(new EntityVersionReviewRequestEvent(version, review.getReviewerId()));
		}
	}

	@CheckForNull
	private DBEntityVersionReview getCurrentNonDeclinedReview(final EntityVersionId versionId)
	{
		final DBEntityVersionReview currentReview = _entityVersionReviewDAO.getNextReviewWithStatus(versionId,
				EntityVersionReviewStatus.IN_REVIEW);
		if (currentReview == null)
		{
			return _entityVersionReviewDAO.getNextReviewWithStatus(versionId, EntityVersionReviewStatus.NEW);
		}
		else
		{
			return currentReview;
		}
	}

	private void releaseVersion(final EntityVersion version, final boolean notifyAuthor,
			final AuthorizationCheckContextWithUserId auth, final Consumer<? super ServerEvent> eventConsumer)
	{
		final EntityVersionType targetType = version.getTargetType();
		// Only staged versions carry a target type; without one it is unknown whether to release
		// as MAJOR or MINOR.
		if (targetType == null)
		{
			throw new ServiceException("version can not be released");
		}
		final ServerEvent event = _entityVersionUpdateService.releaseVersion(version.getId(),
				getStatusForStaticStatus(version.getStatus().getEntityType(), ReleaseProcessStatus.RELEASED).getId(), targetType,
				auth.getUserId(), notifyAuthor);
		eventConsumer.accept(event);
		eventConsumer.accept(new EntityReviewerChangedEvent(version.getEntityId()));
		// The auth context is invalidated after the status change, since status-dependent actions
		// such as readAction may now give different results for this user.
		auth.invalidate();
	}

	@Override
	public ImmutableSet<JucoConstraintViolation> validateReleaseData(
			final EntityVersionReleaseClientModel releaseData, final AuthorizationCheckContextWithUserId authCtx)
	{
		// Validates against both the Default and the ServerGroup constraint groups, wrapping the
		// client model in EntityVersionReleaseData.
		return _validator.validate(authCtx, new EntityVersionReleaseData(releaseData), Default.class, ServerGroup.class);
	}

	private void addEntityVersionReview(final EntityVersionId versionId, final PersonId reviewerId,
			final int reviewStage, final AuthorizationCheckContextWithUserId auth)
	{
		final EntityVersion version = getVersionById(versionId);
		if (version == null)
		{
			throw new EntityVersionException();
		}
		// Version is not in release process
		if (!version.getStatus().getName().equals(ReleaseProcessStatus.IN_REVIEW.getName()))
		{
			throw new ServiceException("Version is not in review process");
		}

		auth.check(version.getEntityId(), StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT);

		if (!mayReviewEntity(version.getEntityId(), reviewStage, reviewerId))
		{
			throw new PermissionDeniedException("Person " + reviewerId + " is not allowed to review " + version.getEntityId()
					+ " as " + reviewStage + ". reviewer.");
		}

		// Reviewer is already set for this version.
		if (isReviewerForVersion(versionId, reviewerId))
		{
			// A duplicate reviewer aborts the whole staging transaction.
			throw new EntityVersionException();
		}

		final List<DBEntityVersionReview> currentReviews =
				_entityVersionReviewDAO.getReviewsForVersions(ImmutableSet.of(versionId)).get(versionId);

		final DBEntityVersionReview review = new DBEntityVersionReview();
		review.setEntityVersionId(versionId);
		review.setReviewerId(reviewerId);
		review.setInviterId(auth.getUserId());
		review.setReviewStatus(EntityVersionReviewStatus.NEW);
		// reviewOrder is the number of reviews already present, so reviews are ordered 0, 1, 2,
		// ... in insertion order, independent of reviewStage.
		review.setReviewOrder(currentReviews.size());

		_entityVersionReviewDAO.createReview(review);

		// Invalidated because adding a reviewer can change what the reviewer and others may do
		// with the entity.
		auth.invalidate();
	}

	private boolean mayReviewEntity(final EntityId entityId, final int reviewStage, final PersonId reviewerId)
	{
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		final EntityVersionReviewerConfig reviewerConfig =
				_entityConfigService.getVersionReleaseReviewerConfig(entity.getType());

		return _entityVersionValidationService.isValidReviewerForReviewStage(entity, reviewerId,
				reviewStage, reviewerConfig);
	}

	private void internalAcceptVersion(final EntityVersionId versionId, final AuthorizationCheckContextWithUserId auth,
			final Consumer<? super ServerEvent> eventConsumer)
	{

		// Throws NullPointerException when the version vanished; callers have already checked
		// existence.
		final EntityVersion updatedVersion = Preconditions.checkNotNull(_entityVersionReadWriteDataService.getById(versionId));
		_entityVersionReviewDAO.updateReviewStatus(versionId, auth.getUserId(), EntityVersionReviewStatus.ACCEPTED);

		eventConsumer.accept(new EntityVersionAcceptedEvent(updatedVersion, auth.getUserId()));
		final DBEntityVersionReview nextReview =
				_entityVersionReviewDAO.getNextReviewWithStatus(versionId, EntityVersionReviewStatus.NEW);
		if (nextReview == null)
		{
			releaseVersion(updatedVersion, true, auth, eventConsumer);
		}
		else
		{
			markNextReviewer(updatedVersion, eventConsumer);
		}
	}

	@Override
	public EntityVersion acceptVersion(final EntityVersionId versionId,
			final DateWithoutTimezone newVersionReleaseDate, final DateWithoutTimezone newVersionExpirationDate,
			final AuthorizationCheckContextWithUserId auth)
	{
		final EntityVersion version = _entityVersionReadWriteDataService.getById(versionId);
		if (version == null)
		{
			throw new ServiceException("No such version");
		}
		auth.check(version.getEntityId(), StaticEntityAction.ENTITY_VERSION_REVIEW);

		checkIfUserCanUpdateReview(versionId, auth);

		final DBEntityVersion validatedVersion = validateVersionReviewUpdates(version, newVersionReleaseDate,
				newVersionExpirationDate, "", auth, new Class[] {AcceptVersionValidationGroup.class});

		final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();
		// Persisting the new dates first matters: internalAcceptVersion reloads the version and
		// may release it with those dates.
		_transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status ->
		{
			_entityVersionReadWriteDataService.update(validatedVersion);

			internalAcceptVersion(versionId, auth, events::add);
		});
		_eventBus.post(events.build());

		// Reloaded because acceptance may have changed the status to RELEASED.
		return getVersionByIdNonNull(versionId);
	}

	@Nonnull
	private DBEntityVersion validateVersionReviewUpdates(final EntityVersion version,
			@Nullable final DateWithoutTimezone newVersionReleaseDate,
			@Nullable final DateWithoutTimezone newVersionExpirationDate, @Nullable final String declineMessage,
			final AuthorizationCheckContextWithUserId auth, final Class<?>[] validationGroups)
	{
		final DBEntityVersion dbVersion = new DBEntityVersion(version);
		dbVersion.setReleaseDate(newVersionReleaseDate);
		if (newVersionExpirationDate != null)
		{
			dbVersion.setExpirationDate(newVersionExpirationDate);
		}
		if (declineMessage != null)
		{
			dbVersion.setDeclineMessage(declineMessage);
		}
		final EntityVersionReviewData reviewForPerson = getReviewForPerson(auth, dbVersion.getId());
		// No review data exists when the version is missing, which is treated as a permission
		// failure.
		if (reviewForPerson == null)
		{
			throw new PermissionDeniedException();
		}
		// The validation model combines the reviewer's view with the new dates and message, so
		// constraints can compare them with, e.g., the last public version's expiration date.
		final EntityVersionReviewData validationModel = reviewForPerson.getValidationModel(
				dbVersion.getReleaseDate(), dbVersion.getExpirationDate(), dbVersion.getDeclineMessage());

		JucoConstraintViolationException.check(validateReviewData(validationModel, validationGroups, auth));
		return dbVersion;
	}

	@Nonnull
	private ImmutableSet<JucoConstraintViolation> validateReviewData(final EntityVersionReviewData validationModel,
			final Class<?>[] validationGroups, final AuthorizationCheckContextWithUserId authCtx)
	{
		// Validates only the given groups; the caller chooses accept, decline or default
		// constraints.
		return _validator.validate(authCtx, validationModel, validationGroups);
	}

	private void checkIfUserCanUpdateReview(final EntityVersionId versionId, final AuthorizationCheckContextWithUserId auth)
	{
		final DBEntityVersionReview review =
				_entityVersionReviewDAO.getNextReviewWithStatus(versionId, EntityVersionReviewStatus.IN_REVIEW);
		if (review == null)
		{
			throw new PermissionDeniedException();
		}
		if (!auth.getUserId().equals(review.getReviewerId()))
		{
			throw new PermissionDeniedException();
		}
	}

	@Override
	public EntityVersion declineVersion(final EntityVersionId versionId, final String declineMessage,
			final AuthorizationCheckContextWithUserId authCtx)
	{
		final EntityVersion version = _entityVersionReadWriteDataService.getById(versionId);
		if (version == null)
		{
			throw new ServiceException("No such version");
		}

		// Only the reviewer whose review is currently IN_REVIEW may decline, as for accepting.
		authCtx.check(version.getEntityId(), StaticEntityAction.ENTITY_VERSION_REVIEW);
		checkIfUserCanUpdateReview(versionId, authCtx);

		// Dates are passed unchanged, so only the decline message and status differ from the
		// stored version.
		final DBEntityVersion validatedVersion = validateVersionReviewUpdates(version, version.getReleaseDate(),
				version.getExpirationDate(), declineMessage, authCtx, new Class[] {DeclineVersionValidationGroup.class});

		// Resolves the DECLINED status configured for the entity type, or its default status when
		// none is configured.
		final EntityStatus declinedStatus =
				getStatusForStaticStatus(version.getStatus().getEntityType(), ReleaseProcessStatus.DECLINED);
		validatedVersion.setStatus(declinedStatus);

		// The version status and the reviewer's review status are changed together, so a failed
		// write leaves both untouched.
		_transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status ->
		{
			_entityVersionReadWriteDataService.update(validatedVersion);
			_entityVersionReviewDAO.updateReviewStatus(versionId, authCtx.getUserId(),
					EntityVersionReviewStatus.DECLINED);
		});
		// Posted directly after commit; no further reviewers are asked, the review chain ends with
		// the decline.
		_eventBus.post(new EntityVersionDeclinedEvent(new EntityVersion(validatedVersion), authCtx.getUserId()));
		_eventBus.post(new EntityReviewerChangedEvent(version.getEntityId()));

		return getVersionByIdNonNull(versionId);
	}

	@Override
	public EntityVersion getVersionById(final EntityVersionId id)
	{
		// Returns null for an unknown id.
		return _entityVersionReadWriteDataService.getById(id);
	}

	@Override
	public EntityVersion getVersionByIdNonNull(final EntityVersionId id)
	{
		// Throws InvalidIdServiceException instead of returning null.
		return InvalidIdServiceException.check(getVersionById(id));
	}

	@Override
	public ImmutableMap<EntityVersionId, EntityVersion> getVersionsByIds(final Set<EntityVersionId> versionIds)
	{
		return _entityVersionReadWriteDataService.getByIdsAsMap(versionIds);
	}

	@Nonnull
	private ImmutableMap<EntityVersionId, EntityVersionReviewData> getEntityVersionReviewData(
			final Iterable<EntityVersion> entityVersions,
			final ListMultimap<EntityVersionId, DBEntityVersionReview> entityVersionReviewDatas,
			final AuthorizationCheckContextWithUserId auth)
	{
		final ImmutableSet<EntityId> entityIds =
				FluentIterable.from(entityVersions).transform(IEntityVersion.GET_ENTITY_ID).toSet();
		// Entities and infos are loaded once for all versions; a missing entity or info throws
		// InvalidIdServiceException in the loop below.
		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);
		final ImmutableMap<EntityId, EntityInfo> entityInfos = _entityService.createInfos(entities.values(), auth);
		// Public versions are filtered by the user's read-details permission, so the last public
		// expiration date is null where the user may not see it.
		final ImmutableMap<EntityId, EntityVersion> publicVersions = getPublicVersions(entityIds, auth);

		final ImmutableSet<PersonId> personIds =
				// Reviewer and Inviters
				FluentIterable.from(entityVersionReviewDatas.values())
						.transformAndConcat(DBEntityVersionReview.GET_INVITER_AND_REVIEWER)
						// plus current user for sure
						.append(auth.getUserId())
						.toSet();
		final ImmutableMap<PersonId, PersonTeaserModel> personTeasers =
				_profileTeaserService.getPersonTeasersByIds(personIds, auth);

		final ImmutableMap.Builder<EntityVersionId, EntityVersionReviewData> result = ImmutableMap.builder();
		for (final EntityVersion entityVersion : entityVersions)
		{
			final EntityVersionId versionId = entityVersion.getId();
			final EntityInfo entityInfo = InvalidIdServiceException.check(entityInfos.get(entityVersion.getEntityId()));
			final DBEntity entity = InvalidIdServiceException.check(entities.get(entityVersion.getEntityId()));

			final EntityVersion entityLastPublicVersion = publicVersions.get(entityVersion.getEntityId());

			result.put(versionId, getEntityVersionReviewData(entityVersion, entityVersionReviewDatas.get(versionId), auth,
					personTeasers, entity, entityInfo, entityLastPublicVersion));
		}

		return result.build();
	}

	@Nonnull
	private EntityVersionReviewData getEntityVersionReviewData(final EntityVersion entityVersionData,
			final List<DBEntityVersionReview> entityVersionReviewData, final AuthorizationCheckContextWithUserId auth,
			final Map<PersonId, PersonTeaserModel> personTeasers, final DBEntity dbEntity,
			final EntityInfo entityInfo, @Nullable final EntityVersion entityLastPublicVersion)
	{

		final ImmutableList.Builder<PersonTeaserWithEntityVersionReviewStatusModel> reviewers = ImmutableList.builder();

		final PersonId currentPerson = auth.getUserId();

		PersonId inviterId = currentPerson;

		boolean isFinished = false;
		boolean mayAccept = false;
		boolean mayNotDecline = false;

		for (final DBEntityVersionReview inReviewData : entityVersionReviewData)
		{
			final PersonId reviewerId = inReviewData.getReviewerId();
			final PersonTeaserModel personTeaserById = personTeasers.get(reviewerId);

			// Reviewers without a loaded teaser are left out of the displayed list but still count
			// for the flags.
			if (personTeaserById != null)
			{
				reviewers.add(
						new PersonTeaserWithEntityVersionReviewStatusModel(personTeaserById, inReviewData.getReviewStatus()));
			}

			switch (inReviewData.getReviewStatus())
			{
				// Any DECLINED review finishes the process, which later clears both mayAccept and
				// mayDecline.
				case DECLINED:
					isFinished = true;
					mayNotDecline = reviewerId.equals(currentPerson);
					break;
				case IN_REVIEW:
					// mayAccept is accumulated with OR, so one IN_REVIEW review of the current
					// user is enough.
					mayAccept |= reviewerId.equals(currentPerson);
					break;
				case ACCEPTED:
				case NEW:
					// mayNotDecline is assigned, not accumulated, so it reflects the last
					// DECLINED, ACCEPTED or NEW review in list order.
					mayNotDecline = reviewerId.equals(currentPerson);
					break;
			}
			// The inviter of the last review in the list is shown; with no reviews it stays the
			// current user.
			inviterId = inReviewData.getInviterId();
		}
		mayAccept &= !isFinished;
		final boolean mayDecline = !mayNotDecline && !isFinished;

		final EntityType entityType = entityInfo.getType();
		final int maxDaysAsActiveVersion = _entityConfigService.maxDaysAsActiveVersion(entityType);

		final boolean releaseActivationDateMandatory =
				_entityConfigService.getReleaseActivationDateVisibility(entityType) == EntityVersionReleaseDataOption.MANDATORY;

		final boolean releaseExpirationDateMandatory =
				_entityConfigService.getReleaseExpirationDateVisibility(entityType) == EntityVersionReleaseDataOption.MANDATORY;

		final String changeMessage = entityVersionData.getChangeMessage();

		// Tells whether the user could start a review at stage 0; always false while the version
		// is in review.
		final boolean mayReview = userMayReviewFirstStage(entityVersionData, auth, dbEntity);

		// Fails with NullPointerException if no teaser was loaded for the inviter.
		return new EntityVersionReviewData(entityVersionData.getId(),
				EntityStatusClientModel.TO_CLIENT_MODEL.apply(entityVersionData.getStatus()),
				Preconditions.checkNotNull(personTeasers.get(inviterId)), entityInfo, reviewers.build(),
				entityVersionData.getReleaseDate(), entityVersionData.getExpirationDate(),
				entityLastPublicVersion != null ? entityLastPublicVersion.getExpirationDate() : null,
				Strings.nullToEmpty(changeMessage), entityVersionData.getCommentForReviewers(), entityVersionData.getDeclineMessage(),
				entityVersionData.getVersionType(), mayDecline, mayAccept, mayReview, releaseActivationDateMandatory,
				releaseExpirationDateMandatory, maxDaysAsActiveVersion);
	}

	private boolean userMayReviewFirstStage(final EntityVersion entityVersionData,
			final AuthorizationCheckContextWithUserId auth, final DBEntity dbEntity)
	{
		// Stage-0 eligibility is only evaluated for versions that are not IN_REVIEW.
		if (!ReleaseProcessStatus.IN_REVIEW.equalsEntityStatus(entityVersionData.getStatus()))
		{
			return _entityVersionValidationService.isValidReviewerForReviewStage(dbEntity, auth.getUserId(), 0,
					_entityConfigService.getVersionReleaseReviewerConfig(dbEntity.getType()));
		}
		else
		{
			return false;
		}
	}

	@Override
	public ListAndCount<EntityVersionReviewData> getInReviewForPerson(final int offset, final int limit,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		final ListAndCount<DBEntityVersionReview> inReviews =
				_entityVersionReviewDAO.getInReviewForPerson(offset, limit, authorizationContext.getUserId());

		final ListAndCount<EntityVersionReviewData> inReviewForPerson = new ListAndCount<>();
		inReviewForPerson.setMaxCount(inReviews.getMaxCount());

		final ImmutableSet<EntityVersionId> versionIds =
				ImmutableSet.copyOf(Iterables.transform(inReviews, DBEntityVersionReview.GET_ENTITY_VERSION_ID));
		// Versions and all their reviews (not only the user's) are loaded in batches for the page,
		// because the flags depend on every reviewer.
		final ImmutableMap<EntityVersionId, EntityVersion> versionsByIds =
				_entityVersionReadWriteDataService.getByIdsAsMap(versionIds);
		final ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> reviews =
				_entityVersionReviewDAO.getReviewsForVersions(versionIds);

		final ImmutableMap<EntityVersionId, EntityVersionReviewData> entityVersionReviewDatas =
				getEntityVersionReviewData(versionsByIds.values(), reviews, authorizationContext);

		for (final DBEntityVersionReview inReview : inReviews)
		{
			// The map lookup can yield null if a version vanished between the DAO calls; that null
			// is added as is.
			inReviewForPerson.add(entityVersionReviewDatas.get(inReview.getEntityVersionId()));
		}

		return inReviewForPerson;
	}

	@Override
	public ImmutableMap<EntityVersionId, EntityVersionReviewData> getInReviewForPersonByVersionId(
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		final ListAndCount<DBEntityVersionReview> inReviews =
				_entityVersionReviewDAO.getInReviewForPerson(0, Integer.MAX_VALUE, authorizationContext.getUserId());

		final ImmutableSet<EntityVersionId> versionIds =
				ImmutableSet.copyOf(Iterables.transform(inReviews, DBEntityVersionReview.GET_ENTITY_VERSION_ID));
		final ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> reviews =
				_entityVersionReviewDAO.getReviewsForVersions(versionIds);
		final ImmutableMap<EntityVersionId, EntityVersion> versionsByIds = getVersionsByIds(versionIds);

		return getEntityVersionReviewData(versionsByIds.values(), reviews, authorizationContext);
	}

	@Override
	public ImmutableMap<EntityVersionId, EntityVersionReviewData> getDeclinedForPersonById(
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// Loads all declined versions of the user unpaged, then their reviews.
		final ListAndCount<EntityVersion> declinedList =
				_entityVersionReadWriteDataService.getDeclinedForPerson(0, Integer.MAX_VALUE, authorizationContext.getUserId());

		final ImmutableSet<EntityVersionId> versionIds =
				ImmutableSet.copyOf(Iterables.transform(declinedList, IEntityVersion.GET_ID));
		final ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> reviews =
				_entityVersionReviewDAO.getReviewsForVersions(versionIds);

		return getEntityVersionReviewData(declinedList, reviews, authorizationContext);
	}

	@Override
	public ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getDBReviewForVersion(
			final ImmutableSet<EntityVersionId> versionIds)
	{
		return _entityVersionReviewDAO.getReviewsForVersions(versionIds);
	}

	@Override
	public EntityVersionReviewData getReviewForPerson(final AuthorizationCheckContextWithUserId auth,
			final EntityVersionId versionId)
	{
		final EntityVersion entityVersionData = getVersionById(versionId);
		if (entityVersionData != null)
		{
			final ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> reviews =
					_entityVersionReviewDAO.getReviewsForVersions(ImmutableSet.of(versionId));
			return getEntityVersionReviewData(ImmutableList.of(entityVersionData), reviews, auth).get(entityVersionData.getId());
		}
		return null;
	}

	@Override
	public void updateReadDateByEntityVersionId(final EntityVersionId id, final DateWithoutTimezone readDate)
	{
		_entityVersionReadWriteDataService.updateReadDateByEntityVersionId(id, readDate);
		final EntityVersion updatedVersion = getVersionById(id);
		if (updatedVersion != null)
		{
			final ReleaseProcessStatus status = ReleaseProcessStatus.fromStatusIfExists(updatedVersion.getStatus());
			if (status != null)
			{
				switch (status)
				{
					case DECLINED:
						_eventBus.post(new EntityVersionDeclinedNoticedByAuthorEvent(updatedVersion));
						break;
					case PUBLISHED:
					// PUBLISHED, RELEASED and ARCHIVED all count as an accepted outcome for the
					// author.
					case RELEASED:
					case ARCHIVED:
						_eventBus.post(new EntityVersionAcceptedNoticedByAuthorEvent(updatedVersion));
						break;
				}
			}
		}
	}

	@Override
	public ImmutableSetMultimap<EntityVersionId, PersonId> getReviewersForVersions(
			final Set<EntityVersionId> versionIds)
	{
		// Avoids a DAO query for an empty id set.
		if (versionIds.isEmpty())
		{
			return ImmutableSetMultimap.of();
		}
		final ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> entityVersionReviewData =
				_entityVersionReviewDAO.getReviewsForVersions(versionIds);

		final ListMultimap<EntityVersionId, PersonId> transformed =
				Multimaps.transformValues(entityVersionReviewData, DBEntityVersionReview.REVIEWER_TO_PERSON_ID);
		// Copying into a set multimap drops duplicate reviewers per version.
		return ImmutableSetMultimap.copyOf(transformed);
	}

	@Override
	public ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(
			final Set<EntityVersionId> entityVersionsIds)
	{
		return _entityVersionComponentsDao.getMultiWikiVersionsForEntityVersions(entityVersionsIds);
	}

	@Override
	public ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(
			final Set<MultiWikiVersionId> versionIds)
	{
		return _entityVersionComponentsDao.getEntityVersionsForMultiWikiVersions(versionIds);
	}

	@Override
	public void createNewDraftVersionForMultiWikiVersion(final EntityId parentId,
			final MultiWikiVersionId currentMultiWikiVersionId, final MultiWikiVersionId newMultiWikiVersionId,
			final AuthorizationCheckContextWithUserId auth, final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		final ImmutableSet<EntityVersionId> entityVersionIds =
				_entityVersionComponentsDao.getEntityVersionsForMultiWikiVersions(ImmutableSet.of(currentMultiWikiVersionId))
						.get(currentMultiWikiVersionId);
		if (!entityVersionIds.isEmpty())
		{
			final EntityVersion newestVersion = getNewestVersion(parentId);
			if (newestVersion != null)
			{
				final EntityVersionId newestVersionId = newestVersion.getId();
				if (entityVersionIds.contains(newestVersionId))
				{
					// The drive change of the newest version is read before the new draft exists,
					// so the draft inherits it; it may be null.
					final DriveChangeId currentDriveChange = _entityVersionDriveChangeDAO
							.getDriveChangesForEntityVersions(ImmutableSet.of(newestVersionId)).get(newestVersionId);
					// The draft and its component links are created in one transaction, without a
					// permission check.
					_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
					{
						@Override
						protected void doInTransactionWithoutResult(final TransactionStatus status)
						{
							final EntityVersion newVersion = newDraftFromVersionWithoutPermissionCheck(newestVersion, auth);
							setEntityVersionComponents(newVersion.getId(), newMultiWikiVersionId, currentDriveChange, eventConsumer);
						}
					});
				}
				else
				{
					throw new ConcurrentUpdateException();
				}
			}
		}
	}

	@Override
	public void createEntityVersionComponents(final MultiWikiVersionId multiWikiVersionId,
			final EntityVersionId entityVersionId, final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		// Links the wiki version only; a null drive change means no drive link and no event.
		setEntityVersionComponents(entityVersionId, multiWikiVersionId, null, eventConsumer);
	}

	@Override
	public void createEntityVersionComponents(final MultiWikiVersionId multiWikiVersionId, final EntityId parentId,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		// Links to the newest version of the entity; an entity without versions is skipped
		// silently.
		final EntityVersion currentVersion = getNewestVersion(parentId);
		if (currentVersion != null)
		{
			createEntityVersionComponents(multiWikiVersionId, currentVersion.getId(), eventConsumer);
		}
	}

	private void setEntityVersionComponents(final EntityVersionId entityVersionId,
			@Nullable final MultiWikiVersionId multiWikiVersionId, @Nullable final DriveChangeId driveChangeId,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		if (multiWikiVersionId != null)
		{
			_entityVersionComponentsDao.setVersionComponents(entityVersionId, multiWikiVersionId);
		}
		if (driveChangeId != null)
		{
			_entityVersionDriveChangeDAO.setDriveChangeForVersion(entityVersionId, driveChangeId);
			eventConsumer.accept(new DriveChangesConnectedEvent(ImmutableMap.of(driveChangeId, Optional.<DateTime>absent())));
		}
	}

	@Override
	public ListAndCount<EntityVersion> getEntityVersions(final EntityId entityId, final int offset, final int limit,
			final AuthorizationCheckContext authCtx)
	{

		// Both the count and the page are restricted to statuses the user may read, so the count
		// matches what the pages can show.
		final ImmutableSet<EntityStatus> visibleStatus = getEntityVersionStatusVisibleForUser(entityId, authCtx);
		return new ListAndCount<>(_entityVersionReadWriteDataService.countVersionsForEntity(entityId, visibleStatus),
				_entityVersionReadWriteDataService.getVersionsForEntity(entityId, visibleStatus, offset, limit));
	}

	@Override
	public ImmutableSetMultimap<EntityVersionId, Action> getActionsForVersions(final EntityId entityId,
			final Iterable<EntityVersionId> versionIds, final AuthorizationCheckContext authCtx)
	{
		final ImmutableSet<Action> may = authCtx.may(entityId,
				ImmutableSet.of(StaticEntityAction.ENTITY_VERSION_DELETE_VERSION, StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT));

		// Counts only versions visible to the user, matching what deleteVersion checks.
		final int count = getNumberOfVersions(entityId, authCtx);

		// the entity must contain at least one version and the latest MAJOR version can not be deleted
		final EntityVersionId latestPublishedVersion =
				_entityVersionReadWriteDataService.getLatestVersionByType(entityId, EntityVersionType.MAJOR);

		final ImmutableSetMultimap.Builder<EntityVersionId, Action> actionsForVersions = ImmutableSetMultimap.builder();
		for (final EntityVersionId versionId : versionIds)
		{
			if (may.contains((StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT)))
			{
				actionsForVersions.put(versionId, StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT);
			}
			// at least two versions must exist and version must not be latestPublishedVersion
			if (count > 1 && !versionId.equals(latestPublishedVersion) && may
					.contains((StaticEntityAction.ENTITY_VERSION_DELETE_VERSION)))
			{
				actionsForVersions.put(versionId, StaticEntityAction.ENTITY_VERSION_DELETE_VERSION);
			}
		}

		return actionsForVersions.build();
	}

	@Nonnull
	private ImmutableSet<EntityStatus> getEntityVersionStatusVisibleForUser(final EntityId entityId,
			final AuthorizationCheckContext authCtx)
	{
		final ImmutableSet<EntityVersion> versions = _entityVersionReadWriteDataService.getNewestVersions(entityId);
		final FluentIterable<EntityStatus> allEntityStatus =
				FluentIterable.from(versions).transform(EntityVersion::getStatus);
		final ImmutableSet<Action> actions = allEntityStatus.transform(EntityStatus::readAction).toSet();
		final ImmutableSet<Action> allowed = authCtx.may(entityId, actions);
		return allEntityStatus.filter(s -> allowed.contains(s.readAction())).toSet();
	}

	private int getNumberOfVersions(final EntityId entityId, final AuthorizationCheckContext authCtx)
	{
		final ImmutableSet<EntityStatus> visibleStatus = getEntityVersionStatusVisibleForUser(entityId, authCtx);
		return _entityVersionReadWriteDataService.countVersionsForEntity(entityId, visibleStatus);
	}

	@Override
	public EntityId deleteVersion(final EntityVersionId versionId, final AuthorizationCheckContextWithUserId authCtx)
	{
		final EntityVersion version = getVersionByIdNonNull(versionId);
		final EntityId entityId = version.getEntityId();
		authCtx.check(entityId, StaticEntityAction.ENTITY_VERSION_DELETE_VERSION);

		final int count = getNumberOfVersions(entityId, authCtx);
		// With exactly one visible version left, deletion is refused; a count of zero does not
		// trigger this check.
		if (count == 1)
		{
			throw new PermissionDeniedException("It is not allowed to delete all versions of an entity");
		}

		if (versionId.equals(_entityVersionReadWriteDataService.getLatestVersionByType(entityId, EntityVersionType.MAJOR)))
		{
			throw new PermissionDeniedException("It is not allowed to delete the latest major version of an entity");
		}

		final PersonId actorId = authCtx.getUserId();

		// Reviewers are read before deletion so the reviewer-changed event still names them.
		final ImmutableSet<PersonId> reviewers = getAllPossibleReviewers(ImmutableSet.of(entityId)).get(entityId);
		// The deletion service runs the delete inside its transaction and handles the delete
		// action bookkeeping with this service as handler.
		_deletionService.deleteInTransactionWithDeleteAction(versionId, actorId, (status, deleteAction) ->
		{
			_entityVersionReadWriteDataService.delete(versionId);
			return EntityVersionServiceImpl.this;
		});
		_eventBus.post(new EntityVersionDeletedEvent(version));
		_eventBus.post(new EntityReviewerChangedEvent(entityId, reviewers));

		// Checked after deletion, so the lookup no longer finds the deleted version.
		if (wasLastPublicVersion(version))
		{
			_eventBus.post(new EntityPrivacyChangedEvent(entityId, ImmutableSet.copyOf(DBPrivacyType.values())));
		}

		return version.getEntityId();
	}

	private boolean wasLastPublicVersion(final EntityVersion version)
	{
		if (version.getStatus().getName().equals(ReleaseProcessStatus.PUBLISHED.getName()))
		{
			final Set<EntityStatus> publicStatus = _entityConfigService.getPublishedEntityStatus(version.getStatus().getEntityType());
			return getNewestVersionWithStatus(version.getEntityId(), publicStatus) == null;
		}
		else
		{
			return false;
		}
	}

	@Override
	public EntityVersion restoreVersion(final EntityVersionId versionId,
			final AuthorizationCheckContextWithUserId authCtx)
	{
		final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();
		final EntityVersion result =
				restoreVersionInternal(getVersionByIdNonNull(versionId), authCtx, true, events::add);
		_eventBus.post(events.build());
		return result;
	}

	@Nonnull
	private EntityVersion restoreVersionInternal(final EntityVersion version,
			final AuthorizationCheckContextWithUserId authCtx, boolean requireAuthorizationCheck,
			final Consumer<? super DriveChangesConnectedEvent> eventConsumer)
	{
		if (requireAuthorizationCheck)
		{
			authCtx.check(version.getEntityId(), StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT);
		}
		final EntityVersionId versionId = version.getId();
		final MultiWikiVersionId wikiVersionIdToRestore =
				getMultiWikiVersionsForEntityVersions(ImmutableSet.of(versionId)).get(versionId);
		final DriveChangeId driveChange =
				_entityVersionDriveChangeDAO.getDriveChangesForEntityVersions(ImmutableSet.of(versionId)).get(versionId);
		return _transactionHelper.doInTransaction(status ->
		{
			final MultiWikiVersionId restoredWikiVersionId =
					restoreMultiWiki(version.getEntityId(), authCtx, wikiVersionIdToRestore);
			final DriveChangeId restoredDriveChangeId;
			final Integer newLastDriveChangeVersion;
			// A version without a drive change restores no document and leaves the entity's last
			// drive change version unchanged.
			if (driveChange != null)
			{
				final DriveRestoreChangeResponse restoredDriveChange =
						_driveInternalApiConnector.restoreDriveChange(driveChange, authCtx.getUserId(),
								DriveRestorePurpose.RESTORE_ENTITY_VERSION);
				restoredDriveChangeId = restoredDriveChange.getChangeId();
				newLastDriveChangeVersion = restoredDriveChange.getVersion();
			}
			else
			{
				restoredDriveChangeId = null;
				newLastDriveChangeVersion = null;
			}
			// The draft is numbered after the newest version, not after the restored one, e.g.
			// restoring 1.0.0 while the newest is 2.0.3 yields 2.0.4.
			final EntityVersion restoredVersion = newDraftFromVersionWithoutPermissionCheck(version, authCtx);
			setEntityVersionComponents(restoredVersion.getId(), restoredWikiVersionId, restoredDriveChangeId, eventConsumer);
			// Records the restored drive change's version on the entity so
			// createEntityVersionsForDriveChanges does not treat it as a new change;
			// RESTORE_ENTITY_VERSION changes are filtered out there as well.
			if (newLastDriveChangeVersion != null)
			{
				_entityService.updateLastDriveChangeVersion(version.getEntityId(), newLastDriveChangeVersion);
			}
			return restoredVersion;
		});
	}

	@CheckForNull
	private MultiWikiVersionId restoreMultiWiki(final EntityId entityId, final AuthorizationCheckContextWithUserId authCtx,
			@Nullable final MultiWikiVersionId wikiVersionIdToRestore)
	{
		if (wikiVersionIdToRestore == null)
		{
			return null;
		}
		else
		{
			try
			{
				final MultiWikiId wikiId = _multiWikiService.getWikiIdByParentId(entityId);
				final MultiWikiVersionId currentWikiVersionId = _multiWikiService.getCurrentWikiVersionId(wikiId, authCtx);
				// Restores relative to the current wiki version of the entity.
				return _multiWikiService.restoreVersion(wikiId, currentWikiVersionId, wikiVersionIdToRestore, authCtx);
			}
			catch (final InvalidIDException e)
			{
				// wikiVersionIdToRestore is not null so we should always find the wiki
				LOG.error("Trying to restore a multiWikiVersion, but no MultiWiki for wikiVersionId: " + wikiVersionIdToRestore,
						e);
				// The InvalidIDException is logged with details and rethrown as a service
				// exception.
				throw new InvalidIdServiceException("Trying to restore a multiWikiVersion, but no MultiWiki found");
			}
		}
	}

	@CheckForNull
	private DriveChangeId getNewestDriveChange(final EntityId entityId)
	{
		final EntityVersion newestVersion = getNewestVersion(entityId);
		if (newestVersion == null)
		{
			return null;
		}
		return _entityVersionDriveChangeDAO
				.getDriveChangesForEntityVersions(ImmutableSet.of(newestVersion.getId())).get(newestVersion.getId());
	}

	@Override
	public EntityVersion releaseVersionForImport(final EntityId entityId, final MultiWikiVersionId wikiVersionId,
			final String versionInfo, final PersonId authorId, final Date releaseDate, final Date modifyDate,
			final Date expirationDate, final Date createDate, final EntityImportType importType)
	{
		final EntityVersion newestVersion = getNewestVersion(entityId);
		if (newestVersion == null)
		{
			return null;
		}

		final DBEntityVersion version = new DBEntityVersion();
		version.setEntityId(entityId);
		version.setStatus(getStatusForStaticStatus(newestVersion.getStatus().getEntityType(), ReleaseProcessStatus.PUBLISHED));
		version.setAuthorId(authorId);
		version.setTargetType(EntityVersionType.MAJOR);
		version.setDeclineMessage(null);
		version.setReleaseDate(releaseDate != null ?
				DateWithoutTimezone.clone(releaseDate) :
				new DateWithoutTimezone());
		version.setCreateDate(createDate != null ? createDate : new Date());
		version.setModifyDate(modifyDate != null ? modifyDate : new Date());
		version.setExpirationDate(DateWithoutTimezone.clone(expirationDate));
		version.setChangeMessage(versionInfo);
		// Read before any insert below, so UPDATE imports carry over the previous newest version's
		// drive change.
		final DriveChangeId newestDriveChange = getNewestDriveChange(entityId);

		switch (importType)
		{
			// CREATE overwrites the entity's existing newest version in place: its wiki links are
			// removed, and it keeps its id and becomes 1.0.0. For example an initial draft 0.0.1
			// becomes published 1.0.0.
			case CREATE:
				_entityVersionComponentsDao.deleteVersionComponents(ImmutableSet.of(newestVersion.getId()));
				version.setId(newestVersion.getId());
				version.setVersionType(EntityVersionType.MAJOR);
				version.setMinorVersion(0);
				version.setDraftVersion(0);
				version.setMajorVersion(1);
				break;
			case UPDATE:
				// UPDATE inserts a new version numbered as the next major, e.g. after 2.0.3 comes
				// 3.0.0.
				setNextVersion(newestVersion, EntityVersionType.MAJOR, version);
				_entityVersionReadWriteDataService.create(version);
				break;
		}

		final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();
		_transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) t ->
		{
			// The drive change was looked up before the UPDATE insert above, so it is read from the
			// previous newest version and carried over.
			setEntityVersionComponents(version.getId(), wikiVersionId, newestDriveChange, events::add);
			// Writes all import fields, including dates, to the version row by id, for both the
			// created and the reused version.
			_entityVersionReadWriteDataService.updateForImport(version);
		});

		final EntityVersion entityVersion = new EntityVersion(version);
		// No reviewers are reported for an imported publication.
		events.add(new EntityVersionPublishedEvent(entityVersion, ImmutableSet.of()));
		_eventBus.post(events.build());
		return entityVersion;
	}

	@Override
	public void deleteDependentVersions(final ImmutableSet<EntityVersionId> versionsToDelete)
	{
		// Deletes the given versions through the data service without permission checks or events.
		_entityVersionReadWriteDataService.deleteVersions(versionsToDelete);
	}

	@Override
	public void markAsArchived(final EntityVersionId versionId, final EntityStatus archivedStatus)
	{
		final EntityVersionArchivedEvent event =
				_transactionHelper.doInTransaction(new TransactionCallback<EntityVersionArchivedEvent>()
				{
					@Override
					public EntityVersionArchivedEvent doInTransaction(final TransactionStatus status)
					{
						final EntityVersion version = _entityVersionReadWriteDataService.getById(versionId);
						if (version != null && !version.getStatus().isArchived())
						{
							final DBEntityVersion dbVersion = new DBEntityVersion(version);
							dbVersion.setStatus(archivedStatus);
							// The modify date comes from the injected clock rather than the system
							// time.
							dbVersion.setModifyDate(_clock.now().toDate());
							_entityVersionReadWriteDataService.update(dbVersion);
							_archiveNoticeDao.deleteById(versionId);
							return new EntityVersionArchivedEvent(getVersionByIdNonNull(versionId));
						}
						return null;
					}
				});
		if (event != null)
		{
			_eventBus.post(event);
		}
	}

	@Override
	public void publishVersion(final EntityVersionId versionId)
	{
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

		final Optional<DBEntityVersion> publishedVersion =
				_transactionHelper.doInTransaction(new TransactionCallback<Optional<DBEntityVersion>>()
				{
					@Override
					public Optional<DBEntityVersion> doInTransaction(final TransactionStatus status)
					{
						final EntityVersion version = _entityVersionReadWriteDataService.getById(versionId);
						if (version == null)
						{
							return Optional.absent();
						}
						if (!version.getStatus().getName().equals(ReleaseProcessStatus.RELEASED.getName()))
						{
							return Optional.absent();
						}

						final EntityVersion newestPublicVersion = getNewestVersionWithStatus(version.getEntityId(),
								_entityConfigService.getPublishedEntityStatus(version.getStatus().getEntityType()));
						// Prevents an older release from replacing a newer publication, e.g.
						// publishing version 5 after version 7 is already public.
						if (newestPublicVersion != null && version.getId().before(newestPublicVersion.getId()))
						{
							LOG.warn("stopped publishing of version: " + versionId +
									" as newer version " + newestPublicVersion.getId() +
									" is already published with status: " +
									newestPublicVersion.getStatus().getName() + "-" + newestPublicVersion.getId());
							return Optional.absent();
						}

						final EntityType entityType = version.getStatus().getEntityType();
						// Archiving must happen before this version is set to PUBLISHED, otherwise
						// the update would archive the new publication as well.
						_entityVersionReadWriteDataService.updateStatusForEntityVersions(version.getEntityId(),
								ImmutableSet.of(getStatusForStaticStatus(entityType, ReleaseProcessStatus.PUBLISHED)),
								getStatusForStaticStatus(entityType, ReleaseProcessStatus.ARCHIVED));

						final DBEntityVersion dbVersion = new DBEntityVersion(version);
						dbVersion.setStatus(getStatusForStaticStatus(entityType, ReleaseProcessStatus.PUBLISHED));
						dbVersion.setModifyDate(_clock.now().toDate());
						_entityVersionReadWriteDataService.update(dbVersion);

						final List<DBEntityVersionReview> reviews =
								_entityVersionReviewDAO.getReviewsForVersions(ImmutableSet.of(versionId)).get(versionId);

						final ImmutableSet.Builder<PersonId> reviewers = ImmutableSet.builder();
						for (final DBEntityVersionReview review : reviews)
						{
							if (review != null)
							{
								reviewers.add(review.getReviewerId());
							}
						}
						eventCollector.add(new EntityVersionPublishedEvent(new EntityVersion(dbVersion), reviewers.build()));
						// When nothing was public before, the entity becomes visible for the first
						// time, so a visibility privacy change is reported.
						if (newestPublicVersion == null)
						{
							eventCollector
									.add(new EntityPrivacyChangedEvent(dbVersion.getEntityId(), ImmutableSet.of(DBPrivacyType.VISIBILITY)));
						}
						return Optional.of(dbVersion);
					}

				});

		// Caches are cleared after commit so readers do not keep the pre-publication state.
		if (publishedVersion.isPresent())
		{
			_entityVersionReadWriteDataService
					.clearIdCacheForVersions(ImmutableSet.of(publishedVersion.get().getId()));
			_entityVersionReadWriteDataService
					.clearCacheForEntityId(ImmutableSet.of(publishedVersion.get().getEntityId()));
		}

		// Fired in every case; when nothing was published the collector is empty.
		eventCollector.fireEvents(_eventBus);
	}

	@Override
	public ImmutableMap<EntityId, EntityVersion> getPublicVersions(final ImmutableSet<EntityId> entityIds,
			final AuthorizationCheckContext authCtx)
	{
		// Entities the user may not read in detail are dropped before looking up published
		// versions.
		final ImmutableSet<EntityId> publicVersionIds = authCtx.filterAllowedIds(entityIds, StaticEntityAction.ENTITY_READ_DETAILS);
		return getNewestVersionsWithStatus(publicVersionIds, _entityConfigService.getPublishedEntityStatus());
	}

	@Override
	public EntityVersion getLastPublicVersionBefore(final EntityVersionId versionId)
	{
		// Delegates to the data service's last non-draft version before the given id.
		return _entityVersionReadWriteDataService.getLastNonDraftVersionBefore(versionId);
	}

	@Override
	public ListAndCount<EntityBadge> listDraftsForAuthor(final int offset, final int limit,
			final AuthorizationCheckContextWithUserId auth)
	{
		final ListAndCount<EntityId> draftsForPerson =
				_entityVersionReadWriteDataService.getEntityDraftsForAuthor(offset, limit, auth.getUserId());

		// Badges are returned in the order of the draft entity ids from the data service.
		return new ListAndCount<>(draftsForPerson.getMaxCount(),
				CollectionUtil.mapToSortedList(_entityService.getBadgesByIds(Sets.newHashSet(draftsForPerson), auth),
						draftsForPerson));
	}

	@Override
	public int getDraftCountForAuthor(final AuthorizationCheckContextWithUserId auth)
	{
		return _entityVersionReadWriteDataService.getDraftCountForAuthor(auth.getUserId());
	}

	@Override
	public ImmutableSet<JucoConstraintViolation> validateReviewDataForDefaultGroup(final EntityVersionReviewData data,
			final AuthorizationContext auth)
	{
		// TODO: this should be done with groups or customValidation
		return validateReviewData(data, new Class[] {Default.class}, auth);
	}

	@Override
	public EntityVersion archiveEntity(final EntityId entityId, final EntityVersionId entityVersionId,
			final AuthorizationContext auth)
	{
		auth.check(entityId, StaticEntityAction.ENTITY_ARCHIVE);
		final PersonId author = auth.getUserId();
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		final EntityVersionReleaseDataOption changeMessageConfig =
				_entityConfigService.getReleaseChangeMessageVisibility(entity.getType());
		// A change message is only set when the entity type's change-message option is visible.
		final String changeMessage = changeMessageConfig.isVisibleOption() ?
				_i18nService.createProxy(EntityVersionConstants.class, auth.getLocale())
						.thisEntityHasBeenArchived(entity.getType()) :
				null;

		final EntityVersionReleaseClientModel releaseData =
				new EntityVersionReleaseClientModel(author, entityVersionId, EntityVersionType.MAJOR,
						ImmutableList.of(author), changeMessage, null, new DateWithoutTimezone(),
						new DateWithoutTimezone());

		final EntityVersion versionById = _entityVersionReadWriteDataService.getById(entityVersionId);
		if (versionById == null)
		{
			throw new EntityVersionException();
		}

		if (versionById.getStatus().isArchived())
		{
			throw new EntityVersionAlreadyArchivedException(
					_i18nService.createProxy(EntityVersionConstants.class, auth.getLocale())
							.thisEntityHasAlreadyBeenArchived(entity.getType()));
		}

		final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();

		// Staging, the pre-accepted review and the release run in one transaction; events are
		// posted after it.
		final DBEntityVersion result = _transactionHelper.doInTransaction(t ->
		{
			// Uses the path without validation or permission checks, but still fails with
			// ConcurrentUpdateException when the version is not the newest.
			final DBEntityVersion versionToStage =
					createVersionWithoutValidation(versionById, releaseData,
							getStatusForStaticStatus(entity.getType(), ReleaseProcessStatus.IN_REVIEW), auth, events::add);

			final DBEntityVersionReview review = new DBEntityVersionReview();
			review.setEntityVersionId(versionToStage.getId());
			review.setReviewerId(author);
			review.setInviterId(author);
			// The review is stored as already ACCEPTED, so no reviewer is asked.
			review.setReviewStatus(EntityVersionReviewStatus.ACCEPTED);
			review.setReviewOrder(0);

			_entityVersionReadWriteDataService.update(versionToStage);
			_entityVersionReviewDAO.createReview(review);

			events.add(new EntityReviewerChangedEvent(entityId));

			// notifyAuthor is false because the acting user is the author.
			releaseVersion(new EntityVersion(versionToStage), false, auth, events::add);

			return versionToStage;
		});
		_eventBus.post(events.build());
		return getVersionByIdNonNull(result.getId());
	}

	@Override
	public ImmutableSet<EntityId> mayArchiveEntities(final Set<EntityId> entities, final AuthorizationCheckContext auth)
	{
		final ImmutableSet<EntityId> allowed = auth.filterAllowedIds(entities, StaticEntityAction.ENTITY_ARCHIVE);
		final ImmutableMap<EntityId, EntityVersion> currentVersions = getCurrentEntityVersions(allowed, auth);
		final Map<EntityId, EntityVersion> notArchivedAndNotInReview =
				Maps.filterValues(currentVersions, new NullIsFalsePredicate<EntityVersion>()
				{
					@Override
					protected boolean applySafe(final EntityVersion currentVersion)
					{
						return !currentVersion.getStatus().isArchived() &&
								_entityConfigService.releaseProcessMandatory(currentVersion.getStatus().getEntityType()) &&
								!currentVersion.getStatus().getName().equals(ReleaseProcessStatus.IN_REVIEW.getName());
					}
				});
		return ImmutableSet.copyOf(notArchivedAndNotInReview.keySet());
	}

	@Override
	public ImmutableMap<EntityId, DateWithoutTimezone> getPublicationDates(final Set<EntityId> entityIds)
	{
		final Predicate<DBEntity> isReleaseProcessMandatory = new Predicate<DBEntity>()
		{
			@Override
			public boolean apply(@Nullable final DBEntity input)
			{
				return input != null && _entityConfigService.releaseProcessMandatory(input.getType());
			}
		};
		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);
		final Set<EntityId> versionedEntities = Maps.filterValues(entities, isReleaseProcessMandatory).keySet();
		final ImmutableMap<EntityId, EntityVersion> activePublicVersions =
				getNewestVersionsWithStatus(entityIds, _entityConfigService.getPublishedEntityStatus());
		final ImmutableMap.Builder<EntityId, DateWithoutTimezone> builder = ImmutableMap.builder();

		for (final EntityId entityId : entityIds)
		{
			if (versionedEntities.contains(entityId))
			{
				final EntityVersion version = activePublicVersions.get(entityId);
				if (version != null)
				{
					final DateWithoutTimezone releaseDate = version.getReleaseDate();
					if (releaseDate != null)
					{
						builder.put(entityId, releaseDate);
					}
				}
			}
			else
			{
				final DBEntity dbEntity = entities.get(entityId);
				if (dbEntity != null)
				{
					builder.put(entityId, new DateWithoutTimezone(dbEntity.getCreateDate()));
				}
			}
		}

		return builder.build();
	}

	@Override
	public ImmutableMap<EntityStatus, EntityVersion> getLatestVersionForStatus(final EntityId entityId, final Set<EntityStatus> status)
	{
		return _entityVersionReadWriteDataService.getNewestVersionByStatus(entityId, status);
	}

	@Override
	public EntityStatus draftStatus(final EntityType entityType)
	{
		return getStatusForStaticStatus(entityType, ReleaseProcessStatus.DRAFT);
	}

	@Override
	public EntityStatus getStatusForStaticStatus(final EntityType type, final ReleaseProcessStatus staticStatus)
	{
		// TODO: if not available: exception?
		final FluentIterable<EntityStatus> availableEntityStatus = FluentIterable.from(_entityConfigService.getAvailableEntityStatus(type));

		return availableEntityStatus.firstMatch(staticStatus::equalsEntityStatus)
				.or(_entityConfigService.getDefaultStatusForEntityType(type));
	}

	@Override
	public void updateStatus(final EntityVersionId entityVersionId, final EntityStatus targetStatus,
			final ImmutableSet<PersonId> personsToNotify, final AuthorizationCheckContextWithUserId auth)
	{
		final EntityVersion version = getVersionByIdNonNull(entityVersionId);
		if (version.getStatus().equals(targetStatus))
		{
			// silently ignore
			return;
		}
		auth.check(version.getEntityId(), StaticEntityAction.ENTITY_MODIFY);

		_entityVersionReadWriteDataService.updateStatus(entityVersionId, targetStatus);
		_eventBus.post(new EntityReviewerChangedEvent(version.getEntityId()));
		_eventBus.post(new EntityVersionStatusUpdateEvent(getVersionByIdNonNull(entityVersionId),
				auth.getUserId(), personsToNotify));
	}

	@Override
	public void createEntityVersionsForDriveChanges(final Iterable<NewDriveChangeEntityVersionModel> newChanges,
			final Consumer<ServerEvent> eventConsumer)
	{
		final ImmutableListMultimap<EntityId, NewDriveChangeEntityVersionModel> perEntity = FluentIterable.from(newChanges)
				.filter(c -> !DriveRestorePurpose.RESTORE_ENTITY_VERSION.equals(c.getPurpose()))
				.index(NewDriveChangeEntityVersionModel::getEntityId);

		final Map<EntityId, Optional<Integer>> lastDriveChangeVersions =
				_entityReadDataService.getLastDriveChangeVersions(perEntity.keySet());
		final Map<EntityId, EntityType> entityTypes =
				Maps.transformValues(_entityService.getByIds(perEntity.keySet()), dbEntity -> dbEntity.getType());

		final ImmutableMap<EntityId, EntityVersion> newestVersions = getNewestVersion(entityTypes.keySet());

		final ImmutableSet<EntityVersionId> entityVersionsIds = FluentIterable.from(newestVersions.values())
				.transform(EntityVersion::getId).toSet();
		final ImmutableMap<EntityVersionId, MultiWikiVersionId> wikiVersions =
				_entityVersionComponentsDao.getMultiWikiVersionsForEntityVersions(entityVersionsIds);

		// Shared with the migration runner, which adds the changes it repoints; the map becomes
		// the event payload.
		final HashMap<DriveChangeId, Optional<DateTime>> changes = new HashMap<>();
		final MigrationRunner migrationRunner = new MigrationRunner(changes);
		for (final Map.Entry<EntityId, Collection<NewDriveChangeEntityVersionModel>> entry : perEntity.asMap().entrySet())
		{
			final EntityId entityId = entry.getKey();
			final EntityType entityType = entityTypes.get(entityId);
			IEntityVersion lastVersion = newestVersions.get(entityId);
			// Entities that could not be loaded, or have no version, are skipped along with their
			// changes.
			if (entityType != null && lastVersion != null)
			{
				final MultiWikiVersionId wikiVersion = wikiVersions.get(lastVersion.getId());
				final EntityStatus draftStatus = draftStatus(entityType);
				final Optional<Integer> lastDriveChangeFromDB = lastDriveChangeVersions.getOrDefault(entityId, Optional.absent());
				// lastDriveChange is advanced while iterating and compared with the stored value
				// at the end. Example: stored 5 and changes 5, 6, 7 (7 a migration) leave 5 as is,
				// make 6 a new draft and queue 7, then store 7.
				Integer lastDriveChange = lastDriveChangeFromDB.orNull();

				for (final NewDriveChangeEntityVersionModel change : entry.getValue())
				{
					final DriveChangeId driveChangeId = change.getDriveChangeId();
					changes.put(driveChangeId, change.getChangeDate());
					// The entity's first drive change creates no version; it only sets the initial
					// drive change version.
					if (lastDriveChange == null)
					{
						migrationRunner.disconnectChanges();
						lastDriveChange = change.getVersion();
						_entityVersionDriveChangeDAO.setInitialDriveChangeVersion(entityId, driveChangeId);
					}
					else if (change.getVersion() > lastDriveChange)
					{
						// A migration change creates no version; only the newest migration change
						// per entity is kept and applied at the next disconnectChanges.
						if (DriveChangePurpose.DOCUMENT_TO_DRIVE_MIGRATION.equals(change.getPurpose()))
						{
							lastDriveChange = change.getVersion();
							migrationRunner.addMigratedChange(entityId, driveChangeId);
						}
						else
						{
							// Pending migrations are applied before the new draft so they do not
							// repoint the draft's own drive link.
							migrationRunner.disconnectChanges();
							lastDriveChange = change.getVersion();
							// The new draft follows the previous one, is authored by the change's
							// executor and keeps the newest version's wiki link.
							lastVersion = createNewVersion(lastVersion, change.getExecutedBy(), draftStatus);
							if (wikiVersion != null)
							{
								_entityVersionComponentsDao.setVersionComponents(lastVersion.getId(), wikiVersion);
							}
							_entityVersionDriveChangeDAO.setDriveChangeForVersion(lastVersion.getId(), driveChangeId);
						}
					}
				}
				if (!Objects.equals(lastDriveChange, lastDriveChangeFromDB.orNull()))
				{
					_entityService.updateLastDriveChangeVersion(entityId, lastDriveChange);
				}
			}
			// Applies remaining migrations of this entity before moving on to the next one.
			migrationRunner.disconnectChanges();
		}
		eventConsumer.accept(new DriveChangesConnectedEvent(ImmutableMap.copyOf(changes)));
	}

	@Override
	public ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(final Set<EntityId> entities)
	{
		final ImmutableSet<EntityStatus> inReviewStates = getInReviewStates();
		// Returns reviewers of versions currently in an in-review status for the given entities.
		final ImmutableSet<EntityStatusId> inReviewStateIds =
				FluentIterable.from(inReviewStates).transform(Identifiable::getId).toSet();
		return _entityVersionReviewDAO.getEntityVersionReviewer(entities, inReviewStateIds);
	}

	@Override
	public int forAllReviewers(final BiConsumer<EntityId, PersonId> consumer)
	{
		final ImmutableSet<EntityStatus> entityStatus =
				_entityConfigService.getAllEntityStatusForPredicate(ReleaseProcessStatus.IN_REVIEW::equalsEntityStatus);
		if (entityStatus.isEmpty())
		{
			return 0;
		}
		final ImmutableSet<EntityStatusId> inReviewStateIds =
				FluentIterable.from(entityStatus).transform(Identifiable::getId).toSet();

		return _entityVersionReviewDAO.forAllReviewers(inReviewStateIds, consumer);
	}

	@Override
	public ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(final Set<EntityId> entities)
	{
		return _entityVersionReviewDAO.getAllPossibleReviewers(entities);
	}

	@Override
	public ImmutableSet<ComponentType> getChangedComponents(final EntityVersionId version1, final EntityVersionId version2)
	{
		if (version1.equals(version2))
		{
			return ImmutableSet.of();
		}
		final ImmutableSet.Builder<ComponentType> componentBuilder = ImmutableSet.builder();
		final ImmutableSet<EntityVersionId> versions = ImmutableSet.of(version1, version2);

		final ImmutableMap<EntityVersionId, DriveChangeId> driveChanges = _entityVersionDriveChangeDAO.getDriveChangesForEntityVersions(versions);
		if (!Objects.equals(driveChanges.get(version1), driveChanges.get(version2)))
		{
			componentBuilder.add(StaticComponentType.DOCUMENT);
		}
		final ImmutableMap<EntityVersionId, MultiWikiVersionId> wikiVersions =
				_entityVersionComponentsDao.getMultiWikiVersionsForEntityVersions(versions);
		if (!Objects.equals(wikiVersions.get(version1), wikiVersions.get(version2)))
		{
			componentBuilder.add(StaticComponentType.MULTI_WIKI);
		}
		return componentBuilder.build();
	}

	@Override
	public EntityVersionId getFirstVersionForEntity(final EntityId entityId)
	{
		// Delegates to the data service for the entity's first version id.
		return _entityVersionReadWriteDataService.getFirstVersionForEntity(entityId);
	}

	/**
	 * Collects migration drive changes per entity and applies them in a batch: every version of
	 * the entity is repointed to the migrated change, and the previously linked changes are added
	 * to the shared changes map.
	 */
	@ParametersAreNonnullByDefault
	private class MigrationRunner
	{
		/**
		 * The map owned by createEntityVersionsForDriveChanges; entries added here end up in its
		 * event.
		 */
		private final HashMap<DriveChangeId, Optional<DateTime>> _disconnectedChanges;
		/**
		 * At most one migrated change per entity; a later put replaces an earlier one.
		 */
		private final HashMap<EntityId, DriveChangeId> _migratedChanges = new HashMap<>();

		MigrationRunner(final HashMap<DriveChangeId, Optional<DateTime>> disconnectedChanges)
		{
			_disconnectedChanges = disconnectedChanges;
		}

		void addMigratedChange(final EntityId entityId, final DriveChangeId driveChangeId)
		{
			_migratedChanges.put(entityId, driveChangeId);
		}

		void disconnectChanges()
		{
			if (!_migratedChanges.isEmpty())
			{
				// Reads all drive changes still linked to the affected entities before they are
				// replaced.
				final ImmutableSetMultimap<EntityId, DriveChangeId> changesToDisconnect =
						_entityVersionDriveChangeDAO.getDriveChangesForEntity(_migratedChanges.keySet());

				// putIfAbsent keeps a change date already recorded for the same change.
				changesToDisconnect.values().forEach(
						changeId -> _disconnectedChanges.putIfAbsent(changeId, Optional.absent()));

				_migratedChanges.forEach(_entityVersionDriveChangeDAO::updateDriveChangeForAllEntityVersions);
				// Cleared so repeated calls do not reapply the same migrations.
				_migratedChanges.clear();
			}
		}
	}
}
