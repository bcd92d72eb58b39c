/*
 * After a batch of person import models has been processed, sets or removes each imported person's
 * external id for one configured external system. The data provider supplies person id and
 * external id pairs for the batch, and these are first collected into a map. Then, for each
 * distinct imported person id, an id found in the map is set. A person with no id in the map has
 * it removed only when exclusive is on, which is the default. afterPropertiesSet checks that the
 * system id and the data provider are set.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class ExternalIdentificationPersonImportProcessor<I extends PersonImportModel<?>>  implements ImportPostProcessor<I>, InitializingBean {

    /**
     * Defaults to true. When on, an imported person with no imported external id loses any id
     * stored for this system.
     */
    private boolean _exclusive = true;
    /**
     * Wraps the configured string. afterPropertiesSet requires it.
     */
    private ExternalSystemId _systemId;
    private ExternalIdentificationImportDataProvider<I> _importDataProvider;
    private final PersonExternalIdService _personExternalIdService;

    @Autowired
    public ExternalIdentificationPersonImportProcessor(@Nonnull final PersonExternalIdService personExternalIdService) {
        _personExternalIdService = personExternalIdService;
    }

    /**
     * Set to true, if importing should delete the external person id of this system
     * for every imported person without an imported external id
     * @param exclusive the value to set
     */
    public void setExclusive(final boolean exclusive) {
        _exclusive = exclusive;
    }
    public void setExternalSystemId(@Nonnull final String systemId) {
        _systemId = new ExternalSystemId(systemId);
    }
    public void setImportDataProvider(@Nonnull final ExternalIdentificationImportDataProvider<I> importDataProvider) {
        _importDataProvider = importDataProvider;
    }

    /**
     * Given a batch of person import models, supplies the external id pairs for it through
     * getAdditionalImportDataFor.
     */
    public interface ExternalIdentificationImportDataProvider<J extends PersonImportModel<?>> extends ImportProcessor.ImportDataProvider<J, ExternalIdImportModel> {}

    /**
     * PersonId and {@link ExternalPersonId} will be imported as external person id in the given {@link ExternalSystemId} 
     */
    public static class ExternalIdImportModel {
        /**
         * No getters exist; process reads both fields directly, which is possible because this is
         * a nested class.
         */
        private final PersonId _personId;
        private final ExternalPersonId _externalId;
        
        public ExternalIdImportModel(@Nonnull final PersonId personId, @Nonnull final ExternalPersonId externalId) {
            _personId =personId;
            _externalId = externalId;
        }
    }

    @Override
    public void process(final List<? extends I> importModels, final ImportUpdateEventCollector importUpdateEventCollector) {
        // Collected into a set, so a person who appears twice in the batch is handled once.
        final Set<PersonId> importedPersonIds = importModels.stream()
                .map(PersonImportModel.TO_PERSON_ID)
                .collect(Collectors.toSet());
        final ImmutableMap.Builder<PersonId, ExternalPersonId> builder = ImmutableMap.builder();
        try {
            // The whole map is built before any external id changes. If the provider lists the
            // same person id twice, build throws IllegalArgumentException, which is not caught
            // here, and no id in the batch is changed.
            for (final ExternalIdImportModel externalIdImportModel : _importDataProvider.getAdditionalImportDataFor(importModels)) {
                builder.put(externalIdImportModel._personId, externalIdImportModel._externalId);
            }
            final ImmutableMap<PersonId, ExternalPersonId> importedExternalIds = builder.build();
            for (final PersonId personId : importedPersonIds) {
                final ExternalPersonId externalPersonId = importedExternalIds.get(personId);
                if (externalPersonId != null) {
                    // Every person in the map is set, whether or not the exclusive flag is on.
                    _personExternalIdService.setExternalPersonId(personId, externalPersonId, _systemId, true);
                } else if (_exclusive) {
                    // Only persons in the batch are affected. Ids of persons outside the batch are
                    // never removed.
                    _personExternalIdService.removeExternalPersonId(personId, _systemId);
                }
            }
        } catch (final ImportException e) {
            // Logged and not rethrown, so the next batch still runs. Nothing after the failing
            // call runs for this batch.
            PersonImportService.IMPORT_LOG.error("Error occurred during import of external ids. Import aborted for this chunk.", e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Both are checked at startup, because process dereferences them on every batch.
        Assert.notNull(_importDataProvider, "Property 'importDataProvider' is required.");
        Assert.notNull(_systemId, "Property 'systemId' is required.");
    }

}
