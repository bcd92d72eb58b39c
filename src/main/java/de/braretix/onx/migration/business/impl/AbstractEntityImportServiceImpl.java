/*
 * Imports externally sourced entity models into the entity store, keyed by an external id that a
 * subclass-supplied DAO maps to an internal EntityId. For each model in a batch, processBatch
 * validates name and admin and builds a DBEntity from the bean plus the configured type and
 * linked-entity list. It then either creates the entity and records the id mapping or, when a
 * mapping exists, compares it with the stored entity and updates it. After an update, a review
 * helper built once per batch may stage a new version when the current one is archived.
 * Configuration arrives through setters, and the linked-entity list that createDBEntity attaches
 * is resolved in initBeforeImport, so that must run before any batch.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportReviewHelper;
import de.braretix.onx.migration.business.EntityImportService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.shared.server.model.EntityImportBean;
import de.braretix.onx.migration.shared.server.model.EntityImportModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.util.Assert;

/**
 * Base class for import services related to entities. Entities are stored and
 * updated in the database and external ids are mapped to local ids.
 *
 */
@ParametersAreNonnullByDefault
public abstract class AbstractEntityImportServiceImpl<T, E extends EntityImportModel<T>>
    extends AbstractImportServiceImpl<E> implements EntityImportService, InitializingBean
{
    @Autowired
    protected EntityService _entityService;
    /**
     * Entity type given to every created DBEntity and compared with stored entities on update; set
     * by setEntityType, asserted non-null in afterPropertiesSet and checked against the entity
     * configuration in postConstruct.
     */
    protected EntityType _type;
    /**
     * Queried anew each time an authorization context is built, so each create, update and version
     * release uses the tenant supplied at that moment.
     */
    private final Supplier<TenantId> _tenantIdSupplier;
    @Autowired
    private EntityConfigService _entityConfigService;
    @Autowired
    private EntityVersionImportService _entityVersionService;
    @Autowired
    private Settings _settings;
    @Autowired
    private I18nService _i18nService;

    /**
     * Configured ids of entities to link; starts empty, so without setLinkedEntities no links are
     * attached.
     */
    private ImmutableSet<EntityId> _linkedEntitiesIds = ImmutableSet.of();
    /**
     * Resolved links built by initBeforeImport from _linkedEntitiesIds; null until then, and
     * createDBEntity puts this same list on each new entity.
     */
    private ImmutableList<DBEntityLink> _linkedEntities;
    /**
     * Fallback admin for models without their own; null until setDefaultAdminId, and checked
     * against existing persons once per batch.
     */
    @CheckForNull
    private PersonId _defaultAdminId;
    /**
     * Author of staged versions; while null, initReviewTriggerHelper disables the release process.
     */
    @CheckForNull
    private PersonId _entityVersionAuthor;
    /**
     * Reviewers of staged versions; an empty list also disables the release process.
     */
    private ImmutableList<PersonId> _reviewers = ImmutableList.of();

    public AbstractEntityImportServiceImpl(final PersonService personService,
        final UpdateEventHandler updateEventHandler,
        final JCEventBus eventBus,
        final Clock clock,
        final ImportResultMailService importResultMailService,
        final ImportProcessLockService importProcessLockService,
        final Supplier<TenantId> tenantIdSupplier)
    {
        // Shared collaborators go to the base class; only the tenant supplier is kept here.
        super(personService, updateEventHandler, eventBus, clock, importResultMailService, importProcessLockService);
        _tenantIdSupplier = tenantIdSupplier;
    }

    public void setEntityType(@Nullable final String type)
    {
        _type = EntityType.getEntityTypeByName(type);
    }

    @Override
    public void afterPropertiesSet()
        throws Exception
    {
        Assert.notNull(_type, "Property 'entityType' is required.");
    }

    public void setEntityService(final EntityService entityService)
    {
        _entityService = entityService;
    }

    public void setEntityConfigService(final EntityConfigService entityConfigService)
    {
        _entityConfigService = entityConfigService;
    }

    public void setEntityVersionImportService(final EntityVersionImportService entityVersionImportService)
    {
        _entityVersionService = entityVersionImportService;
    }

    public void setSettings(final Settings settings)
    {
        _settings = settings;
    }

    public void setI18nService(final I18nService i18nService)
    {
        _i18nService = i18nService;
    }

    /**
     * Takes a primitive id, so once called the author is never null; without a call it stays null
     * and reviews stay disabled.
     */
    public void setEntityVersionAuthor(final long entityVersionAuthor)
    {
        _entityVersionAuthor = new PersonId(entityVersionAuthor);
    }

    /**
     * A null list keeps the current reviewers, empty by default; null elements are dropped, e.g.
     * [3, null, 4] yields two reviewer ids.
     */
    public void setReviewers(@Nullable final List<Long> reviewers)
    {
        if (reviewers != null)
        {
            _reviewers = reviewers.stream()
                .filter(Objects::nonNull)
                .map(PersonId::new)
                .collect(ImmutableList.toImmutableList());
        }
    }

    /**
     * The id is only checked against existing persons when a batch starts, in
     * getValidatedDefaultAdmin.
     */
    public void setDefaultAdminId(final long adminId)
    {
        _defaultAdminId = new PersonId(adminId);
    }

    /**
     * The list itself must not be null; null elements are dropped and duplicates collapse in
     * order, e.g. [5, 7, null, 5] gives ids 5 and 7. Whether those entities exist is checked later
     * in getLinkedEntitiesList.
     */
    public void setLinkedEntities(final List<Long> linkedEntitiesIds)
    {
        _linkedEntitiesIds = linkedEntitiesIds.stream()
            .filter(Objects::nonNull)
            .map(EntityId::new)
            .collect(ImmutableSet.toImmutableSet());
    }

    @ManagedOperation
    @Override
    public final ImportStatistics importEntities()
        throws ImportException
    {
        return _importProcessLockService.acquireAndExecute(this::doImport);
    }

    /**
     * Returns the DAO for this specific implementation, to store external id to
     * local id mapping.
     */
    @Nonnull
    protected abstract EntityImportDAO<T> getEntityImportDAO();

    /**
     * Resolves linked entities once per import run, so all entities created in that run share one
     * list, and ids whose entities are missing at this point are left out for the whole run.
     */
    @Override
    protected void initBeforeImport()
    {
        _linkedEntities = getLinkedEntitiesList();
    }

    @Override
    protected void cleanUpAfterImport()
    {
        // nothing to do
    }

    /**
     * This method imports a list of importResults into the database.
     *
     * @param importModels the models to import
     * @param statistics the statistics that will be filled while importing
     * @param eventCollector the collector that will receive the updates
     */
    @Override
    protected List<E> processBatch(final List<? extends E> importModels, final ImportStatistics statistics,
        final ImportUpdateEventCollector eventCollector)
    {
        // Default admin and review helper are resolved once per batch, not per model; a missing or
        // unknown default admin yields null, so models without their own admin then fail
        // validation.
        final PersonId defaultAdmin = getValidatedDefaultAdmin();
        final EntityImportReviewHelper helper = initReviewTriggerHelper(_type);
        final List<E> toPostProcess = new ArrayList<>();
        // Each model is handled on its own: a RuntimeException is logged and counted as failed,
        // and the loop goes on with the next model.
        for (final E importResult : importModels)
        {
            try
            {
                final E importedModel =
                    processImportModel(importResult, defaultAdmin, helper, statistics, eventCollector);
                if (importedModel != null)
                {
                    // Only inserted models and those that passed updateEntity, changed or not, are
                    // returned; models with no external id, invalid data or a type mismatch are
                    // left out.
                    toPostProcess.add(importedModel);
                }
            }
            catch (final RuntimeException ex)
            {
                // in case of problems we want to log the RuntimeException and go on with the next model
                IMPORT_LOG.error("Import of " + importResult.getExternalId()
                    + " failed", ex);
                statistics.incFailed();
            }
        }
        return toPostProcess;
    }

    @Nonnull
    private EntityImportReviewHelper initReviewTriggerHelper(final EntityType entityType)
    {
        // Message texts come from the i18n proxy in the platform default language and are read
        // before the checks below, even when the helper ends up disabled.
        final EntityVersionConstants entityVersionConstants =
            _i18nService.createProxy(EntityVersionConstants.class, _settings.defaultLanguage());
        final String changeMessage = entityVersionConstants.changeMessageByImport();
        final String commentForReviewer = entityVersionConstants.commentForReviewerByImport();
        // The checks run in this order, and the first unmet condition returns DISABLED: release
        // process mandatory for the type, author configured, author found, at least one reviewer.
        if (!_entityConfigService.releaseProcessMandatory(entityType))
        {
            IMPORT_LOG.info("Release process is not activated for imported type " + entityType + ".");
            return EntityImportReviewHelper.DISABLED;
        }
        if (_entityVersionAuthor == null)
        {
            IMPORT_LOG.error("No version author provided. No releases process will be triggered.");
            return EntityImportReviewHelper.DISABLED;
        }
        final DBPerson versionAuthor = _personService.getPersonById(_entityVersionAuthor);
        if (versionAuthor == null)
        {
            IMPORT_LOG.error("The provided version author (" + _entityVersionAuthor
                + ") does not exist. No releases process will be triggered.");
            return EntityImportReviewHelper.DISABLED;
        }
        if (_reviewers == null || _reviewers.isEmpty())
        {
            IMPORT_LOG.error("No reviewers provided. No releases process will be triggered.");
            return EntityImportReviewHelper.DISABLED;
        }
        // The anonymous EntityVersionAccess forwards to the version import service so the helper
        // can look up the last public version before a given one.
        return new EntityImportReviewHelperImpl(versionAuthor.getId(),
            _reviewers,
            commentForReviewer,
            changeMessage,
            _entityConfigService,
            new EntityImportReviewHelper.EntityVersionAccess()
            {
                @Override
                public EntityVersion getLastPublicVersionBefore(final EntityVersionId versionId)
                {
                    return _entityVersionService.getLastPublicVersionBefore(versionId);
                }
            }, _clock);
    }

    @CheckForNull
    private PersonId getValidatedDefaultAdmin()
    {
        // Returns the stored person's id rather than the configured one, and null both when
        // nothing is configured and when no such person exists.
        if (_defaultAdminId == null)
        {
            return null;
        }
        final DBPerson defaultAdmin = _personService.getPersonById(_defaultAdminId);
        return defaultAdmin == null ? null : defaultAdmin.getId();
    }

    @CheckForNull
    private E processImportModel(final E importResult, @Nullable final PersonId defaultAdminId,
        final EntityImportReviewHelper helper, final ImportStatistics statistics,
        final ImportUpdateEventCollector eventCollector)
    {
        final EntityImportBean<T> importedEntity = importResult.getEntity();
        final T externalId = importResult.getExternalId();
        // Models without an external id are dropped silently: no statistics entry, no log line,
        // and they are not returned.
        if (externalId == null)
        {
            return null;
        }
        try
        {
            // Invalid models are counted as failed without touching the database.
            if (checkValid(importResult, defaultAdminId))
            {
                final DBEntity entity = createDBEntity(importedEntity);
                // A null result means no mapping exists yet, so the model is inserted; otherwise
                // the mapped entity is updated.
                final EntityId entityId = getEntityImportDAO().getInternalId(externalId);
                // Setting the looked-up id, possibly null, makes the built entity's id equal the
                // stored one on the update path, which wasEntityUpdated relies on.
                entity.setId(entityId);
                // checkValid guarantees that at least one of the two is non-null, which
                // firstNonNull requires; the model's own admin wins, e.g. 12 on the model with
                // default 1 gives 12.
                final PersonId adminId = MoreObjects.firstNonNull(importResult.getAdminId(), defaultAdminId);
                if (entityId == null)
                {
                    importedEntity.setEntityId(insertDBEntity(entity, importedEntity, adminId));
                    statistics.incInserted();
                }
                else
                {
                    // A false result means a type mismatch already counted as failed, so the model
                    // is neither returned nor announced by an event.
                    if (!updateEntity(entity, entityId, externalId, adminId, helper, statistics))
                    {
                        return null;
                    }
                    importedEntity.setEntityId(entityId);
                }
                // One update event is collected per inserted, updated or unchanged entity, using
                // the id just stored on the bean.
                eventCollector.add(new EntityUpdateEvent(importedEntity.getEntityId()));
                return importResult;
            }
            else
            {
                statistics.incFailed();
            }
        }
        catch (final ServiceException e)
        {
            IMPORT_LOG.error("Error occured while importing entity " + externalId, e);
            statistics.incFailed();
        }
        catch (DAOException e)
        {
            IMPORT_LOG.error("Error occured while importing entity " + externalId, e);
            statistics.incFailed();
        }
        return null;
    }

    /**
     * Check if the current entity fulfills all conditions to be imported.
     *
     * @param importResult the entity that should be checked
     * @param defaultEntityAdmin the default admin to set
     * @return true if the entity is valid
     */
    private boolean checkValid(final EntityImportModel<T> importResult, @Nullable final PersonId defaultEntityAdmin)
    {
        // Both rules are checked before any database access; a blank name is checked first, so a
        // model lacking both name and admin logs only the name warning.
        final String name = importResult.getEntity().getName();
        if (StringUtil.isBlank(name))
        {
            IMPORT_LOG.warn("Can not import entity with empty name. Import of entity " + importResult.getExternalId()
                + " failed.");
            return false;
        }
        if (importResult.getAdminId() == null && defaultEntityAdmin == null)
        {
            IMPORT_LOG.info("There is no admin defined for entity with external id " + importResult.getExternalId()
                + ". Cannot create entity without admin. Import of entity " + name + " failed.");
            return false;
        }
        return true;
    }

    /**
     * Updates an entity in the database
     *
     * @param entity the entity with the new data
     * @param entityId the id of the entity to update
     * @param externalId the external id of the entity to update
     * @param admin the entity admin
     * @param helper the helper to trigger release process
     * @param statistics the statistics that will be filled with entries
     * @return true if the import has been successful
     */
    private boolean updateEntity(final DBEntity entity, final EntityId entityId, final T externalId,
        final PersonId admin, final EntityImportReviewHelper helper, final ImportStatistics statistics)
    {
        // The stored entity is loaded and is the object saved later, so fields other than those
        // copied in updateEntityIfNecessary keep their stored values.
        final DBEntity toSave = _entityService.getByIdNotNull(entityId);
        final EntityType entityType = toSave.getType();

        // The context allows everything and acts as the entity admin, in the supplied tenant and
        // the default language.
        final AuthorizationCheckContextWithUserId auth =
            new EverythingAllowedAuthorizationCheckContextWithUserId(admin, _tenantIdSupplier.get(),
            _settings.defaultLanguage());

        // Type changes are refused: a stored entity whose type differs from this import's
        // configured type counts as failed and returns false before any write.
        if (!entityType.equals(entity.getType()))
        {
            IMPORT_LOG.warn("Import of entity (" + externalId + ") failed. Can't change entity type! In database: "
                + toSave.getType() + ", from import: " + entity.getType());
            statistics.incFailed();
            return false;
        }

        // Unchanged entities count as skipped, yet still go through the release check below.
        if (updateEntityIfNecessary(toSave, entity, auth, externalId))
        {
            statistics.incUpdated();
        }
        else
        {
            statistics.incSkipped();
        }

        // Runs for updated and skipped entities alike, so re-importing an unchanged archived
        // entity can still stage a new version; inserted entities never reach this.
        releaseNewEntityVersionIfNecessary(entityId, entityType, helper);

        return true;
    }

    /**
     * Update entity attributes in db in case they have changed
     */
    private boolean updateEntityIfNecessary(final DBEntity current, final DBEntity updated,
        final AuthorizationCheckContextWithUserId auth, final T externalId)
    {
        // current is changed in place and saved with the admin context; linked entities are copied
        // only together with a detected change, so a change to the configured links alone is not
        // written.
        boolean wasEntityUpdated = wasEntityUpdated(current, updated);
        if (wasEntityUpdated)
        {
            // TODO Only includes updating of entity name and linked entities object
            current.setLinkedEntities(updated.getLinkedEntities());
            current.setName(updated.getName());
            _entityService.updateEntity(auth, current);
            IMPORT_LOG.info("Updated entity ({}) with entityId {}", externalId, current.getId());
        }
        return wasEntityUpdated;
    }

    /**
     * Returns true in case any attribute of the entity has changed
     */
    private boolean wasEntityUpdated(final DBEntity current, final DBEntity updated)
    {
        // On the update path processImportModel gives updated the same id as current, so the
        // result comes down to the name comparison, where Objects.equals also accepts two null
        // names.
        final EntityId entityId = current.getId();

        // TODO only includes attributes id and name
        return !entityId.equals(updated.getId()) || !Objects.equals(current.getName(), updated.getName());
    }

    /**
     * In case a current version of the entity exists that has been archived and
     * no draft in review is already in progress a new version will be released
     * (published directly or for review) based on the entity config.
     */
    private void releaseNewEntityVersionIfNecessary(final EntityId entityId, final EntityType entityType,
        final EntityImportReviewHelper helper)
    {
        // Returns at once when the helper is DISABLED, which covers every unmet condition in
        // initReviewTriggerHelper.
        if (!helper.isReviewTriggerEnabled())
        {
            return;
        }

        // Version lookup and staging act as the version author, not as the entity admin used for
        // the update.
        final AuthorizationCheckContextWithUserId versionAuthorAuthCtx =
            new EverythingAllowedAuthorizationCheckContextWithUserId(helper.getEntityVersionAuthor(),
            _tenantIdSupplier.get(),
            _settings.defaultLanguage());

        final EntityVersion version = _entityVersionService.getCurrentEntityVersionForUser(entityId,
            versionAuthorAuthCtx);

        // An archived current version gets a release model built from it and staged through
        // stageVersionForReview; a version already in review is only logged, and any other state
        // does nothing.
        if (helper.isEntityArchived(version))
        {
            final EntityVersionReleaseClientModel releaseData = helper.createVersionReleaseModel(entityType, version);
            try
            {
                final EntityVersion newVersion = _entityVersionService.stageVersionForReview(releaseData,
                    versionAuthorAuthCtx,
                    false);
                IMPORT_LOG.info("Released new version (" + newVersion.getId()
                    + ") for previously archived entity (" + entityId + ").");
            }
            catch (final JucoConstraintViolationException e)
            {
                // All constraint violations are joined into one log entry, one path and message
                // per line, before the exception is rethrown unchanged.
                final StringBuilder error = new StringBuilder(
                    "Releasing new version for entity (" + entityId + ") failed with error:\n");
                for (final JucoConstraintViolation v : e.getConstraintViolations())
                {
                    error.append(v.getPropertyPath() + ": " + v.getMessage() + "\n");
                }
                IMPORT_LOG.error(error.toString());
                throw e;
            }
        }
        else if (helper.isEntityInReview(version))
        {
            IMPORT_LOG.info("Not releasing a new version for entity (" + entityId + ") because a review is already in progress.");
        }
    }

    /**
     * Create a new DBEntity from the given EntityImportBean.
     *
     * @param importedEntity the model from the external system
     * @return a filled DBEntity
     */
    @Nonnull
    private DBEntity createDBEntity(final EntityImportBean<T> importedEntity)
    {
        // Type and links come from this service's configuration, not from the bean; start, end,
        // time zone and location are copied as they are.
        final DBEntity entity = new DBEntity();
        // Trimming, e.g. " Ward 3 " to "Ward 3", relies on checkValid having already rejected
        // blank names.
        entity.setName(importedEntity.getName().trim());
        entity.setStartAt(importedEntity.getStartAt());
        entity.setEndAt(importedEntity.getEndAt());
        entity.setTimeZone(importedEntity.getTimeZone());
        entity.setLocation(importedEntity.getLocation());
        entity.setType(_type);
        entity.setLinkedEntities(_linkedEntities);
        return entity;
    }

    /**
     * Inserts an entity to the database
     *
     * @param entity the entity to insert
     * @param importedEntity the entity bean
     * @param admin the admin
     * @return the new created entityId
     */
    @Nonnull
    private EntityId insertDBEntity(final DBEntity entity, final EntityImportBean<T> importedEntity,
        final PersonId admin)
    {
        // Created with the admin as acting user, two null arguments and an empty list; the new id
        // is then read back from the entity object.
        _entityService.createEntity(entity,
            null,
            null,
            ImmutableList.of(),
            new EverythingAllowedAuthorizationCheckContextWithUserId(admin, _tenantIdSupplier.get(),
            _settings.defaultLanguage()), false);
        final EntityId entityId = entity.getId();
        // Recording the mapping lets the next run find this entity through getInternalId and take
        // the update path.
        getEntityImportDAO().insertIdMapping(entityId, importedEntity.getExternalId());
        if (IMPORT_LOG.isInfoEnabled())
        {
            IMPORT_LOG.info("Imported new entity (" + importedEntity.getExternalId() + ") with entityId " + entityId);
        }
        return entityId;
    }

    @Nonnull
    private ImmutableList<DBEntityLink> getLinkedEntitiesList()
    {
        // All configured ids are looked up in one call; ids absent from the returned map are
        // logged and left out, e.g. configured 5 and 7 with only 5 stored gives one link, to 5.
        final Map<EntityId, DBEntity> existingEntities = _entityService.getByIds(_linkedEntitiesIds);
        final Function<EntityId, DBEntityLink> toEntityLink = (final EntityId input) -> {
            if (input == null)
            {
                IMPORT_LOG.warn("Could not create DBEntityLink for entity with id null.");
                return null;
            }
            if (existingEntities.get(input) == null)
            {
                IMPORT_LOG.warn("Could not create DBEntityLink since entity with id " + input + " does not exist.");
                return null;
            }
            return new DBEntityLink(input,
                false,
                false);
        };
        return _linkedEntitiesIds.stream()
            .map(toEntityLink)
            .filter(Objects::nonNull)
            .collect(ImmutableList.toImmutableList());
    }

    @PostConstruct
    public void postConstruct()
    {
        // Rejects a type that the entity configuration does not define for the platform; Spring
        // calls @PostConstruct methods before afterPropertiesSet, so this check runs before the
        // null assertion there.
        if (!_entityConfigService.entityTypeDefined(_type))
        {
            throw new IllegalArgumentException("Type " + _type
                + " configured for entity import is not a valid entity type configured for this platform.");
        }
    }
}
