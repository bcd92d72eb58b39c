/*
 * Mirrors the members of one entity type and one member role into LDAP group entries named
 * cn=<entity id><suffix>,<base DN>. There are three entry points: processMemberUpdate adds or
 * removes one person, processEntityUpdate creates or refreshes a group or deletes it on archive,
 * and fullMemberGroupExport rewrites the member lists of all entities that have handled members.
 * Each of them builds an LDAPMemberGroup, which looks up or creates the entry as a
 * DirContextAdapter, changes it in memory and writes it back in persist(). A placeholder DN keeps
 * the member attribute from becoming empty. Spring must call afterPropertiesSet first, because it
 * checks the configuration and creates the logger and, when none was supplied, the DN resolver.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.export.ldap.util.LDAPUtil;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.InternalLDAPSearchContext;
import de.braretix.onx.migration.business.impl.LDAPSearchContext;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;

/**
 * Service that can export and maintain groups in LDAP-Directory.
 * 
 * 
 */
@ParametersAreNonnullByDefault
public class LDAPMemberGroupExporter implements InitializingBean
{

    /**
     * Placeholder member written into a group that would otherwise have no members; it can be
     * replaced through setNoMemberDN.
     */
    public static final String DEFAULT_NO_MEMBER_DN = "cn=no-member";

    private final EntityImportDAO<String> _entityImportDAO;
    private final PersonImportMappingDAO _personImportMappingDAO;

    // Config
    private final DomainResolver _domainResolver;
    /**
     * Assigned only in afterPropertiesSet, with a name that includes the handled entity type and
     * role so the log lines of several exporter beans can be told apart; every entry point logs,
     * so none may run before that.
     */
    private Logger _log;
    private String _memberAttribute = "member";
    private String _noMemberDN = DEFAULT_NO_MEMBER_DN;
    private String _objectClass = "groupOfNames";
    /**
     * When true, archiving an entity deletes its group entry; when false, archiving leaves the
     * group as it is.
     */
    private boolean _deleteGroupIfArchived = false;
    private boolean _exportExternalId = false;
    /**
     * When false, an entry that already exists in LDAP is neither given new attributes nor written
     * back; only entries that do not exist yet are created.
     */
    private boolean _updateGroup = true;
    private LdapTemplate _ldapTemplate;
    private String _baseDN;
    private InternalLDAPSearchContext _personSearchContext;
    /**
     * Maps person ids to LDAP DNs; afterPropertiesSet builds it from the person search context
     * unless the testing constructor supplied one.
     */
    private PersonIdToDistinguishedNameResolver _personIdToDnResolver;
    private String _memberGroupCnSuffix;
    private String _titleAttribute;
    private String _externalIdAttribute;
    /**
     * Only entities of this type are processed; every entry point ignores all other types.
     */
    private EntityType _handledEntityType;
    /**
     * Only memberships in this role change member lists; unlike most settings it is not checked in
     * afterPropertiesSet.
     */
    private EntityMemberRole _handledMemberRole;

    @Autowired
    public LDAPMemberGroupExporter(PersonImportMappingDAO personImportMappingDAO, DomainResolver domainResolver,
            EntityImportDAO<String> entityImportDAO)
    {
        super();
        this._personImportMappingDAO = personImportMappingDAO;
        this._domainResolver = domainResolver;
        this._entityImportDAO = entityImportDAO;
    }

    /**
     * Constructor for testing purposes with custom
     * {@link PersonIdToDistinguishedNameResolver}.
     */
    @VisibleForTesting
    public LDAPMemberGroupExporter(PersonImportMappingDAO personImportMappingDAO, DomainResolver domainResolver,
            EntityImportDAO<String> entityImportDAO, PersonIdToDistinguishedNameResolver personIdToDnResolver)
    {
        this(personImportMappingDAO, domainResolver, entityImportDAO);
        // Set before afterPropertiesSet runs, which then keeps this resolver instead of building
        // the default one.
        this._personIdToDnResolver = personIdToDnResolver;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        if (_handledEntityType == null)
        {
            throw new IllegalStateException("HandledEntityType must be set.");
        }
        if (_memberGroupCnSuffix == null)
        {
            throw new IllegalStateException("MemberGroupCnSuffix must be set.");
        }

        if (_ldapTemplate == null)
        {
            throw new IllegalStateException("LdapTemplate must be set.");
        }
        if (_baseDN == null)
        {
            throw new IllegalStateException("BaseDN must be set.");
        }
        if (_personSearchContext == null)
        {
            throw new IllegalStateException("PersonSearchContext must be set.");
        }
        // The external id attribute is only required when exporting external ids is switched on.
        if (_exportExternalId && Strings.isNullOrEmpty(_externalIdAttribute))
        {
            throw new IllegalStateException("Can not export external id without setting externalIdAttribute.");
        }

        if (_personIdToDnResolver == null)
        {
            _personIdToDnResolver = new PersonIdToDistinguishedNameResolver(_personSearchContext,
                    _personImportMappingDAO, _domainResolver);
        }
        // Class.toString() yields "class " plus the qualified name, so the logger name is that
        // string followed by (TYPE|ROLE) built from the configured values.
        _log = LoggerFactory.getLogger(LDAPMemberGroupExporter.class + "(" + _handledEntityType + "|"
                + _handledMemberRole + ")");
    }

    public void setLdapTemplate(LdapTemplate ldapTemplate)
    {
        this._ldapTemplate = ldapTemplate;
    }

    public void setBaseDN(String baseDN)
    {
        this._baseDN = baseDN;
    }

    public void setHandledEntityType(String handledEntityType)
    {
        // Enum.valueOf rejects unknown names with IllegalArgumentException, so a misspelt type
        // fails while the bean is being configured.
        this._handledEntityType = EntityType.valueOf(handledEntityType);
    }

    public void setPersonSearchContext(LDAPSearchContext personSearchContext)
    {
        // Converted once here; the stored context is the one later handed to the default DN
        // resolver.
        this._personSearchContext = InternalLDAPSearchContext.createFrom(personSearchContext);
    }

    public void setExportExternalId(boolean exportExternalId)
    {
        this._exportExternalId = exportExternalId;
    }

    public void setExternalIdAttribute(String externalIdAttribute)
    {
        _externalIdAttribute = externalIdAttribute;
    }

    public void setTitleAttribute(String titleAttribute)
    {
        this._titleAttribute = titleAttribute;
    }

    public void setMemberAttribute(String memberAttribute)
    {
        this._memberAttribute = memberAttribute;
    }

    public void setNoMemberDN(String noMemberDN)
    {
        this._noMemberDN = noMemberDN;
    }

    public void setObjectClass(String objectClass)
    {
        this._objectClass = objectClass;
    }

    public void setUpdateGroup(boolean updateGroup)
    {
        this._updateGroup = updateGroup;
    }

    public void setMemberGroupCNSuffix(String memberGroupCnSuffix)
    {
        this._memberGroupCnSuffix = memberGroupCnSuffix;
    }

    public void setDeleteGroupIfArchived(boolean deleteGroupIfArchived)
    {
        this._deleteGroupIfArchived = deleteGroupIfArchived;
    }

    public void setHandledMemberRole(EntityMemberRole handledMemberRole)
    {
        this._handledMemberRole = handledMemberRole;
    }

    /**
     * Adds or removes a single member to a group
     */
    public void processMemberUpdate(DBEntity entity, PersonId personId, EntityMemberRole memberRole,
            MemberRoleUpdateAction memberRoleUpdateAction) throws MemberGroupExportException
    {
        // Events for other entity types are ignored without logging.
        if (!handlesType(entity.getType()))
        {
            return;
        }

        final EntityId entityId = entity.getId();
        _log.info("Process member update for entity " + entityId);

        Attributes additionalAttributes = getAdditionalAttributes(entity);

        final LDAPMemberGroup memberGroup = new LDAPMemberGroup(entityId, _memberGroupCnSuffix, additionalAttributes);

        // For a different role the membership stays unchanged, yet the group is still persisted
        // below, which creates it if missing and, with updateGroup on, refreshes its title and
        // external id attributes.
        if (memberRole == _handledMemberRole)
        {
            memberGroup.updateMembers(personId, memberRoleUpdateAction);
        }

        // Export failures reach the caller as MemberGroupExportException.
        memberGroup.persist();
    }

    /**
     * Performs operation on a whole group
     * 
     */
    public void processEntityUpdate(DBEntity entity, MemberGroupUpdateAction memberGroupUpdateAction)
            throws MemberGroupExportException
    {
        if (!handlesType(entity.getType()))
        {
            return;
        }

        final EntityId entityId = entity.getId();
        _log.info("Process entity update for entity " + entityId);

        // Archiving with deleteGroupIfArchived off does nothing; any other action creates the
        // group if it is missing, holding only the placeholder member, or refreshes its
        // attributes.
        if (memberGroupUpdateAction == MemberGroupUpdateAction.ARCHIVE)
        {
            // Delete member group on archive
            if (_deleteGroupIfArchived)
            {
                deleteLDAPMemberGroup(entityId, _memberGroupCnSuffix);
            }

        }
        else
        {
            // Set or create member group
            final Attributes additionalAttributes = getAdditionalAttributes(entity);

            final LDAPMemberGroup memberGroup = new LDAPMemberGroup(entityId, _memberGroupCnSuffix,
                    additionalAttributes);
            memberGroup.persist();
        }

    }

    /**
     * Exports all member groups to LDAP, replacing all currently existing
     * members.
     */
    public void fullMemberGroupExport(EntityType entityType,
            ImmutableListMultimap<DBEntity, EntityMemberWithPerson> members)
    {
        if (!handlesType(entityType))
        {
            return;
        }
        _log.info("Starting full member group export with " + members.size() + " total members.");
        // Keeps only entries of the handled type whose member holds the handled role, keyed by
        // entity with person ids deduplicated; for example entity A with p1 (role R), p2 (role X)
        // and p1 again gives A -> {p1} when R is handled. Entities left with no such member are
        // not keys, and their groups are not touched.
        final ImmutableSetMultimap<DBEntity, PersonId> membersByEntities = members.entries().stream()
                .filter(e -> handlesType(e.getKey().getType()))
                .filter(e -> e.getValue().getRoles().contains(_handledMemberRole))
                .collect(ImmutableSetMultimap.toImmutableSetMultimap(Map.Entry::getKey,
                        e -> e.getValue().getPersonId()));

        // Each group is exported on its own; a failure is logged and the loop goes on, since the
        // checked exception cannot leave the lambda.
        membersByEntities.keySet().forEach(entity -> {
            final Attributes additionalAttributes = getAdditionalAttributes(entity);
            final LDAPMemberGroup memberGroup = new LDAPMemberGroup(entity.getId(), _memberGroupCnSuffix,
                    additionalAttributes);
            memberGroup.setMembers(membersByEntities.get(entity));
            try
            {
                memberGroup.persist();
            }
            catch (MemberGroupExportException e)
            {
                _log.error("Could not export member group " + entity.getId() + _memberGroupCnSuffix + ".", e);
            }

        });

    }

    @Nonnull
    public EntityType getHandledEntityType()
    {
        return _handledEntityType;
    }

    private boolean handlesType(EntityType entityType)
    {
        return _handledEntityType == entityType;
    }

    @Nonnull
    private String toCN(EntityId id, String suffix)
    {
        // No separator is added, so an id of 42 with suffix "-members" gives 42-members.
        return id.getId() + suffix;
    }

    @Nonnull
    private String toDN(String cn)
    {
        // With base DN ou=groups, the cn 42-members becomes cn=42-members,ou=groups; skipNulls
        // would drop a null base DN, which afterPropertiesSet rules out.
        return Joiner.on(",").skipNulls().join("cn=" + cn, _baseDN);
    }

    @Nonnull
    private Attributes getAdditionalAttributes(DBEntity entity)
    {
        // Holds only the optional attributes, while objectclass, cn and member are set elsewhere;
        // the external id is added only when enabled and the DAO returns one, and the entity name
        // only when a title attribute is configured.
        final BasicAttributes attributes = new BasicAttributes();

        if (_exportExternalId)
        {
            final String externalId = _entityImportDAO.getExternalId(entity.getId());

            if (externalId != null)
            {
                attributes.put(_externalIdAttribute, externalId);
            }
        }

        if (!StringUtil.isBlank(_titleAttribute))
        {
            attributes.put(_titleAttribute, entity.getName());
        }

        return attributes;
    }

    private void deleteLDAPMemberGroup(EntityId entityId, String memberGroupCnSuffix)
    {
        // Uses the same cn and DN derivation as LDAPMemberGroup, so it removes the entry that
        // class creates.
        final String cn = toCN(entityId, memberGroupCnSuffix);
        final String dn = toDN(cn);
        LDAPUtil.deleteContext(_ldapTemplate, dn);
        _log.info("Deleted member group " + dn);
    }

    /**
     * As an inner class it reads the exporter's configuration directly: template, member
     * attribute, placeholder, updateGroup, resolver and logger. An instance stands for one group
     * entry held in memory, and changes exist only on the context until persist() writes them.
     */
    @ParametersAreNonnullByDefault
    public final class LDAPMemberGroup
    {

        private final DirContextAdapter _context;
        /**
         * Whether the entry already existed in LDAP at construction time; persist() uses it to
         * choose between create and update.
         */
        private final boolean _persisted;
        private final String _entityCn;
        private final String _entityDn;

        public LDAPMemberGroup(EntityId entityId, String memberGroupCnSuffix, Attributes additionalAttributes)
        {
            this._entityCn = toCN(entityId, memberGroupCnSuffix);
            this._entityDn = toDN(_entityCn);

            // A null lookup result means the entry is missing, so a new in-memory context holding
            // only the placeholder member is built instead.
            DirContextAdapter context = LDAPUtil.lookupContext(_ldapTemplate, _entityDn);
            if (context == null)
            {
                this._context = createNewContext();
                this._persisted = false;
            }
            else
            {
                this._context = context;
                this._persisted = true;
            }

            // set attributes on existing and new entries
            if (!_persisted || _updateGroup)
            {
                // Attributes are always applied to new entries, and to existing ones only when
                // updateGroup is on.
                LDAPUtil.setAttributes(_context, additionalAttributes);
            }
        }

        @Nonnull
        public DirContextAdapter getContext()
        {
            return _context;
        }

        public void persist() throws MemberGroupExportException
        {
            try
            {
                // New entries are created at the DN; existing ones are written only with
                // updateGroup on, otherwise any member changes made on the context are not saved.
                if (!_persisted)
                {
                    LDAPUtil.createContext(_ldapTemplate, _entityDn, _context);
                    _log.info("Created new member group " + _entityDn);
                }
                else
                {
                    if (_updateGroup)
                    {
                        LDAPUtil.updateContext(_ldapTemplate, _context);
                        _log.info("Updated member group " + _entityDn);
                    }
                    else
                    {
                        _log.info("Skipping update of member group with DN " + _entityDn
                                + " as group already exists and updateGroup was set to false.");
                    }
                }
            }
            catch (NamingException | IllegalStateException | org.springframework.ldap.NamingException e)
            {
                // Checked JNDI and unchecked Spring naming exceptions, as well as
                // IllegalStateException, are wrapped so that callers see a single exception type.
                throw new MemberGroupExportException("Could not export member group " + _entityCn + ".", e);
            }
        }

        public void updateMembers(PersonId memberId, MemberRoleUpdateAction updateAction)
        {
            // A person whose DN cannot be resolved leaves the group unchanged, though the caller
            // still persists it.
            String personDn = _personIdToDnResolver.resolveToPersonDn(memberId);

            if (personDn == null)
            {
                _log.warn("Could not export member role change for person with id " + memberId
                        + " because a DN for this user could not be resolved.");
                return;
            }

            // Any action other than ADD is treated as a removal.
            if (updateAction == MemberRoleUpdateAction.ADD)
            {
                // Adding before removing the placeholder keeps the attribute non-empty at every
                // step: [cn=no-member] becomes [cn=no-member, uid=p1] and then [uid=p1].
                addMember(personDn);

                // Remove placeholder member if it exists
                removeMember(_noMemberDN);

                logMemberUpdate(personDn, true);
            }
            else
            {
                // The placeholder goes in before the last person goes out, so [uid=p1] becomes
                // [uid=p1, cn=no-member] and then [cn=no-member]; removing someone who is not a
                // member changes nothing.
                if (personIsLastMemberInGroup(personDn))
                {
                    // Add placeholder member if group would otherwise be empty
                    addMember(_noMemberDN);

                    _log.info("Group will be empty after update. Adding " + _noMemberDN + " to member group "
                            + _entityCn);
                }

                removeMember(personDn);

                logMemberUpdate(personDn, false);
            }
        }

        public void setMembers(ImmutableSet<PersonId> memberIds)
        {
            // Ids that cannot be resolved are dropped, and each resolved DN is logged as added
            // even if it was already a member.
            final String[] members = memberIds.stream().map(_personIdToDnResolver::resolveToPersonDn)
                    .filter(Objects::nonNull).peek(dn -> logMemberUpdate(dn, true)).toArray(String[]::new);

            if (members.length == 0)
            {
                // Replaces the whole attribute, so every previous member is removed when no id
                // resolves.
                _context.setAttributeValues(_memberAttribute, new String[] { _noMemberDN });
                _log.info("Group will be empty after update. Adding " + _noMemberDN + " to member group " + _entityCn);
            }
            else
            {
                removeMember(_noMemberDN);

                // The resolved DNs fully replace the previous member values.
                _context.setAttributeValues(_memberAttribute, members);

                _log.info("Set " + members.length + " members to member group " + _entityCn);
            }
        }

        private void logMemberUpdate(String memberDn, boolean added)
        {
            _log.info((added ? "Added" : "Removed") + " member " + memberDn + (added ? " to" : " from")
                    + " member group " + _entityCn);
        }

        @Nonnull
        private DirContextAdapter createNewContext()
        {
            final DirContextAdapter context = new DirContextAdapter();
            context.setAttributeValue("objectclass", _objectClass);
            context.setAttributeValue("cn", _entityCn);
            // A new group starts with only the placeholder member, so it is never created without
            // one.
            context.setAttributeValue(_memberAttribute, _noMemberDN);

            return context;
        }

        private boolean personIsLastMemberInGroup(String personDn)
        {
            String[] memberAttributeValues = _context.getStringAttributes(_memberAttribute);
            // Uses exact string comparison, so a DN spelled differently from the stored value is
            // not recognised as the last member.
            return memberAttributeValues != null && memberAttributeValues.length == 1
                    && memberAttributeValues[0].equals(personDn);
        }

        private void addMember(String memberDn)
        {
            // Skips values that are already present, so a member is never stored twice.
            if (!hasMember(memberDn))
            {
                _context.addAttributeValue(_memberAttribute, memberDn);
            }
        }

        private boolean hasMember(String memberDn)
        {
            final String[] memberAttributeValues = _context.getStringAttributes(_memberAttribute);
            // An absent attribute (null) counts as not containing the member.
            return memberAttributeValues != null && Arrays.asList(memberAttributeValues).contains(memberDn);
        }

        private void removeMember(String memberDn)
        {
            _context.removeAttributeValue(_memberAttribute, memberDn);
        }
    }
}
