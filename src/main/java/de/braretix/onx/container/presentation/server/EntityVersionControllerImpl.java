/*
 * Serves the client's entity version release workflow: staging a version for review, accepting,
 * declining, archiving, deleting and restoring versions, paging version history, and rendering or
 * comparing a version's wiki content. Most methods take the current user's authorization context
 * from the session provider and hand it to the business services, which do the actual work. Any
 * returned EntityVersion is wrapped through getEntityVersionClientModel. getVersionDetails is the
 * one composite path: it loads a page of versions, then fetches permitted actions, reviewers and
 * person profiles in batches for the whole page before assembling each row.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.presentation.shared.EntityVersionController;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityVersionControllerImpl implements EntityVersionController {
	private static final Logger LOG = LoggerFactory.getLogger(EntityVersionControllerImpl.class);

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private EntityVersionService _entityVersionService;

	@Autowired
	private EntityService _entityService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private MultiWikiService _multiWikiService;

	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private Clock _clock;

	/**
	 * Stages the submitted release data for review under the caller's authorization and returns
	 * the staged version as a client model.
	 */
	@Override
	public EntityVersionClientModel startReleaseProcess(final EntityVersionReleaseClientModel releaseData) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		return getEntityVersionClientModel(_entityVersionService.stageVersionForReview(releaseData, auth));
	}

	/**
	 * Common conversion point from the business EntityVersion to the client model, used by every
	 * method here that returns an EntityVersionClientModel.
	 */
	@Nonnull
	private EntityVersionClientModel getEntityVersionClientModel(final EntityVersion version) {
		return new EntityVersionClientModel(version);
	}

	@Override
	public EntityVersionClientModel getCurrentEntityVersion(final EntityId entityId) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		final DBEntity entity = _entityService.getByIdNotNull(entityId);

		// Whether a release process is required is decided per entity type from configuration,
		// before any version is queried.
		final boolean releaseProcessMandatory = _entityConfigService.releaseProcessMandatory(entity.getType());

		if (!releaseProcessMandatory) {
			// A release is never needed, so also no version.
			return null;
		}

		// A null from the service is returned as null rather than wrapped, so callers get null
		// both when releases are not mandatory and when no current version exists.
		final EntityVersion version = _entityVersionService.getCurrentEntityVersionForUser(entity.getId(), auth);
		if (version == null) {
			return null;
		}
		return getEntityVersionClientModel(version);
	}

	@Override
	public ListAndCount<EntityVersionDetailsClientModel> getVersionDetails(final EntityId entityId,
			final int limit,
			final int offset) throws PermissionDeniedException,
			NotLoggedInException {

		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// The service takes offset before limit, the reverse of this method's parameter order, so
		// the arguments are swapped here on purpose.
		final ListAndCount<EntityVersion> dbVersions = _entityVersionService.getEntityVersions(entityId, offset, limit,
				authCtx);

		// The ids of the loaded page drive the next lookups, so actions and reviewers are fetched
		// in one call each instead of once per version.
		final ImmutableSet<EntityVersionId> versionIds = Identifiables.toIdSet(dbVersions);

		final ImmutableSetMultimap<EntityVersionId, Action> mays = _entityVersionService.getActionsForVersions(entityId,
				versionIds, authCtx);

		final FluentIterable<PersonId> authorIds = FluentIterable.from(dbVersions).transform(
				IEntityVersion.TO_AUTHOR_ID);

		final ImmutableSetMultimap<EntityVersionId, PersonId> reviewerIds = _entityVersionService.getReviewersForVersions(versionIds);

		// One profile lookup covers authors and reviewers together; toSet removes repeats, so
		// author A with reviewers {A, B} requests only {A, B}.
		final ImmutableMap<PersonId, PersonTeaserModel> profiles = _profileTeaserService.getPersonTeasersByIds(authorIds
				.append(reviewerIds
						.values())
				.toSet(), authCtx);

		final ImmutableList.Builder<EntityVersionDetailsClientModel> versionDetails = ImmutableList.builder();
		// Versions whose author profile is missing are dropped, so the list can be shorter than
		// the page while the count stays dbVersions.getMaxCount(): a page of 10 with one unknown
		// author gives 9 rows and the unchanged total.
		for (final EntityVersion dbVersion : dbVersions) {
			final EntityVersionDetailsClientModel details = enrichVersionWithDetails(dbVersion, profiles, reviewerIds, mays);
			if (details != null) {
				versionDetails.add(details);
			}
		}

		return new ListAndCount<>(dbVersions.getMaxCount(), versionDetails.build());
	}

	/**
	 * Builds one row from the maps prefetched by getVersionDetails. It returns null, after logging
	 * an error, when the author has no profile, while reviewers without a profile are silently
	 * left out by the notNull filter.
	 */
	@CheckForNull
	private EntityVersionDetailsClientModel enrichVersionWithDetails(
			final EntityVersion dbVersion,
			final ImmutableMap<PersonId, PersonTeaserModel> profiles,
			final ImmutableSetMultimap<EntityVersionId, PersonId> reviewerIds,
			final ImmutableSetMultimap<EntityVersionId, Action> mays) {
		final PersonTeaserModel author = profiles.get(dbVersion.getAuthorId());
		if (author == null) {
			LOG.error("No PersonTeaserModel with id {}  found for entity version {} ", dbVersion.getAuthorId(),
					dbVersion.getId());
			return null;
		}

		final ImmutableList<PersonTeaserModel> versionReviewer = FluentIterable
				.from(reviewerIds.get(dbVersion.getId()))
				.transform(profiles::get)
				.filter(Predicates.notNull())
				.toList();

		// ImmutableSetMultimap.get yields an empty set for an id without entries, so a version
		// with no permitted actions still gets a non-null action set.
		return new EntityVersionDetailsClientModel(dbVersion, author, versionReviewer, mays.get(dbVersion.getId()));
	}

	@Override
	public EntityVersionReviewData getVersionReviewData(final EntityVersionId entityVersionId) {
		return _entityVersionService.getReviewForPerson(
				_authorizationContextProvider.getAuthorizationContextForCurrentUser(),
				entityVersionId);
	}

	@Override
	public void updateReadDateByEntityVersionId(final EntityVersionId id) {
		// The read date is taken from the injected Clock at call time, and no authorization
		// context is passed to the service for this update.
		_entityVersionService.updateReadDateByEntityVersionId(id, new DateWithoutTimezone(_clock.nowMillis()));
	}

	@Override
	public EntityVersionClientModel cancelReleaseProcess(final EntityVersionId releaseVersionId,
			final String declineMessage) throws PermissionDeniedException,
			JucoConstraintViolationException {
		// Declines the version under review with the given message and returns the resulting
		// version from the service.
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		return getEntityVersionClientModel(
				_entityVersionService.declineVersion(releaseVersionId, declineMessage, auth));
	}

	@Override
	public EntityVersionClientModel acceptRelease(
			final EntityVersionId releaseVersionId,
			final DateWithoutTimezone newReleaseDate,
			final DateWithoutTimezone newExpirationDate) throws PermissionDeniedException,
			JucoConstraintViolationException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		// The new release and expiration dates are passed through unchanged; the service returns
		// the accepted version, which is then wrapped.
		return getEntityVersionClientModel(
				_entityVersionService.acceptVersion(releaseVersionId, newReleaseDate, newExpirationDate, auth));
	}

	@Override
	public String getWikiCompareData(final EntityVersionId firstVersion, final EntityVersionId secondVersion)
			throws PermissionDeniedException,
			NotLoggedInException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Both ids are resolved in one call; if the same id is passed twice the set holds one
		// element and both lookups read the same entry. An id without a wiki mapping yields null
		// here, which is handed on unchecked.
		final ImmutableMap<EntityVersionId, MultiWikiVersionId> bothVersions = _entityVersionService.getMultiWikiVersionsForEntityVersions(ImmutableSet
				.of(firstVersion, secondVersion));
		final MultiWikiVersionId firstWikiVersion = bothVersions.get(firstVersion);
		final MultiWikiVersionId secondWikiVersion = bothVersions.get(secondVersion);
		return _multiWikiService.getCompareData(auth, firstWikiVersion, secondWikiVersion);
	}

	@Override
	public String getWikiVersionAsHtmlString(final EntityVersionId versionId) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final MultiWikiVersionId wikiVersion = _entityVersionService.getMultiWikiVersionsForEntityVersions(ImmutableSet
				.of(versionId)).get(versionId);
		// An entity version without a linked wiki version is rejected with
		// InvalidIdServiceException before the wiki service is called.
		if (wikiVersion == null) {
			throw new InvalidIdServiceException();
		}

		return _multiWikiService.getMultiWikiVersionAsHtml(auth, wikiVersion);
	}

	@Override
	public EntityId deleteVersion(final EntityVersionId versionId) throws PermissionDeniedException,
			NotLoggedInException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Returns the EntityId that the service reports for the deleted version.
		return _entityVersionService.deleteVersion(versionId, auth);
	}

	@Override
	public EntityVersionClientModel restoreVersion(final EntityVersionId versionId) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		return getEntityVersionClientModel(_entityVersionService.restoreVersion(versionId, auth));
	}

	@Override
	public ListAndCount<EntityBadge> getMyDrafts(final int offset, final int limit) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Offset and limit are passed on in the same order as received, unlike getVersionDetails.
		return _entityVersionService.listDraftsForAuthor(offset, limit, auth);
	}

	@Override
	public int getMyDraftCount() {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		return _entityVersionService.getDraftCountForAuthor(auth);
	}

	@Override
	public ImmutableSet<JucoConstraintViolation> validate(final EntityVersionReviewData data) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Returns the violations the service collects for the default validation group instead of
		// throwing them.
		return _entityVersionService.validateReviewDataForDefaultGroup(data, auth);
	}

	@Override
	public EntityVersionClientModel archiveVersion(final EntityId entityId,
			final EntityVersionId entityVersionId) throws PermissionDeniedException,
			JucoConstraintViolationException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Both the entity id and the version id are handed to the service, which returns the
		// archived version.
		return getEntityVersionClientModel(_entityVersionService.archiveEntity(entityId, entityVersionId, auth));
	}
}
