/*
 * Imports person data for an existing-accounts-only run and backfills each person's entity
 * memberships and subscriptions. A data provider set through setImportDataProvider supplies the
 * models; the batch path keeps only models whose external id already maps to an internal person id
 * and counts the rest as skipped. The single-person path looks a model up by e-mail, either just
 * filling its imported values or dropping the old id mapping and running the inherited import.
 * Membership and subscription import merge caller-supplied default entities with those stored for
 * the external id, then queue person and entity update events on the shared collector.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.MobileLogoutService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Implementation of the importer service.
 */
@ParametersAreNonnullByDefault
public class StudienstiftungImportServiceImpl extends PersonImportServiceImpl<DatabasePersonImportModel>
    implements
    StudienstiftungImportService {
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final PersonImportDAO _personImportDAO;
    private final EntityMemberWorkflowImportService _memberWorkflowImportService;
    private final LikeWriteDataService _likeWriteService;
    /**
     * Not final and not set by the constructor, so setImportDataProvider must run before
     * getImportModels, getAndMapPersonImportModel or importPerson, which all dereference it.
     */
    private StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> _dataProvider;

    /**
     * Takes the superclass's dependencies plus the import DAO, the member workflow service and the
     * like writer, which only this subclass uses.
     */
    @Autowired
    public StudienstiftungImportServiceImpl(final PersonService pPersonService,
                                            final UpdateEventHandler pUpdateEventHandler,
                                            final JCEventBus pEventBus,
                                            final Clock pClock,
                                            final ImportResultMailService pImportResultMailService,
                                            final PersonDAO pPersonDAO,
                                            final LanguageDAO pLanguageDAO,
                                            final PersonWriteDataService pPersonWriteDataService,
                                            final PersonImportMappingDAO pPersonImportMappingDAO,
                                            final Settings pSettings,
                                            final ProfileReadDataService pProfileReadDataService,
                                            final ProfileWriteDataService pProfileWriteDataService,
                                            final TransactionHelper pTransactionHelper,
                                            final PersonImportDAO pPersonImportDAO,
                                            final EntityMemberWorkflowImportService pMemberWorkflowImportService,
                                            final LikeWriteDataService pLikeWriteService,
                                            final PersonExternalIdPublisher pPersonExternalIdPublisher,
                                            final MobileLogoutService pMobileLogoutService,
                                            final PasswordEncoder pPasswordEncoder,
                                            @Qualifier("importTenantIdSupplier") final Supplier<TenantId> pTenantIdSupplier,
                                            final ImportProcessLockService pImportProcessLockService) {
        // The mapping DAO goes both to the superclass and into a local field, so both layers read
        // the same external-to-internal id mappings.
        super(pPersonService,
              pUpdateEventHandler,
              pEventBus,
              pClock,
              pImportResultMailService,
              pPersonDAO,
              pLanguageDAO,
              pPersonWriteDataService,
              pPersonImportMappingDAO,
              pSettings,
              pProfileReadDataService,
              pProfileWriteDataService,
              pTransactionHelper,
              pPersonExternalIdPublisher,
              pMobileLogoutService,
              pPasswordEncoder,
              pTenantIdSupplier,
              pImportProcessLockService);
        _personImportMappingDAO = pPersonImportMappingDAO;
        _personImportDAO = pPersonImportDAO;
        _memberWorkflowImportService = pMemberWorkflowImportService;
        _likeWriteService = pLikeWriteService;
    }

    /**
     * Narrows the inherited setter so the specialised provider, with its lookup by e-mail and its
     * imported field names, is always available through the typed field.
     */
    @Override
    public void setImportDataProvider(final PersonImportDataProvider<DatabasePersonImportModel> pDataProvider) {
        // The superclass is only given the provider once the type check passes, so a rejected
        // provider leaves both references unchanged; the cast below is unchecked for the generic
        // parameter.
        if (pDataProvider instanceof StudienstiftungPersonImportDataProvider) {
            super.setImportDataProvider(pDataProvider);
            _dataProvider = (StudienstiftungPersonImportDataProvider<DatabasePersonImportModel>) pDataProvider;
        } else {
            throw new IllegalArgumentException(
                "Got wrong type of DataProvider. StudienstiftungPersonImportDataProvider is required.");
        }
    }

    /**
     * Flattens the provider's batches, resolves which external ids already have an internal
     * person, and returns the matching models as a single batch, so later steps only update known
     * accounts.
     */
    @Override
    protected Iterable<List<DatabasePersonImportModel>> getImportModels(final ImportStatistics pStatistics)
        throws ImportException {

        // The concatenation is a view that is walked several times below (collecting ids, two size
        // counts and the filter), so the provider's lists are traversed again on each pass rather
        // than copied.
        final Iterable<DatabasePersonImportModel> importModels =
            Iterables.concat(_dataProvider.getImportModels(pStatistics));
        // Null external ids are dropped so the mapping lookup receives only real keys.
        final Iterable<String> externalIds = StreamSupport.stream(importModels.spliterator(), false)
                                                          .map(DatabasePersonImportModel.TO_EXTERNAL_ID)
                                                          .filter(Objects::nonNull)
                                                          .collect(Collectors.toList());

        IMPORT_LOG.info("Found " + Iterables.size(importModels) + " users in datasource.");
        // Models whose external id has no entry here are treated as people without an account.
        final Map<String, PersonId> internalIds = _personImportMappingDAO.getInternalIds(externalIds);

        // Filter the Users for those with a already existing account in our database
        final List<DatabasePersonImportModel> importModelsForUpdate =
            StreamSupport.stream(importModels.spliterator(), false)
                         .filter(m -> m != null && internalIds.get(m.getExternalId()) != null)
                         .collect(Collectors.toList());

        // Every model not kept for update counts as skipped, nulls included; for example 10 models
        // with 7 mapped ids gives a difference of 3, added to the skipped count.
        final int difference = Iterables.size(importModels) - importModelsForUpdate.size();
        pStatistics.incSkipped(difference);
        IMPORT_LOG.info("Skipping " + difference + " users because they do not yet have an account.");
        IMPORT_LOG.info("Updating " + importModelsForUpdate.size() + " users.");
        // All kept models go back as one list, so the caller sees exactly one batch whatever the
        // provider's batching was.
        return ImmutableList.of(importModelsForUpdate);
    }

    /**
     * Builds a model for preview without writing anything: the statistics object exists only to
     * satisfy the provider call and is dropped afterwards. Returns null when no model matches the
     * e-mail.
     */
    @Override
    public DatabasePersonImportModel getAndMapPersonImportModel(final String pEMail) throws ImportException {
        final ImportStatistics statistics = new ImportStatistics(_clock.now());
        final DatabasePersonImportModel importModelByMail =
            _dataProvider.getImportModelByMail(pEMail, statistics);
        if (importModelByMail == null) {
            return null;
        }

        final Set<String> importedFieldNames = _dataProvider.getImportedFieldNames();
        final Collection<String> preProcessedFieldNames = importModelByMail.getPreProcessedFieldNames();
        // Union of the provider's field names and the model's pre-processed ones, with duplicates
        // collapsed by the set, so setImportedValues covers both kinds of field.
        final Set<String> fieldNames = ImmutableSet.copyOf(Iterables.concat(importedFieldNames, preProcessedFieldNames));
        setImportedValues(importModelByMail, fieldNames);
        return importModelByMail;
    }

    /**
     * Forces a re-import of the person found by e-mail, even if their external id was mapped
     * before. Returns null without touching any mapping when the e-mail is not found.
     */
    @Override
    public DatabasePersonImportModel importPerson(final String pEMail, final ImportUpdateEventCollector pEventCollector)
        throws ImportException {

        final ImportStatistics statistics = new ImportStatistics(_clock.now());
        final DatabasePersonImportModel importModelByMail = _dataProvider.getImportModelByMail(pEMail,
                                                                                               statistics);
        if (importModelByMail == null) {
            return null;
        }

        // this will clear the previous mapping of the external id and thereby enable
        // the import of the person model found by the given mail.
        _personImportMappingDAO.removeIdMapping(importModelByMail.getExternalId());
        // The inherited processing sees no mapping for this external id, so it handles the model
        // as it would an unmapped one and writes a fresh mapping; its statistics are local and
        // discarded.
        return processImportModel(importModelByMail, statistics, pEventCollector);
    }

    /**
     * Memberships go in before subscriptions; both take the defaults, so every default entity ends
     * up in both returned sets.
     */
    @Override
    public void importMembershipsAndSubscriptionsByExternalId(final String pExternalId,
                                                              final PersonId pInternalId,
                                                              final Set<EntityId> pDefaultEntityIds,
                                                              final ImportUpdateEventCollector pEventCollector) {

        final Set<EntityId> importedMemberships =
            importMemberships(pExternalId,
                              pInternalId,
                              pDefaultEntityIds,
                              pEventCollector);
        final Set<EntityId> importedSubscriptions =
            importSubscriptions(pExternalId,
                                pInternalId,
                                pDefaultEntityIds);

        // Whatever has been imported and is marked for default subscription or membership
        // should be marked for an update.
        pEventCollector.addUpdateEvents(ImmutableSet.of(new PersonUpdateEvent(pInternalId.asProfileId())));
        // One update event for each entity touched by either step; an entity present in both sets
        // is passed twice to the event constructor before set collection.
        pEventCollector.addUpdateEvents(Stream.concat(importedMemberships.stream(), importedSubscriptions.stream())
                                              .map(EntityUpdateEvent::new)
                                              .collect(Collectors.toSet()));
    }

    @Nonnull
    private Set<EntityId> importMemberships(final String pExternalId,
                                            final PersonId pInternalId,
                                            final Set<EntityId> pDefaultEntityIds,
                                            final ImportUpdateEventCollector pEventCollector) {
        // Bulk mode with e-mails and workstream messages switched off keeps an import from
        // notifying members. Subscription updates are off here because importSubscriptions writes
        // subscription state itself.
        final MemberChangeOptions noNotifications = MemberChangeOptions.builder()
                                                                       .disableEmailNotification()
                                                                       .setBulk(true)
                                                                       .setEntityNewMembershipWorkstreamMessage(
                                                                           false)
                                                                       .setUpdateSubscriptions(false)
                                                                       .build();

        final List<EntityId> membershipsByExternalId = _personImportDAO.getMembershipsByExternalId(pExternalId);
        // Merged into a set so an entity that is both a default and stored for the external id is
        // added only once; with defaults {A, B} and stored [B, C] the loop runs for A, B and C.
        final Set<EntityId> membershipIds =
            Stream.concat(pDefaultEntityIds.stream(), membershipsByExternalId.stream())
                  .collect(Collectors.toSet());
        // One workflow call per entity, each with a one-person set; events from these calls go to
        // the caller's collector.
        for (final EntityId entityId : membershipIds) {
            _memberWorkflowImportService.addMembers(entityId,
                                                    ImmutableSet.of(pInternalId),
                                                    noNotifications,
                                                    pEventCollector);
        }
        return membershipIds;
    }

    @Nonnull
    private Set<EntityId> importSubscriptions(final String pExternalId,
                                              final PersonId pInternalId,
                                              final Set<EntityId> pDefaultEntityIds) {
        final List<EntityId> subscriptionsByExternalId = _personImportDAO.getSubscriptionsByExternalId(pExternalId);
        // The merge function keeps the first value instead of letting Collectors.toMap throw on a
        // duplicate key, which happens whenever a default entity is also stored for the external
        // id; both values are the same person anyway.
        final Map<EntityId, PersonId> subscriptions =
            Stream.concat(pDefaultEntityIds.stream(), subscriptionsByExternalId.stream())
                  .collect(Collectors.toMap(sId -> sId, sId -> pInternalId, (a, b) -> a));
        // The like writer takes a set multimap, so each entity maps to the single imported person.
        final ImmutableSetMultimap<EntityId, PersonId> likeData = ImmutableSetMultimap.copyOf(subscriptions.entrySet());
        // All merged entities are written in one call as subscribed with the default subscription
        // type.
        _likeWriteService.setSubscriptionStateAndType(likeData,
                                                      SubscriptionState.SUBSCRIBED,
                                                      SubscriptionType.DEFAULT,
                                                      true);
        // Returns the merged entity ids, defaults included, so the caller can raise an update
        // event for each.
        return subscriptions.keySet();
    }
}
