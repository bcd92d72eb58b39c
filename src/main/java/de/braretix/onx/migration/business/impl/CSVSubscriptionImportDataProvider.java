/*
 * Builds subscription data for the subscription post-processing step from the CSV rows of imported
 * persons. For each person, the configured extractor reads entity ids from the person's row. A
 * SubscriptionImportModel then links those ids to that single person id.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class CSVSubscriptionImportDataProvider implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<CSVPersonImportModel>,
        InitializingBean {

    private CSVMultiValueExtractor<EntityId> _extractor;

    public void setCSVMultiValueExtractor(@Nonnull CSVMultiValueExtractor<EntityId> extractor) {
        _extractor = extractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_extractor, "Property 'extractor' is required.");
    }

    @Override
    public Iterable<SubscriptionImportModel> getAdditionalImportDataFor(final List<? extends CSVPersonImportModel> importedData) {
        // Being a HashSet, the result has no fixed order and keeps models that compare equal only
        // once.
        final Set<SubscriptionImportModel> subscriptionImportModels = new HashSet<>();

        for (final CSVPersonImportModel importedPerson : importedData) {
            // Reads from the row map that the CSV person provider stored on each model.
            ImmutableSet<EntityId> entityIdList = _extractor.getValues(importedPerson.getRow());

            subscriptionImportModels.add(
                    new SubscriptionImportModel(
                            entityIdList,
                            ImmutableSet.of(importedPerson.getPerson().getId())));
        }
        return subscriptionImportModels;
    }

}
