/*
 * Turns each imported CSV person into one MembershipImportModel. The person's CSV row goes through
 * the extractor to get entity ids, which are paired with a set holding only that person's id. A
 * model is produced for every person in input order, even when the extractor finds no entities and
 * returns an empty set.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * A data provider for the import of memberships from a CSV file using an external identifier.
 */
public class CSVMembershipImportDataProvider
        implements MembershipImportPostProcessor.MembershipImportDataProvider<CSVPersonImportModel>, InitializingBean {

    private CSVMultiValueExtractor<EntityId> _extractor;

    public void setCSVMultiValueExtractor(@Nonnull CSVMultiValueExtractor<EntityId> extractor) {
        _extractor = extractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after injection, so a missing extractor fails at startup.
        Assert.notNull(_extractor, "Property 'extractor' is required");
    }

    @Override
    public Iterable<MembershipImportModel> getAdditionalImportDataFor(List<? extends CSVPersonImportModel> importedPersons) {
        ImmutableList.Builder<MembershipImportModel> result = ImmutableList.builder();
        for (CSVPersonImportModel personImportModel: importedPersons) {
            result.add(getImportedEntityIds(personImportModel));
        }

        return result.build();
    }

    @Nonnull
    private MembershipImportModel getImportedEntityIds(@Nonnull CSVPersonImportModel importedPerson) {
        // Reads the configured column of the person's raw CSV row; a blank cell yields an empty
        // set.
        ImmutableSet<EntityId> entities = _extractor.getValues(importedPerson.getRow());
        // The member set always holds exactly this one person.
        return new MembershipImportModel(
                entities, ImmutableSet.of(importedPerson.getPerson().getId()));
    }

}
