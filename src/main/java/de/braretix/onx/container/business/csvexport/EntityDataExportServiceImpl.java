/*
 * Builds the rows of a member CSV export: one string-keyed map per person, for all platform
 * persons or for the direct and inherited members of one entity. getMemberExportData drives
 * everything: it first decides through the authorization context which persons the caller may see,
 * then loads persons, profiles, roles and allowed actions in bulk, and then fills each row through
 * the add* helpers. Hidden persons still get a row with ID, name fields and entity data, but
 * external ID and email are replaced by a localized placeholder. Profile data becomes one column
 * per attribute and one bracketed column per section. The row keys come from ExportColumnKeys
 * names, "BASIC."-prefixed fields, and profile section and attribute names.
 */
package de.braretix.onx.container.business.csvexport;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.integration.persistence.EntityDataExportDAO;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributePeriod;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Provides business logic for retrieval of data for the CSV export.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityDataExportServiceImpl implements EntityDataExportService {
    /**
     * Joins the curly-bracketed block strings of one section; null entries are skipped rather than
     * printed.
     */
    private static final Joiner COMMA_JOINER = Joiner.on(',').skipNulls();
    /**
     * Joins multiple values of one attribute, and the attribute strings of one block, with
     * semicolons; null entries are skipped.
     */
    private static final Joiner SEMIKOLON_JOINER = Joiner.on(';').skipNulls();

    /**
     * The four FIELD_ constants are only used behind the "BASIC." prefix, so the real column keys
     * are, for example, "BASIC.birthday".
     */
    private static final String FIELD_BIRTHDAY = "birthday";
    private static final String FIELD_LOCALE_TIME = "localeTime";
    private static final String FIELD_ROLE_TITLE_SINGULAR = "roleTitleSingular";
    private static final String FIELD_ROLE_TITLE_PLURAL = "roleTitlePlural";

    /**
     * Wraps the joined values of one attribute block, e.g. "1;2;a" becomes "{1;2;a}".
     */
    private static final Function<String, String> ESCAPE_WITH_CURLY_BRACKET = new NullPermeableFunction<String, String>() {
        @Override
        protected String applySafe(final String input) {
            return "{" + input + "}";
        }
    };

    /**
     * Wraps the comma-joined blocks of one section, e.g. "{1;2;a},{3}" becomes "[{1;2;a},{3}]".
     */
    private static final Function<String, String> ESCAPE_WITH_SQUARE_BRACKET = new NullPermeableFunction<String, String>() {
        @Override
        protected String applySafe(final String input) {
            return "[" + input + "]";
        }
    };

    /**
     * Used to drop joined strings that end up blank, so empty attributes or blocks produce no
     * column.
     */
    private static final Predicate<String> NON_BLANK = new Predicate<String>() {
        @Override
        public boolean apply(final String input) {
            return !StringUtil.isBlank(input);
        }
    };

    @Autowired
    private EntityDataExportDAO _entityDataExportDAO;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityService _entityService;

    /**
     * Not required, so this may be null; getMemberExportData then uses an empty external-ID map
     * and no external ID column is written for anyone.
     */
    @Autowired(required = false)
    private PersonImportMappingDAO _personImportMappingDAO;

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private ProfileService _profileService;

    @Autowired
    private ProfileAttributeTranslationService _profileAttributeTranslationService;

    /**
     * Supplies the fallback time zone for persons that have none set; see addPersonVisibleData.
     */
    @Autowired
    private Settings _settings;

    @Autowired
    private ConfigFileService _configFileService;

    @Override
    public List<EntityExportData> getEntityExportData(final Date startCreateDate, final Date endCreateDate) {
        return _entityDataExportDAO.getEntityExportData(startCreateDate, endCreateDate);
    }

    /**
     * A null entity means a platform-wide export with no entity columns and no membership columns.
     * allPersonIds decides which rows exist and their order, and allMembers is only read when an
     * entity is given. Visibility is decided once, up front, and then gates profile data,
     * birthday, time zone, roles, external ID and email per row.
     */
    @Nonnull
    private ImmutableSet<ImmutableMap<String, String>> getMemberExportData(@Nullable final DBEntity entity,
                                                                           final ImmutableMultimap<PersonId, EntityMemberWithPerson> allMembers,
                                                                           final ImmutableSet<PersonId> allPersonIds,
                                                                           final AuthorizationCheckContextWithUserId authorizationContext) {


        final String locale = authorizationContext.getLocale();
        final ServerLocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(locale);

        final ImmutableSet<PersonId> visiblePersonIds = getVisiblePersonIds(allPersonIds, authorizationContext);

        final Map<PersonId, DBPerson> allPersons = _personService.getPersonsByIds(allPersonIds);

        // With the optional DAO absent, every visible person simply lacks the PERSON_EXTERNAL_ID
        // column.
        final Map<PersonId, String> externalPersonIds = _personImportMappingDAO != null ?
                _personImportMappingDAO.getExternalIds(allPersonIds) : ImmutableMap.of();
        final ImmutableSet.Builder<ImmutableMap<String, String>> result = ImmutableSet.builder();
        final PersonRolesClientTranslation personRolesTranslation = _personService.getRolesTranslation(locale);
        final DateFormatter dateFormatter = _i18nService.dateFormatter(locale);

        // Maps.filterKeys gives a live filtered view of allPersons, so only visible persons have
        // their profile items loaded.
        final Map<PersonId, DBPerson> visiblePersons = Maps.filterKeys(allPersons, Predicates.in(visiblePersonIds));
        final ImmutableMap<PersonId, ProfileItem> visibleProfileMap = _personService.getProfileItemsForPersons(visiblePersons);

        final ImmutableSet<PersonRole> allPersonRoles = _configFileService.getConfigFile().getAllPersonRoles();
        final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();

        // Keyed by Optional of a profile ID; the per-person lookup below uses
        // Optional.of(profileId), and an absent key yields an empty action set.
        final ImmutableSetMultimap<Optional<ProfileId>, Action> allowedActions =
                getAllowedActions(authorizationContext, visibleProfileMap, allPersonRoles);

        // Profile sections are fetched only for visible persons, so hidden persons never get
        // profile columns.
        final ImmutableListMultimap<ProfileId, ProfileSection> reactProfileAttributes =
                getVisibleProfileSections(visiblePersonIds, authorizationContext);

        final ImmutableMap<String, String> reactProfileTranslations = _profileAttributeTranslationService.getProfileAttributeTranslations(authorizationContext.getLocale());

        // Roles are loaded only for visible persons; addPersonRoles is only called for those.
        final ImmutableSetMultimap<PersonId, PersonRole> personRoles = _personRoleService.getPersonRoles(visiblePersonIds);

        // Every ID yields a row, including hidden persons and IDs with no DBPerson in allPersons;
        // for the latter only ID, placeholder or external ID, and entity columns can appear.
        for (final PersonId personId : allPersonIds) {
            final ImmutableMap.Builder<String, String> rowBuilder = ImmutableMap.builder();
            final DBPerson dbPerson = allPersons.get(personId);

            if (visiblePersonIds.contains(personId)) {
                final Iterable<ProfileSection> profileSections = reactProfileAttributes.get(personId.asProfileId());
                addProfileData(profileSections, reactProfileTranslations, dateFormatter, rowBuilder);
                addPersonVisibleData(dbPerson, localizedMessages, dateFormatter, rowBuilder);
                // If the caller lacks SEE_HIDDEN_ROLES on this profile, the configured hidden
                // roles are removed before the role column is written.
                addPersonRoles(personId, personRoles, personRolesTranslation, allowedActions.get(Optional.of(personId.asProfileId())), hiddenRoles, rowBuilder);
            }

            addPersonData(personId, dbPerson, visiblePersonIds, externalPersonIds, localizedMessages, rowBuilder);
            addEntityData(entity, personId, allMembers, localizedMessages, dateFormatter, rowBuilder);
            // ImmutableMap.Builder.build rejects duplicate keys. Profile section names, attribute
            // names, "BASIC." keys and ExportColumnKeys names must therefore not collide within
            // one row. Because the result is a set, two identical rows would collapse into one.
            result.add(rowBuilder.build());
        }

        return result.build();
    }

    @Nonnull
    private ImmutableSetMultimap<Optional<ProfileId>, Action> getAllowedActions(final AuthorizationCheckContext authorizationContext, final ImmutableMap<PersonId, ProfileItem> visibleProfileMap, final ImmutableSet<PersonRole> allPersonRoles) {
        // Builds one "modify roles" action per configured person role name. filter(Action.class)
        // keeps only results that are Actions. SEE_HIDDEN_ROLES is appended so a single
        // authorization call answers both questions for every visible profile.
        final ImmutableSet<Action> actions = FluentIterable.from(allPersonRoles)
                .transform(Role.TO_NAME)
                .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
                .filter(Action.class)
                .append(StaticAction.SEE_HIDDEN_ROLES)
                .toSet();
        // Returns, per profile, the subset of the requested actions the caller may perform.
        return authorizationContext.may(visibleProfileMap.values(), actions);
    }

    @Nonnull
    private ImmutableListMultimap<ProfileId, ProfileSection> getVisibleProfileSections(final ImmutableSet<PersonId> visiblePersonIds, final AuthorizationCheckContext authorizationContext) {
        // Profile sections are addressed by profile ID, so the person IDs are converted first.
        final ImmutableSet<ProfileId> visibleProfileIds = FluentIterable.from(visiblePersonIds)
                .transform(PersonId.AS_PROFILE_ID)
                .toSet();

        return _profileService.getVisibleSections(visibleProfileIds, authorizationContext);
    }

    @Override
    public ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(final AuthorizationCheckContextWithUserId authorizationContext) {
        // Platform export: no entity and no membership map, and the row set is every person ID
        // returned by the person service. copyOf drops any duplicate IDs.
        return getMemberExportData(null, ImmutableMultimap.<PersonId, EntityMemberWithPerson>of(),
                ImmutableSet.copyOf(_personService.getAllPersonIds(false, 0, Integer.MAX_VALUE)),
                authorizationContext);
    }

    @Override
    public ImmutableSet<ImmutableMap<String, String>> getEntityMemberExportData(final EntityId primaryEntityId,
                                                                                final AuthorizationContext authorizationContext) {
        // The export permission on the entity is checked before any member data is loaded.
        authorizationContext.check(primaryEntityId, StaticEntityAction.ENTITY_EXPORT_MEMBERS);
        final ImmutableMultimap<PersonId, EntityMemberWithPerson> allMembers = _entityMemberService
                .getEntityAndInheritedMembersByEntityId(primaryEntityId);
        // The rows are exactly the persons that are direct or inherited members; keySet removes
        // persons listed several times.
        return getMemberExportData(_entityService.getByIdNotNull(primaryEntityId),
                allMembers,
                allMembers.keySet(),
                authorizationContext);
    }

    /**
     * Writes the identity columns. PERSON_ID is always attempted. External ID and email are
     * written only for visible persons and are otherwise replaced by the localized secret
     * placeholder. Name, title and active flag are written whenever the person record exists,
     * visible or not.
     */
    private void addPersonData(final PersonId personId,
                               @Nullable final DBPerson dbPerson,
                               final ImmutableSet<PersonId> visiblePersonIds,
                               final Map<PersonId, String> externalPersonIds,
                               final ServerLocalizedMessages localizedMessages,
                               final ImmutableMap.Builder<String, String> result) {
        addOptionalColumnValue(result, ExportColumnKeys.PERSON_ID, personId.toString());
        if (visiblePersonIds.contains(personId)) {
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_EXTERNAL_ID, externalPersonIds.get(personId));
            if (dbPerson != null) {
                addOptionalColumnValue(result, ExportColumnKeys.PERSON_EMAIL, dbPerson.getEmail());
            }
        } else {
            // The same placeholder text goes into both columns, so a hidden person still shows
            // these columns, but without their values.
            final String secretItem = localizedMessages.basicConstants().secretItem();
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_EXTERNAL_ID, secretItem);
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_EMAIL, secretItem);
        }
        if (dbPerson != null) {
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_FULL_NAME, dbPerson.getFullName());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_ADDITIONAL_TITLE, dbPerson.getAdditionalTitle());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_FIRST_NAME, dbPerson.getFirstName());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_LAST_NAME, dbPerson.getLastName());
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_TITLE, dbPerson.getTitle());
            // The active flag becomes localized yes/no text, not a boolean.
            addOptionalColumnValue(result, ExportColumnKeys.PERSON_IS_ACTIVE,
                    dbPerson.isActive() ? localizedMessages.csvExportConstants().profileActiveYes()
                            : localizedMessages.csvExportConstants().profileActiveNo());
        }
    }

    /**
     * Entity columns come first and membership columns second; both are skipped when entity is
     * null.
     */
    private void addEntityData(@Nullable DBEntity entity,
                               PersonId personId,
                               ImmutableMultimap<PersonId, EntityMemberWithPerson> allMembers,
                               ServerLocalizedMessages localizedMessages,
                               DateFormatter dateFormatter,
                               ImmutableMap.Builder<String, String> result) {
        addOptionalColumnValues(result, entity, dateFormatter);
        if (entity != null) {
            addMembershipData(result, allMembers.get(personId), localizedMessages.entityConstants(entity.getType()));
        }
    }

    /**
     * Produces two kinds of columns from the visible profile sections. For example, take section
     * "S": block 1 has phone "1","2" and email "a", and block 2 has phone "3". Then column S is
     * "[{1;2;a},{3}]", phone is "1;2;3" and email is "a". Values are set-collected, so a repeated
     * value appears once per key.
     */
    private void addProfileData(final Iterable<ProfileSection> sections,
                                final Map<String, String> translations,
                                final DateFormatter dateFormatter,
                                final ImmutableMap.Builder<String, String> result) {

        // resultCollector gathers values per attribute name across all sections and blocks;
        // sectionCollector gathers one joined string per non-blank block, keyed by section name.
        final ImmutableSetMultimap.Builder<String, String> resultCollector = ImmutableSetMultimap.builder();
        final ImmutableSetMultimap.Builder<String, String> sectionCollector = ImmutableSetMultimap.builder();
        for (final ProfileSection section : sections) {
            for (final ProfileAttributeBlock block : section.getAttributeBlocks()) {
                // Per attribute name, the distinct values of this block in insertion order.
                final SetMultimap<String, String> blockColumns = collectBlockValues(block, translations, dateFormatter);
                resultCollector.putAll(blockColumns);
                final ImmutableList.Builder<String> joinedValuesBuilder = ImmutableList.builder();
                // Each attribute's values are semicolon-joined. Blank results are dropped so they
                // don't leave empty ";;" slots in the block string.
                for (final java.lang.Iterable<String> values : blockColumns.asMap().values()) {
                    final String joined = SEMIKOLON_JOINER.join(values);
                    if (NON_BLANK.apply(joined)) {
                        joinedValuesBuilder.add(joined);
                    }
                }
                final String joinedBlockAttributes = SEMIKOLON_JOINER.join(joinedValuesBuilder.build());
                if (NON_BLANK.apply(joinedBlockAttributes)) {
                    // A block with no non-blank values adds nothing to its section column.
                    sectionCollector.put(section.getName(), joinedBlockAttributes);
                }
            }
        }

        // Each section's block strings are curly-wrapped, comma-joined and square-wrapped;
        // sections without any non-blank block never reach this loop.
        for (final Map.Entry<String, Collection<String>> entry : sectionCollector.build().asMap().entrySet()) {
            final String escapedColumn = ESCAPE_WITH_SQUARE_BRACKET.apply(FluentIterable.from(entry.getValue())
                    .transform(ESCAPE_WITH_CURLY_BRACKET)
                    .join(COMMA_JOINER));
            if (NON_BLANK.apply(escapedColumn)) {
                result.put(entry.getKey(), escapedColumn);
            }
        }

        // Per-attribute columns are written after the section columns; each key holds all distinct
        // values of that attribute across the person's profile.
        for (final Map.Entry<String, Collection<String>> entry : resultCollector.build().asMap().entrySet()) {
            final String joined = SEMIKOLON_JOINER.join(entry.getValue());
            if (NON_BLANK.apply(joined)) {
                result.put(entry.getKey(), joined);
            }
        }
    }

    /**
     * Flattens one block into attribute name to values, calling the per-value overload for every
     * value of every attribute.
     */
    @Nonnull
    private ImmutableSetMultimap<String, String> collectBlockValues(final ProfileAttributeBlock block, final Map<String, String> translations, final DateFormatter dateFormatter) {
        final ImmutableSetMultimap.Builder<String, String> collector = ImmutableSetMultimap.builder();
        for (final ProfileAttribute attribute : block.getAttributes()) {
            for (final String value : attribute.getValues()) {
                collectBlockValues(attribute, value, translations, dateFormatter, collector);
            }
        }
        return collector.build();
    }

    private void collectBlockValues(final ProfileAttribute attribute, final String value, final Map<String, String> translations, final DateFormatter dateFormatter, final ImmutableSetMultimap.Builder<String, String> collector) {
        // Attribute types not listed here contribute no value.
        switch (attribute.getType()) {
            case CHECKRADIO:
            case SELECT:
            case DESCRIPTION:
                // Choice-like values are looked up in the translation map and kept raw when no
                // translation exists, e.g. an untranslated "opt1" stays "opt1".
                addOptionalColumnValue(collector, attribute.getName(), MoreObjects.firstNonNull(translations.get(value), value));
                break;
            case MONTH_YEAR_PERIOD:
                // The stored period string is parsed into from/to dates; both formatted dates go
                // under the attribute name, and an identical pair collapses into one set entry.
                final ProfileAttributePeriod period = ProfileAttributePeriod.fromMonthYearPeriodString(value);
                addOptionalColumnValue(collector, attribute.getName(), period, dateFormatter);
                break;
            case TEXT:
            case TEXT_PHONE:
            case TEXTAREA:
                // Free-text values are kept verbatim, including blank ones; blanks are only
                // filtered out after joining in addProfileData.
                addOptionalColumnValue(collector, attribute.getName(), value);
                break;
        }
    }

    /**
     * A null period, or a null from or to date, simply adds nothing for that part.
     */
    private void addOptionalColumnValue(final ImmutableSetMultimap.Builder<String, String> collector, final String key, @Nullable final ProfileAttributePeriod period, final DateFormatter dateFormatter) {
        if (period != null) {
            addOptionalColumnValue(collector, key, formatAsDayMonthYear(period.getFrom(), dateFormatter));
            addOptionalColumnValue(collector, key, formatAsDayMonthYear(period.getTo(), dateFormatter));
        }
    }

    /**
     * Only null is skipped here, unlike the map-builder overload, which also skips blank strings.
     */
    private void addOptionalColumnValue(final ImmutableSetMultimap.Builder<String, String> collector, final String key, @Nullable final String value) {
        if (value != null) {
            collector.put(key, value);
        }
    }

    @CheckForNull
    private String formatAsDayMonthYear(@Nullable final DateTime dateTime, final DateFormatter dateFormatter) {
        // Returns null for a missing date so that the caller skips it; otherwise the date is
        // formatted as a date only, without time.
        return dateTime != null ? dateFormatter.formatDate(dateTime.toDate()) : null;
    }

    /**
     * Adds name, start, end and time zone of the entity. Missing start or end dates become null
     * and are skipped by the string overload. The builder is returned for chaining.
     */
    @Nonnull
    private ImmutableMap.Builder<String, String> addOptionalColumnValues(final ImmutableMap.Builder<String, String> result,
                                                                         @Nullable final DBEntity entity,
                                                                         final DateFormatter formatter) {
        if (entity != null) {
            final DateWithoutTimezone startAt = entity.getStartAt();
            final DateWithoutTimezone endAt = entity.getEndAt();
            addOptionalColumnValue(result, ExportColumnKeys.ENTITY_NAME, entity.getName());
            addOptionalColumnValue(result, ExportColumnKeys.ENTITY_START_TIME, startAt == null ? null : formatter.formatDateTime(startAt));
            addOptionalColumnValue(result, ExportColumnKeys.ENTITY_END_TIME, endAt == null ? null : formatter.formatDateTime(endAt));
            addOptionalColumnValue(result, ExportColumnKeys.ENTITY_TIMEZONE, entity.getTimeZone());
        }
        return result;
    }

    @Nonnull
    private ImmutableMap.Builder<String, String> addOptionalColumnValue(final ImmutableMap.Builder<String, String> result, final ExportColumnKeys key,
                                                                        @Nullable final TimeZone value) {
        // A null time zone adds nothing; otherwise its display string is used.
        return value != null ? addOptionalColumnValue(result, key, value.getDisplayString()) : result;
    }

    @Nonnull
    private ImmutableMap.Builder<String, String> addOptionalColumnValue(final ImmutableMap.Builder<String, String> result,
                                                                        final ExportColumnKeys key,
                                                                        @Nullable final String value) {
        // Blank or null values add no entry, so a column appears only when it has content; the
        // column key is the enum constant's name.
        return !StringUtil.isBlank(value) ? result.put(key.name(), value) : result;
    }

    /**
     * MEMBER_STATUS lists the translated status roles of direct memberships only. MEMBER_ROLES
     * lists all translated direct roles, sorted, followed by the translated inherited roles,
     * sorted on their own. Both are comma-joined. For example, direct Admin plus inherited Member
     * gives the Admin label, then the inherited-Member label.
     */
    private void addMembershipData(final ImmutableMap.Builder<String, String> result,
                                   @Nullable final Iterable<EntityMemberWithPerson> memberData,
                                   final EntityConstants entityConstants) {
        if (memberData != null) {
            // Translation goes through the entity type's constants, so labels can differ between
            // entity types.
            final EntityMemberRoleTranslator entityMemberRoleTranslator = new EntityMemberRoleTranslator(entityConstants);
            final Joiner toListStringJoiner = Joiner.on(",");
            // Only roles in the union of member-status and event-status roles are counted as
            // status; other roles appear only in MEMBER_ROLES.
            addOptionalColumnValue(result, ExportColumnKeys.MEMBER_STATUS,
                    FluentIterable.from(FluentIterable.from(memberData)
                            .filter(EntityMember.DIRECT_MEMBER)
                            .transformAndConcat(EntityMember.GET_ROLES)
                            .filter(Predicates.in(Sets.union(EntityMemberRoles.ALL_MEMBER_STATUS, EntityMemberRoles.ALL_EVENT_STATUS)))
                            .transform(entityMemberRoleTranslator)
                            .toSortedList(Ordering.natural()))
                            .join(toListStringJoiner));
            addOptionalColumnValue(result, ExportColumnKeys.MEMBER_ROLES,
                    FluentIterable.from(FluentIterable.from(memberData)
                            .filter(EntityMember.DIRECT_MEMBER)
                            .transformAndConcat(EntityMember.GET_ROLES)
                            .transform(entityMemberRoleTranslator)
                            .toSortedList(Ordering.natural())).append(
                            FluentIterable.from(memberData)
                                    .filter(EntityMember.INHERITED_MEMBER)
                                    .transformAndConcat(EntityMember.GET_ROLES)
                                    .transform(new InheritedEntityMemberRoleTranslator(entityConstants))
                                    .toSortedList(Ordering.natural())
                    )
                            .join(toListStringJoiner));
        }
    }

    /**
     * Maps each member role to its localized label through the visitor; any role without an
     * override here falls back to getDefault.
     */
    public class EntityMemberRoleTranslator extends EntityMemberRole.DefaultVisitor<String> {
        private final EntityConstants _entityConstants;

        public EntityMemberRoleTranslator(@Nonnull final EntityConstants entityConstants) {
            _entityConstants = entityConstants;
        }

        @Override
        public String visitAdmin() {
            return _entityConstants.admin();
        }

        @Override
        public String visitCoAdmin() {
            return _entityConstants.coAdmin();
        }

        @Override
        public String visitMember() {
            return _entityConstants.member();
        }

        /**
         * Dynamic roles have no localized constant and are exported under their own name.
         */
        @Override
        public String visitDynamicRole(final EntityMemberRole role) {
            return role.getName();
        }

        @Override
        public String visitIsAttendingTheEvent() {
            return _entityConstants.attendEvent();
        }

        @Override
        public String visitIsNotAttendingTheEvent() {
            return _entityConstants.dontAttendEvent();
        }

        @Override
        public String visitIsMaybeAttendingTheEvent() {
            return _entityConstants.maybeAttendEvent();
        }

        @Override
        public String visitIsOnWaitinglistForEvent() {
            return _entityConstants.onWaitinglistOfEvent();
        }

        @Override
        public String visitRejected() {
            return _entityConstants.rejection();
        }

        @Override
        public String visitHasSentJoinRequest() {
            return _entityConstants.sendJoinRequest();
        }

        @Override
        public String visitHasInvitation() {
            return _entityConstants.invited();
        }

        @Override
        public String visitIsUndecided() {
            return _entityConstants.undecided();
        }

        @Override
        public String visitIsInvitedToEvent() {
            return _entityConstants.invitedToEvent();
        }

        @Override
        public String visitHasRejectedTheEventInvitation() {
            return _entityConstants.rejectedEventInvitation();
        }

        @Override
        protected String getDefault() {
            // Roles that are not handled yield an empty string, which is still joined into the
            // comma list.
            return "";
        }
    }

    /**
     * Inherited memberships get distinct labels only for admin, co-admin and member; all other
     * inherited roles yield an empty string.
     */
    public class InheritedEntityMemberRoleTranslator extends EntityMemberRole.DefaultVisitor<String> {
        private final EntityConstants _entityConstants;

        public InheritedEntityMemberRoleTranslator(@Nonnull final EntityConstants entityConstants) {
            _entityConstants = entityConstants;
        }

        @Override
        public String visitAdmin() {
            return _entityConstants.inheritedAdmin();
        }

        @Override
        public String visitCoAdmin() {
            return _entityConstants.inheritedCoAdmin();
        }

        @Override
        public String visitMember() {
            return _entityConstants.inheritedMember();
        }

        @Override
        protected String getDefault() {
            return "";
        }
    }

    /**
     * Writes the "BASIC." birthday and time zone columns of a visible person. A missing person
     * record writes nothing.
     */
    private void addPersonVisibleData(@Nullable DBPerson person,
                                      ServerLocalizedMessages localizedMessages,
                                      DateFormatter dateFormatter,
                                      ImmutableMap.Builder<String, String> result
    ) {
        if (person == null) {
            return;
        }
        final String prefix = "BASIC.";
        // Birthday.create gets the person's visibility setting as well, and a null result means no
        // birthday column.
        final Birthday birthday = Birthday.create(person.getBirthday(), person.getBirthdayVisibility());
        if (birthday != null) {
            result.put(prefix + FIELD_BIRTHDAY, birthday.format(dateFormatter));
        }
        // Falls back to the platform default time zone. firstNonNull throws if both are null, so
        // the default must be set.
        final TimeZone timeZone = MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone());
        result.put(prefix + FIELD_LOCALE_TIME, timeZone.getDisplayString());
    }

    /**
     * Writes one "BASIC." role column: the singular key for exactly one displayed role, the plural
     * key for two or more, and nothing when no role remains after hiding.
     */
    private void addPersonRoles(final PersonId personId,
                                final ImmutableSetMultimap<PersonId, PersonRole> personRoles,
                                final PersonRolesClientTranslation personRolesTranslation,
                                final ImmutableSet<Action> allowedActions, final ImmutableSet<PersonRole> hiddenRoles, final ImmutableMap.Builder<String, String> result) {
        final ImmutableSet<PersonRole> displayRoles = getRoles(personId, personRoles, hiddenRoles, allowedActions.contains(StaticAction.SEE_HIDDEN_ROLES));
        if (displayRoles.isEmpty()) {
            return;
        }

        final String prefix = "BASIC.";
        // For example, a person with roles A and B gets "BASIC.roleTitlePlural" with the
        // translated names joined by commas.
        final String roleLabel = displayRoles.size() == 1 ? FIELD_ROLE_TITLE_SINGULAR : FIELD_ROLE_TITLE_PLURAL;

        final ImmutableList<String> roles = AuthorityUtil.names(displayRoles).asList();
        final String translatedJoinedRoles = FluentIterable.from(roles)
                .transform(personRolesTranslation.translate())
                .join(Joiner.on(","));
        result.put(prefix + roleLabel, translatedJoinedRoles);
    }

    @Nonnull
    private ImmutableSet<PersonRole> getRoles(final PersonId personId, final ImmutableSetMultimap<PersonId, PersonRole> personRoles, final ImmutableSet<PersonRole> hiddenRoles, final boolean returnHidden) {
        // ImmutableSetMultimap.get returns an empty set for persons without roles, never null.
        final ImmutableSet<PersonRole> result = personRoles.get(personId);
        if (returnHidden) {
            return result;
        }
        // Without SEE_HIDDEN_ROLES, every role listed as hidden in the config file is removed.
        return result.stream().filter(role -> !hiddenRoles.contains(role)).collect(ImmutableSet.toImmutableSet());
    }

    @Nonnull
    private ImmutableSet<PersonId> getVisiblePersonIds(final ImmutableSet<PersonId> exportedUserIds, final AuthorizationCheckContextWithUserId authCtx) {
        // Each exported ID is wrapped as a profile-read role. The authorization context keeps only
        // those the caller holds, and the profile IDs it returns are mapped back to person IDs.
        final ImmutableSet<ProfileReadRole> profileReadRoles = exportedUserIds.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet());
        return FluentIterable.from(authCtx.filterRoles(profileReadRoles)).transform(ProfileId.TO_PERSON_ID).toSet();
    }
}
