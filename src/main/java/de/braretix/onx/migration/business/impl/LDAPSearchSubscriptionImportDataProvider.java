/*
 * Supplies subscription import data from LDAP entries, built the same way as membership data. A
 * configurable extractor reads entity ids from the entry's attributes and pairs them with the
 * entry's member person ids into one SubscriptionImportModel per entry.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.util.Assert;

/**
 * An {@link SubscriptionImportPostProcessor.SubscriptionImportDataProvider} that imports data
 * from an LDAPQuery via Spring-queries.
 */
public class LDAPSearchSubscriptionImportDataProvider
        extends AbstractLDAPMemberGroupImportDataProvider<SubscriptionImportModel>
        implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<LDAPPersonImportModel> {
    private LDAPValueExtractor<EntityId> _entityIdExtractor;

    public void setEntityIdExtractor(@Nonnull LDAPValueExtractor<EntityId> entityIdExtractor) {
        _entityIdExtractor = entityIdExtractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Required because mapMembersFromAttributes calls the extractor without a null check;
        // asserting here makes a missing setting fail at startup instead of during an import.
        Assert.notNull(_entityIdExtractor, "Property 'entityIdExtractor' is required.");

        super.afterPropertiesSet();
    }

    @Override
    protected SubscriptionImportModel mapMembersFromAttributes(ImmutableSet<PersonId> memberAsPersonIds,
            Attributes attrs) {
        ImmutableSet<EntityId> entityIds = _entityIdExtractor.getValues(attrs);

        // Entity ids go first and person ids second, matching the membership model's constructor.
        return new SubscriptionImportModel(entityIds, memberAsPersonIds);
    }

}
