/*
 * Defines the platform's runtime settings on a SuperopertyContainer and reads them back as typed
 * values. The constructor registers each setting with the container under a slash-separated path,
 * together with a converter class, an optional converter argument, help text and a default given
 * as a string. It keeps every returned Property handle in a final field. Getters read a handle's
 * current value on each call and coerce it through small static helpers into ints, booleans,
 * strings, enums, immutable collections or domain ids. Other getters return the Property itself,
 * so callers can read it later or attach change listeners; this class caches nothing.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.container.CollectionConverter;
import com.ellebex.superoperty.container.DateTimeConverter;
import com.ellebex.superoperty.container.EnumConverter;
import com.ellebex.superoperty.container.FilterTypeCollectionConverter;
import com.ellebex.superoperty.container.MenulinksConverter;
import com.ellebex.superoperty.converter.BooleanConverter;
import com.ellebex.superoperty.converter.ListConverter;
import com.ellebex.superoperty.converter.LongConverter;
import com.ellebex.superoperty.converter.RegexpCheckConverter;
import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.superoperty.PeriodConverter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;

public class SuperopertySettings implements Settings {

    /**
     * Path prefixes that group related settings in the container's tree. A setting's full key is
     * the prefix plus a slash and its own name, so renaming a prefix moves every setting under it
     * to a new key. Values already stored under the old key would then no longer be found.
     */
    private static final String PATH_STARTPAGE = "Settings/Startpage";
    private static final String PATH_LOGIN = "Settings/login";
    private static final String PATH_SEARCH = "Settings/Search";
    private static final String PATH_MENU = "Settings/Menu";
    private static final String PATH_EMAIL_PATTERN = "Settings/EmailPattern";
    private static final String PATH_REGISTRATION = "Settings/Registration";
    private static final String PATH_WORKSTREAM = "Settings/Workstream";
    private static final String PATH_BREADCRUMB = "Settings/Breadcrumb";
    private static final String PATH_PROFILE = "Settings/profile";
    private static final String PATH_CHAT = "Settings/Chat";
    private static final String PATH_WIKI = "Settings/Wiki";
    private static final String PATH_SUBSCRIPTIONS = "Settings/subscriptions";
    private static final String PATH_MOBILE = "Settings/mobile";
    private static final String PATH_RECOMMENDATION = "Settings/Recommendation";
    private static final String PATH_ADA = "Settings/Admin";
    private static final String PATH_DRIVE = "Settings/Drive";
    private static final String PATH_REST = "Settings/rest";
    private static final String PATH_ICONS = "Settings/Icons";
    private static final String PATH_DATA_RETENTION = "Settings/Data Retention";
    private static final String PATH_FEATURE_TOGGLE = "Settings/Feature Toggle";
    private static final String PATH_MAIL = "Settings/Mail";
    private static final String PATH_INVITATION = "Settings/Invitation";
    private static final String PATH_NOTIFICATION = "Settings/Notification";
    private static final String PATH_NEWS = "Settings/News";

    /**
     * Fixed icon dimensions in pixels. No container property backs them, so changing them needs a
     * code change, and they are served as-is by the two image icon getters.
     */
    private static final int IMAGE_ICON_SMALL_SIZE_X = 16;
    private static final int IMAGE_ICON_SMALL_SIZE_Y = 16;

    /**
     * One handle per registered setting. Each is assigned exactly once in the constructor and read
     * by the matching getter. A field added here must also be defined in the constructor, or the
     * class will not compile because the field is final.
     */
    private final Property _workstreamAggregateTimeLimit;
    private final Property _clientPollingInterval;
    private final Property _emailEnabled;
    private final Property _defaultTimeZone;
    private final Property _isProfileImageLegalAgreementRequired;
    private final Property _searchIndexFetchSize;
    private final Property _searchIndexQueueMaxminutesInProcess;
    private final Property _learnToRankEnabled;
    private final Property _learnToRankReRankDocCount;
    private final Property _indexPath;
    private final Property _searchSuggestQueryFields;
    private final Property _myContentTeaserCount;
    private final Property _pageMenuLinks;
    private final Property _showIcons;
    private final Property _registerEmailPattern;
    private final Property _emailBlacklist;
    private final Property _inviteEmailMaxMessageLength;
    private final Property _defaultSiteTitle;
    private final Property _systemMinDateYear;
    private final Property _systemMaxDateYear;
    private final Property _importPersonsEnabled;
    private final Property _importUserGroupsEnabled;
    private final Property _importQueueCronJobExpression;
    private final Property _failedImportResultRecipient;
    private final Property _importPassiveSubscriptionDefaultEntityIds;
    private final Property _importRecommendedSubscriptionDefaultEntityIds;
    private final Property _importMembershipDefaultEntityIds;
    private final Property _importDefaultStaticRoles;
    private final Property _migrationLdapExportCronJobExpression;
    private final Property _migrationBatchSize;
    private final Property _deactivateNotImportedUsersEnabled;
    private final Property _deactivateNotImportedUsersAfterDays;
    private final Property _deactivateNotImportedUsersCronJobExpression;
    private final Property _termsAcceptanceRequired;
    private final Property _additionalTermsAcceptanceRequired;
    private final Property _activationViaOptInEnabled;
    private final Property _defaultEntityId;
    private final Property _registrationAutoJoinEntityIds;
    private final Property _activeFilterTypes;
    private final Property _collapseToRestrictingFilters;
    private final Property _alwaysShowSearchContextFilter;
    private final Property _googleAnalyticsAccount;
    private final Property _registrationAutoJoinForParentEntitiesEnabled;
    private final Property _isClientLoggingEnable;
    private final Property _defaultLanguage;
    private final Property _favIcon;
    private final Property _searchContextShown;
    private final Property _showFooterPageTermsInSameWindow;
    private final Property _showFooterPageDataProtectionInSameWindow;
    private final Property _showFooterPageHelpInSameWindow;
    private final Property _showFooterPageImprintInSameWindow;
    private final Property _showFooterPagePressInSameWindow;
    private final Property _showFooterPageAboutInSametWindow;
    private final Property _showFooterPageArticleOfAssociationInSameWindow;
    private final Property _displayEntityTypeInBreadCrumbs;
    private final Property _modificationRestrictedPersonFields;
    private final Property _hiddenPersonFields;
    private final Property _newProfilesEnabled;
    private final Property _newAccountSettingsEnabled;
    private final Property _isPasswordResetEnabled;
    private final Property _adfsEnabled;
    private final Property _defaultPowerBarOption;
    private final Property _newChatMessagesEmailSenderCronExpr;
    private final Property _cleanupChatsAfter;
    private final Property _cleanupWikiAfter;
    private final Property _ordinaryUsersMayInviteMembers;
    private final Property _ordinaryUsersMayRecommendToMembers;
    private final Property _personIdForAdminTransfer;
    private final Property _mailReceivingRolesWhenProfileBlockedList;
    private final Property _inheritedSubscriptionForMembersOnJoin;
    private final Property _inheritedSubscriptionForAdminsOnJoin;
    private final Property _inheritedSubscriptionForMembersOnEntityUpdate;
    private final Property _inheritedSubscriptionForAdminsOnEntityUpdate;
    private final Property _showBirthdaysOnStartPage;
    private final Property _csvExportColumns;
    private final Property _registerPersonFields;
    private final Property _blockUserAfterRegistration;
    private final Property _workstreamReadPollingConfig;
    private final Property _workstreamReadMinDate;
    private final Property _workstreamReadPollRatio;
    private final Property _dataRetentionMinimumTime;
    private final Property _dataRetentionDeleteTaskCronExpr;
    private final Property _entityPreviewAmount;
    private final Property _sendPasswordResetCodeMailAfterRegistration;
    private final Property _drivePublicLinksEnabled;
    private final Property _driveDocumentMigrationDate;
    private final Property _driveUploadMaxFileSize;
    private final Property _superdriveEnabled;
    private final Property _nextSearchEnabled;
    private final Property _driveUploadAllowedMimeTypes;
    private final Property _historyCompactorCron;
    private final Property _deviceLockRequired;
    private final Property _mobileSupportedLegacyEntityTypes;
    private final Property _entityTypesToAddUsersAsMembersOnRecommendationTask;
    private final Property _notificationMailCron;
    private final Property _isAdaSSOConfigEnabled;
    private final Property _isUserImpersonationEnabled;
    private final Property _driveDeletionDelay;
    private final Property _newsDeletionDelay;
    private final Property _isScimEnabled;
    private final Property _isAuthorizationServerEnabled;

    /**
     * Every definition follows the same shape: path, converter class, converter argument (null
     * unless the converter needs a type name or pattern), help text and default. The container
     * owns the stored values, and this constructor only records the handles. Definition order does
     * not matter to the getters, because each getter reads one field independently.
     */
    public SuperopertySettings(final SuperopertyContainer container) {
        // @formatter:off

        this._workstreamReadPollingConfig = container.defineFinalProperty(
                PATH_WORKSTREAM + "/Workstream read polling config",
                EnumConverter.class, WorkstreamReadConfig.class.getName(),
                "Configure if clients shall actively poll for unread workstream entries, mark entities as unread in the UI only or if it is completely disabled. Consider setting \"Workstream read min date\" to current date, when enabling this from complete disabled state.",
                WorkstreamReadConfig.ENABLED.name()
        );

        // Stored as a long with default "1". The getter narrows it to an int, so values beyond the
        // int range would wrap.
        this._workstreamReadPollRatio = container.defineFinalProperty(
                PATH_WORKSTREAM + "/Workstream read poll ratio",
                LongConverter.class,
                null,
                "This ratio defines how many poll events are needed for a workstream read poll.",
                "1"
        );

        // The default is computed from the current time when this object is built, then turned
        // into the converter's string form. Two instances built at different moments therefore
        // carry different defaults; the stored value only stays stable once it is set explicitly.
        this._workstreamReadMinDate = container.defineFinalProperty(
                PATH_WORKSTREAM + "/Workstream read min date",
                DateTimeConverter.class,
                null,
                "This is the lower bound for workstream messages which are shown as unread. "
                        + "Change this value to current date, if you turn polling on or if you want to test.",
                new DateTimeConverter().convertFromObject(new DateTime()));

        // PeriodConverter turns the text default "12h" into a Joda Period. The getter later
        // converts it to a Duration, which only works for periods without months or years.
        this._workstreamAggregateTimeLimit = container.defineFinalProperty(
                PATH_WORKSTREAM + "/Workstream aggregate time limit",
                PeriodConverter.class,
                null,
                "Do not aggregate workstream messages when more than the specified period has passed between creation of the two message.",
                "12h");

        // Seconds between client polls. Per its help text, 0 switches polling off, so consumers
        // must treat 0 as a flag rather than as a divisor or a delay.
        this._clientPollingInterval = container.defineFinalProperty(
                "Settings/Client polling interval",
                LongConverter.class,
                null,
                "The interval for polling from the client (in seconds). "
                        + "An interval of 0 deactivates the polling completely.",
                "60");

        // Boolean switches like this one are read through asBoolean. Any stored value other than
        // Boolean.TRUE, null included, counts as false.
        this._emailEnabled = container.defineFinalProperty(
                "Settings/email enabled",
                BooleanConverter.class,
                null,
                "true, if the system should send emails (e.g. notification emails etc.)",
                "true");

        // The path segment, the help text and the getter name differ in wording. The key that is
        // actually stored is the first argument.
        this._isProfileImageLegalAgreementRequired = container.defineFinalProperty(
                "Settings/enableProfileImageLegalAgreement",
                BooleanConverter.class,
                null,
                "enableProfileImageLegalAgreement",
                "false");

        // Batch size for fetching entries during search indexing. It is stored as a long and
        // narrowed to int by getSearchIndexFetchSize.
        this._searchIndexFetchSize = container.defineFinalProperty(
                PATH_SEARCH + "/max indexing fetch size",
                LongConverter.class,
                null,
                "Max fetch size of entries used during indexing solr",
                "1000");

        // Minutes an indexing item may stay in process before it is retried. The default of 60
        // means one hour.
        this._searchIndexQueueMaxminutesInProcess = container.defineFinalProperty(
                PATH_SEARCH + "/max minutes in process",
                LongConverter.class,
                null,
                "Max time in minutes an item should be in process before the search indexer will retry to index this item",
                "60");

        // Uses the same EnumConverter pattern as the workstream config. If the stored value can be
        // neither cast nor parsed, getLearnToRankEnabled falls back to DISABLED, not to the
        // ENABLED default given here.
        this._learnToRankEnabled = container.defineFinalProperty(
                PATH_SEARCH + "/learn to rank enabled",
                EnumConverter.class,
                LearnToRankToggleValue.class.getName(),
                "Enable the learn to rank search feature. If enabled, user identifiable search tracking is also enabled.",
                LearnToRankToggleValue.ENABLED.name());

        // Count of top documents that are re-ranked. It is read as an int, so the default of 1000
        // passes through unchanged.
        this._learnToRankReRankDocCount = container.defineFinalProperty(
                PATH_SEARCH + "/learn to rank re-rank document count",
                LongConverter.class,
                null,
                "Define the count of the top documents we want to re-rank during applying learn to rank.",
                "1000");

        // Despite the field name, this is a boolean switch read by isIndexPathEnabled. The default
        // "false" keeps the feature off.
        this._indexPath = container.defineFinalProperty(
                PATH_SEARCH + "/index path",
                BooleanConverter.class,
                null,
                "Enable the ability to search in the path (taxonomy) of elements. Activating this feature may severely impact performance (aka deadly sin)!",
                "false");

        // A space-separated string that is returned verbatim by getSuggestSearchQueryFields;
        // nothing in this class splits or checks it.
        this._searchSuggestQueryFields = container.defineFinalProperty(
                PATH_SEARCH + "/suggest query fields",
                SimpleStringConverter.class,
                null,
                "Defines the qf-Parameter of the solr search that is executed for "
                        + "typeahead searches in Sample Platform. Only change this value, if you know what you are doing.",
                "name name_substring");

        // The default is built from two custom link definitions and serialized by
        // MenulinksConverter into its stored form. Both links sit at level 0, are always expanded,
        // are tied to the "LOGGED_IN" value and carry labels keyed by language code.
        // getPageMenuLinks later copies the converted collection into an ImmutableList.
        this._pageMenuLinks = container.defineFinalProperty(
                PATH_MENU + "/menu links",
                MenulinksConverter.class,
                null,
                "A list of links which are shown in the upper part of the left navigation of the Page/News app.",
                MenulinksConverter.convertFromObject(ImmutableList.of(
                new CustomMenuLinkDefinition(
                        new MenuLinkLevel(0, ExpandStatus.ALWAYS_EXPANDED),
                        ImmutableSet.of("LOGGED_IN"),
                        IconType.LINK,
                        "#/people/users",
                        ImmutableMap.of("de", "Nutzer", "en", "Users")),
                new CustomMenuLinkDefinition(
                        new MenuLinkLevel(0, ExpandStatus.ALWAYS_EXPANDED),
                        ImmutableSet.of("LOGGED_IN"),
                        IconType.LINK,
                        "#/people/groups",
                        ImmutableMap.of("de", "Gruppen", "en", "Groups")))));

        // Read by showIcons. It defaults to false, so icons stay hidden until the setting is
        // switched on.
        this._showIcons = container.defineFinalProperty(
                PATH_ICONS + "/show icons",
                BooleanConverter.class,
                null,
                "Should Juco display first level menu icons and icons for the origin type in microblog header?",
                "false");

        // ListConverter restricts the choices to what TimeZoneListProvider supplies. The default
        // is the GERMANY constant's name, and getDefaultTimeZone also falls back to GERMANY when
        // the value cannot be turned into a TimeZone.
        this._defaultTimeZone = container.defineFinalProperty(
                "Settings/Default Timezone",
                ListConverter.class,
                TimeZoneListProvider.class.getName(),
                "defines the default timezone of the platform",
                TimeZone.GERMANY.name());

        // Wildcard list text, default "*". It is returned raw by getRegisterEmailPattern and
        // compiled on every call to getRegisterEmailPatternRegEx or getEmailPatternRegEx.
        this._registerEmailPattern = container.defineFinalProperty(
                PATH_EMAIL_PATTERN + "/register email pattern",
                SimpleStringConverter.class,
                null,
                "defines which email addresses are allowed to sign up. Use '*' and '?' as wildcards and ' ', ',' or ';'\n" +
                        "to separate emails. e.g. '*@company.example' or '*@*google.com, *@yahoo.com, jane.doe@mail.example'.\n" +
                        "Use '*' to allow every email or '' to allow no email.",
                "*");

        // The default is an empty string. getEmailBlacklistPattern maps null or empty to a null
        // Pattern, so callers must handle null when no blacklist is set.
        this._emailBlacklist = container.defineFinalProperty(
                PATH_EMAIL_PATTERN + "/invite email blacklist",
                SimpleStringConverter.class,
                null,
                "defines which email addresses are filtered out when sending external invites. Use '*' and '?' as wildcards and ' ', ',' or ';'\n" +
                        "to separate emails. e.g. '*@example.com' Use '' to disable the blacklist. ",
                "");

        // Maximum invitation message length in characters, read as an int. The default of 10000
        // matches the fixed value that getMaxDirectMessageLength returns, but the two are
        // independent.
        this._inviteEmailMaxMessageLength = container.defineFinalProperty(
                PATH_INVITATION + "/invite email max message length",
                LongConverter.class,
                null,
                "The maximum number of characters in an invitation email. Default is 10000, but should be much lower " +
                        "for open platforms like cloud.sample-platform.example",
                "10000");

        // Plain string returned as-is by getDefaultSiteTitle.
        this._defaultSiteTitle = container.defineFinalProperty(
                "Settings/Default Title",
                SimpleStringConverter.class,
                null,
                "The default title of platform",
                "Sample Platform");

        // Lower and upper year bounds for date widgets. Unlike most numeric settings, they are
        // read through asInteger, so a null value reaches callers as null instead of failing.
        this._systemMinDateYear = container.defineFinalProperty(
                "Settings/min selectable system date Year",
                LongConverter.class,
                null,
                "The min. year we are accepted in the date time select Widgets.\n" +
                        "These Widgets are use in appointments during creating and filtering.",
                "1950");

        this._systemMaxDateYear = container.defineFinalProperty(
                "Settings/max selectable system date Year",
                LongConverter.class,
                null,
                "The max. year we are accepted in the date time select Widgets.\n" +
                        "These Widgets are use in appointments during creating and filtering.",
                "2050");

        // Default 1. getDefaultEntityId maps any negative value, not just -1, to null. For
        // example, 7 yields an EntityId of 7, while -1 and -5 both yield null.
        this._defaultEntityId = container.defineFinalProperty(
                PATH_REGISTRATION + "/Default Entity Id",
                LongConverter.class,
                null,
                "Defines the default entity id for registration.\n" +
                        "A new registered user without an explicitly selected entity will become a member of this entity.\n" +
                        "If you don't want to define a default entity, use the id -1.",
                "1");
        
        // CollectionConverter turns the stored text into a collection, and the empty default means
        // nobody is auto-joined. Its getter returns the raw strings without parsing them, because
        // the help text allows entity type names such as NETWORK next to numeric ids.
        this._registrationAutoJoinEntityIds = container.defineFinalProperty(
                "Settings/registration auto join entities",
                CollectionConverter.class,
                null,
                "Your can define entity id in this list. \n"
                        + "Users who will register a new account will automatically join \n"
                        + "the entities you have define here. If you want to automatically join to all entities of type network,\n"
                        + "enter NETWORK instead an entity id. Attion: only use the all NETWORK or other entity type options, if you are\n"
                        + "sure, that the amount of this entity type is not too big. Too much automatically invitation may cause\n"
                        + "performance issues. Available entity types are:\n"
                        + "NETWORK, GROUP, WIKI, APPOINTMENT, PUBLICATION",
                "");

        // FilterTypeCollectionConverter holds names such as "ALL". getActiveFilterTypes maps each
        // name through FilterTypes.VALUE_OF_FUNCTION and drops any that map to null. With the
        // default, that gives three filter types.
        this._activeFilterTypes = container.defineFinalProperty(
                PATH_SEARCH + "/active filter types",
                FilterTypeCollectionConverter.class,
                null,
                "A comma separated list of filter types available for the search. The values defined here are always shown to the user in the filter box. \n"
                        + "Possible values are: \n"
                        + "ALL,PROFILES,DOCUMENTS,POST,WORKSTREAMS,CHATS,ENTITY_*.\n"
                        + "To include certain entity types in this list use the notation ENTITY_* and replace '*' with the entity name defined in the configuration file.",
                "ALL,PROFILES,DOCUMENTS");

        // Boolean search panel switches, each read by its own getter through asBoolean.
        this._collapseToRestrictingFilters = container.defineFinalProperty(
                PATH_SEARCH + "/collapse to restricting filters",
                BooleanConverter.class,
                null,
                "If enabled the show less link in the search filter panel will collapse all unrestricting filters and show only filters which are limiting the result. If disabled collapse will hide all filters.",
                "false");

        this._alwaysShowSearchContextFilter = container.defineFinalProperty(
                PATH_SEARCH + "/always show search context filter",
                BooleanConverter.class,
                null,
                "If enabled: Always show my search context filter and the entity search context filter",
                "false");

        // The switch is exposed twice: as a boolean through isImportPersonsEnabled and as the raw
        // Property through getImportPersonsEnabledProperty, for callers that react to changes.
        this._importPersonsEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/import persons enabled",
                BooleanConverter.class,
                null,
                "Switch for enabling a data import of persons from external sources.",
                "false");

        // Entity id lists for imports, each with an empty default. asEntityIdSet parses every
        // entry with EntityId.parse and drops the entries it returns null for. The help text's
        // example "1,4711" would give two ids.
        this._importMembershipDefaultEntityIds = container.defineFinalProperty(
                "Settings/Migration/Import/person import membership default entity ids",
                CollectionConverter.class,
                null,
                "Specifies a list of entity ids that are used as defaultEntities in membership imports (if not explicitly deactivated in membership import). Example: 1,4711.",
                "");

        this._importPassiveSubscriptionDefaultEntityIds = container.defineFinalProperty(
                "Settings/Migration/Import/person import passive subscription default entity ids",
                CollectionConverter.class,
                null,
                "Specifies a list of entity ids that are used as defaultEntities in passive subsciption imports (if not explicitly deactivated in subscription import). Example: 1,4711.",
                "");

        this._importRecommendedSubscriptionDefaultEntityIds = container.defineFinalProperty(
                "Settings/Migration/Import/person import recommended subscription default entity ids",
                CollectionConverter.class,
                null,
                "Specifies a list of entity ids that are used as defaultEntities in recommended subsciption imports (if not explicitly deactivated in subscription import). Example: 1,4711.",
                "");

        // Static role names are kept as strings. getImportDefaultStaticRoles copies them into an
        // ImmutableSet, so duplicates collapse.
        this._importDefaultStaticRoles = container.defineFinalProperty(
                "Settings/Migration/Import/person import default static roles",
                CollectionConverter.class,
                null,
                "Specifies a list of static roles that are used as default roles in static role imports. Example: INTERN.",
                "");

        this._importUserGroupsEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/import user groups enabled",
                BooleanConverter.class,
                null,
                "Switch for enabling a data import of user groups from external sources.",
                "false");

        // Unlike most toggles, it has no boolean getter here. isScimEnabled returns the Property
        // itself, despite its name.
        this._isScimEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/scim enabled",
                BooleanConverter.class,
                null,
                "Enables SCIM endpoints/configuration",
                "false");

        // Six-field cron text, where the fields are seconds, minutes, hours, day of month, month
        // and day of week. The key ends with a trailing space, so any lookup by path must include
        // it. It is exposed both as a string and as the Property.
        this._importQueueCronJobExpression = container.defineFinalProperty(
                "Settings/Migration/Import/import queue cron job expression ",
                SimpleStringConverter.class,
                null,
                "The cron job expresssion for the import queue. The format is <sec.> <min.> <hour> <day of month> <month> <day of week>. "
                        + "The default is \"0 30 6 * * ?\" which is every day, 6:30 in the morning."
                        + "An empty value will import never",
                "0 30 6 * * ?");

        // Recipient address for import failure notices. It defaults to empty and is returned
        // through asString without any check.
        this._failedImportResultRecipient = container.defineFinalProperty(
                "Settings/Migration/Import/failed import result recipient",
                SimpleStringConverter.class,
                null,
                "E-Mail address of the user that should be notified should the import fail.",
                "");

        // Shared by export and import. It is read as an int by getMigrationBatchSize, and the
        // default of 1000 fits easily.
        this._migrationBatchSize = container.defineFinalProperty(
                "Settings/Migration/migration batch size",
                LongConverter.class,
                null,
                "The batch size for fetching persons for the  export and import",
                "1000");

        this._deactivateNotImportedUsersEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/deactivate not imported users enabled",
                BooleanConverter.class,
                null,
                "Should users that have not been imported for a specific time (see \"deactivate not imported users after days\") be deactivated?",
                "false");

        // Day count read as an int, with a default of 30. It only matters to callers that also
        // check the enabled switch above.
        this._deactivateNotImportedUsersAfterDays = container.defineFinalProperty(
                "Settings/Migration/Import/deactivate not imported users after days",
                LongConverter.class,
                null,
                "The number of days after which users that are"
                        + " no longer imported should be deactivated.",
                "30");

        // Cron text with the same six-field format. Only its Property is exposed, through
        // getDeactivateNotImportedUsersCronJobExpressionProperty, and no string getter reads it.
        this._deactivateNotImportedUsersCronJobExpression = container.defineFinalProperty(
                "Settings/Migration/Import/deactivate not imported users cron",
                SimpleStringConverter.class,
                null,
                "The cron job expresssion for deactivating users that are no longer imported.\n" +
                        "The format is <sec.> <min.> <hour> <day of month> <month> <day of week>.\n" +
                        "The default is \"0 0 6 * * ?\" which is every day, 6 o'clock in the morning.\n" +
                        "An empty value will run never.\n",
                "0 0 6 * * ?");

        // "0 * 8-22 * * ?" fires at second 0 of every minute from hour 8 through hour 22. Like the
        // import cron, the key ends with a trailing space.
        this._migrationLdapExportCronJobExpression = container.defineFinalProperty(
                "Settings/Migration/Export/ldap export cron job expression ",
                SimpleStringConverter.class,
                null,
                "The cron job expression for the ldap export (s m h dom mon dow). Empty to disable.",
                "0 * 8-22 * * ?");

        // Read through getStringValue instead of a cast, unlike most string settings here. Either
        // way, the empty default reaches the caller.
        this._googleAnalyticsAccount = container.defineFinalProperty(
                "Settings/google analytics account",
                SimpleStringConverter.class,
                null,
                "Enter your google analytics account here (e.g. 'UA-XXXXXXX-XX')",
                "");

        // Registration switches. Each is read as a boolean, where anything other than a stored
        // Boolean.TRUE means false.
        this._additionalTermsAcceptanceRequired = container.defineFinalProperty(
                PATH_REGISTRATION + "/additional terms acceptance required",
                BooleanConverter.class,
                null,
                "Switch to make the acceptance of additional terms within the registration mandatory.",
                "false");

        this._termsAcceptanceRequired = container.defineFinalProperty(
                PATH_REGISTRATION + "/terms acceptance required",
                BooleanConverter.class,
                null,
                "Switch to make the acceptance terms within the registration mandatory.",
                "false");

        this._activationViaOptInEnabled = container.defineFinalProperty(
                PATH_REGISTRATION + "/activation via opt-in enabled",
                BooleanConverter.class,
                null,
                "Switch to enable the activation via opt-in for a new registered account. "
                        + "If set to true, the usermust click on the link in the received activation email to "
                        + "activate his account after registration.",
                "false");

        // One of the few registration switches that default to "true".
        this._registrationAutoJoinForParentEntitiesEnabled = container.defineFinalProperty(
                PATH_REGISTRATION + "/registration auto join for parent entities enabled",
                BooleanConverter.class,
                null,
                "Switch to enable automatic join to parent entities during registration.",
                "true");

        this._isClientLoggingEnable = container.defineFinalProperty(
                "Settings/client logging",
                BooleanConverter.class,
                null,
                "True, if you want get javascript logging on client side",
                "false");

        // Language code returned verbatim by defaultLanguage through getStringValue.
        this._defaultLanguage = container.defineFinalProperty(
                "Settings/default language",
                SimpleStringConverter.class,
                null,
                "The default language we used, if we got an unknown language",
                "de");

        // Relative URL default, returned through getStringValue by getFavIconUrl.
        this._favIcon = container.defineFinalProperty(
                "Settings/favIcon/url",
                SimpleStringConverter.class,
                null,
                "The Url of the favIcon",
                "/toro/www/favicon.png");

        this._searchContextShown = container.defineFinalProperty(
                PATH_SEARCH + "/show search context",
                BooleanConverter.class,
                null,
                "Show the search context on the search page?",
                "false");

        // Seven footer switches, all defaulting to true, each with its own getter. The about-page
        // field name is spelled "Sametwindow"; its getter isShowFooterPageAboutInSameWindow reads
        // that field.
        this._showFooterPageTermsInSameWindow = container.defineFinalProperty(
                "Settings/footer/show terms in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the terms page in the same browser window.",
                "true");

        this._showFooterPageDataProtectionInSameWindow = container.defineFinalProperty(
                "Settings/footer/show data protection in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the data protection page in the same browser window.",
                "true");

        this._showFooterPageHelpInSameWindow = container.defineFinalProperty(
                "Settings/footer/show help page in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the help page in the same browser window.",
                "true");

        this._showFooterPageImprintInSameWindow = container.defineFinalProperty(
                "Settings/footer/show imprint page in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the imprint page in the same browser window.",
                "true");

        this._showFooterPagePressInSameWindow = container.defineFinalProperty(
                "Settings/footer/show press page in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the press page in the same browser window.",
                "true");

        this._showFooterPageAboutInSametWindow = container.defineFinalProperty(
                "Settings/footer/show about page in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the about page in the same browser window.",
                "true");

        this._showFooterPageArticleOfAssociationInSameWindow = container.defineFinalProperty(
                "Settings/footer/show article of association page in same window",
                BooleanConverter.class,
                null,
                "True if you want to open the article of association page in the same browser window.",
                "true");
        
        // Read by isDisplayEntityTypeInBreadCrumbs and defaults to false.
        this._displayEntityTypeInBreadCrumbs = container.defineFinalProperty(
                PATH_BREADCRUMB + "/display entity type in breadcrumbs",
                BooleanConverter.class,
                null,
                "True if you want to display the entity type in the breadcrumbs of entities pages",
                "false");

        // Returned as an ImmutableList, so the configured order and any duplicates are kept.
        this._modificationRestrictedPersonFields = container.defineFinalProperty(
                PATH_PROFILE + "/modificationRestrictedPersonFields",
                CollectionConverter.class,
                null,
                "Contains the list of person fields that are not allowed to be modified by the user.\n" +
                        "as defined in de.braretix.onx.person.model.PersonFields.",
                "");

        // Unlike the restricted-fields list, this one is returned as an ImmutableSet. The default
        // string lists seven comma-separated field keys, and any repeated entry would appear once.
        this._hiddenPersonFields = container.defineFinalProperty(
                PATH_PROFILE + "/hiddenPersonFields",
                CollectionConverter.class,
                null,
                "Contains a list of person fields that are not visible to users.",
                "person.home-city,person.current-city,person.home-country,person.current-country,person.title,person.additionalTitle,person.timezone");

        // Feature toggles under the shared toggle prefix, both defaulting to true and read through
        // asBoolean.
        this._newProfilesEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/people/new profiles enabled",
                BooleanConverter.class,
                null,
                "Does not need GWT for profiles anymore and uses the new profile frontend in the People App.",
                "true");
        
        this._newAccountSettingsEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/people/new account settings page enabled",
                BooleanConverter.class,
                null,
                "Does not need GWT for account settings anymore and uses the new profile frontend in the People App.",
                "true");

        // Login switches. ADFS is exposed both as a boolean and through two getters that return
        // the same Property.
        this._isPasswordResetEnabled = container.defineFinalProperty(
                PATH_LOGIN + "/isPasswordResetEnabled",
                BooleanConverter.class,
                null,
                "Set this property to true if password reset functionality is enabled.",
                "true");

        this._adfsEnabled = container.defineFinalProperty(
                PATH_LOGIN + "/ADFS enabled",
                BooleanConverter.class,
                null,
                "Set this property to true, to enable ADFS SSO",
                "false");

        // Boolean default setting for the powerbar, read by defaultPowerBarOption.
        this._defaultPowerBarOption = container.defineFinalProperty(
                PATH_PROFILE + "/defaultPowerBarOption",
                BooleanConverter.class,
                null,
                "defines the default setting of the powerbar",
                "false");

        this._ordinaryUsersMayInviteMembers = container.defineFinalProperty(
                "Settings/ordinary users may invite members",
                BooleanConverter.class,
                null,
                "Indicates whether non-admins of an entity may invite all the members of that entity into another entity. "
                        + "If false then only admins and the super-admin may do this.",
                "true");

        // -1 means no transfer. getPersonIdForAdminTransfer compares against exactly -1, so other
        // negative values are still passed to PersonId.valueOf.
        this._personIdForAdminTransfer = container.defineFinalProperty(
                PATH_PROFILE + "/personIdForAdminTransfer",
                LongConverter.class,
                null,
                "The id of the person to transfer the admin rights to when deleting a person with admin rights.\n" +
                        "If = -1 no transfer will be performed.",
                "-1");

        // Role names returned as an ImmutableList, in the configured order. The default holds the
        // single entry "SUPERADMIN".
        this._mailReceivingRolesWhenProfileBlockedList = container.defineFinalProperty(
                PATH_PROFILE + "/mailReceiversWhenProfileIsSetBlocked",
                CollectionConverter.class,
                null,
                "A list of role names. All persons who are in at least one of these roles will receive a notification email\n" +
                        "when an arbitrary person is set blocked.\n" +
                        "The role names to be entered must match the role names as stated in database table 'person_roles'.",
                "SUPERADMIN");

        // Cron default "0 0 7 * * ?" fires daily at 07:00:00. Only the Property is exposed, so the
        // scheduling code reads or watches it directly.
        this._newChatMessagesEmailSenderCronExpr = container.defineFinalProperty(
                PATH_CHAT + "/newChatMessagesEmailSenderCronExpr",
                SimpleStringConverter.class,
                null,
                "The cron job expression for the unread chat message email sender (seconds minutes hours day_of_month month day_of_week)\n" +
                        "See also: http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
                "0 0 7 * * ?");

        // The day counts are stored as strings, not longs, so whoever reads the returned Property
        // must parse them. The wiki value's help text gives negative, zero and positive values
        // distinct meanings.
        this._cleanupChatsAfter = container.defineFinalProperty(
                PATH_CHAT + "/cleanupChatsAfter",
                SimpleStringConverter.class,
                null,
                "Cleanup deleted Opticon Chats after x days",
                "90");

        this._cleanupWikiAfter = container.defineFinalProperty(
                PATH_WIKI + "/cleanupWikiAfter",
                SimpleStringConverter.class,
                null,
                "Cleanup deleted Wiki Articles/Chapters/Wikis:\n" +
                        "negative values = disabled\n" +
                        "0 value = enabled and delete immediately\n" +
                        "positive values = enabled and delete after x days",
                "-1");

        // Four subscription inheritance switches, split by members versus admins and by join
        // versus entity update. All default to false and are read through asBoolean.
        this._inheritedSubscriptionForMembersOnJoin = container.defineFinalProperty(
                PATH_SUBSCRIPTIONS + "/auto/member/on join",
                BooleanConverter.class,
                null,
                "Defines whether a new member of an entity should be subscribed to all entities that inherit this new member as well",
                "false");

        this._inheritedSubscriptionForAdminsOnJoin = container.defineFinalProperty(
                PATH_SUBSCRIPTIONS + "/auto/admin/on join",
                BooleanConverter.class,
                null,
                "Defines whether a new admin or co-admin of an entity should be subscribed to all entities that inherit this new co-admin as well",
                "false");

        this._inheritedSubscriptionForMembersOnEntityUpdate = container.defineFinalProperty(
                PATH_SUBSCRIPTIONS + "/auto/member/on entity update",
                BooleanConverter.class,
                null,
                "Defines whether a change to the inheritence tree of entities should also subscribe any newly inherited members",
                "false");

        this._inheritedSubscriptionForAdminsOnEntityUpdate = container.defineFinalProperty(
                PATH_SUBSCRIPTIONS + "/auto/admin/on entity update",
                BooleanConverter.class,
                null,
                "Defines whether a change to the inheritence tree of entities should also subscribe any newly inherited co-admins",
                "false");

        // RegexpCheckConverter gets a pattern built from ShowBirthdayOption's constants. The
        // pattern's leading empty alternative also accepts an empty value.
        // getShowBirthdaysOnStartPage falls back to FRIENDS, not to the PLATFORM default, when the
        // value cannot be resolved.
        this._showBirthdaysOnStartPage = container.defineFinalProperty(
                PATH_STARTPAGE +  "/showBirthdaysOnStartPage",
                RegexpCheckConverter.class,
                regexForEnum(ShowBirthdayOption.class),
                "define which users can be shown in the birthday widget, possible values are:\n" +
                        "PLATFORM - all users of the platform are shown\n" +
                        "FRIENDS - only friends are shown\n" +
                        "NONE - the widget is not shown\n",
                ShowBirthdayOption.PLATFORM.name());

        // Teaser count read as an int, with a default of 100.
        this._myContentTeaserCount = container.defineFinalProperty(
                PATH_MENU + "/'my contents' teaser count",
                LongConverter.class,
                null,
                "Defines how many teasers are displayed in the 'my contents' section of the left menu.",
                "100");

        // The column list's order is kept: getCSVExportColumns returns an ImmutableList, so the
        // default's 16 entries come back in the order written.
        this._csvExportColumns = container.defineFinalProperty(
                "Settings/CSV export columns",
                CollectionConverter.class,
                null,
                "Defines the list of fields that shall be exported into the CSV file that can be generated in the member "
                        + "settings of each entity",
                "ENTITY_NAME,PERSON_ID,PERSON_FIRST_NAME,PERSON_LAST_NAME,BASIC.profileStatusLabel,PERSON_IS_ACTIVE,MEMBER_STATUS,email,tel,mobile,fax,room,building,street,plz,city");

        // Boolean setting that decides whether non-admins may recommend an entity to all members.
        // It is read by isOrdinaryUsersMayRecommendToMembers.
        this._ordinaryUsersMayRecommendToMembers = container.defineFinalProperty(
                PATH_RECOMMENDATION + "/ordinary users may recommend to members",
                BooleanConverter.class,
                null,
                "Indicates whether non-admins of an entity may recommend another entity to all the members of that entity. "
                        + "If\n false then only admins and the super-admin may do this.",
                "true");

        // Entity type names are resolved by asEntityTypeSet, which drops names that
        // getEntityTypeByName cannot match. With the empty default, the result is an empty set.
        this._entityTypesToAddUsersAsMembersOnRecommendationTask = container.defineFinalProperty(
                PATH_RECOMMENDATION + "/entities to add users as members upon recommendation task",
                CollectionConverter.class,
                null,
                "If an entity of the types listed here is recommended to users, who are not allowed to see the recommended entity,\n"
                        + "these users are added to the member list of the recommended entity.\n"
                        + "This is done in order to ensure that the users can see the entity.\n"
                        + "They are not added if they can already read the entity details without membership.\n"
                        + "Be careful with this setting as the adding of new members might not be obvious to the users of the recommendation feature.\n"
                        + "The list is comma separated, e.g. NETWORK,GROUP\n"
                        + "By default users are not added as members for any entity type.",
                "");

        // Returned as an ImmutableList, so the default's four field keys keep their listed order.
        this._registerPersonFields = container.defineFinalProperty(
                PATH_REGISTRATION + "/available person fields",
                CollectionConverter.class,
                null,
                "A list of person fields, that the user may enter during the registration.\n"
                        + "The user may always enter the following fields. Those fields, however,\n"
                        + "may be included in the list below, to change their order.\n"
                        + "  person.firstname\n"
                        + "  person.lastname\n"
                        + "  person.birthday\n"
                        + "  person.email\n"
                        + "  person.password",
                "person.firstname,person.lastname,person.email,person.password");

        // Boolean setting read by isBlockUserAfterRegistrationEnabled.
        this._blockUserAfterRegistration = container.defineFinalProperty(
                PATH_REGISTRATION + "/block user after registration",
                BooleanConverter.class,
                null,
                "Indicates whether newly registered users should be blocked. This is useful when users should get activated manually by an administrator.",
                "false");

        // The default is computed as 60 * 24 * 90 = 129600 minutes, which is 90 days. It is read
        // as an int, and 0 is meaningful per the help text.
        this._dataRetentionMinimumTime = container.defineFinalProperty(
                PATH_DATA_RETENTION + "/minimum time",
                LongConverter.class,
                null,
                "Define the minimum time in minutes data should be kept in the shadow tables.\n"
                        + "To never store data in the shadow tables, i.e. to delete all data immediately, set the amount to 0.\n",
                String.valueOf(60 * 24 * 90));

        // Cron default "0 0 6 * * ?" fires daily at 06:00:00. It is exposed only as a Property.
        this._dataRetentionDeleteTaskCronExpr = container.defineFinalProperty(
                PATH_DATA_RETENTION + "/Delete task cron expression",
                SimpleStringConverter.class,
                null,
                "The cron job expresssion for the task deleting old data from the shadow tables (seconds minutes hours day_of_month month day_of_week)\n"
                        + "See also: http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
                "0 0 6 * * ?");

        // Enum setting. entityPreviewAmount falls back to BASIC, the same constant as this
        // default, when the value is null or unparseable.
        this._entityPreviewAmount = container.defineFinalProperty(
                PATH_REST + "/entity preview amount",
                EnumConverter.class,
                EntityPreviewAmount.class.getName(),
                "The default amount of entity preview data to return from the REST API (/entity/<ID>/preview",
                EntityPreviewAmount.BASIC.name());

        // Exposed both as a string and as the Property, so callers can either read it once or
        // react to changes.
        this._notificationMailCron = container.defineFinalProperty(
                PATH_NOTIFICATION + "/mail cron",
                SimpleStringConverter.class,
                null,
                "Cron expression to schedule job to send unread notifications by mail.\n"
                        + "See also: http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
                "0 0 7 * * ?");

        // Boolean setting read by sendPasswordResetCodeMailAfterRegistration.
        this._sendPasswordResetCodeMailAfterRegistration = container.defineFinalProperty(
                PATH_REGISTRATION + "/send password reset code after registration",
                BooleanConverter.class,
                null,
                "If set to true, an email containing a password reset code link will be sent after successful registration.",
                "false");

        // Only the Property is exposed, through drivePublicLinksEnabled; no boolean getter reads
        // it here.
        this._drivePublicLinksEnabled = container.defineFinalProperty(
                "Settings/drive public links enabled (TODO: REMOVE)",
                BooleanConverter.class,
                null,
                "!!!DEPRECATED, DOES NOT WORK, SET TO BE REMOVED!!! "
                        + "Set to true, if users shall be able to share DRIVE files via publicly accessible links. When this is set to false, then already generated links are also not accessible, anymore.",
                "true");

        // Two feature toggles. Next search is exposed both as a boolean and, through
        // isNextSearchEnabled, as the Property.
        this._superdriveEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/drive/superdrive enabled",
                BooleanConverter.class,
                null,
                "Set to true if you want to enable the new drive webclient",
                "false");

        this._nextSearchEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/search/next search enabled",
                BooleanConverter.class,
                null,
                "Set to true if you want to enable the new search webclient",
                "false");

        // The default is null instead of a string, so getDriveDocumentMigrationDate returns null
        // until a date is stored.
        this._driveDocumentMigrationDate = container.defineFinalProperty(
                PATH_DRIVE + "/document migration date",
                DateTimeConverter.class,
                null,
                "The date of the document migration. This value is used to "
                        + "publish all entity document versions which are created before that timestamp. "
                        + "Only needed if all document-versions migrated from the old documents module must be marked as public.",
                null);

        // Size text such as "250MB", handed out as a Property without parsing. The help text
        // requires that the value contain no whitespace.
        this._driveUploadMaxFileSize = container.defineFinalProperty(
                PATH_DRIVE + "/maximum upload file size",
                SimpleStringConverter.class,
                null,
                "The maximum file size allowed for upload. Specify as data size, e.g. 1GB or 50MB. Please note that the value must NOT contain whitespace.",
                "250MB");

        // The empty default is passed through unchanged to whoever reads the Property.
        this._driveUploadAllowedMimeTypes = container.defineFinalProperty(
                PATH_DRIVE + "/allowed mime-types for upload",
                SimpleStringConverter.class,
                null,
                "The mime-types of files that are allowed for upload (e.g. image/*,video/* if only images and videos are allowed). default empty, to allow all files.",
                "");

        // Cron default "0 0 5 * * SAT" fires at 05:00:00 on Saturdays. Per the help text, an empty
        // value switches the job off.
        this._historyCompactorCron = container.defineFinalProperty(
                PATH_DRIVE + "/drive history compactor cron",
                SimpleStringConverter.class,
                null,
                "Cron expression to schedule job for compacting Drive history. Leave empty to deactivate.",
                "0 0 5 * * SAT");
        
        // Boolean setting read by isDeviceLockRequired; the default is true.
        this._deviceLockRequired = container.defineFinalProperty(
                PATH_MOBILE + "/require device lock to use app",
                BooleanConverter.class,
                null,
                "Prevent usage of our mobile apps if there is no device lock enabled on the user's phone.",
                "true");
        
        // Type names resolved the same way as the recommendation list, through asEntityTypeSet.
        this._mobileSupportedLegacyEntityTypes = container.defineFinalProperty(
                PATH_MOBILE + "/supported legacy entity types",
                CollectionConverter.class,
                null,
                "Entity types of the legacy Wiki/Social app that are supported in the mobile webclient",
                "");
        
        // Toggle exposed only as a Property, through getAdaSSOConfigEnabled.
        this._isAdaSSOConfigEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/admin/sso config enabled",
                                                                    BooleanConverter.class,
                                                                    null,
                                                                    "toggle HOIC / SSO / OpenId Connect config in ada",
                                                                    "true");
        
        // Boolean login setting read by isUserImpersonationEnabled and defaults to false.
        this._isUserImpersonationEnabled = container.defineFinalProperty(PATH_LOGIN + "/user impersonation enabled",
                                                                    BooleanConverter.class,
                                                                    null,
                                                                    "When enabled, we can configure an oauth-client that will be allowed to issue JWTs for any non-admin user, effectively allowing to 'become' that user.",
                                                                    "false");

        // Delay text such as "90d", stored as a plain string and handed out as a Property for the
        // consumer to parse.
        this._driveDeletionDelay = container.defineFinalProperty(PATH_DRIVE+"/deletionDelay",
                                                                SimpleStringConverter.class,
                                                                null,
                                                                "Cleanup deleted Shares after configured time (default 90d)",
                                                                "90d");

        this._newsDeletionDelay = container.defineFinalProperty(PATH_NEWS+"/deletionDelay",
                                                                 SimpleStringConverter.class,
                                                                 null,
                                                                 "Cleanup deleted News items after configured time (default 90d)",
                                                                 "90d");

        // Exposed both ways: the Property through getAuthorizationServerEnabled and a boolean
        // through isAuthorizationServerEnabled.
        this._isAuthorizationServerEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/auth/authorization server enabled",
                                                                    BooleanConverter.class,
                                                                    null,
                                                                    "enable/disable usage of the new authorization server",
                                                                    "true");

        // @formatter:on
    }

    /**
     * Builds an alternation from each constant's toString(), with a leading "|". For an enum with
     * constants X and Y, the result is "|X|Y", which matches "", "X" or "Y".
     */
    private static String regexForEnum(@Nonnull final Class<? extends Enum<?>> enumClz) {
        return "|" + Joiner.on('|').join(enumClz.getEnumConstants());
    }

    /**
     * Needs a non-null Number value; a null value makes the unboxing cast fail. intValue narrows a
     * long, so for example 4294967297 becomes 1.
     */
    private static int asInt(@Nonnull final Property property) {
        return ((Number) property.getValue()).intValue();
    }

    /**
     * Same cast as asInt but keeps the full long range. Like asInt, it needs a non-null value.
     */
    private static long asLong(@Nonnull final Property property) {
        return ((Number) property.getValue()).longValue();
    }

    /**
     * Null-tolerant counterpart of asInt. A null value returns null; otherwise the Number is
     * narrowed with intValue.
     */
    @CheckForNull
    private static Integer asInteger(@Nonnull final Property property) {
        final Object value = property.getValue();
        if (null == value) {
            return null;
        } else {
            return ((Number) value).intValue();
        }
    }

    /**
     * Plain cast, so null passes through, and a value that is not a String fails with
     * ClassCastException.
     */
    @CheckForNull
    private static String asString(@Nonnull final Property property) {
        return (String) property.getValue();
    }

    /**
     * Uses Boolean.TRUE.equals, so null, Boolean.FALSE or any other type all yield false.
     */
    private static boolean asBoolean(@Nonnull final Property property) {
        return Boolean.TRUE.equals(property.getValue());
    }

    /**
     * Copies the converted collection into an ImmutableSet, keeping the first occurrence of each
     * element in order. For example, "a", "b", "a" becomes {a, b}. A null collection or a null
     * element makes copyOf throw.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    private static <T> ImmutableSet<T> asSet(@Nonnull final Property property) {
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableSet.copyOf(collection);
    }

    /**
     * Like asSet but keeps order and duplicates. For example, "a", "b", "a" stays a three-element
     * list. Null handling is the same: copyOf rejects a null collection or a null element.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    private static <T> ImmutableList<T> asList(@Nonnull final Property property) {
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableList.copyOf(collection);
    }

    /**
     * Reads the value on each call, so a changed polling interval shows up the next time this is
     * called.
     */
    @Override
    public int getClientPollingInterval() {
        return asInt(this._clientPollingInterval);
    }

    /**
     * Hands out the live handle, so callers can observe the interval instead of reading it once.
     */
    @Override
    public Property getClientPollingIntervalProperty() {
        return this._clientPollingInterval;
    }

    @Override
    public String getDefaultSiteTitle() {
        return asString(this._defaultSiteTitle);
    }

    @Override
    public boolean isEmailEnabled() {
        return asBoolean(this._emailEnabled);
    }

    @Override
    public ImmutableList<MenuLinkDefinition> getPageMenuLinks() {
        return asList(this._pageMenuLinks);
    }

    @Override
    public boolean showIcons() {
        return asBoolean(this._showIcons);
    }

    @Override
    public Property getAdfsEnabledProperty() {
        return this._adfsEnabled;
    }

    @Override
    public Property getImportPersonsEnabledProperty() {
        return this._importPersonsEnabled;
    }

    /**
     * Resolved through asEnum with GERMANY as the fallback, so the result is never null.
     */
    @Override
    public TimeZone getDefaultTimeZone() {
        return asEnum(this._defaultTimeZone, TimeZone.GERMANY);
    }

    @Override
    public String getEmailBlacklist() {
        return asString(this._emailBlacklist);
    }

    /**
     * An empty or missing blacklist yields a null Pattern instead of compiling an empty wildcard
     * list. Callers therefore have to null-check the result.
     */
    @Override
    public Pattern getEmailBlacklistPattern() {
        final String blacklistString = getEmailBlacklist();
        return Strings.isNullOrEmpty(blacklistString) ? null : RegExUtilServer.wildcardsListToRegEx(blacklistString);
    }

    @Override
    public int getInviteEmailMaxMessageLength() {
        return asInt(this._inviteEmailMaxMessageLength);
    }

    @Override
    public String getRegisterEmailPattern() {
        return asString(this._registerEmailPattern);
    }

    /**
     * Recompiles the wildcard list on every call without an empty check, so the empty string is
     * passed to the converter unchanged.
     */
    @Override
    public Pattern getRegisterEmailPatternRegEx() {
        return RegExUtilServer.wildcardsListToRegEx(getRegisterEmailPattern());
    }

    /**
     * Only the registration pattern is used as general email pattern.
     */
    @Override
    public String getEmailPattern() {
        return getRegisterEmailPattern();
    }

    /**
     * Only the registration pattern is used as general email pattern.
     */
    @Override
    public Pattern getEmailPatternRegEx() {
        // Compiles on every call, because getEmailPattern returns the registration pattern text.
        return RegExUtilServer.wildcardsListToRegEx(getEmailPattern());
    }

    /**
     * Both year getters use asInteger, so they return null rather than throwing when no value is
     * stored.
     */
    @Override
    public Integer getSystemMaxDateYear() {
        return asInteger(this._systemMaxDateYear);
    }

    @Override
    public Integer getSystemMinDateYear() {
        return asInteger(this._systemMinDateYear);
    }

    @Override
    public EntityId getDefaultEntityId() {
        // The cast requires the stored value to be a Long or null; any other Number type fails
        // here.
        final Long id = (Long) this._defaultEntityId.getValue();
        // Null and all negative ids mean no default entity. For example, 0 still yields an
        // EntityId of 0, while -1 yields null.
        return ((id == null) || (id.longValue() < 0)) ? null : new EntityId(id.longValue());
    }

    /**
     * asSet infers ImmutableSet<String> from the declared return type. The values are returned
     * unparsed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<String> getRegistrationAutoJoinEntityIds() {
        return asSet(this._registrationAutoJoinEntityIds);
    }

    @Override
    public Iterable<FilterType> getActiveFilterTypes() {
        // Returns a lazy view, not a copy, as traced in asFilterTypeIterable.
        return asFilterTypeIterable(this._activeFilterTypes);
    }

    /**
     * Forwards the listener to the filter types property, so it fires on that property's changes
     * only.
     */
    @Override
    public void registerActiveFilterTypesChangedListener(final SuperopertyChangeListener listener) {
        this._activeFilterTypes.addSuperopertyChangeListener(listener);
    }

    @Override
    public boolean isCollapseToRestrictingFilters() {
        return asBoolean(this._collapseToRestrictingFilters);
    }

    @Override
    public boolean isAlwaysShowSearchContextFilter() {
        return asBoolean(this._alwaysShowSearchContextFilter);
    }

    @SuppressWarnings("unchecked")
    @Nonnull
    private static Iterable<FilterType> asFilterTypeIterable(@Nonnull final Property property) {
        // Captures the value collection at call time. The views below read that same collection
        // object on every iteration.
        final Iterable<String> value = (Iterable<String>) property.getValue();
        // Iterables.transform and filter are lazy, so each element is converted through
        // VALUE_OF_FUNCTION again on every iteration, and results mapped to null are skipped. For
        // example, "ALL" plus an unknown name yields one FilterType.
        return Iterables.filter(Iterables.transform(value, FilterTypes.VALUE_OF_FUNCTION), Predicates.notNull());
    }

    @Override
    public String getGoogleAnalyticsAccount() {
        // getStringValue is used here, while asString casts getValue; the two can differ for
        // non-string converters.
        return this._googleAnalyticsAccount.getStringValue();
    }

    @Override
    public boolean isImportPersonsEnabled() {
        return asBoolean(this._importPersonsEnabled);
    }

    @Override
    public ImmutableSet<EntityId> getImportMembershipDefaultEntityIds() {
        // Parsed into EntityIds by asEntityIdSet, with entries that fail to parse silently
        // dropped.
        return asEntityIdSet(this._importMembershipDefaultEntityIds);
    }

    @Override
    public ImmutableSet<String> getImportDefaultStaticRoles() {
        // Returns the role names as strings, deduplicated by asSet.
        return asSet(this._importDefaultStaticRoles);
    }

    @Override
    public String getLdapExportCronJobExpression() {
        // The string form and the Property form both read the same handle.
        return this._migrationLdapExportCronJobExpression.getStringValue();
    }

    @Override
    public Property getLdapExportCronJobExpressionProperty() {
        return this._migrationLdapExportCronJobExpression;
    }

    @Override
    public ImmutableSet<EntityId> getImportPassiveSubscriptionDefaultEntityIds() {
        return asEntityIdSet(this._importPassiveSubscriptionDefaultEntityIds);
    }

    @Override
    public ImmutableSet<EntityId> getImportRecommendedSubscriptionDefaultEntityIds() {
        return asEntityIdSet(this._importRecommendedSubscriptionDefaultEntityIds);
    }

    @Nonnull
    private ImmutableSet<EntityId> asEntityIdSet(final Property entityIdsProperty) {
        final ImmutableSet<String> stringSet = asSet(entityIdsProperty);
        // Parses each string and drops nulls before collecting, so an input of "1", "x", "1"
        // yields one id when parse returns null for "x". A non-null duplicate collapses in the
        // set.
        return stringSet.stream().map(EntityId::parse).filter(Objects::nonNull).collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public boolean isImportUserGroupsEnabled() {
        return asBoolean(this._importUserGroupsEnabled);
    }

    @Override
    public String getImportQueueCronJobExpression() {
        // Returns the current cron text through getStringValue. It may be empty, which per the
        // help text disables the import.
        return this._importQueueCronJobExpression.getStringValue();
    }

    @Override
    public Property getImportQueueCronJobExpressionProperty() {
        return this._importQueueCronJobExpression;
    }

    @Override
    public String getFailedImportResultRecipient() {
        return asString(this._failedImportResultRecipient);
    }

    @Override
    public boolean isAdditionalTermsAcceptanceRequired() {
        return asBoolean(this._additionalTermsAcceptanceRequired);
    }

    @Override
    public boolean isActivationViaOptInEnabled() {
        return asBoolean(this._activationViaOptInEnabled);
    }

    @Override
    public boolean isTermsAcceptanceRequired() {
        return asBoolean(this._termsAcceptanceRequired);
    }

    @Override
    public boolean isRegistrationAutoJoinForParentEntitiesEnabled() {
        return asBoolean(this._registrationAutoJoinForParentEntitiesEnabled);
    }

    @Override
    public boolean isClientLoggingEnable() {
        return asBoolean(this._isClientLoggingEnable);
    }

    @Override
    public String defaultLanguage() {
        // Returns the text through getStringValue, unvalidated.
        return this._defaultLanguage.getStringValue();
    }

    @Override
    public String getFavIconUrl() {
        return this._favIcon.getStringValue();
    }

    @Override
    public int getMigrationBatchSize() {
        // Read as an int through asInt, which narrows the stored long.
        return asInt(this._migrationBatchSize);
    }

    @Override
    public boolean isDeactivateNotImportedUsersEnabled() {
        return asBoolean(this._deactivateNotImportedUsersEnabled);
    }

    @Override
    public int getDeactivateNotImportedUsersAfterDays() {
        return asInt(this._deactivateNotImportedUsersAfterDays);
    }

    @Override
    public Property getDeactivateNotImportedUsersCronJobExpressionProperty() {
        // Only the Property is exposed for this cron, so there is no string getter to keep in
        // sync.
        return this._deactivateNotImportedUsersCronJobExpression;
    }

    @Override
    public int getMaxDirectMessageLength() {
        // Fixed at 10000 characters, with no container property behind it; changing it needs a
        // code change.
        return 10000;
    }

    @Override
    public boolean getSearchContextShown() {
        // Despite the get prefix, this returns a boolean from asBoolean.
        return asBoolean(this._searchContextShown);
    }

    @Override
    public boolean isShowFooterPageTermsInSameWindow() {
        return asBoolean(this._showFooterPageTermsInSameWindow);
    }

    @Override
    public boolean isShowFooterPageDataProtectionInSameWindow() {
        return asBoolean(this._showFooterPageDataProtectionInSameWindow);
    }

    @Override
    public boolean isShowFooterPageHelpInSameWindow() {
        return asBoolean(this._showFooterPageHelpInSameWindow);
    }

    @Override
    public boolean isShowFooterPageImprintInSameWindow() {
        return asBoolean(this._showFooterPageImprintInSameWindow);
    }

    @Override
    public boolean isShowFooterPagePressInSameWindow() {
        return asBoolean(this._showFooterPagePressInSameWindow);
    }

    @Override
    public boolean isShowFooterPageAboutInSameWindow() {
        // Reads the field spelled with "Sametwindow"; the getter's own name is spelled normally.
        return asBoolean(this._showFooterPageAboutInSametWindow);
    }

    @Override
    public boolean isShowFooterPageArticleOfAssociationInSameWindow() {
        return asBoolean(this._showFooterPageArticleOfAssociationInSameWindow);
    }
    
    @Override
    public boolean isDisplayEntityTypeInBreadCrumbs() {
        return asBoolean(this._displayEntityTypeInBreadCrumbs);
    }

    @Override
    public ImmutableList<String> getModificationRestrictedPersonFields() {
        // The list form keeps the configured order of the field keys.
        return asList(this._modificationRestrictedPersonFields);
    }

    @Override
    public ImmutableSet<String> getHiddenPersonFields() {
        // The set form removes duplicate field keys.
        return asSet(this._hiddenPersonFields);
    }

    @Override
    public boolean newProfilesEnabled() {
        return asBoolean(this._newProfilesEnabled);
    }
    
    @Override
    public boolean newAccountSettingsEnabled() {
        return asBoolean(this._newAccountSettingsEnabled);
    }

    @Override
    public boolean isPasswordResetEnabled() {
        return asBoolean(this._isPasswordResetEnabled);
    }

    @Override
    public boolean isAdfsEnabled() {
        // Boolean view of the same handle that getAdfsEnabledProperty and isAdfsEnabledProperty
        // return.
        return asBoolean(this._adfsEnabled);
    }

    /**
     * Returns the same object as getAdfsEnabledProperty; the two differ only in name.
     */
    @Override
    public Property isAdfsEnabledProperty() {
        return this._adfsEnabled;
    }

    @Override
    public boolean defaultPowerBarOption() {
        return asBoolean(this._defaultPowerBarOption);
    }

    @Override
    public boolean isOrdinaryUsersMayInviteMembers() {
        return asBoolean(this._ordinaryUsersMayInviteMembers);
    }

    @Override
    public PersonId getPersonIdForAdminTransfer() {
        // The cast requires the stored value to be a Long or null.
        final Long configuredId = (Long) this._personIdForAdminTransfer.getValue();
        // Long.valueOf(-1).equals compares by value, so exactly -1 yields null, and null never
        // equals -1 so it goes on to PersonId.valueOf. For example, 42 gives the PersonId for 42.
        return Long.valueOf(-1).equals(configuredId) ? null : PersonId.valueOf(configuredId);
    }

    @Override
    public List<String> getMailReceivingRolesWhenProfileBlockedList() {
        return asList(this._mailReceivingRolesWhenProfileBlockedList);
    }

    @Override
    public Property getNewChatMessagesEmailSenderCronExpr() {
        // Returns the Property, not the cron string, so the consumer reads the current text
        // itself.
        return this._newChatMessagesEmailSenderCronExpr;
    }

    @Override
    public Property getCleanupChatsAfter() {
        // These values are stored as strings, so callers parse the day count from the Property.
        return this._cleanupChatsAfter;
    }

    @Override
    public Property getCleanupWikiAfter() {
        return this._cleanupWikiAfter;
    }

    @Override
    public boolean getInheritedSubscriptionForMembersOnJoin() {
        // Each of these four reads its own switch through asBoolean.
        return asBoolean(this._inheritedSubscriptionForMembersOnJoin);
    }

    @Override
    public boolean getInheritedSubscriptionForAdminsOnJoin() {
        return asBoolean(this._inheritedSubscriptionForAdminsOnJoin);
    }

    @Override
    public boolean getInheritedSubscriptionForMembersOnEntityUpdate() {
        return asBoolean(this._inheritedSubscriptionForMembersOnEntityUpdate);
    }

    @Override
    public boolean getInheritedSubscriptionForAdminsOnEntityUpdate() {
        return asBoolean(this._inheritedSubscriptionForAdminsOnEntityUpdate);
    }

    @Override
    public ShowBirthdayOption getShowBirthdaysOnStartPage() {
        // Falls back to FRIENDS when the value is null or cannot be resolved; this fallback
        // differs from the stored default, PLATFORM.
        return asEnum(this._showBirthdaysOnStartPage, ShowBirthdayOption.FRIENDS);
    }

    /**
     * Resolves a property into an enum constant in three steps: null gives the default; an
     * instance of the enum is returned as-is; anything else is parsed by name. The default also
     * supplies the enum class, so it must be non-null.
     */
    @Nonnull
    private static <E extends Enum<E>> E asEnum(
            final Property property,
            @Nonnull final E defaultValue
    ) {
        @SuppressWarnings("unchecked")
        final Class<E> enumClz = defaultValue.getDeclaringClass();
        final Object result = property.getValue();
        if (null == result) {
            return defaultValue;
        } else if (enumClz.isAssignableFrom(result.getClass())) {
            @SuppressWarnings("unchecked")
            final E casted = (E) result;
            return casted;
        } else {
            try {
                // Parses the string form by exact constant name. For example, "GERMANY" gives
                // TimeZone.GERMANY, while "germany" does not match.
                return Enum.valueOf(enumClz, property.getStringValue());
            }
            catch (final RuntimeException e) {
                // Catches IllegalArgumentException for unknown names and NullPointerException for
                // a null string, so an unparseable value yields the default instead of an
                // exception.
                return defaultValue;
            }
        }
    }

    @Override
    public int getImageIconSmallSizeX() {
        // Returns the class constant; these two getters are not backed by the container.
        return IMAGE_ICON_SMALL_SIZE_X;
    }

    @Override
    public int getImageIconSmallSizeY() {
        return IMAGE_ICON_SMALL_SIZE_Y;
    }

    @Override
    public int getMyContentTeaserCount() {
        return asInt(this._myContentTeaserCount);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterable<String> getCSVExportColumns() {
        // asList infers ImmutableList<String> from the Iterable<String> return type, and the order
        // of the columns is kept.
        return asList(this._csvExportColumns);
    }

    @Override
    public boolean isProfileImageLegalAgreementRequired() {
        return asBoolean(this._isProfileImageLegalAgreementRequired);
    }

    @Override
    public boolean isOrdinaryUsersMayRecommendToMembers() {
        return asBoolean(this._ordinaryUsersMayRecommendToMembers);
    }

    @Override
    public ImmutableList<String> getConfiguredRegisterPersonFields() {
        return asList(this._registerPersonFields);
    }

    @Override
    public boolean isBlockUserAfterRegistrationEnabled() {
        return asBoolean(this._blockUserAfterRegistration);
    }

    @Override
    public int getSearchIndexFetchSize() {
        // Narrows the stored long to an int through asInt.
        return asInt(this._searchIndexFetchSize);
    }

    @Override
    public DateTime getWorkstreamReadMinDate() {
        // Plain cast of the stored value, with no fallback.
        return (DateTime) this._workstreamReadMinDate.getValue();
    }

    @Override
    public int getSearchIndexQueueMaxminutesInProcess() {
        return asInt(this._searchIndexQueueMaxminutesInProcess);
    }

    @Override
    public boolean isDeviceLockRequired() {
        return asBoolean(this._deviceLockRequired);
    }

    @Override
    public ImmutableSet<EntityType> getSupportedLegacyEntityTypes() {
        // Resolves type names through asEntityTypeSet, dropping unknown ones.
        return asEntityTypeSet(this._mobileSupportedLegacyEntityTypes);
    }

    @Nonnull
    private ImmutableSet<EntityType> asEntityTypeSet(final Property entityTypesProperty) {
        final ImmutableSet<String> strings = asSet(entityTypesProperty);
        // Names that getEntityTypeByName cannot resolve come back as null and are filtered out
        // before collecting. Duplicate types collapse in the set.
        return strings.stream().map(EntityType::getEntityTypeByName).filter(Objects::nonNull).collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public WorkstreamReadConfig getWorkstreamReadConfig() {
        // The cast requires the stored value to already be a WorkstreamReadConfig. firstNonNull
        // turns null into DISABLED, which differs from the ENABLED default registered for this
        // setting.
        return MoreObjects.firstNonNull((WorkstreamReadConfig) this._workstreamReadPollingConfig.getValue(), WorkstreamReadConfig.DISABLED);
    }

    @Override
    public int getWorkstreamReadPollRatio() {
        return asInt(this._workstreamReadPollRatio);
    }

    @Override
    public Property getWorkstreamReadConfigProperty() {
        return this._workstreamReadPollingConfig;
    }

    @Override
    public Duration getWorkstreamAggregateTimeLimit() {
        // toStandardDuration treats days as 24 hours and weeks as 7 days; a Period with months or
        // years makes it throw. A 12-hour period gives 43,200,000 ms. A null value fails here.
        return ((Period) this._workstreamAggregateTimeLimit.getValue()).toStandardDuration();
    }

    @Override
    public int getDataRetentionMinimumTime() {
        // Returns minutes; the default of 129600 fits in an int.
        return asInt(this._dataRetentionMinimumTime);
    }

    @Override
    public Property getDataRetentionDeleteTaskCronExpr() {
        // Returns the Property, so the scheduler side reads the cron text itself.
        return this._dataRetentionDeleteTaskCronExpr;
    }

    @Override
    public EntityPreviewAmount entityPreviewAmount() {
        // Falls back to BASIC when the value is null or unparseable.
        return asEnum(this._entityPreviewAmount, EntityPreviewAmount.BASIC);
    }

    @Override
    public boolean sendPasswordResetCodeMailAfterRegistration() {
        return asBoolean(this._sendPasswordResetCodeMailAfterRegistration);
    }

    @Override
    public Property drivePublicLinksEnabled() {
        // Returns the raw Property; no boolean conversion happens here.
        return this._drivePublicLinksEnabled;
    }

    @Override
    public boolean superdriveEnabled() {
        return asBoolean(this._superdriveEnabled);
    }

    @Override
    public boolean nextSearchEnabled() {
        return asBoolean(this._nextSearchEnabled);
    }

    @Override
    public Property isNextSearchEnabled() {
        // Same handle as nextSearchEnabled, returned as a Property for observers.
        return this._nextSearchEnabled;
    }

    @Override
    public DateTime getDriveDocumentMigrationDate() {
        // Returns null while no date is stored, since the registered default is null.
        return (DateTime) this._driveDocumentMigrationDate.getValue();
    }

    @Override
    public Property driveUploadMaxFileSize() {
        // Size text such as "250MB" stays unparsed in the returned Property.
        return this._driveUploadMaxFileSize;
    }

    @Override
    public Property driveUploadAllowedMimeTypes() {
        return this._driveUploadAllowedMimeTypes;
    }

    @Override
    public Property getHistoryCompactorCron() {
        // Returns the cron Property; per its help text, an empty value disables the job.
        return this._historyCompactorCron;
    }

    @Override
    public LearnToRankToggleValue getLearnToRankEnabled() {
        // Falls back to DISABLED when the value is null or unparseable, unlike the ENABLED default
        // registered for this setting.
        return asEnum(this._learnToRankEnabled, LearnToRankToggleValue.DISABLED);
    }

    @Override
    public int getLearnToRankReRankDocCount() {
        // Document count narrowed to an int.
        return asInt(this._learnToRankReRankDocCount);
    }

    @Override
    public boolean isIndexPathEnabled() {
        return asBoolean(this._indexPath);
    }

    @Override
    public String getSuggestSearchQueryFields() {
        // Returns the query field string as stored, through a plain cast.
        return asString(this._searchSuggestQueryFields);
    }

    @Override
    public ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask() {
        // Uses the same resolution as getSupportedLegacyEntityTypes; with the empty default, it
        // yields an empty set.
        return asEntityTypeSet(this._entityTypesToAddUsersAsMembersOnRecommendationTask);
    }

    @Override
    public String getNotificationMailCron() {
        // String form of the notification cron. The Property form below reads the same handle.
        return asString(this._notificationMailCron);
    }

    @Override
    public Property getNotificationMailCronProperty() {
        return this._notificationMailCron;
    }

    @Override
    public Property getAdaSSOConfigEnabled() {
        // Only the Property is exposed for this toggle, with no boolean getter.
        return this._isAdaSSOConfigEnabled;
    }

    @Override
    public boolean isUserImpersonationEnabled() {
        return asBoolean(this._isUserImpersonationEnabled);
    }

    @Override 
    public Property getNewsDeletionDelay() {
        // Returns the delay text, such as "90d", inside the Property for the caller to parse.
        return this._newsDeletionDelay;
    }

    @Override
    public Property getDriveDeletionDelay() {
        return this._driveDeletionDelay;
    }

    @Override
    public Property isScimEnabled() {
        // Despite the is prefix, this returns the Property, not a boolean.
        return this._isScimEnabled;
    }

    @Override
    public Property getAuthorizationServerEnabled() {
        // Property form of the authorization server toggle, for callers that observe it.
        return this._isAuthorizationServerEnabled;
    }
    @Override
    public boolean isAuthorizationServerEnabled() {
        // Boolean form of the same toggle, read through asBoolean on each call.
        return asBoolean(this._isAuthorizationServerEnabled);
    }
}
