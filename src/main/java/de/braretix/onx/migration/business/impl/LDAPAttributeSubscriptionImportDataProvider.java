/*
 * Builds, for each imported LDAP person, one subscription model that pairs the entity ids read
 * from the person's LDAP attributes with that person's id. The value extractor is injected through
 * setLdapValueExtractor, and afterPropertiesSet rejects a bean whose extractor is missing.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class LDAPAttributeSubscriptionImportDataProvider
    implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<LDAPPersonImportModel>, InitializingBean
{
    /**
     * Reads the entity ids to subscribe to from a person's raw LDAP attributes.
     */
    private LDAPValueExtractor<EntityId> _valueExtractor;

    public void setLdapValueExtractor(@Nonnull LDAPValueExtractor<EntityId> valueExtractor)
    {
        _valueExtractor = valueExtractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Stops Spring initialization when no extractor was configured.
        Assert.notNull(_valueExtractor, "Property 'valueExtractor' is required.");
    }

    @Override
    public Iterable<SubscriptionImportModel> getAdditionalImportDataFor(
        final List<? extends LDAPPersonImportModel> importedPersons)
    {
        ImmutableList.Builder<SubscriptionImportModel> result = ImmutableList.builder();
        // Produces one model per person, in the order of the input list; a person with no
        // extracted ids still gets a model with an empty entity set.
        for (LDAPPersonImportModel personImportModel : importedPersons)
        {
            result.add(getImportedEntityIds(personImportModel));
        }
        return result.build();
    }

    @Nonnull
    private SubscriptionImportModel getImportedEntityIds(@Nonnull LDAPPersonImportModel importedPerson)
    {
        ImmutableSet<EntityId> entities = _valueExtractor.getValues(importedPerson.getAttributes());
        // The subscriber set always holds exactly one id, the imported person's.
        return new SubscriptionImportModel(entities, ImmutableSet.of(importedPerson.getPerson().getId()));
    }
}
