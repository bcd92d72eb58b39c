package de.braretix.onx.migration.business.impl;

import static de.braretix.onx.migration.business.EntityImportReviewHelper.DISABLED;
import static de.braretix.onx.migration.business.EntityImportService.IMPORT_LOG;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportInformationService;
import de.braretix.onx.migration.business.EntityImportReviewHelper;
import de.braretix.onx.migration.business.EntityRemovalService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class EntityRemovalServiceImpl
    implements EntityRemovalService, InitializingBean
{
    // spring injected
    /**
     * Service to access settings
     */
    @Autowired
    private Settings _settings;

    /**
     * Service to create localized constants
     */
    @Autowired
    private I18nService _i18nService;

    /**
     * Service to read and write entity versions
     */
    @Autowired
    private EntityVersionImportService _entityVersionService;

    /**
     * Service to read entity ids by type
     */
    @Autowired
    private EntityReadDataService _entityReadDataService;

    /**
     * Service to read configuration of entities
     */
    @Autowired
    private EntityConfigService _entityConfigService;

    /**
     * used to read person data from database.
     */
    @Autowired
    private PersonReadDataService _personReadDataService;

    /**
     * Service to read information on entities (e.g. ids) from import source
     */
    @Autowired
    private EntityImportInformationService _entityImportInformationService;

    /**
     * The id mapping of the entity import: the entities that the import made
     */
    @Autowired
    private EntityImportDAO<String> _entityImportDAO;

    /**
     * Service to get current time
     */
    @Autowired
    private Clock _clock;

    /**
     * Service to send mails on import problems
     */
    @Autowired
    private ImportResultMailService _mailService;

    @Autowired
    @Qualifier("importTenantIdSupplier")
    private Supplier<TenantId> _importTenantIdSupplier;

    // configured via properties
    private PersonId _entityVersionAuthor;
    /**
     * Starts as an empty list, so if setReviewers is never called the release process is disabled
     * instead of failing with a NullPointerException.
     */
    private ImmutableList<PersonId> _reviewers =
        ImmutableList.<PersonId> of();

    public void setEntityVersionAuthor(long entityVersionAuthor)
    {
        this._entityVersionAuthor = new PersonId(entityVersionAuthor);
    }

    /**
     * The given ids are copied into an immutable list, so later changes to the caller's list have
     * no effect here.
     */
    public void setReviewers(List<Long> reviewers)
    {
        this._reviewers =
            ImmutableList.copyOf(Iterables.transform(reviewers, PersonId.FROM_LONG));
    }

    /**
     * Checks on startup that both properties were set. The null checks in initReviewTriggerHelper
     * are still kept, although the reviewers list starts out empty rather than null.
     */
    @Override
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(_entityVersionAuthor,
            "Property 'entityVersionAuthor' is required.");
        Assert.notNull(_reviewers,
            "Property 'reviewers' is required.");
    }

    /**
     * Runs every imported type in turn. A failure in one type's setup stops the whole run, while a
     * failure for a single entity does not.
     */
    @Override
    public void removeEntities() throws ImportException
    {
        IMPORT_LOG.info("****** ENTITY REMOVAL PROCESS STARTED *********");

        try
        {
            // get relevant entity types
            Set<EntityType> importedEntityTypes =
                _entityImportInformationService.getImportedEntityTypes();

            // handle each entity type separately
            for (EntityType entityType : importedEntityTypes)
            {
                checkAndRemoveEntitiesOfType(entityType);
            }
        }
        catch (ImportException e)
        {
            IMPORT_LOG.error("Error while fetching entity information from import source", e);
            throw e;
        }
        catch (RuntimeException e)
        {
            IMPORT_LOG.error("Unexpected error while processing removed entities", e);
            throw new ImportException("Unexpected error while processing removed entities", e);
        }
        finally
        {
            // The finished marker is logged on success and on failure alike.
            IMPORT_LOG.info("****** ENTITY REMOVAL PROCESS FINISHED *********");
        }

    }

    /**
     * Compares this type's non-archived imported entities with the import source; each entity that
     * is no longer there gets a staged version for review. Nothing is done for the type when its helper
     * has review triggering disabled.
     */
    private void checkAndRemoveEntitiesOfType(EntityType entityType) throws ImportException
    {
        // helper for staging and releasing these entities; if the release process is not
        // available for this type, nothing is done
        EntityImportReviewHelper helper = initReviewTriggerHelper(entityType);
        if (!helper.isReviewTriggerEnabled())
        {
            IMPORT_LOG.error("Release process cannot be started for entity type " + entityType
                + ". Please check release process configuration.");
            return;
        }

        // get all non-archived entities of the given type
        ImmutableMap<EntityId, EntityVersion> entityIdsToCheck =
            getEntityIdsToCheck(entityType, helper);
        IMPORT_LOG.info("Number of non-archived entities of imported type to check for removal: "
            + entityIdsToCheck.size());

        // get the ids that still exist in the import source
        Set<EntityId> foundEntityIds =
            _entityImportInformationService.findEntitiesInImportSource(entityIdsToCheck.keySet());

        // the remaining entities were removed from the import source
        Set<EntityId> entityIdsNotFoundInImportSource = Sets.newHashSet(entityIdsToCheck.keySet());
        // The difference is taken on a mutable copy because the key set of the immutable map
        // cannot be changed. An empty source result marks every checked entity as removed.
        entityIdsNotFoundInImportSource.removeAll(foundEntityIds);

        IMPORT_LOG.info("Number of entities not found in import source: "
            + entityIdsNotFoundInImportSource.size());

        for (EntityId entityId : entityIdsNotFoundInImportSource)
        {
            EntityVersion entityVersion = entityIdsToCheck.get(entityId);

            // An entity whose newest version is already in review is skipped and logged as an
            // error, so no second version is staged on top of the pending one.
            if (helper.isEntityInReview(entityVersion))
            {
                // skip entities which are currently in the review process
                IMPORT_LOG.error("Failed to handle entity removed from import source with id "
                    + entityId + ": review process already in progress");
                continue;
            }

            // Only RuntimeException is caught per entity, so one failing entity is logged and the
            // loop goes on with the others.
            try
            {
                // create a new staged version for the removed entity and start the review
                // process; one broken entity must not break the whole run
                handleDeletedEntity(entityId, entityVersion, entityType,
                    helper);
            }
            catch (RuntimeException e)
            {
                IMPORT_LOG.error("Failed to handle entity removed from import source with id "
                    + entityId, e);
            }
        }
    }

    /**
     * Returns the newest version of each entity of the type that the import made (it has an id
     * mapping), keyed by entity id, leaving out archived entities and those made by hand. Archived
     * entities are not checked again, so a removed entity is only staged until its version is
     * archived.
     */
    @Nonnull
    private ImmutableMap<EntityId, EntityVersion> getEntityIdsToCheck(EntityType entityType,
        EntityImportReviewHelper helper)
    {

        ImmutableSetMultimap<EntityType, EntityId> idsByTypes =
            _entityReadDataService.getIdsByTypes(ImmutableSet.of(entityType));

        ImmutableMap<EntityId, EntityVersion> entityVersions = _entityVersionService
            .getNewestVersion(ImmutableSet.copyOf(Iterables.filter(idsByTypes.values(),
                entityId -> _entityImportDAO.getExternalId(entityId) != null)));

        // remove all entities that are already archived
        ImmutableMap.Builder<EntityId, EntityVersion> entityVersionsNotArchived =
            ImmutableMap.builder();
        for (EntityVersion entityVersion : entityVersions.values())
        {
            if (!helper.isEntityArchived(entityVersion))
            {
                // Keys come from the version's own entity id, so a duplicate id in the values
                // would make build() throw IllegalArgumentException.
                entityVersionsNotArchived.put(entityVersion.getEntityId(), entityVersion);
            }
        }
        return entityVersionsNotArchived.build();
    }

    /**
     * The staging runs under an everything-allowed context for the current version's author, in
     * the import tenant and default language, so it does not depend on that person's permissions.
     */
    private void handleDeletedEntity(EntityId entityId, EntityVersion currentVersion,
        EntityType entityType,
        EntityImportReviewHelper helper)
    {
        // trigger review process for the entity
        EntityVersionReleaseClientModel data = helper.createVersionReleaseModel(entityType,
            currentVersion);
        AuthorizationCheckContextWithUserId auth =
            new EverythingAllowedAuthorizationCheckContextWithUserId(currentVersion.getAuthorId(),
                _importTenantIdSupplier.get(), _settings.defaultLanguage());

        // The version release model built by the helper is passed as the data to stage for review.
        EntityVersion stagedVersion = _entityVersionService.stageVersionForReview(data, auth, false);

        IMPORT_LOG
            .info("started release process for removed entity with id " + entityId + ", version "
                + stagedVersion);
    }

    /**
     * Returns the shared DISABLED helper when the release process is not mandatory for the type,
     * no author is set, the author is not found, or no reviewers are set. Only when all checks
     * pass is a working helper built.
     */
    @Nonnull
    private EntityImportReviewHelper initReviewTriggerHelper(EntityType entityType)
    {
        // The localized texts are read before the checks, so they are fetched even when the helper
        // turns out disabled.
        EntityVersionConstants entityVersionConstants =
            _i18nService.createProxy(EntityVersionConstants.class,
                _settings.defaultLanguage());
        // entity version constants
        String changeMessage = entityVersionConstants.changeMessageByImportRemoval();
        String commentForReviewer = entityVersionConstants.commentForReviewerByImportRemoval();

        // check if release process is activated at all
        if (!_entityConfigService.releaseProcessMandatory(entityType))
        {
            IMPORT_LOG.info("Release process is not activated for imported type " + entityType
                + ".");
            return DISABLED;
        }

        // If configured person is null --> it does not make sense to activate the release process
        if (_entityVersionAuthor == null)
        {
            IMPORT_LOG.error("No version author provided. No releases process will be triggered.");
            return DISABLED;
        }

        // If configured person does not exist --> it does not make sense to activate the release
        // process
        DBPerson versionAuthor = _personReadDataService.getPersonById(_entityVersionAuthor);
        if (versionAuthor == null)
        {
            IMPORT_LOG.error("The provided version author (" + _entityVersionAuthor
                + ") does not exist. No releases process will be triggered.");
            return DISABLED;
        }

        // If configured reviewers are empty --> it does not make sense to activate the release
        // process
        if ((_reviewers == null) || _reviewers.isEmpty())
        {
            IMPORT_LOG.error("No reviewers provided. No releases process will be triggered.");
            return DISABLED;
        }

        // release process is activated
        return new EntityImportReviewHelperImpl(
            _entityVersionAuthor, _reviewers, commentForReviewer,
            changeMessage, _entityConfigService, new EntityImportReviewHelper.EntityVersionAccess()
            {
                // Adapts the version service to the helper's own access interface, so the helper
                // sees only this one lookup.
                @Override
                public EntityVersion getLastPublicVersionBefore(EntityVersionId versionId)
                {
                    return _entityVersionService.getLastPublicVersionBefore(versionId);
                }
            },
            _clock);
    }

    /**
     * A failed run is counted as one failed import and reported by mail. The exception is not
     * rethrown, so the caller always gets statistics back.
     */
    @Override
    public ImportStatistics doImport()
    {
        // The statistics are created with the start time of the run.
        ImportStatistics statistics = new ImportStatistics(_clock.now());

        try
        {
            // remove all entities that are imported but not found in the import source
            removeEntities();
        }
        catch (ImportException e)
        {
            statistics.incFailedImports();
            _mailService.notifyImportFailed(e.getMessage());
        }
        return statistics;
    }
}
