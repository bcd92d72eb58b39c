/*
 * For each imported LDAP person, builds one membership model that pairs the entity ids extracted
 * from the person's LDAP attributes with that person's id. The value extractor must be set through
 * setLdapValueExtractor before use, and afterPropertiesSet enforces this during Spring
 * initialization.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class LDAPAttributeMembershipImportDataProvider
    implements MembershipImportPostProcessor.MembershipImportDataProvider<LDAPPersonImportModel>, InitializingBean
{
    /**
     * Reads entity ids from a person's raw LDAP attributes; the provider cannot work without it.
     */
    private LDAPValueExtractor<EntityId> _valueExtractor;

    public void setLdapValueExtractor(@Nonnull LDAPValueExtractor<EntityId> valueExtractor)
    {
        _valueExtractor = valueExtractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Fails bean initialization when the extractor setter was never called.
        Assert.notNull(_valueExtractor, "Property 'valueExtractor' is required.");
    }

    @Override
    public Iterable<MembershipImportModel> getAdditionalImportDataFor(final List<? extends LDAPPersonImportModel> importedPersons)
    {
        ImmutableList.Builder<MembershipImportModel> result = ImmutableList.builder();
        // Produces exactly one model per person, in input order, even when the extractor finds no
        // ids and the entity set is empty.
        for (LDAPPersonImportModel personImportModel : importedPersons)
        {
            result.add(getImportedEntityIds(personImportModel));
        }
        return result.build();
    }

    @Nonnull
    private MembershipImportModel getImportedEntityIds(@Nonnull LDAPPersonImportModel importedPerson)
    {
        ImmutableSet<EntityId> entities = _valueExtractor.getValues(importedPerson.getAttributes());
        // Each model links the extracted entities to a single-element set holding the person's id.
        return new MembershipImportModel(entities, ImmutableSet.of(importedPerson.getPerson().getId()));
    }
}
