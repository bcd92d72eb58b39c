/*
 * Imports entities from one or more LDAP search contexts. getImportModels lazily searches each
 * context and maps every directory entry to an import model whose fields are set by commands
 * chosen through the properties-based field mapping. findEntitiesInImportSource reads only
 * external ids from the same contexts and turns them into internal ids through the DAO. The search
 * context list is required and is checked in afterPropertiesSet; the field mapping is loaded by
 * setFieldsMappingFile and is used while entries are mapped.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportInformationService;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.mapper.EntityFieldsMapper;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.shared.server.model.EntityImportBean;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;
import de.braretix.onx.person.business.PersonService;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

/**
 * EntityImportService for LDAP sources. Field mapping is configured through a properties file
 */
@ParametersAreNonnullByDefault public class LDAPEntityImportServiceImpl
    extends AbstractEntityImportServiceImpl<String, LDAPEntityImportModel<String>>
    implements EntityImportInformationService, InitializingBean
{
    /**
     * One entry per LDAP source; both the import and the id lookup walk the list in this order.
     */
    private List<LDAPSearchContext> _ldapSearchContextList;
    /**
     * Loaded by setFieldsMappingFile and consulted for every attribute of every mapped entry.
     */
    private FieldMapping _fieldMapping;

    @Autowired
    private EntityImportDAO<String> _entityImportDAO;

    @Autowired
    public LDAPEntityImportServiceImpl(final PersonService personService,
        final UpdateEventHandler updateEventHandler,
        final JCEventBus eventBus,
        final Clock clock,
        final ImportResultMailService importResultMailService,
        final ImportProcessLockService importProcessLockService,
        @Qualifier("importTenantIdSupplier")
        final Supplier<TenantId> importTenantIdSupplier)
    {
        super(personService, updateEventHandler, eventBus, clock, importResultMailService,
            importProcessLockService,
            importTenantIdSupplier);
    }

    public void setLdapSearchContextList(List<LDAPSearchContext> ldapSearchContextList)
    {
        _ldapSearchContextList = ldapSearchContextList;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Fails bean initialization when no search contexts were configured.
        Assert.notNull(_ldapSearchContextList, "Property 'ldapSearchContextList' is required.");
    }

    /**
     * Loads the field mapping for LDAP attributes from a properties file.
     *
     * @param fieldsMappingFile properties file with the mapping.
     */
    public void setFieldsMappingFile(String fieldsMappingFile) throws ImportException
    {
        try
        {
            // Loading the mapping file happens in the setter, so an unreadable path fails
            // configuration immediately as a logged ImportException instead of failing during an
            // import.
            _fieldMapping = new PropertiesBasedFieldMapping(fieldsMappingFile);
        }
        catch (IOException e)
        {
            IMPORT_LOG.error("Could not open field mapping  file " + fieldsMappingFile, e);
            throw new ImportException("Could not open field mapping  file " + fieldsMappingFile, e);
        }
    }

    @Nonnull
    @Override
    protected Iterable<List<LDAPEntityImportModel<String>>> getImportModels(final ImportStatistics statistics)
        throws ImportException
    {
        // The LDAP searches run each time iterator() is called, not when getImportModels is
        // called, so iterating twice queries the directory again and updates the statistics again.
        return new Iterable<List<LDAPEntityImportModel<String>>>()
        {
            @Override
            public Iterator<List<LDAPEntityImportModel<String>>> iterator()
            {
                // Holds one batch iterator for each search context that opened without error.
                List<Iterator<List<LDAPEntityImportModel<String>>>> sources = Lists.newArrayList();
                for (LDAPSearchContext searchContext : _ldapSearchContextList)
                {
                    try
                    {
                        IMPORT_LOG.info("Loading import models: {}", getClass().getName());
                        sources.add(LDAPSearchContextIterator.getImportModelsFromContext(
                            InternalLDAPSearchContext.createFrom(searchContext),
                            new EntityAttributesMapper(searchContext.getExternalIdField())));
                    }
                    catch (ImportException e)
                    {
                        // A context that cannot be read counts as one failed import and is left
                        // out, while the remaining contexts are still searched.
                        IMPORT_LOG.error("Error occured while retrieving entities from import source.", e);
                        statistics.incFailedImports();
                    }
                    // We have to increment the processed variable, regardless of any errors.
                    statistics.incProcessed(sources.size());
                }
                // Concatenation yields every batch of the first readable context before moving to
                // the next one, and it advances through the source iterators lazily.
                return Iterators.concat(sources.iterator());
            }
        };
    }

    /**
     * Implements LDAP attribute mapping to Java beans via {@link FieldMapping}.
     *
     */
    @ParametersAreNonnullByDefault private class EntityAttributesMapper
        extends AbstractContextMapper<LDAPEntityImportModel<String>>
    {
        /**
         * Names the attribute that carries the external id and tells whether its value is a binary
         * GUID.
         */
        private final ExternalIdField _entityIdField;

        public EntityAttributesMapper(final ExternalIdField entityIdField)
        {
            _entityIdField = entityIdField;
        }

        @Override
        protected LDAPEntityImportModel<String> doMapFromContext(final DirContextOperations contextOperations)
        {
            // All attributes returned for the entry; the model keeps them and only mapped ones
            // become entity fields.
            Attributes attrs = contextOperations.getAttributes();

            final LDAPEntityImportModel<String> result = new LDAPEntityImportModel<>(attrs);
            final EntityImportBean<String> entity = result.getEntity();

            // The external id is set before any mapped field and becomes null when the id
            // attribute is missing or a GUID cannot be converted.
            final String externalId = LDAPExternalIdUtil.getExternalIdAsString(attrs, _entityIdField);
            entity.setExternalId(externalId);

            // A new mapper is created for each entry and supplies the set command for a target
            // field name.
            final EntityFieldsMapper<String> mapper = new EntityFieldsMapper<>();

            try
            {
                final NamingEnumeration<? extends Attribute> enumeration = attrs.getAll();
                while (enumeration.hasMore())
                {
                    Attribute attribute = enumeration.next();
                    String attributeName = attribute.getID();

                    // One LDAP attribute can feed several target fields, and each mapped name is
                    // handled separately.
                    for (String juCoFieldName : _fieldMapping.getJuCoField(attributeName))
                    {
                        // Target names for which the mapper has no command are skipped without a
                        // log entry.
                        SetCommand<LDAPEntityImportModel<String>> command = mapper.getCommand(juCoFieldName);

                        if (command != null)
                        {
                            final NamingEnumeration<?> attValues = attribute.getAll();

                            // Collects every value of a multi-valued attribute in the order the
                            // directory returns them, so a command receives the whole list.
                            ImmutableList.Builder<Object> valuesBuilder = ImmutableList.builder();

                            while (attValues.hasMoreElements())
                            {
                                valuesBuilder.add(attValues.next());
                            }

                            ImmutableList<Object> values = valuesBuilder.build();
                            // The message string is built only when debug logging is on.
                            if (IMPORT_LOG.isDebugEnabled())
                            {
                                String sb = "Setting " + attributeName + " " + "with " + "values" + ": " + values + " " + "of entity " + entity.getExternalId();
                                IMPORT_LOG.debug(sb);
                            }

                            // The accessor answers every parameter lookup with null and reports
                            // false for synchronize.
                            command.set(result, values, new SetCommand.ParameterAccessor()
                            {
                                @Override
                                public String getParameter(final String parameterName)
                                {
                                    return null;
                                }

                                @Override
                                public boolean synchronize()
                                {
                                    return false;
                                }
                            });
                        }
                    }
                }
            }
            catch (NamingException e)
            {
                // After a NamingException, attributes not yet read stay unmapped, but the model is
                // still returned with the fields set so far.
                IMPORT_LOG.error("Could not get attribute. Skipping this entry!");
            }

            IMPORT_LOG.info("Retrieved entity from LDAP with name " + entity.getName());

            return result;
        }
    }

    @Override
    protected EntityImportDAO<String> getEntityImportDAO()
    {
        // Returns the field-injected DAO for the abstract base class to use.
        return _entityImportDAO;
    }

    /**
     * Simple mapper to only take the external id.
     *
     */
    private static class EntityExternalIdMapper extends AbstractContextMapper<String>
    {
        /**
         * Same id field description as in the entity mapper, but only the id is extracted.
         */
        private final ExternalIdField _entityIdField;

        public EntityExternalIdMapper(ExternalIdField entityIdField)
        {
            _entityIdField = entityIdField;
        }

        @Override
        protected String doMapFromContext(DirContextOperations contextOperations)
        {
            // Yields null when the entry lacks the id attribute.
            return LDAPExternalIdUtil.getExternalIdAsString(contextOperations, _entityIdField);
        }
    }

    /**
     * {@inheritDoc}
     * <em>Implementation note:</em>
     * This implementation retrieves all entities from the LDAP servers and checks whether they already exist internally.
     */
    @Override
    public Set<EntityId> findEntitiesInImportSource(final Set<EntityId> entityIds) throws ImportException
    {
        // A set builder drops ids found in more than one context or batch.
        final ImmutableSet.Builder<EntityId> resultBuilder = ImmutableSet.builder();
        for (LDAPSearchContext searchContext : _ldapSearchContextList)
        {
            IMPORT_LOG.info("Loading import models: {}", this.getClass().getName());
            // Unlike getImportModels, an ImportException here is not caught, so one unreadable
            // context aborts the whole lookup.
            Iterator<List<String>> iterator = LDAPSearchContextIterator.getImportModelsFromContext(
                InternalLDAPSearchContext.createFrom(searchContext),
                new EntityExternalIdMapper(searchContext.getExternalIdField()));
            while (iterator.hasNext())
            {
                // Each batch of external ids is translated in one DAO call, and only the internal
                // ids in the returned map's values are kept.
                Map<String, EntityId> internalIds = _entityImportDAO.getInternalIds(iterator.next());
                resultBuilder.addAll(internalIds.values());
            }
        }
        return resultBuilder.build();
    }

    @Override
    public Set<EntityType> getImportedEntityTypes()
    {
        // Reports the single entity type held in the inherited _type field.
        return ImmutableSet.of(_type);
    }
}
