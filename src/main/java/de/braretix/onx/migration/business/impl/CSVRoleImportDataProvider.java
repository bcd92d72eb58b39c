/*
 * Supplies role assignments for the static role post-processing step. For each imported CSV
 * person, the configured extractor reads role names from that person's CSV row. One model then
 * pairs those names with the person's id. afterPropertiesSet requires the extractor to be set.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class CSVRoleImportDataProvider implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<CSVPersonImportModel>,
        InitializingBean {

    private CSVMultiValueExtractor<String> _extractor;

    public void setCSVMultiValueExtractor(@Nonnull CSVMultiValueExtractor<String> extractor) {
        _extractor = extractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_extractor, "Property 'extractor' is required.");
    }

    @Override
    public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(final List<? extends CSVPersonImportModel> importedPersons) {
        // Holds one entry per imported person, in the order of importedPersons.
        ImmutableList.Builder<StaticRoleImportPostProcessor.StaticRoleImportModel> result = ImmutableList.builder();

        for (CSVPersonImportModel personImportModel : importedPersons) {
            result.add(
                    getImportedRoleNames(personImportModel));
        }

        return result.build();
    }

    @Nonnull
    private StaticRoleImportPostProcessor.StaticRoleImportModel getImportedRoleNames(@Nonnull final CSVPersonImportModel importedPerson) {
        // Reads from the row map that the CSV person provider stored on the model.
        ImmutableSet<String> roleNames = _extractor.getValues(importedPerson.getRow());

        // Each model carries a single person id, so one model never assigns roles to more than one
        // person.
        return new StaticRoleImportPostProcessor.StaticRoleImportModel(
                ImmutableSet.of(importedPerson.getPerson().getId()),
                roleNames);
    }

}
