/*
 * Defines a fixed catalogue of configuration options. Each option pairs a string key with an
 * OptionType for its value and a typed default value. All options are created through one private
 * factory. VALUES lists the options, and OPTION_NAME_BY_NAME_STRING indexes that list by key, so
 * optionNameForString can turn a stored key back into its typed option. Static fields initialise
 * in textual order, so each option must be declared before VALUES, and VALUES before the index.
 * Equality and hashing look only at the key, so two instances with the same key count as the same
 * option whatever their type or default.
 */
package de.braretix.onx.container.business;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterModel;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A typed option key, where R is the Java type of the option's value. The class is final and its
 * constructor is private, so every instance is built by create inside this class. That keeps the
 * set of options closed to the constants and the inline entries of VALUES.
 */
public final class OptionName<R>
{
	/**
	 * This length option is typed as Long, so callers read it through a Long-typed OptionName. Its
	 * default is 370.
	 */
	public static final OptionName<Long> WORKSTREAM_MESSAGE_DISPLAYED_LENGTH = create(//
		"WORKSTREAM_MESSAGE_DISPLAYED_LENGTH",
		OptionType.LONG_TYPE,
		Long.valueOf(370));
	/**
	 * Unlike the Long-typed length options around it, this one uses INT_TYPE, so its value and
	 * default are Integer. Code reading it must expect Integer, not Long.
	 */
	public static final OptionName<Integer> COMMENTS_DISPLAYED_LENGTH = create("COMMENTS_DISPLAYED_LENGTH",
	    OptionType.INT_TYPE,
	    Integer.valueOf(370));
	public static final OptionName<Long> NOTIFICATION_MESSAGE_DISPLAYED_LENGTH = create(//
	    "NOTIFICATION_MESSAGE_DISPLAYED_LENGTH",
	    OptionType.LONG_TYPE,
	    Long.valueOf(370));
	public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT = create(//
	    "EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT",
	    OptionType.BOOL_TYPE,
	    Boolean.TRUE);
	public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE = create(//
	    "EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE",
	    OptionType.BOOL_TYPE,
	    Boolean.TRUE);
	/**
	 * A Long count option with a default of 3. The generic type of the constant makes the
	 * default's type match OptionType.LONG_TYPE at compile time.
	 */
	public static final OptionName<Long> AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW = create( //
		"AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW",
		OptionType.LONG_TYPE,
		Long.valueOf(3));
	/**
	 * Enum-valued options build their type with OptionType.enumType(Class), so the element class
	 * fixes R. Here R is EntityDurationTimeOption and the default is OFF.
	 */
	public static final OptionName<EntityDurationTimeOption> DURATION_TIME_OPTION = create(
		"DURATION_TIME_OPTION",
		OptionType.enumType(EntityDurationTimeOption.class),
		EntityDurationTimeOption.OFF);
	public static final OptionName<Boolean> ENTITY_NAME_PRESET = create( //
		"ENTITY_NAME_PRESET",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);
	public static final OptionName<Boolean> CLOSING_DATE_ACTIVATED = create( //
    "CLOSING_DATE_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.FALSE);
	public static final OptionName<Boolean> FREETEXT_LOCATION_ACTIVATED = create(//
	    "FREETEXT_LOCATION_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.FALSE);
	public static final OptionName<Boolean> LINKED_ENTITY_REQUIRED = create(//
	    "LINKED_ENTITY_REQUIRED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.FALSE);
	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED = create(//
	    "NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.FALSE);
	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED = create(//
	    "NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.FALSE);
	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DELETE_ACTIVATED = create(//
	    "NOTIFY_MEMBER_ON_DELETE_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.FALSE);
	public static final OptionName<Boolean> LOGO_ACTIVATED = create(//
	    "LOGO_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.TRUE);
	public static final OptionName<Boolean> ICON_ACTIVATED = create(//
	    "ICON_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.TRUE);
	public static final OptionName<Boolean> DELETE_BY_ADMIN_ACTIVATED = create(//
	    "DELETE_BY_ADMIN_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.TRUE);
	public static final OptionName<Boolean> ENTITY_TYPE_ACTIVATED = create(//
	    "ENTITY_TYPE_ACTIVATED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.TRUE);
	public static final OptionName<Boolean> DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY = create(
		"DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);
	public static final OptionName<Boolean> SHOW_OPTION_AGGREGATE_WORKSTREAM = create(
		"SHOW_OPTION_AGGREGATE_WORKSTREAM",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);
	public static final OptionName<Boolean> DEFAULT_AGGREGATE_WORKSTREAM = create(
		"DEFAULT_AGGREGATE_WORKSTREAM",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);
	public static final OptionName<Boolean> DEFAULT_STREAM_WORKSTREAM_TO_PARENTS = create(
		"DEFAULT_STREAM_WORKSTREAM_TO_PARENTS",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);
	public static final OptionName<Boolean> SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS = create(
		"SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);
	public static final OptionName<Boolean> SHOW_NUMBER_OF_SUBSCRIBERS = create(//
		"SHOW_NUMBER_OF_SUBSCRIBERS", //
		OptionType.BOOL_TYPE, //
		Boolean.TRUE);
	public static final OptionName<Boolean> SHOW_TAB_COUNTS = create(//
		"SHOW_TAB_COUNTS", //
		OptionType.BOOL_TYPE, //
		Boolean.TRUE);
	public static final OptionName<String> EDITOR_TOOLBAR = create(//
		"EDITOR_TOOLBAR",
		OptionType.STRING_TYPE,
		"");
	public static final OptionName<Boolean> SHOW_DESCRIPTION_IN_SEARCH_BADGE = create( //
		"SHOW_DESCRIPTION_IN_SEARCH_BADGE",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);
	/**
	 * The three teaser slots, TEASER_LEFT, TEASER_CENTER and TEASER_RIGHT, are separate keys with
	 * the same type and the same default StaticTeaser.ICON_WITH_TEASER_TEXT. Changing one default
	 * does not affect the others.
	 */
	public static final OptionName<TeaserType> TEASER_LEFT = create(//
	    "TEASER_LEFT", //
				OptionType.TEASER_TYPE_TYPE,
	    StaticTeaser.ICON_WITH_TEASER_TEXT);
	public static final OptionName<TeaserType> TEASER_CENTER = create(//
	    "TEASER_CENTER", //
				OptionType.TEASER_TYPE_TYPE,
	    StaticTeaser.ICON_WITH_TEASER_TEXT);
	public static final OptionName<TeaserType> TEASER_RIGHT = create(//
	    "TEASER_RIGHT", //
				OptionType.TEASER_TYPE_TYPE,
	    StaticTeaser.ICON_WITH_TEASER_TEXT);
	public static final OptionName<Boolean> LEAVE_ALLOWED = create(//
		"LEAVE_ALLOWED",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);
	/**
	 * MIN_PARENT_COUNT and MAX_PARENT_COUNT are independent keys. Nothing here checks that the
	 * minimum stays at or below the maximum, and their defaults are 0 and 10000.
	 */
	public static final OptionName<Long> MIN_PARENT_COUNT = create(//
		"MIN_PARENT_COUNT",
		OptionType.LONG_TYPE,
		Long.valueOf(0L));
	public static final OptionName<Long> MAX_PARENT_COUNT = create(//
		"MAX_PARENT_COUNT",
		OptionType.LONG_TYPE,
		Long.valueOf(10000L));
	public static final OptionName<Boolean> DISPLAY_AS_LIST_BOX = create(//
		"DISPLAY_AS_LIST_BOX", //
		OptionType.BOOL_TYPE, //
		Boolean.FALSE);
	public static final OptionName<Boolean> ENTITY_SHOW_SAVE_BUTTON = create(
		"ENTITY_SHOW_SAVE_BUTTON",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);

	public static final OptionName<ImmutableList<EntityInheritValue>> ENTITY_INHERIT_SETTINGS = create( //
		"ENTITY_INHERIT_SETTINGS", //
		OptionType.listType(OptionType.enumType(EntityInheritValue.class)), //
		ImmutableList.of());

	public static final OptionName<IconType> ICON = create( //
		"ICON", //
		OptionType.enumType(IconType.class), //
		IconType.SITEMAP);

	public static final OptionName<Boolean> ICON_VISIBLE_ON_HEADER = create( //
		"ICON_VISIBLE_ON_HEADER", //
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	public static final OptionName<ChildEntityTeaserSortType> CHILD_ENTITY_TEASER_SORT_ORDER = create( //
		"CHILD_ENTITY_TEASER_SORT_ORDER", //
		OptionType.enumType(ChildEntityTeaserSortType.class), //
		ChildEntityTeaserSortType.DEFAULT);
	public static final OptionName<Boolean> RELEASE_PROCESS_MANDATORY = create(//
		"RELEASE_PROCESS_MANDATORY", //
		OptionType.BOOL_TYPE, //
		Boolean.FALSE);

	public static final OptionName<Boolean> RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD = create( //
		"RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD", //
		OptionType.BOOL_TYPE, //
		Boolean.FALSE);

	/**
	 * A Long option with a default of 365. Its unit is not defined in this class.
	 */
	public static final OptionName<Long> ENTITY_VERSION_MAX_ACTIVE_DAYS = create( //
		"ENTITY_VERSION_MAX_ACTIVE_DAYS", //
		OptionType.LONG_TYPE, //
		Long.valueOf(365));

	public static final OptionName<EntityVersionReleaseDataOption> RELEASE_ACTIVATION_DATE_VISIBILITY = create( //
		"RELEASE_ACTIVATION_DATE_VISIBILITY", //
		OptionType.enumType(EntityVersionReleaseDataOption.class), //
		EntityVersionReleaseDataOption.VISIBLE);
	public static final OptionName<EntityVersionReleaseDataOption> RELEASE_EXPIRATION_DATE_VISIBILITY = create( //
		"RELEASE_EXPIRATION_DATE_VISIBILITY", //
		OptionType.enumType(EntityVersionReleaseDataOption.class), //
		EntityVersionReleaseDataOption.VISIBLE);
	public static final OptionName<EntityVersionReleaseDataOption> RELEASE_VERSION_TYPE_VISIBILITY = create( //
		"RELEASE_VERSION_TYPE_VISIBILITY", //
		OptionType.enumType(EntityVersionReleaseDataOption.class), //
		EntityVersionReleaseDataOption.MANDATORY);
	public static final OptionName<EntityVersionReleaseDataOption> RELEASE_CHANGE_MESSAGE_VISIBILITY = create( //
		"RELEASE_CHANGE_MESSAGE_VISIBILITY", //
		OptionType.enumType(EntityVersionReleaseDataOption.class), //
		EntityVersionReleaseDataOption.MANDATORY);
	public static final OptionName<EntityVersionReleaseDataOption> RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY = create( //
		"RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY", //
		OptionType.enumType(EntityVersionReleaseDataOption.class), //
		EntityVersionReleaseDataOption.VISIBLE);

	public static final OptionName<Long> MULTI_WIKI_MAX_SECTIONS = create( //
		"MULTI_WIKI_MAX_SECTIONS", //
		OptionType.LONG_TYPE, //
				Long.valueOf(20));

	/**
	 * A list of plain strings, typed through listType(STRING_TYPE), with an empty default list.
	 */
	public static final OptionName<ImmutableList<String>> WORKSTREAM_PUBLIC_ROLES = create( //
		"WORKSTREAM_PUBLIC_ROLES", //
		OptionType.listType(OptionType.STRING_TYPE), //
		ImmutableList.of());

	public static final OptionName<MultiWikiTocType> MULTI_WIKI_TOC = create( //
		"MULTI_WIKI_TOC", //
		OptionType.enumType(MultiWikiTocType.class), //
		MultiWikiTocType.NONE);

	public static final OptionName<Boolean> COPY_ADDRESS_ICON_ACTIVATED = create( //
		"COPY_ADDRESS_ICON_ACTIVATED", //
		OptionType.BOOL_TYPE, //
		Boolean.FALSE);
	public static final OptionName<Boolean> TAGS_ENABLED = create("TAGS_ENABLED",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);
	public static final OptionName<Boolean> TAGS_DOCUMENTS_ENABLED = create("TAGS_DOCUMENTS_ENABLED",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);

	public static final OptionName<Boolean> USE_EXTERNAL_SEARCH_PROVIDER = create("USE_EXTERNAL_SEARCH_PROVIDER",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	public static final OptionName<Boolean> ENABLE_BROWSER_SEARCH = create("ENABLE_BROWSER_SEARCH",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	/**
	 * The default instance comes from EntityVersionReviewerConfigModel.getDefaultInstance(). That
	 * call runs once, during static initialisation of this class.
	 */
	public static final OptionName<EntityVersionReviewerConfigModel> ENTITY_VERSION_REVIEWER_OPTIONS = //
	create("ENTITY_VERSION_REVIEWER_OPTIONS",
		OptionType.ENTITY_VERSION_REVIEWER_CONFIG_TYPE,
				EntityVersionReviewerConfigModel.getDefaultInstance());
	/**
	 * This list option uses the three-argument listType. It passes the element type,
	 * EntityDynamicAttributeConfigValidator.INSTANCE and an empty Set.of(). ENTITY_TAB_ORDER fills
	 * that same set slot with DEPRECATED_ENTITY_TABS.
	 */
	public static final OptionName<ImmutableList<DynamicAttributeConfig>> ENTITY_DYNAMIC_ATTRIBUTES = //
	create("ENTITY_DYNAMIC_ATTRIBUTES",
		OptionType.listType(OptionType.DYNAMIC_ATTRIBUTE_CONFIG_TYPE,
			EntityDynamicAttributeConfigValidator.INSTANCE,
				Set.of()),
		ImmutableList.of());

	/**
	 * HIERARCHY_ENTITY_TYPES and ENTITY_SUGGEST_PARENTS_FOR_TYPES both use
	 * setType(ENTITY_TYPE_TYPE), so their values are ImmutableSet<EntityType>. Both default to the
	 * empty set.
	 */
	public static final OptionName<ImmutableSet<EntityType>> HIERARCHY_ENTITY_TYPES = //
	create( //
				"HIERARCHY_ENTITY_TYPES", //
				OptionType.setType(OptionType.ENTITY_TYPE_TYPE), //
				ImmutableSet.of());

	public static final OptionName<ImmutableSet<EntityType>> ENTITY_SUGGEST_PARENTS_FOR_TYPES = //
	create( //
				"ENTITY_SUGGEST_PARENTS_FOR_TYPES", //
				OptionType.setType(OptionType.ENTITY_TYPE_TYPE), //
				ImmutableSet.of());

	public static final OptionName<Boolean> ADD_CONTENT_BUTTON_ENABLED = create("ADD_CONTENT_BUTTON_ENABLED",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);

	public static final OptionName<Boolean> INHERITS_ADMIN_ENABLED = create("INHERITS_ADMIN_ENABLED",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);

	public static final OptionName<Boolean> INHERITS_ADMIN_DEFAULT_VALUE = create("INHERITS_ADMIN_DEFAULT_VALUE",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	public static final OptionName<Boolean> INHERITS_MEMBER_ENABLED = create("INHERITS_MEMBER_ENABLED",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);

	public static final OptionName<Boolean> INHERITS_MEMBER_DEFAULT_VALUE = create("INHERITS_MEMBER_DEFAULT_VALUE",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	/**
	 * The default filter list is built from a WorkstreamFilterId "ALL" and a one-entry map keyed
	 * by an equal id "ALL". The map's value is WorkstreamFilterModel.ALL. The first argument names
	 * the same id as the only map key.
	 */
	public static final OptionName<WorkstreamFilterListModel> WORKSTREAM_FILTERS = //
	create("WORKSTREAM_FILTERS", //
		OptionType.WORKSTREAM_FILTER_TYPE, //
		new WorkstreamFilterListModel(new WorkstreamFilterId("ALL"),
				ImmutableMap.of(new WorkstreamFilterId("ALL"), WorkstreamFilterModel.ALL)));

	/**
	 * A set of workstream message types, typed through a dedicated
	 * WORKSTREAM_FILTER_MESSAGE_SET_TYPE rather than setType. It defaults to the empty set.
	 */
	public static final OptionName<ImmutableSet<WorkstreamFilterMessageType>> PREVENT_ACTIVITY_MESSAGE_TYPES = //
	create("PREVENT_ACTIVITY_MESSAGE_TYPES", //
		OptionType.WORKSTREAM_FILTER_MESSAGE_SET_TYPE, //
		ImmutableSet.of());

	/**
	 * This string set defaults to a single entry, "ALL", not to an empty set.
	 */
	public static final OptionName<ImmutableSet<String>> VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES = //
	create("VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES", //
		OptionType.setType(OptionType.STRING_TYPE),
		ImmutableSet.of("ALL"));

	public static final OptionName<Boolean> CHECK_ENTITY_DUPLICATE_NAME = create("CHECK_ENTITY_DUPLICATE_NAME",
		OptionType.BOOL_TYPE,
		Boolean.TRUE);

	/**
	 * Enum option with a default of WorkstreamMessageImagePresentationType.AUTHOR.
	 */
	public static final OptionName<WorkstreamMessageImagePresentationType> WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE = //
	create("WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE", //
		OptionType.enumType(WorkstreamMessageImagePresentationType.class),
		WorkstreamMessageImagePresentationType.AUTHOR);

	/**
	 * The default follows the same pattern as WORKSTREAM_FILTERS. The selected id "default"
	 * matches the only map key "default", and that entry's model carries the same id. The model is
	 * built with ENTIRE_PLATFORM, JUCO_ID, StaticFilterType.ALL, a null fifth argument and false.
	 */
	public static final OptionName<SearchTextBoxFilterListModel> SEARCH_TEXTBOX_FILTER = //
	create("SEARCH_TEXTBOX_FILTER", //
		OptionType.SEARCH_TEXTBOX_FILTER, //
		new SearchTextBoxFilterListModel(new SearchTextBoxFilterId("default"),
				ImmutableMap.of(new SearchTextBoxFilterId("default"),
					new SearchTextBoxFilterModel(new SearchTextBoxFilterId("default"), SearchContext.ENTIRE_PLATFORM,
						SearchProviderId.JUCO_ID, StaticFilterType.ALL, null, false))));

	public static final OptionName<Boolean> SHOW_ARCHIVE_SEARCH_FILTER = create("SHOW_ARCHIVE_SEARCH_FILTER",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	public static final OptionName<Boolean> SHOW_ENTITY_STATUS_SEARCH_FILTER = create(
		"SHOW_ENTITY_STATUS_SEARCH_FILTER",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	public static final OptionName<Boolean> SHOW_PINNED_WORKSTREAM = create("SHOW_PINNED_WORKSTREAM",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	/**
	 * A multimap from component position to start page component configurations. It defaults to an
	 * empty ImmutableListMultimap.
	 */
	public static final OptionName<ImmutableListMultimap<ComponentPosition, StartpageComponentConf>> STARTPAGE_COMPONENTS = //
	create("STARTPAGE_COMPONENTS", //
		OptionType.STARTPAGE_COMPONENTS, //
		ImmutableListMultimap.of());

	public static final OptionName<Boolean> JUCO_PRINT_BUTTON_VISIBLE = create("JUCO_PRINT_BUTTON_VISIBLE",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	public static final OptionName<EntityMemberWorkflow> ENTITY_MEMBER_WORKFLOW = create("ENTITY_MEMBER_WORKFLOW",
		OptionType.enumType(EntityMemberWorkflow.class),
		EntityMemberWorkflow.MEMBER);

	/**
	 * This is not an option but a plain string set handed to the tab-order list type. It must be
	 * declared above ENTITY_TAB_ORDER, because static fields initialise top to bottom. Declared
	 * below, it would still be null when ENTITY_TAB_ORDER is created.
	 */
	public static final Set<String> DEPRECATED_ENTITY_TABS = Set.of("VIDEOS");

	/**
	 * The default tab order lists five static tabs in this order: DASHBOARD, INFORMATION, MEMBER,
	 * DOCUMENTS, ALBUMS. DEPRECATED_ENTITY_TABS is passed to the list type alongside
	 * ENTITY_TAB_TYPE.
	 */
	public static final OptionName<ImmutableList<EntityTab>> ENTITY_TAB_ORDER = create("ENTITY_TAB_ORDER",
		OptionType.listType(OptionType.ENTITY_TAB_TYPE,
				DEPRECATED_ENTITY_TABS),
		ImmutableList.of(StaticEntityTab.DASHBOARD,
			StaticEntityTab.INFORMATION,
			StaticEntityTab.MEMBER,
			StaticEntityTab.DOCUMENTS,
			StaticEntityTab.ALBUMS));
	/**
	 * A separate Long option with a default of 2. It sits next to ENTITY_TAB_ORDER, but no link
	 * between the two is enforced here.
	 */
	public static final OptionName<Long> ENTITY_TAB_COUNT = create("ENTITY_TAB_COUNT", OptionType.LONG_TYPE, Long.valueOf(2));//
	public static final OptionName<Optional<String>> SOCIAL_APP_START_TOKEN =
			create("SOCIAL_APP_START_TOKEN",
					OptionType.optionalType(OptionType.STRING_TYPE),
					Optional.absent());

	public static final OptionName<Boolean> APP_SWITCHER_ENABLED = create("APP_SWITCHER_ENABLED",
		OptionType.BOOL_TYPE,
		Boolean.FALSE);

	/**
	 * The default hierarchy child filter is a public constant of its own, so other code can refer
	 * to the same empty set. It must stay above HIERARCHY_CHILD_FILTER for the same
	 * initialisation-order reason as DEPRECATED_ENTITY_TABS.
	 */
	public static final ImmutableSet<FilterType> DEFAULT_HIERARCHY_CHILD_FILTER = ImmutableSet.<FilterType> of();

	public static final OptionName<ImmutableSet<FilterType>> HIERARCHY_CHILD_FILTER = create("HIERARCHY_CHILD_FILTER", //
	    OptionType.setType(OptionType.SEARCH_TEXTBOX_TYPE_FILTER), //
	    DEFAULT_HIERARCHY_CHILD_FILTER);

	/**
	 * A set of PersonRole values, typed through setType(PERSON_ROLE), with an empty default.
	 */
	public static final OptionName<ImmutableSet<PersonRole>> DEFAULT_PERSON_ROLES = create(//
	    "DEFAULT_PERSON_ROLES", //
				OptionType.setType(OptionType.PERSON_ROLE),
    ImmutableSet.of());

	/**
	 * The type is built by presentEnumSetType from the ThemeAttributeType class plus a fixed set
	 * of constant-name strings. The default is every ThemeAttributeType constant, copied from
	 * values() into an ImmutableSet.
	 */
	public static final OptionName<ImmutableSet<ThemeAttributeType>> EDITABLE_THEME_ATTRIBUTES = create(
	    "EDITABLE_THEME_ATTRIBUTES", //
				OptionType.presentEnumSetType(ThemeAttributeType.class,
					ImmutableSet.of(//
						"APP_CHAT_ICON",
						"APP_CONNECT_ICON",
						"APP_WIKI_ICON",
						"APP_DRIVE_ICON",
						"APP_TASKS_ICON",
						"APP_PEOPLE_ICON",
						"APP_NEWS_ICON",
						"APP_WIKI_BACKGROUND_COLOR",
						"MOBILE_LOGO_IMAGE",
						"EMAIL_SHADED_BOX_COLOR",
						"EMAIL_BACKGROUND_COLOR")),
    ImmutableSet.copyOf(ThemeAttributeType.values()));//

	public static final OptionName<Boolean> HEADER_CALENDAR_ICON_ENABLED = create("HEADER_CALENDAR_ICON_ENABLED",
		OptionType.BOOL_TYPE, Boolean.TRUE);

	/**
	 * Single EntityType option with a default of EntityType.APPOINTMENT, typed through
	 * ENTITY_TYPE_TYPE rather than enumType.
	 */
	public static final OptionName<EntityType> HEADER_CALENDAR_ENTITY_TYPE = create("HEADER_CALENDAR_ENTITY_TYPE",
	    OptionType.ENTITY_TYPE_TYPE, EntityType.APPOINTMENT);//

	/**
	 * Long option with a default of 1826. Its unit is not defined here.
	 */
	public static final OptionName<Long> CALENDAR_FEED_EVENT_MAX_AGE = create("CALENDAR_FEED_EVENT_MAX_AGE",
	    OptionType.LONG_TYPE, Long.valueOf(1826));//

	/**
	 * Enum option for SortType with a default of ACTIVITY.
	 */
	public static final OptionName<SortType> NAVIGATOR_DEFAULT_SORT_TYPE = create( //
		"NAVIGATOR_DEFAULT_SORT_TYPE", //
		OptionType.enumType(SortType.class), //
		SortType.ACTIVITY);

	public static final OptionName<Boolean> NAVIGATOR_SEARCHABLE = create( //
		"NAVIGATOR_SEARCHABLE", //
		OptionType.BOOL_TYPE, //
		Boolean.FALSE);

	public static final OptionName<Boolean> REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED = create(//
	    "REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED", //
	    OptionType.BOOL_TYPE, //
	    Boolean.valueOf(false));
	public static final OptionName<Boolean> CONTENT_BUTTONS_SHOW_SUBPAGES =
			create("CONTENT_BUTTONS_SHOW_SUBPAGES",
					OptionType.BOOL_TYPE, //
					Boolean.TRUE);

	/**
	 * VALUES is the list optionNameForString searches, so an option left out of it cannot be found
	 * by key. It must come after every constant it lists: an undeclared-yet constant would still
	 * be null, and ImmutableList.of throws a NullPointerException on null elements. The last three
	 * entries are created inline and have no constant field. They can only be reached through
	 * VALUES or optionNameForString.
	 */
	public static final ImmutableList<OptionName<?>> VALUES = ImmutableList.<OptionName<?>> of(//
		WORKSTREAM_MESSAGE_DISPLAYED_LENGTH,
		COMMENTS_DISPLAYED_LENGTH,
		NOTIFICATION_MESSAGE_DISPLAYED_LENGTH,
		EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT,
		EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE,
		AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW,
		DURATION_TIME_OPTION,
		ENTITY_NAME_PRESET,
		CLOSING_DATE_ACTIVATED,
		FREETEXT_LOCATION_ACTIVATED,
		LINKED_ENTITY_REQUIRED,
		NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED,
		NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED,
		NOTIFY_MEMBER_ON_DELETE_ACTIVATED,
		LOGO_ACTIVATED,
		ICON_ACTIVATED,
		DELETE_BY_ADMIN_ACTIVATED,
		ENTITY_TYPE_ACTIVATED,
		DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY,
		SHOW_OPTION_AGGREGATE_WORKSTREAM,
		DEFAULT_AGGREGATE_WORKSTREAM,
		SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS,
		DEFAULT_STREAM_WORKSTREAM_TO_PARENTS,
		SHOW_NUMBER_OF_SUBSCRIBERS,
		SHOW_TAB_COUNTS,
		EDITOR_TOOLBAR,
				SHOW_DESCRIPTION_IN_SEARCH_BADGE,
		TEASER_LEFT,
		TEASER_CENTER,
		TEASER_RIGHT,
		LEAVE_ALLOWED,
		MIN_PARENT_COUNT,
		MAX_PARENT_COUNT,
		DISPLAY_AS_LIST_BOX,
		ENTITY_SHOW_SAVE_BUTTON,
		ENTITY_INHERIT_SETTINGS,
				ICON,
				ICON_VISIBLE_ON_HEADER,
				CHILD_ENTITY_TEASER_SORT_ORDER,
				RELEASE_PROCESS_MANDATORY,
				RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD,
				RELEASE_ACTIVATION_DATE_VISIBILITY,
				RELEASE_EXPIRATION_DATE_VISIBILITY,
				RELEASE_VERSION_TYPE_VISIBILITY,
				RELEASE_CHANGE_MESSAGE_VISIBILITY,
				RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY,
				ENTITY_VERSION_MAX_ACTIVE_DAYS,
				MULTI_WIKI_MAX_SECTIONS,
				MULTI_WIKI_TOC,
				WORKSTREAM_PUBLIC_ROLES,
				COPY_ADDRESS_ICON_ACTIVATED,

				TAGS_ENABLED,
				TAGS_DOCUMENTS_ENABLED,
				USE_EXTERNAL_SEARCH_PROVIDER,
				ENABLE_BROWSER_SEARCH,
				ENTITY_DYNAMIC_ATTRIBUTES,
				HIERARCHY_ENTITY_TYPES,
				ENTITY_SUGGEST_PARENTS_FOR_TYPES,
		ADD_CONTENT_BUTTON_ENABLED,
				INHERITS_ADMIN_ENABLED,
				INHERITS_ADMIN_DEFAULT_VALUE,
				INHERITS_MEMBER_ENABLED,
				INHERITS_MEMBER_DEFAULT_VALUE,
				WORKSTREAM_FILTERS,
				PREVENT_ACTIVITY_MESSAGE_TYPES,
				VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES,
		CHECK_ENTITY_DUPLICATE_NAME,
				ENTITY_VERSION_REVIEWER_OPTIONS,
				WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE,
		SEARCH_TEXTBOX_FILTER,
		SHOW_ARCHIVE_SEARCH_FILTER,
				SHOW_PINNED_WORKSTREAM,
				STARTPAGE_COMPONENTS,
				ENTITY_MEMBER_WORKFLOW,
				JUCO_PRINT_BUTTON_VISIBLE,
		ENTITY_TAB_ORDER,
        ENTITY_TAB_COUNT,
        HIERARCHY_CHILD_FILTER,
				SHOW_ENTITY_STATUS_SEARCH_FILTER,
				SOCIAL_APP_START_TOKEN,
        APP_SWITCHER_ENABLED,
        DEFAULT_PERSON_ROLES,
        EDITABLE_THEME_ATTRIBUTES,
        HEADER_CALENDAR_ICON_ENABLED,
        HEADER_CALENDAR_ENTITY_TYPE,
        CALENDAR_FEED_EVENT_MAX_AGE,
        NAVIGATOR_DEFAULT_SORT_TYPE,
				NAVIGATOR_SEARCHABLE,
        REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED,
        CONTENT_BUTTONS_SHOW_SUBPAGES,
        OptionName.<Optional<EntityId>> create("SOCIAL_APP_START_ENTITY_ID",
		OptionType.optionalType(OptionType.ENTITY_ID_TYPE),
        Optional.<EntityId> absent()),
        OptionName.<ImmutableSet<EntityType>> create("WIKI_APP_ENTITY_TYPES",
		OptionType.setType(OptionType.ENTITY_TYPE_TYPE),
        ImmutableSet.<EntityType> of()),
        OptionName.<EntityId> create("WIKI_APP_START_ENTITY_ID",
		OptionType.ENTITY_ID_TYPE,
        new EntityId(2L)));//

	/**
	 * Maps.uniqueIndex keys each option by getName and throws IllegalArgumentException if two
	 * options share a key. A duplicate name in VALUES therefore makes class initialisation fail
	 * rather than silently shadowing one option. The map keeps the order of VALUES.
	 */
	private static final ImmutableMap<String, OptionName<?>> OPTION_NAME_BY_NAME_STRING =
			Maps.uniqueIndex(VALUES, OptionName::getName);

	/**
	 * This is the only way instances are made. Its generic R ties the OptionType and the default
	 * together, so a mismatch such as a String default with LONG_TYPE fails to compile. The
	 * explicit type arguments in VALUES, such as OptionName.<EntityId>create, pin R for the inline
	 * entries.
	 */
	@Nonnull
	private static <R> OptionName<R> create(@Nonnull String name,
			@Nonnull OptionType<R> optionType,
			@Nonnull R defaultValue)
	{
		return new OptionName<R>(name,
				optionType,
				defaultValue);
	}

	@CheckForNull
	public static OptionName<?> optionNameForString(@Nonnull String name)
	{
		return OPTION_NAME_BY_NAME_STRING.get(name);
	}

	/**
	 * The lookup key, which is also the sole basis of equals, hashCode and toString.
	 */
	@Nonnull
	private final String _name;

	/**
	 * Describes the Java type R for this option's values.
	 */
	@Nonnull
	private final OptionType<R> _optionType;

	/**
	 * A typed default value. Every shown option supplies a non-null one, including empty
	 * collections and Optional.absent().
	 */
	@Nonnull
	private final R _defaultValue;

	/**
	 * Stores the three values as given, without copying or checks. Immutability therefore rests on
	 * the defaults being immutable types, as all shown defaults are Guava immutable collections,
	 * enums, boxed values or strings.
	 */
	private OptionName(@Nonnull String name,
					@Nonnull OptionType<R> optionType,
			@Nonnull R defaultValue)
	{
		_name = name;
		_optionType = optionType;
		_defaultValue = defaultValue;
	}

	@Nonnull
	public OptionType<R> getOptionType()
	{
		return _optionType;
	}

	@Nonnull
	public R getDefaultValue()
	{
		return _defaultValue;
	}

	@Nonnull
	public String getName()
	{
		return _name;
	}

	/**
	 * Hashes only the key, matching equals. Guava's Objects.hashCode with one argument gives 31 +
	 * name.hashCode(), so "ICON" hashes to 31 + "ICON".hashCode().
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(_name);
	}

	/**
	 * Two options are equal when their keys are equal, even if their types or defaults differ.
	 * This agrees with the name-keyed index, where a key identifies one option.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return this == obj //
			|| (obj != null && obj instanceof OptionName<?> //
				&& Objects.equal(_name, ((OptionName<?>)obj)._name));
	}

	@Override
	public String toString()
	{
		// Shows only the key, for example "OptionName(ICON)" for the ICON constant.
		return "OptionName(" + _name + ")";
	}

}
