/*
 * Forwards the user group membership changes recorded on each imported person to the publisher
 * given at construction. process walks the models in list order and calls the publisher once for
 * each model that qualifies.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes the user group memberships added to or removed from the imported persons.
 */
@ParametersAreNonnullByDefault
public class UserGroupMembershipsImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>> {

    private final UserGroupMembershipsImportPublisher _publisher;

    public UserGroupMembershipsImportPostProcessor(final UserGroupMembershipsImportPublisher publisher) {
        _publisher = publisher;
    }

    @Override
    public void process(final List<? extends PersonImportModel<?>> importModels,
            final ImportUpdateEventCollector eventCollector) {
        for (final PersonImportModel<?> importModel : importModels) {
            final PersonId personId = importModel.getPerson().getId();
            // Skips a model if its person has no id or if it has neither added nor removed
            // memberships. Each call therefore carries a person id and at least one change, and
            // both lists are passed even when one of them is empty.
            if (personId != null && (!importModel.getAddedUserGroupMemberships().isEmpty()
                    || !importModel.getRemovedUserGroupMemberships().isEmpty())) {
                _publisher.publishMemberships(personId, importModel.getAddedUserGroupMemberships(),
                        importModel.getRemovedUserGroupMemberships());
            }
        }
    }
}
