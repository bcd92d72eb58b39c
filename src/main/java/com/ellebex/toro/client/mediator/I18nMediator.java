/*
 * Collects the client's GWT-generated constants and message bundles in static fields and exposes
 * them to shared code through a LocalizedMessages implementation. Entity-type and
 * workstream-filter bundles are created per type or filter, tagged with a key suffix or prefix,
 * and stored in static registries. Lookups fall back to a default bundle when nothing is
 * registered. registerDynamicI18NMessages fills those registries from the host properties, and
 * until it runs every lookup returns the defaults. The class also supplies a date-time format info
 * built from these constants and a set of regex rules, read once from configuration, that turn a
 * name into its genitive form.
 */
package com.ellebex.toro.client.mediator;

import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.SearchMessages;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DefaultDateTimeFormatInfo;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONException;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.regexp.shared.RegExp;

import de.braretix.gwt.i18n.dynamic.client.AbstractDynamicI18n;
import de.braretix.gwt.i18n.dynamic.client.I18nMessageUtil;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.gwt.user.client.util.LocaleComparator;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.chat.shared.i18n.ChatConstants;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.common.shared.i18n.EntityTranslationUtil;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.license.shared.i18n.LicenseMessages;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class I18nMediator {

    /**
     * Only static members are used, so the class cannot be instantiated.
     */
    private I18nMediator() {
    }

    /**
     * Returned by LOCALIZED_MESSAGES.basicConstantsOld(); a different interface from
     * BASIC_CONSTANTS below.
     */
    @Deprecated
    public static final BasicConstants BASIC = GWT.create(BasicConstants.class);

    public static final BasicMessages BASIC_MESSAGES = GWT.create(BasicMessages.class);
    public static final AlbumConstants ALBUM = GWT.create(AlbumConstants.class);
    public static final AlbumMessages ALBUM_MESSAGES = GWT.create(AlbumMessages.class);
    public static final SearchConstants SEARCH = GWT.create(SearchConstants.class);
    public static final SearchMessages SEARCH_MESSAGES = GWT.create(SearchMessages.class);
    public static final FooterpagesConstants FOOTERPAGES = GWT.create(FooterpagesConstants.class);
    public static final ExceptionConstants EXCEPTION = GWT.create(ExceptionConstants.class);
    public static final ExceptionMessages EXCEPTION_MSG = GWT.create(ExceptionMessages.class);
    public static final DateAndTimeConstants DATETIME = GWT.create(DateAndTimeConstants.class);
    public static final DocumentConstants DOCUMENT = GWT.create(DocumentConstants.class);
    public static final DocumentMessages DOCUMENT_MSG = GWT.create(DocumentMessages.class);
    public static final WikiEditorConstants WIKI_EDITOR = GWT.create(WikiEditorConstants.class);
    public static final WikiEditorMessages WIKI_EDITOR_MSG = GWT.create(WikiEditorMessages.class);
    public static final WorkstreamConstants WORKSTREAM = GWT.create(WorkstreamConstants.class);
    public static final WorkstreamMessages WORKSTREAM_MSG = GWT.create(WorkstreamMessages.class);
    public static final RawEditorConstants RAW_EDITOR = GWT.create(RawEditorConstants.class);
    public static final ProfileConstants PROFILE = GWT.create(ProfileConstants.class);
    public static final ProfileMessages PROFILE_MSG = GWT.create(ProfileMessages.class);
    /**
     * This BasicConstants, unlike BASIC, supplies the date and time patterns read by
     * DynamicI18nDateTimeFormatInfo and the genitiveRules JSON parsed at class initialization, so
     * it must be initialized before the static block runs.
     */
    public static final de.braretix.onx.common.shared.i18n.BasicConstants BASIC_CONSTANTS = GWT
            .create(de.braretix.onx.common.shared.i18n.BasicConstants.class);
    public static final CommentConstants COMMENTS = GWT.create(CommentConstants.class);
    public static final CommentMessages COMMENTS_MESSAGES = GWT.create(CommentMessages.class);
    public static final SurveyConstants SURVEY = GWT.create(SurveyConstants.class);
    public static final SurveyMessages SURVEY_MSG = GWT.create(SurveyMessages.class);
    public static final CalendarConstants CALENDAR = GWT.create(CalendarConstants.class);
    public static final LikeMessages LIKE = GWT.create(LikeMessages.class);
    public static final ChatConstants CHAT = GWT.create(ChatConstants.class);
    public static final MultiWikiMessages MULTI_WIKI = GWT.create(MultiWikiMessages.class);
    public static final AdministrationMessages ADMINISTRATION = GWT.create(AdministrationMessages.class);
    public static final EntityVersionConstants ENTITY_VERSION_CONSTANTS = GWT.create(EntityVersionConstants.class);
    public static final LicenseMessages LICENSE = GWT.create(LicenseMessages.class);
    public static final ThemeI18nMessages THEME_CONSTANTS = GWT.create(ThemeI18nMessages.class);
    public static final ImportMessages IMPORT = GWT.create(ImportMessages.class);

    /**
     * Keyed by status key; create builds a new EntityStatusMessages whose key prefix is the
     * requested key, and entityStatusMessages(i18nKey) below reads from this map with get.
     */
    public static final ValueOfMap<String, EntityStatusMessages> ENTITY_STATUS_MSG = new ValueOfMap<String, EntityStatusMessages>() {
        @Override
        protected EntityStatusMessages create(final String key) {
            EntityStatusMessages entityStatusMessage = GWT.create(EntityStatusMessages.class);
            ((AbstractDynamicI18n) (Object) entityStatusMessage).setKeyPrefix(key);
            return entityStatusMessage;
        }
    };

    /**
     * Hands shared code the same static instances held in this class. The entity and
     * workstream-filter methods consult the registries, so their results change once
     * registerDynamicI18NMessages has run.
     */
    public static final LocalizedMessages LOCALIZED_MESSAGES = new LocalizedMessages() {

        // One LocaleComparator is built with the anonymous instance and returned on every call,
        // not created per call.
        private final Comparator<String> _localizedComparator = new LocaleComparator();


        @Override
        public Comparator<String> localizedComparator() {
            return _localizedComparator;
        }

        public WorkstreamMessages workstreamMessages() {
            return WORKSTREAM_MSG;
        }

        public WorkstreamConstants workstreamConstants() {
            return WORKSTREAM;
        }

        @Override
        public ProfileMessages profileMessages() {
            return PROFILE_MSG;
        }

        @Override
        public ProfileConstants profileConstants() {
            return PROFILE;
        }

        public DocumentMessages documentMessages() {
            return DOCUMENT_MSG;
        }

        public DocumentConstants documentConstants() {
            return DOCUMENT;
        }

        public CalendarConstants calendarConstants() {
            return CALENDAR;
        }

        @Override
        public de.braretix.onx.common.shared.i18n.BasicConstants basicConstants() {
            return BASIC_CONSTANTS;
        }

        public AlbumMessages albumMessages() {
            return ALBUM_MESSAGES;
        }

        public AlbumConstants albumConstants() {
            return ALBUM;
        }

        @Override
        public EntityVersionConstants entityVersionConstants() {
            return ENTITY_VERSION_CONSTANTS;
        }

        public BasicMessages basicMessages() {
            return BASIC_MESSAGES;
        }

        @Override
        public EntityConstants entityConstants(final EntityType entityType) {
            // Returns the default EntityConstants for a type that was never registered, so callers
            // never receive null.
            return getEntityConstantsByEntityType(entityType);
        }

        public EntityMessages entityMessages(final EntityType entityType) {
            // Same fallback as entityConstants: an unregistered type yields
            // DEFAULT_ENTITY_MESSAGES.
            return getEntityMessagesByEntityType(entityType);
        }

        @Override
        public BasicConstants basicConstantsOld() {
            return BASIC;
        }

        @Override
        public DateAndTimeConstants dateAndTimeConstants() {
            return DATETIME;
        }

        public LikeMessages likeMessages() {
            return LIKE;
        }

        public SurveyMessages surveyMessages() {
            return SURVEY_MSG;
        }

        @Override
        public CommentConstants commentConstants() {
            return COMMENTS;
        }

        public CommentMessages commentMessages() {
            return COMMENTS_MESSAGES;
        }

        public WikiEditorConstants wikiEditorConstants() {
            return WIKI_EDITOR;
        }

        public WikiEditorMessages wikiEditorMessages() {
            return WIKI_EDITOR_MSG;
        }

        public MultiWikiMessages multiWikiMessages() {
            return MULTI_WIKI;
        }

        public RawEditorConstants rawEditorConstants() {
            return RAW_EDITOR;
        }

        public EntityStatusMessages entityStatusMessages(final String i18nKey) {
            // Each distinct key gets its own instance whose prefix equals that key, built by the
            // create override above.
            return ENTITY_STATUS_MSG.get(i18nKey);
        }

        @Override
        public SearchConstants searchConstants() {
            return SEARCH;
        }

        @Override
        public AdministrationMessages administration() {
            return ADMINISTRATION;
        }

        @Override
        public ThemeI18nMessages themeI18nMessages() {
            return THEME_CONSTANTS;
        }

        public ImportMessages importMessages() {
            return IMPORT;
        }

        @Override
        public WorkstreamFilterMessages workstreamFilterMessages(@Nonnull final WorkstreamFilterId filterId) {
            // An unregistered filter id yields DEFAULT_WORKSTREAM_FILTER_MESSAGES.
            return getWorkstreamFilterMessagesByWorkstreamFilter(filterId);
        }

    };

    /**
     * The defaults carry no key suffix or prefix and are what the three lookup methods return on a
     * registry miss, including a null key, since HashMap.get(null) returns null here.
     */
    private static final EntityConstants DEFAULT_ENTITY_CONSTANTS = GWT.create(EntityConstants.class);
    private static final EntityMessages DEFAULT_ENTITY_MESSAGES = GWT.create(EntityMessages.class);
    /**
     * Written only by the register methods and never cleared, so each type or filter id can be
     * registered only once per page load.
     */
    private static final Map<EntityType, EntityConstants> ENTITY_CONSTANTS_MAP = Maps.newHashMap();
    private static final Map<EntityType, EntityMessages> ENTITY_MESSAGES_MAP = Maps.newHashMap();
    private static final Map<WorkstreamFilterId, WorkstreamFilterMessages> WORKSTREAM_FILTER_MESSAGES_MAP = Maps.newHashMap();
    private static final WorkstreamFilterMessages DEFAULT_WORKSTREAM_FILTER_MESSAGES = GWT.create(WorkstreamFilterMessages.class);
    /**
     * Keyed by compiled RegExp, a LinkedHashMap keeps the configured rule order, so when several
     * patterns match a name, makeGenitive applies the first rule listed.
     */
    private static final Map<RegExp, String> GENITIVE_RULE_CACHE = new LinkedHashMap<>();

    static {
        // Static initializers run in source order, so this block must stay below both
        // BASIC_CONSTANTS and GENITIVE_RULE_CACHE; moved above either, it would read a null field.
        fillGenitiveRuleCache();
    }

    /**
     * Both steps read the host properties bean, so this must be called after those properties are
     * available. A second call throws IllegalStateException for the first type or filter already
     * registered.
     */
    public static void registerDynamicI18NMessages() {
        registerEntityConstantsAndMessages();
        registerWorkstreamFilterMessages();
    }

    private static void registerEntityConstantsAndMessages() {
        // Only active entity types are registered; every other type falls back to the default
        // bundles.
        ImmutableSet<EntityType> entityTypes = HostPropertiesMediator.getHostPropertiesBean()
                .getActiveOrderedEntityTypes();

        // The source is a set, so one pass never repeats a type, and the duplicate checks in the
        // register methods only fire on a repeated call.
        for (EntityType entityType : entityTypes) {
            // The same key part becomes the suffix of both the constants and the messages bundle,
            // so both resolve keys specific to that entity type.
            String entityKey = EntityTranslationUtil.getEntityTypeKeyPart(entityType);
            EntityConstants dynamicConstants = GWT.create(EntityConstants.class);
            ((AbstractDynamicI18n) dynamicConstants).setKeySuffix(entityKey);
            registerEntityConstants(entityType, dynamicConstants);
            EntityMessages dynamicMessages = GWT.create(EntityMessages.class);
            ((AbstractDynamicI18n) dynamicMessages).setKeySuffix(entityKey);
            registerEntityMessages(entityType, dynamicMessages);
        }
    }

    private static void registerWorkstreamFilterMessages() {
        ImmutableSet<WorkstreamFilterId> filters = HostPropertiesMediator.getHostPropertiesBean()
                .getAllWorkstreamFilters();

        // Each filter gets its own WorkstreamFilterMessages instance, prefixed with the filter's
        // string id.
        for (WorkstreamFilterId f : filters) {
            WorkstreamFilterMessages messages = GWT.create(WorkstreamFilterMessages.class);

            ((AbstractDynamicI18n) messages).setKeyPrefix(f.getId());

            registerWorkstreamFilterMessages(f, messages);
        }
    }

    /**
     * Expects genitiveRules() to hold a JSON array of objects with string fields "pattern" and
     * "replacement". Malformed JSON is logged and leaves the cache holding only the rules read
     * before the error; makeGenitive then returns names no cached rule matches unchanged.
     */
    private static void fillGenitiveRuleCache() {
        try {
            // parseStrict rejects malformed JSON with a JSONException, which the catch below
            // handles.
            JSONArray rules = JSONParser.parseStrict(BASIC_CONSTANTS.genitiveRules()).isArray();
            for (int i = 0; i < rules.size(); i++) {
                JSONObject rule = rules.get(i).isObject();
                JSONString pattern = rule.get("pattern").isString();
                JSONString replacement = rule.get("replacement").isString();
                // Each pattern is compiled once here with no flags, so makeGenitive reuses the
                // compiled RegExp on every call. Insertion into the LinkedHashMap fixes the order
                // in which rules are tried.
                GENITIVE_RULE_CACHE.put(RegExp.compile(pattern.stringValue()), replacement.stringValue());
            }
        } catch (JSONException ex) {
            // The raw rules string is part of the warning so the bad configuration value can be
            // seen in the log.
            LoggingUtil.warn(null, "error parsing genitive rules '" + BASIC_CONSTANTS.genitiveRules() + "', " + ex.getMessage());
        }
    }

    /**
     * The duplicate check runs before the null check, so a second registration for a type throws
     * IllegalStateException even when the argument is null.
     */
    private static void registerEntityMessages(final EntityType type, final EntityMessages entityMessages) {
        if (ENTITY_MESSAGES_MAP.containsKey(type)) {
            throw new IllegalStateException("An EntityMessages is already registered for the type " + type.getName());
        }
        if (entityMessages == null) {
            throw new NullPointerException("EntityMessages must not be null");
        }
        ENTITY_MESSAGES_MAP.put(type, entityMessages);
    }

    /**
     * Same contract as registerEntityMessages, applied to the constants registry.
     */
    private static void registerEntityConstants(final EntityType type, final EntityConstants entityConstants) {
        if (ENTITY_CONSTANTS_MAP.containsKey(type)) {
            throw new IllegalStateException("An EntityConstant is already registered for the type " + type.getName());
        }
        if (entityConstants == null) {
            throw new NullPointerException("EntityConstant must not be null");
        }
        ENTITY_CONSTANTS_MAP.put(type, entityConstants);
    }

    /**
     * Same contract as the entity register methods: a duplicate id throws IllegalStateException,
     * and a null bundle throws NullPointerException.
     */
    private static void registerWorkstreamFilterMessages(final WorkstreamFilterId filterId, final WorkstreamFilterMessages workstreamFilterMessages) {
        if (WORKSTREAM_FILTER_MESSAGES_MAP.containsKey(filterId)) {
            throw new IllegalStateException("A WorkstreamFilterMessages is already registered for the filter "
                    + filterId);
        }
        if (workstreamFilterMessages == null) {
            throw new NullPointerException("WorkstreamFilterMessages must not be null");
        }
        WORKSTREAM_FILTER_MESSAGES_MAP.put(filterId, workstreamFilterMessages);
    }

    /**
     * Getter for EntityConstants based on EntityType. If a Constants are not found, default instance is returned.
     * @param type Entity type
     * @return the constants
     */
    @Nonnull
    public static EntityConstants getEntityConstantsByEntityType(@Nullable final EntityType type) {
        // A null type or one that is not registered misses the map, so the default instance is
        // returned.
        EntityConstants entityConstants = ENTITY_CONSTANTS_MAP.get(type);
        return entityConstants != null ? entityConstants : DEFAULT_ENTITY_CONSTANTS;
    }

    /**
     * Getter for EntityMessages based on EntityType. If a Constants are not found, default instance is returned.
     * @param type Entity type
     * @return the messages
     */
    public static EntityMessages getEntityMessagesByEntityType(@Nullable final EntityType type) {
        EntityMessages entityMessages = ENTITY_MESSAGES_MAP.get(type);
        return entityMessages != null ? entityMessages : DEFAULT_ENTITY_MESSAGES;
    }

    /**
     * Getter for WorkstreamFilterMessages based on WorkstreamFilterId. If a Constants are not found, default instance is returned.
     *
     * @param filterId
     *            Workstream Filter
     * @return the messages
     */
    private static WorkstreamFilterMessages getWorkstreamFilterMessagesByWorkstreamFilter(@Nullable final WorkstreamFilterId filterId) {
        // Private; shared code reaches this through LOCALIZED_MESSAGES.workstreamFilterMessages.
        WorkstreamFilterMessages messages = WORKSTREAM_FILTER_MESSAGES_MAP.get(filterId);
        return messages != null ? messages : DEFAULT_WORKSTREAM_FILTER_MESSAGES;
    }

    /**
     * Returns an array of translated short month names (Jan = {@link CalendarConstants#januarShort()})
     */
    public static String[] getMonthShortNameArray() {
        // Builds a new array on each call, so callers may modify it without affecting others.
        // Index 0 is January, which is why getMonthShortName subtracts one. These names come from
        // CALENDAR, while the full and narrow month names in the format info come from DATETIME.
        String[] monthShortNameArray = new String[] { I18nMediator.CALENDAR.januarShort(),
                I18nMediator.CALENDAR.februarShort(),
                I18nMediator.CALENDAR.marchShort(),
                I18nMediator.CALENDAR.aprilShort(), I18nMediator.CALENDAR.mayShort(), I18nMediator.CALENDAR.juneShort(),
                I18nMediator.CALENDAR.julyShort(),
                I18nMediator.CALENDAR.augustShort(),
                I18nMediator.CALENDAR.septemberShort(),
                I18nMediator.CALENDAR.octoberShort(),
                I18nMediator.CALENDAR.novemberShort(),
                I18nMediator.CALENDAR.decemberShort() };
        return monthShortNameArray;
    }

    /**
     * Returns an array of translated short weekday names (Sun = {@link DateAndTimeConstants#sundayShort()})
     */
    public static String[] getWeekdayShortNameArray() {
        // Delegates to the format info, so index 0 is Sunday and the names come from DATETIME.
        return getDynamicI18nDateTimeFormatInfo().weekdaysShort();
    }

    /**
     * Returns the translated short month name (Jan = {@link CalendarConstants#januarShort()}) for given month
     *
     * @param month
     *            between 1 and 12
     */
    public static String getMonthShortName(final int month) {
        // Rejects values outside 1..12 before indexing. For example 0 or 13 throws, and 3 maps to
        // index 2, marchShort.
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("Month must be between 1 and 12");
        }
        return getMonthShortNameArray()[month - 1];
    }

    /**
     * @return the dynamic i18n String Info, which respects I18nMessages
     */
    public static DefaultDateTimeFormatInfo getDynamicI18nDateTimeFormatInfo() {
        // Returns the lazily created singleton below.
        return DynamicI18nDateTimeFormatInfo.getInstance();
    }

    // Lazy singleton pattern
    private static final class DynamicI18nDateTimeFormatInfo extends DefaultDateTimeFormatInfo {

        /**
         * Created on the first getInstance call and then reused. Every overridden method reads the
         * constants anew on each call instead of caching them.
         */
        private static DynamicI18nDateTimeFormatInfo _instance = null;

        public static DynamicI18nDateTimeFormatInfo getInstance() {
            if (_instance == null) {
                _instance = new DynamicI18nDateTimeFormatInfo();
            }
            return _instance;
        }

        /**
         * The default, full and long date patterns all use dateFormat; medium and short use the
         * fixed-width variant.
         */
        public String dateFormat() {
            return BASIC_CONSTANTS.dateFormat();
        }

        public String dateFormatFull() {
            return BASIC_CONSTANTS.dateFormat();
        }

        public String dateFormatLong() {
            return BASIC_CONSTANTS.dateFormat();
        }

        public String dateFormatMedium() {
            return BASIC_CONSTANTS.dateFormatFixedWidth();
        }

        public String dateFormatShort() {
            return BASIC_CONSTANTS.dateFormatFixedWidth();
        }

        /**
         * Index 0 is AM and index 1 is PM.
         */
        public String[] ampms() {
            return new String[] { I18nMediator.DATETIME.am(), I18nMediator.DATETIME.pm() };
        }

        public String[] monthsFull() {
            // New array each call, January first, twelve entries from DATETIME.
            return new String[] { I18nMediator.DATETIME.january(), I18nMediator.DATETIME.february(),
                                                            I18nMediator.DATETIME.march(), I18nMediator.DATETIME.april(),
                                                            I18nMediator.DATETIME.may(), I18nMediator.DATETIME.june(), I18nMediator.DATETIME.july(),
                                                            I18nMediator.DATETIME.august(), I18nMediator.DATETIME.september(), I18nMediator.DATETIME.october(),
                                                            I18nMediator.DATETIME.november(), I18nMediator.DATETIME.december() };
        }

        public String[] monthsFullStandalone() {
            // No separate standalone forms exist, so the standalone month names are identical to
            // the format-context ones.
            return monthsFull();
        }

        public String[] monthsNarrow() {
            // New array each call, January first.
            return new String[] { I18nMediator.DATETIME.januaryNarrow(), I18nMediator.DATETIME.februaryNarrow(),
                                                            I18nMediator.DATETIME.marchNarrow(), I18nMediator.DATETIME.aprilNarrow(), I18nMediator.DATETIME.mayNarrow(),
                                                            I18nMediator.DATETIME.juneNarrow(), I18nMediator.DATETIME.julyNarrow(),
                                                            I18nMediator.DATETIME.augustNarrow(), I18nMediator.DATETIME.septemberNarrow(), I18nMediator.DATETIME.octoberNarrow(),
                                                            I18nMediator.DATETIME.novemberNarrow(), I18nMediator.DATETIME.decemberNarrow() };
        }

        public String[] monthsNarrowStandalone() {
            return monthsNarrow();
        }

        @Override
        public String[] weekdaysNarrow() {
            // Sunday first, seven entries.
            return new String[] { I18nMediator.DATETIME.sundayNarrow(), I18nMediator.DATETIME.mondayNarrow(),
                                                            I18nMediator.DATETIME.tuesdayNarrow(), I18nMediator.DATETIME.wednesdayNarrow(),
                                                            I18nMediator.DATETIME.thursdayNarrow(), I18nMediator.DATETIME.fridayNarrow(),
                                                            I18nMediator.DATETIME.saturdayNarrow() };
        }

        public String[] weekdaysNarrowStandalone() {
            // Standalone narrow weekday names are identical to the format-context ones.
            return weekdaysNarrow();
        }

        @Override
        public String[] weekdaysShort() {
            return new String[] { I18nMediator.DATETIME.sundayShort(), I18nMediator.DATETIME.mondayShort(),
                    I18nMediator.DATETIME.tuesdayShort(), I18nMediator.DATETIME.wednesdayShort(),
                    I18nMediator.DATETIME.thursdayShort(), I18nMediator.DATETIME.fridayShort(),
                    I18nMediator.DATETIME.saturdayShort() };
        }

        public String[] weekdaysShortStandalone() {
            // Standalone short weekday names are identical to the format-context ones.
            return weekdaysShort();
        }

        public String timeFormat() {
            // timeFormat and timeFormatFull use the fixed-width pattern with seconds, long and
            // medium the fixed-width one, and short the plain timeFormat.
            return BASIC_CONSTANTS.timeFormatFixedWidthWithSeconds();
        }

        public String timeFormatFull() {
            return BASIC_CONSTANTS.timeFormatFixedWidthWithSeconds();
        }

        public String timeFormatLong() {
            return BASIC_CONSTANTS.timeFormatFixedWidth();
        }

        public String timeFormatMedium() {
            return BASIC_CONSTANTS.timeFormatFixedWidth();
        }

        public String timeFormatShort() {
            return BASIC_CONSTANTS.timeFormat();
        }

    }

    public static String resolveMessage(final I18nMessage message) {
        // Resolution is done entirely by I18nMessageUtil.
        return I18nMessageUtil.resolveMessage(message);
    }

    /**
     * Returns the first rule whose pattern matches, with the replacement applied; names no rule
     * matches, including when the cache is empty, are returned unchanged.
     */
    public static String makeGenitive(final String name) {
        // With an empty cache, for example after a parse error on the first rule, the loop does
        // nothing and the name comes back as given.
        for (Map.Entry<RegExp, String> rule : GENITIVE_RULE_CACHE.entrySet()) {
            if (rule.getKey().test(name)) {
                // The pattern has no global flag, so only the first match in the name is replaced.
                // The replacement string follows JavaScript replace rules, so it may refer to
                // capture groups such as $1.
                return rule.getKey().replace(name, rule.getValue());
            }
        }
        return name;
    }

}
