package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.mapper.PersonFieldsMapper;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.events.PersonDataChangedEventByImport;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.security.service.MobileLogoutService;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.RandomStringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class PersonImportServiceImpl<M extends PersonImportModel<String>> extends AbstractImportServiceImpl<M>
        implements PersonImportService, InitializingBean {
    // source of randomness for generated initial passwords
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

    private final PersonDAO _personDAO;
    private final LanguageDAO _langDAO;
    private final PersonWriteDataService _personWriteDataService;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final Settings _settings;
    private final ProfileReadDataService _profileReadDataService;
    private final ProfileWriteDataService _profileWriteDataService;
    private final TransactionHelper _transactionHelper;
    private final PersonExternalIdPublisher _personExternalIdPublisher;
    private final MobileLogoutService _mobileLogoutService;
    private final PasswordEncoder _passwordEncoder;
    private final Supplier<TenantId> _importTenantIdSupplier;
    private PersonImportDataProvider<M> _dataProvider;

    @ParametersAreNonnullByDefault
    public interface PersonImportDataProvider<M extends PersonImportModel<?>> {

        /**
         * Gets a non-ending iterable of person import models which are ready with mapped import fields.
         *
         * @param statistics
         *                      statistics that can be used to report skipped items during the import.
         *
         * @return non-ending iterable of person import models
         *
         * @throws ImportException
         *                              thrown on fatal errors during the import like partly lost database connection or
         *                              missing input files
         */
        @Nonnull
        public Iterable<List<M>> getImportModels(
                final ImportStatistics statistics
                ) throws ImportException;

        /**
         * {@link Set} with all fields that are supported or may be involved in importing persons.
         */
        @Nonnull
        public Set<String> getImportedFieldNames() throws ImportException;

    }

    /**
     *
     * Interface of person import data providers, that have a field mapping file configured (like csv imports.)
     */
    @ParametersAreNonnullByDefault
    public interface WithFieldMappingFile {

        /**
         * Sets the path of the field mappings file.
         *
         * @param fieldsMappingFile
         *                             path to the file that shall be used for mapping the import into attributes (like a
         *                             csv header.)
         */
        void setFieldsMappingFile(final String fieldsMappingFile);

        /**
         * Gets the path of the field mappings file.
         *
         * @return path to the file that shall be used for mapping the import into attributes (like a csv header.)
         */
        @Nonnull
        public String getFieldsMappingFile();

    }

    /**
     * Determines how existing persons should be treated during import.
     */
    public static enum PersonImportMode {

        /**
         * Inserts only not already existing persons and ignores existing fields.
         */
        INSERT_ATTRIBUTES_ONLY,

        /**
         * Inserts not already existing persons and updates only existing fields with a non-{@code null} value.
         */
        UPDATE_NON_EMPTY_ATTRIBUTES,

        /**
         * Inserts not already existing persons and deletes all fields for existing persons which have a {@code null}
         * value.
         */
        DELETE_ATTRIBUTES
    }

    private PersonImportMode _personImportMode = PersonImportMode.DELETE_ATTRIBUTES;
    private boolean _activateNewUser = true;
    private boolean _acceptTermsForNewUser = false;
    private boolean _reimportDeletedUsers = true;
    private boolean _updateModifyDate = false;

    // By default modifyTimeStamp of LDAP entries will be used.
    private String _modifyDateFieldName = "modifyTimestamp";
    private String _modifyDateFormat = "yyyyMMddHHmmssZ";
    private boolean _checkImportSourceModifyDate = false;

    @Autowired
    public PersonImportServiceImpl(final PersonService personService,
            final UpdateEventHandler updateEventHandler, final JCEventBus eventBus,
            final Clock clock, final ImportResultMailService importResultMailService,
            final PersonDAO personDAO, final LanguageDAO langDAO,
            final PersonWriteDataService personWriteDataService,
            final PersonImportMappingDAO personImportMappingDAO,
            final Settings settings,
            final ProfileReadDataService profileReadDataService,
            final ProfileWriteDataService profileWriteDataService,
            final TransactionHelper transactionHelper,
            final PersonExternalIdPublisher personExternalIdPublisher,
            final MobileLogoutService mobileLogoutService,
            final PasswordEncoder passwordEncoder,
            @Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier,
            final ImportProcessLockService importProcessLockService
            ) {
        super(personService, updateEventHandler, eventBus, clock, importResultMailService,
                importProcessLockService);
        _personDAO = personDAO;
        _langDAO = langDAO;
        _personWriteDataService = personWriteDataService;
        _personImportMappingDAO = personImportMappingDAO;
        _settings = settings;
        _profileReadDataService = profileReadDataService;
        _profileWriteDataService = profileWriteDataService;
        _transactionHelper = transactionHelper;
        _personExternalIdPublisher = personExternalIdPublisher;
        _mobileLogoutService = mobileLogoutService;
        _passwordEncoder = passwordEncoder;
        _importTenantIdSupplier = importTenantIdSupplier;
    }

    /**
     * Sets the name of the ldap field which contains the modify date.
     *
     * @param fieldName
     *                  the new name of the modify date field in imported person data
     */
    public void setModifyDateFieldName(final String fieldName) {
        _modifyDateFieldName = fieldName;
    }

    /**
     * Sets the format of the modify date in imported person data<br>
     * See {@link DateTimeFormat} for information about patterns.
     *
     * @param format
     *               the format of the modify date field in imported person data<br>
     */
    public void setModifyDateFormat(final String format) {
        _modifyDateFormat = format;
    }

    /**
     * Controls if modify dates should be used to determine if an imported person really needs updates.
     *
     * @param checkImportSourceModifyDate
     *                                    if {@code true} modify dates of imported persons will be compared with import
     *                                    mapping dates from the previous import.<br>
     *                                    Import is only executed if import source modify date is newer than previous
     *                                    import mapping date.
     */
    public void setCheckImportSourceModifyDate(final boolean checkImportSourceModifyDate) {
        _checkImportSourceModifyDate = checkImportSourceModifyDate;
    }

    /**
     * Sets the import mode of persons.
     *
     * @param personImportMode
     */
    public void setImportMode(final PersonImportMode personImportMode) {
        _personImportMode = personImportMode;
    }

    /**
     * Sets whether a newly imported person will be set to active.
     *
     * @param activateNewUser
     */
    public void setActivateNewUser(final boolean activateNewUser) {
        _activateNewUser = activateNewUser;
    }

    /**
     * Sets whether a newly imported person will be mark the 'terms of user' as accepted.
     *
     * @param acceptTermsForNewUser
     */
    public void setAcceptTermsForNewUser(final boolean acceptTermsForNewUser) {
        _acceptTermsForNewUser = acceptTermsForNewUser;
    }

    /**
     * Sets the import data provider.
     *
     * @param dataProvider
     */
    public void setImportDataProvider(final PersonImportDataProvider<M> dataProvider) {
        _dataProvider = dataProvider;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails the startup of the bean when no data provider has been set.
        Assert.notNull(_dataProvider, "Property 'dataProvider' is required.");
    }

    /**
     * Controls if deleted users should be reimported or just skipped.
     *
     * @param reimportDeletedUsers
     */
    public void setReimportDeletedUsers(final boolean reimportDeletedUsers) {
        _reimportDeletedUsers = reimportDeletedUsers;
    }

    /**
     * Sets if the modify-date should be updated during import only if data of a person has changed.
     *
     * @param updateModifyDate
     */
    public void setUpdateModifyDate(final boolean updateModifyDate) {
        _updateModifyDate = updateModifyDate;
    }

    /**
     * nothing to do here...
     */
    @Override
    protected void initBeforeImport() {
        // nothing to do here...
    }

    @Override
    protected void cleanUpAfterImport() {
        // Runs once after the whole import, not once per person.
        _personWriteDataService.invalidateUpcommingBirthdays();
    }

    @Override
    public boolean isEnabled() {
        return _settings.isImportPersonsEnabled();
    }

    @Override
    protected Iterable<List<M>> getImportModels(final ImportStatistics statistics)
            throws ImportException {
        return _dataProvider.getImportModels(statistics);
    }

    @Override
    public ImportStatistics importPersons() throws ImportException {
        // The import runs only while holding the import process lock.
        return _importProcessLockService.acquireAndExecute(this::doImport);
    }

    /**
     * Sets all imported values of {@link PersonImportModel import model} to an imported user.
     *
     * @param importModel
     * @param importedFieldNames
     *                        the {@link Set} of all field names which should be imported
     */
    protected void setImportedValues(final PersonImportModel<?> importModel,
            final Set<String> importedFieldNames) {
        final PersonFieldsMapper mapper = new PersonFieldsMapper(_passwordEncoder);
        mapper.addDynamicAttributeCommands(_profileReadDataService.getAttributesConfiguration());

        // iterate of set to preserve possible order of a linked hash set
        for (final String personField : importedFieldNames) {
            final SetCommand<PersonImportModel<?>> command = mapper.getCommand(personField);
            // Fields with no mapper command are ignored.
            if (command != null) {
                final List<Object> values = importModel.getImportedValues().get(personField);
                if (IMPORT_LOG.isDebugEnabled()) {
                    final String msg = "Setting " + personField + " with values: " + values
                            + " of person " + importModel.getExternalId();
                    IMPORT_LOG.debug(msg);
                }
                command.set(importModel, values, new SetCommand.ParameterAccessor() {

                    @Override
                    public String getParameter(final String parameterName) {
                        return importModel.getFieldParameter(personField, parameterName);
                    }

                    @Override
                    public boolean synchronize() {
                        // Only in DELETE_ATTRIBUTES mode may the commands clear fields that are
                        // missing or null in the import. The other modes leave existing values in
                        // place.
                        return _personImportMode == PersonImportMode.DELETE_ATTRIBUTES;
                    }
                });
            }
        }
    }

    @Override
    protected List<M> processBatch(final List<? extends M> importModels,
            final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector)
            throws ImportException {
        final DateTime importStartTime = _clock.now();
        final List<M> toPostProcess = Lists.newArrayList();

        final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();
        // One start time is used for the whole batch, so every person in a batch without its own
        // modify date gets the same mapping date.
        for (final M importResult : importModels) {
            try {
                final Collection<String> preProcessedFieldNames =
                        importResult.getPreProcessedFieldNames();
                // The provider's field names come first, then the model's preprocessed names. The
                // copy drops duplicates and keeps this order, and setImportedValues applies the
                // commands in that order.
                final Set<String> fieldNames = ImmutableSet.copyOf(
                        Iterables.concat(importedFieldNames, preProcessedFieldNames));
                final M importedModel = processImportModel(importResult, fieldNames, statistics,
                        eventCollector, importStartTime);
                if (importedModel != null) {
                    toPostProcess.add(importedModel);
                }
            } catch (final RuntimeException ex) {
                IMPORT_LOG.error("Import of " + importResult.getExternalId() + " failed", ex);
                statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION,
                        importResult.getImportedEmail());
            }
        }

        return toPostProcess;
    }

    @CheckForNull
    protected M processImportModel(final M importResult, final ImportStatistics statistics,
            final ImportUpdateEventCollector eventCollector) throws ImportException {
        final DateTime importStartTime = _clock.now();

        final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();
        final Collection<String> preProcessedFieldNames = importResult.getPreProcessedFieldNames();
        final Set<String> fieldNames = ImmutableSet
                .copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
        return processImportModel(importResult, fieldNames, statistics, eventCollector,
                importStartTime);
    }

    @CheckForNull
    private M processImportModel(final M importResult, final Set<String> importedFieldNames,
            final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector,
            final DateTime importStartTime) {
        // set some debug variable at first
        final String importedEmail = importResult.getImportedEmail();
        try {

            DBPerson person = determineDBPerson(importResult, statistics);
            // An id mapping to a person id that no longer exists was already counted as failed,
            // so the entry is not imported.
            if ((person == null) && hasIdMapping(importResult)) {
                return null;
            }

            // A deleted person is either skipped or handled as a brand new person. When it is
            // reimported, its old id mappings are dropped first, so the insert that follows can
            // map the external id to a fresh person id.
            if ((person != null) && person.isDeleted()) {
                if (!_reimportDeletedUsers) {
                    IMPORT_LOG.info("Person " + importedEmail
                            + " is deleted in Just Social. Skipping this person.");
                    statistics.incSkipped(ImportStatistics.ImportErrorType.DELETED_IN_JUST,
                            importedEmail);
                    return null;
                } else {
                    // reimport is turned on, so the old id mapping of the deleted person is removed
                    _personImportMappingDAO.removeIdMapping(person.getId());
                    _personExternalIdPublisher.deleteMapping(person.getId());
                }
            }

            // The active and blocked states are captured before the imported values overwrite the
            // person. They are compared afterwards in fireUpdateEvents to decide which
            // notifications to send. A deleted person always counts as not previously active.
            final boolean wasActive = person != null && !person.isDeleted() && person.isActive();
            final boolean wasBlocked = person != null && person.isBlocked();
            // The last import date is read before any update. updatePerson later replaces the
            // mapping together with its date, so reading it afterwards would compare against the
            // current run.
            final Date lastImportDate = person == null ? null
                    : _personImportMappingDAO.getImportDate(person.getId());

            // Deleted persons count as new. They get a fresh DBPerson and go through
            // insertNewPerson, not updatePerson.
            final boolean isNewPerson = (person == null) || person.isDeleted();
            if (isNewPerson) {
                person = new DBPerson();
            }

            importResult.setPerson(person);

            // Update person if import mode allows it
            final boolean updateAllowed =
                    _personImportMode != PersonImportMode.INSERT_ATTRIBUTES_ONLY;
            if (isNewPerson || updateAllowed) {
                setImportedValues(importResult, importedFieldNames);

                // The set commands may replace the person on the model, so the reference is read
                // again before it is validated.
                person = importResult.getPerson();

                if (!validate(person, importResult.getExternalId(), importResult.getTenantId(),
                        statistics)) {
                    return null;
                }

                doImport(importResult, statistics, eventCollector, importStartTime, wasActive,
                        wasBlocked, lastImportDate, isNewPerson);
            } else {
                // In INSERT_ATTRIBUTES_ONLY mode an existing person is left untouched and counted
                // as skipped. It is still returned for post-processing with isNew set to false.
                statistics.incSkipped();
            }

            importResult.setNew(isNewPerson);
            return importResult;
        } catch (ServiceException | DAOException e) {
            IMPORT_LOG.error("Error occured while importing person " + importedEmail, e);
            statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, importedEmail);
            return null;
        }
    }

    private void doImport(final PersonImportModel<String> importResult,
            final ImportStatistics statistics, final ImportUpdateEventCollector eventCollector,
            final DateTime importStartTime, final boolean wasActive, final boolean wasBlocked,
            @Nullable final Date lastImportDate, final boolean isNewPerson) {
        final DateTime modifyDate = importResult
                .accept(new DatePersonImportModelVisitor(_modifyDateFieldName, _modifyDateFormat));

        // Skip user if the import mode is set and using ldap source modify date is not newer than
        // the one already imported
        if (_checkImportSourceModifyDate && (lastImportDate != null) && (modifyDate != null)
                && !modifyDate.isAfter(new DateTime(lastImportDate))) {
            statistics.incSkipped();
        } else {
            final DBPerson person = importResult.getPerson();
            if (isNewPerson) {
                // A missing source modify date falls back to the batch start time, so the stored
                // mapping date is never null. That date is what the next run compares against when
                // the modify-date check is on.
                insertNewPerson(importResult, modifyDate == null ? importStartTime : modifyDate);
                statistics.incInserted();
            } else {
                updatePerson(importResult, person.getId(),
                        modifyDate == null ? importStartTime : modifyDate);
                statistics.incUpdated();
            }
            fireUpdateEvents(wasActive, wasBlocked, person, eventCollector);
        }
    }

    private void fireUpdateEvents(final boolean wasActive, final boolean wasBlocked,
            final DBPerson person, final ImportUpdateEventCollector eventCollector) {
        final PersonId personId = person.getId();
        final boolean isActive = person.isActive();
        final boolean isBlocked = person.isBlocked();
        eventCollector.add(new PersonDataChangedEventByImport(personId));
        eventCollector.add(new ProfileAttributesChangedEvent(personId));

        // Activation notifications are sent only when the active state actually changed. The
        // data-changed and profile-changed events are always added.
        if (wasActive != isActive) {
            if (isActive) {
                _personService.notifyPersonActivated(personId, eventCollector);
            } else {
                _personService.notifyPersonDeactivated(personId, eventCollector);
            }
        }

        if (wasBlocked != isBlocked) {
            _personService.notifyPersonBlocked(personId, isBlocked, eventCollector);
        }
    }

    /**
     * Tries to assign an existing {@link DBPerson} to import result by
     * <ol>
     * <li>mapping external person id to already imported persons in "id_map" table
     * <li>mapping imported email address to database persons
     * </ol>
     *
     * @param importResult
     *                     person import model to get one or more ids for resolving a import id mapping
     * @param statistics
     *
     * @return already existing person
     *
     */
    @CheckForNull
    private DBPerson determineDBPerson(final PersonImportModel<String> importResult,
            final ImportStatistics statistics) {
        /*
         * There is no real import target which has no external id. So we assume there is one...
         */

        final String externalId = importResult.getExternalId();
        final String fallbackExternalId = importResult.getFallbackExternalId();
        // Lookup order: the external id mapping, then the fallback external id, then the imported
        // email. The first match wins.
        PersonId dbPersonId = _personImportMappingDAO.getInternalId(externalId);
        if ((dbPersonId == null) && (fallbackExternalId != null)) {
            dbPersonId = _personImportMappingDAO.getInternalId(fallbackExternalId);
        }

        final String importedEmail = importResult.getImportedEmail();
        if ((dbPersonId == null) && (importedEmail != null)) {
            dbPersonId = _personDAO.getPersonIdsByEmails(ImmutableSet.of(importedEmail))
                    .get(importedEmail);
            if (dbPersonId != null) {
                IMPORT_LOG.info("Using email to map imported person with external id "
                        + externalId + " to person.id " + dbPersonId);
            }
        }

        if (dbPersonId == null) {
            return null;
        }

        final DBPerson person = _personDAO.getPersonsByIds(ImmutableSet.of(dbPersonId))
                .get(dbPersonId);
        // The mapping points to a person id that no longer exists. This is counted as failed and
        // null is returned; the caller sees the existing mapping and skips the entry.
        if (person == null) {
            IMPORT_LOG.error("The person " + externalId
                    + " has a not existing internal id assigned: " + dbPersonId
                    + ". Person will not be imported.");
            statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_INTERNAL_ID, externalId);
        }
        return person;
    }

    private boolean hasIdMapping(final PersonImportModel<String> importResult) {
        final String fallbackExternalId = importResult.getFallbackExternalId();
        return (_personImportMappingDAO.getInternalId(importResult.getExternalId()) != null)
                || ((fallbackExternalId != null)
                        && (_personImportMappingDAO.getInternalId(fallbackExternalId) != null));
    }

    private boolean validate(final DBPerson importedPerson, final String externalId,
            @CheckForNull final TenantId tenantId, final ImportStatistics statistics) {
        final String email = importedPerson.getEmail();
        if (email == null) {
            IMPORT_LOG.warn("The person " + importedPerson.getFullName() + " (external id "
                    + externalId + ") could not be imported, since they have no email address assigned.");
            statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_EMAIL, externalId);
            return false;
        }
        final String firstname = importedPerson.getFirstName();
        if (firstname == null) {
            IMPORT_LOG.warn("The person with email " + email + " (external id " + externalId
                    + ") could not be imported, since they have no firstname assigned.");
            statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_FIRSTNAME, externalId);
            return false;
        }
        final String lastname = importedPerson.getLastName();
        if (lastname == null) {
            IMPORT_LOG.warn("The person with email " + email + " (external id " + externalId
                    + ") could not be imported, since they have no lastname assigned.");
            statistics.incFailed(ImportStatistics.ImportErrorType.MISSING_LASTNAME, externalId);
            return false;
        }

        // check language field, if missing or invalid -> reset to system default
        final String importedLanguage = importedPerson.getLanguageId();
        // A missing or unknown language is replaced by the system default, not rejected. Only a
        // non-null unknown value is logged.
        if ((importedLanguage == null) || _langDAO.getById(importedLanguage) == null) {

            if (importedLanguage != null) {
                IMPORT_LOG.warn(
                        "lang field has an invalid value: " + importedLanguage + ". Setting to system default.");
            }

            importedPerson.setLanguageId(_settings.defaultLanguage());
        }

        final PersonId personId = importedPerson.getId();
        // The tenant check runs only for existing persons whose import supplies a tenant. An
        // existing person can never be moved to a different tenant by an import.
        if (tenantId != null && personId != null) {
            final DBPerson existingPerson = _personService.getPersonById(personId);
            if (existingPerson == null) {
                IMPORT_LOG.error(String.format(
                        "The person %s has an existing internal id assigned %s, but was not found in the database.", externalId,
                        personId));
                statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_INTERNAL_ID,
                        externalId);
                return false;
            } else {
                if (!tenantId.equals(existingPerson.getTenantId())) {
                    IMPORT_LOG.warn(String.format(
                            "The person with email %s (external id %s) could not be imported, since the imported tenant (%s) does not match the existing one (%s). Switching the tenant is not possible.",
                             email, externalId, tenantId, existingPerson.getTenantId()));
                    statistics.incFailed(ImportStatistics.ImportErrorType.INVALID_TENANT_ID,
                            externalId);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets all default values which are set, when a new person will be imported and his {@code activeProperty},
     * {@code acceptedTermsProperty}, {@code blockedProperty} and {@code password} properties are not set in
     * {@link PersonImportModel}.
     *
     * @param importResult
     */
    private void setDefaultMandatoryValuesIfEmpty(final PersonImportModel<String> importResult) {
        final DBPerson person = importResult.getPerson();
        // Defaults are applied only for new persons and only where the import left a value null,
        // so explicitly imported values are kept.
        if (importResult.isActive() == null) {
            importResult.setActive(_activateNewUser);
        }
        if (person.getTermsAccepted() == null) {
            person.setTermsAccepted(_acceptTermsForNewUser);
        }
        if (importResult.isBlocked() == null) {
            person.setBlocked(Boolean.FALSE);
        }
        if (person.getUid() == null) {
            person.setUid(UUID.randomUUID());
        }
        final String saltedPasswordHash = person.getPasswordHash();
        // A person without an imported hash gets a random 12-character alphanumeric password. Only
        // the encoded form is stored on the person; the plain text is kept on the model for later
        // use.
        if (saltedPasswordHash == null) {
            // set random passwordHash and save plain random password model
            final String plainPassword = RandomStringUtils.random(12, 0, 0, true, true, null, PASSWORD_RANDOM);
            person.setPasswordHash(_passwordEncoder.encode(plainPassword));
            importResult.setPlainPassword(plainPassword);
        }
    }

    private void insertNewPerson(final PersonImportModel<String> importResult,
            final DateTime modifyDate) {
        setDefaultMandatoryValuesIfEmpty(importResult);
        final DBPerson importedPerson = importResult.getPerson();
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {

                // it's a new person, so add it
                final TenantId tenant = MoreObjects.firstNonNull(importResult.getTenantId(),
                        _importTenantIdSupplier.get());
                importedPerson.setTenantId(tenant);
                // The insert assigns the id, so it must come before the membership, the id
                // mapping, the published mapping and the profile attributes, which all use it.
                final PersonId importedPersonId = _personWriteDataService.insertPerson(importedPerson, _clock.now());
                importedPerson.setId(importedPersonId);
                _personService.publishTenantMembership(importedPersonId, tenant);
                _personImportMappingDAO.insertIdMapping(importedPersonId,
                        importResult.getExternalId(), modifyDate.toDate());

                _personExternalIdPublisher.publishMapping(importedPersonId,
                        importResult.getExternalId());
                if (IMPORT_LOG.isInfoEnabled()) {
                    IMPORT_LOG.info("Imported new person (" + importResult.getExternalId()
                            + ") with personId " + importedPersonId);
                }

                mergeProfileAttributes(importResult, importedPersonId);
            }
        });
    }

    private void updatePerson(final PersonImportModel<String> importResult,
            final PersonId dbPersonId, final DateTime modifyDate) {
        final DBPerson importedPerson = importResult.getPerson();
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // The modify date is passed on only when updateModifyDate is set. Otherwise null
                // is passed.
                _personWriteDataService.updatePerson(importedPerson,
                        (_updateModifyDate ? modifyDate : null));
                IMPORT_LOG.info("Updated profile data of " + importedPerson.getId());
                mergeProfileAttributes(importResult, dbPersonId);
                // The mapping is replaced rather than updated, so the external id and the import
                // date are both rewritten on every update.
                _personImportMappingDAO.removeIdMapping(dbPersonId);
                _personImportMappingDAO.insertIdMapping(dbPersonId, importResult.getExternalId(),
                        modifyDate.toDate());
                _personExternalIdPublisher.publishMapping(dbPersonId, importResult.getExternalId());
            }
        });

        // Both of these steps run after the transaction has finished. A person who can no longer
        // log in is signed out on mobile devices, and the cached copy is dropped.
        if (!importedPerson.canLogin()) {
            _mobileLogoutService.logoutFromMobileDevices(dbPersonId);
        }
        _personWriteDataService.deleteFromCache(dbPersonId);
    }

    private void mergeProfileAttributes(final PersonImportModel<String> importResult,
            final PersonId dbPersonId) {
        for (final Map.Entry<String, ProfileAttributeBlock> entry : importResult
                .getProfileAttributeBlocks().entrySet()) {
            _profileWriteDataService.mergeProfileAttributeBlock(dbPersonId.asProfileId(),
                    entry.getKey(), entry.getValue());
        }
    }
}
