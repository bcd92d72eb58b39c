/*
 * Links the persons of one import batch to LDAP group entries. A lowercased DN-to-PersonId map is
 * built from the batch, the configured LDAP search is run, and each found entry goes through
 * MembershipAttributeMapper. That mapper turns the entry's member values into the PersonIds of
 * persons in this batch and passes them, with the raw attributes, to the subclass's
 * mapMembersFromAttributes. The per-page result lists are flattened into one Iterable. Both
 * setters must be called before afterPropertiesSet, which rejects a missing extractor or search
 * context.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

/**
 * Base class for providing data for member group import post processors extracting informations from LDAP directories.
 *
 * @param <P> The data type which is returned by this provider.
 */
public abstract class AbstractLDAPMemberGroupImportDataProvider<P>
        implements ImportProcessor.ImportDataProvider<LDAPPersonImportModel, P>, InitializingBean {

    private LDAPValueExtractor<String> _memberValueExtractor;
    /**
     * Holds the converted form of the configured LDAPSearchContext, not the object passed to the
     * setter.
     */
    private InternalLDAPSearchContext _searchContext;

    /**
     * Sets the value extractor for the member elements.
     * @param memberValueExtractor the new value extractor.
     */
    public void setMemberValueExtractor(@Nonnull LDAPValueExtractor<String> memberValueExtractor) {
        _memberValueExtractor = memberValueExtractor;
    }

    /**
     * Sets the LDAP search context for the group members.
     * @param searchContext the new search context
     */
    public void setSearchContext(@Nonnull LDAPSearchContext searchContext) {
        _searchContext = InternalLDAPSearchContext.createFrom(searchContext);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after injection, so a missing property fails at startup rather than
        // during an import.
        Assert.notNull(_memberValueExtractor, "Property 'memberValueExtractor' is required.");
        Assert.notNull(_searchContext, "Property 'searchContext' is required.");
    }

    @Override
    public Iterable<P> getAdditionalImportDataFor(List<? extends LDAPPersonImportModel> importedPersons) throws ImportException {
        // Built anew for each batch, so only persons in this batch can be resolved as members;
        // members imported in other batches are dropped.
        Map<String, PersonId> personMapping = createPersonMapping(importedPersons);

        PersonImportService.IMPORT_LOG.info("Loading import models: {}",this.getClass().getName());
        // Each entry found by the search is turned into one P by the mapper; results arrive as an
        // iterator of lists.
        Iterator<List<P>> ldapSearchContextIterator = LDAPSearchContextIterator.getImportModelsFromContext(_searchContext,
                            new MembershipAttributeMapper(personMapping));
        // The lambda hands out the same iterator on every call, so the returned Iterable can be
        // walked only once; a second pass finds the iterator already used up and yields nothing.
        return Iterables.concat(
                (Iterable<List<P>>) () -> ldapSearchContextIterator
        );
    }

    @Nonnull
    protected abstract P mapMembersFromAttributes(@Nonnull ImmutableSet<PersonId> memberIds,
                                                  @Nonnull Attributes attributes);

    /**
     * Inner class so it can use the outer _memberValueExtractor and call the abstract
     * mapMembersFromAttributes.
     */
    private class MembershipAttributeMapper extends AbstractContextMapper<P> {

        private final Map<String, PersonId> _personMapping;

        MembershipAttributeMapper(@Nonnull Map<String, PersonId> personMapping) {
            _personMapping = personMapping;
        }

        @Override
        protected P doMapFromContext(DirContextOperations contextOperations) {
            Attributes attrs = contextOperations.getAttributes();
            // Lowercasing matches the lowercased keys of createPersonMapping. For example, the
            // member value "CN=Anna,OU=Staff" becomes "cn=anna,ou=staff" and resolves if a batch
            // person has that DN. Values with no match give null and are filtered out, and
            // duplicates collapse in the set.
            ImmutableSet<PersonId> memberAsPersonIds = _memberValueExtractor.getValues(attrs).stream()
                    .map(String::toLowerCase)
                    .map(_personMapping::get)
                    .filter(Objects::nonNull)
                    .collect(ImmutableSet.toImmutableSet());
            // The set may be empty when no member belongs to this batch; the subclass still gets
            // called with it.
            return mapMembersFromAttributes(memberAsPersonIds, attrs);
        }

    }

    @Nonnull
    private Map<String, PersonId> createPersonMapping(@Nonnull List<? extends LDAPPersonImportModel> importedPersons) {
        Map<String, PersonId> personMapping = Maps.newHashMap();
        for (LDAPPersonImportModel importModel: importedPersons) {
            // Keys are lowercased DN strings; if two persons share a DN, the later one in the list
            // wins.
            personMapping.put(importModel.getDN().toString().toLowerCase(), importModel.getPerson().getId());
        }
        return personMapping;
    }

}
