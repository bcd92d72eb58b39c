/*
 * Builds one static role import model per generic person import model, each naming that single
 * person and the roles carried by the model, in input order.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides the roles given with a {@link GenericPersonImportModel}.
 */
@ParametersAreNonnullByDefault
class GenericRoleImportDataProvider
        implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<GenericPersonImportModel> {

    @Override
    public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(
            final List<? extends GenericPersonImportModel> importModels) {
        final ImmutableList.Builder<StaticRoleImportPostProcessor.StaticRoleImportModel> result = ImmutableList.builder();
        for (final GenericPersonImportModel importModel : importModels) {
            final PersonId personId = importModel.getPerson().getId();
            // Models whose person has no id are skipped, so the result can be shorter than the
            // input; an empty input gives an empty list.
            if (personId != null) {
                result.add(new StaticRoleImportPostProcessor.StaticRoleImportModel(ImmutableSet.of(personId),
                        importModel.getRoles()));
            }
        }
        return result.build();
    }
}
