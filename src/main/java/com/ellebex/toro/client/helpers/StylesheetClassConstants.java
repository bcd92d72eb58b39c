/*
 * Collects the CSS class names used by client widgets as string constants and static accessor
 * methods, so each style name is spelled in one place. Every value must match the stylesheet
 * selectors exactly, including case, hyphens and underscores. Public constants can be used
 * directly. The private constants are reachable only through their accessor methods, and several
 * accessors return literals that have no constant at all. A member's Java name does not always
 * match its string value, so a stylesheet must use the value, not the name. The class holds no
 * state and cannot be instantiated.
 */
package com.ellebex.toro.client.helpers;

/**
 * Contains constants for various CSS class names to avoid literal usages of classes everywhere
 *
 */
public final class StylesheetClassConstants {
    /**
     * Changing a value here changes every user of the constant at once, but the stylesheet
     * selectors must be changed to the same string or those elements lose their styling.
     */
    public static final String POPUP_MODAL = "popupModal";
    public static final String ACTIONS = "actions";
    public static final String ACTION_ITEM = "actionsItem";
    public static final String CLICKABLE = "clickable";
    /**
     * FIRST, ONLY and LAST are short generic words, so any stylesheet rule that uses the same
     * class name applies to elements carrying them.
     */
    public static final String FIRST = "first";
    public static final String ONLY = "only";
    public static final String ITEM_INFO = "itemInfo";
    public static final String LAST = "last";
    public static final String NETWORK = "network";
    /**
     * This value is hyphenated, unlike most of the camelCase values here, and the selector must
     * spell it exactly as 'superadmin-panel'.
     */
    public static final String SUPERADMIN_PANEL = "superadmin-panel";
    public static final String TAGS = "tags";
    public static final String USERIMAGE = "userimage";
    public static final String WRAPPER = "wrapper";
    public static final String ONLINE_LABEL_IN_PERSON_BADGE = "onlineLabelInPersonBadge";
    public static final String DEFAULT = "default";
    public static final String TIMESTAMP_BOX = "timestampBox";
    public static final String TIMEBOX_TIMELIST = "timeBoxTimeList";
    public static final String TIMEPERIOD_BOX = "timePeriodBox";
    public static final String ADMINISTRATE_MEMBERS = "administrateMembers";
    public static final String MEMBER_ROW = "memberRow";
    public static final String INFOCONTAINER = "infoContainer";
    public static final String INLINE = "inline";
    public static final String CENTER = "center";
    public static final String FIELDDESCRIPTION = "fielddescription";
    /**
     * The float values use hyphens; floatLeft() and floatRight() return these same constants,
     * while FLOAT_CLEAR_RIGHT has no accessor method.
     */
    public static final String FLOAT_LEFT = "float-left";
    public static final String FLOAT_RIGHT = "float-right";
    public static final String FLOAT_CLEAR_RIGHT = "float-clear-right";
    /**
     * CSS class matching is case-sensitive, so the selector must use this exact mixed-case
     * spelling, which width100() also returns; a selector written as width100 would not match.
     */
    public static final String WIDTH100 = "wIDTH100";
    public static final String BADGE_IMAGE = "badgeImage";
    public static final String BADGE_CALENDAR_SHEET = "badgeCalendarSheet";
    public static final String BADGE_FIELDDESCRIPTION = "badgeFielddescription";
    public static final String BADGE_FIELD = "badgeField";
    public static final String CURSOR_POINTER = "cursorPointer";
    public static final String DISABLED = "disabled";
    public static final String INLINE_PANEL = "inlinePanel";
    public static final String PAGER_BUTTON = "pagerButton";
    public static final String PAGER_BUTTON_DISABLED = "pagerButtonDisabled";
    public static final String PAGER_BUTTON_CURRENT_PAGE = "pagerButtonCurrentPage";
    public static final String PAGER_BUTTON_SPACING = "pagerButtonSpacing";
    public static final String LARGE_TEXT_BOX = "largeTextBox";
    /**
     * From here the constants are private, so code outside this class reaches these names only
     * through their accessor methods, such as headingBoxTextColor(); each private constant in this
     * block has one.
     */
    private static final String HEADING_BOX_TEXT_COLOR = "headingBoxTextColor";
    private static final String BUTTON_BACKGROUND_COLOR = "buttonBackgroundColor";
    private static final String HEADING_BOX_BACKGROUND_COLOR = "headingBoxBackgroundColor";
    private static final String SUBHEADING_BOX_TEXT_COLOR = "subheadingBoxTextColor";
    private static final String BUTTON_TEXT_COLOR = "buttonTextColor";
    private static final String TEXT_COLOR = "textColor";
    private static final String SUBHEADING_BOX = "subheadingBox";
    private static final String PAGER_TOP = "pagerTop";
    private static final String PAGER_BOTTOM = "pagerBottom";
    private static final String PAGER_BOTTOM_ACTIONS = "pagerBottomActions";
    private static final String PAGER_TOP_ACTIONS = "pagerTopActions";
    private static final String ALBUM_HORIZONTAL_ELEMENT = "albumHorizontalElement";
    private static final String ALBUM_VERTICAL_ELEMENT = "albumVerticalElement";
    /**
     * The selector must use this exact spelling, which entitySettingsSeperator() returns.
     */
    private static final String ENTITY_SETTINGS_SEPERATOR = "entitySettingsSeperator";
    private static final String TEASER_ELEMENT = "teaserElement";
    private static final String TEASER_ELEMENT_NAME = "teaserElementName";
    private static final String BADGE_IMAGE_NEW = "badgeImageNew";
    private static final String INVITE_POPUP = "invitePopup";
    private static final String MEMBER_TEASER = "memberTeaser";
    private static final String ONE_MEMBER = "oneMember";
    private static final String COMPONENT_DRAG_AREA = "componentDragArea";
    /**
     * The constants are public again from here on.
     */
    public static final String CALENDAR_COMPONENT_STYLE = "calendarComponentStyle";
    public static final String CLEARFIX = "clearfix";
    public static final String OVERFLOW_HIDDEN = "overflowHidden";
    public static final String USER_GENERATED_HTML = "userGeneratedHTML";
    /**
     * The Java name differs from the value: INLINEINFO yields the plain class 'info'.
     */
    public static final String INLINEINFO = "info";
    /**
     * ERROR, WARNING and SUCCESS are plain status words, so they match any rule written for
     * classes of the same name.
     */
    public static final String ERROR = "error";
    public static final String WARNING = "warning";
    public static final String SUCCESS = "success";
    public static final String SURVEY_RESULT_ANSWER = "surveyResultAnswer";
    /**
     * The month view names share the monthView prefix, with one class for each part: grid, weekday
     * label, cell, day, day header, multiday appointment and its label, and the more-appointments
     * link.
     */
    public static final String MONTH_VIEW = "monthView";
    public static final String MONTH_VIEW_GRID = "monthViewGrid";
    public static final String MONTH_VIEW_WEEKDAY_LABEL = "monthViewWeekdayLabel";
    public static final String MONTH_VIEW_CELL = "monthViewCell";
    public static final String MONTH_VIEW_DAY = "monthViewDay";
    public static final String MONTH_VIEW_DAY_HEADER = "monthViewDayHeader";
    public static final String MONTH_VIEW_MULTIDAY_APPOINTMENT = "monthViewMultidayAppointment";
    public static final String MONTH_VIEW_MULTIDAY_APPOINTMENT_LABEL = "monthViewMultidayAppointmentLabel";
    public static final String MONTH_VIEW_MORE_APPOINTMENTS_LINK = "monthViewMoreAppointmentsLink";
    /**
     * The class-name for all jc popup panels
     */
    public static final String JC_POPUP_PANEL = "jcPopupPanel";
    /**
     * This hyphenated value is used as it stands and has no accessor method.
     */
    public static final String BROWSER_SEARCH_NAVIGATION_POPUP = "browser-search-navigation-popup";

    /**
     * The private constructor, together with the final class, leaves only the static members
     * usable, so no instance or subclass can exist.
     */
    private StylesheetClassConstants() {
    }

    /**
     * Returns a literal with no backing constant, so this method is the only place to change it.
     */
    public static String inlineError() {
        return "inline-error";
    }

    /**
     * Returns the literal 'inline', the same text as INLINE, which getInline() returns. Editing
     * INLINE alone would make the two methods return different strings.
     */
    public static String inline() {
        return "inline";
    }

    public static String bold() {
        return "bold";
    }

    /**
     * This and every accessor below that returns a constant stay tied to it, so the constant and
     * the method yield the same string.
     */
    public static String center() {
        return CENTER;
    }

    public static String fieldDescription() {
        return FIELDDESCRIPTION;
    }

    public static String floatLeft() {
        return FLOAT_LEFT;
    }

    public static String floatRight() {
        return FLOAT_RIGHT;
    }

    public static String width100() {
        return WIDTH100;
    }

    public static String infoContainer() {
        return INFOCONTAINER;
    }

    /**
     * block, infoContent, badgeContainer and badgeContainerSmall are literal-only names with no
     * constant.
     */
    public static String block() {
        return "block";
    }

    public static String infoContent() {
        return "infoContent";
    }

    public static String badgeContainer() {
        return "badgeContainer";
    }

    public static String badgeContainerSmall() {
        return "badgeContainerSmall";
    }

    public static String badgeImage() {
        return BADGE_IMAGE;
    }

    public static String personSelectDialog() {
        return "personSelectDialog";
    }

    public static String teaser() {
        return "teaser";
    }

    /**
     * Gives the same value as inline(), but reads it from INLINE.
     */
    public static String getInline() {
        return INLINE;
    }

    public static String wikiVersionsBox() {
        return "wikiVersionsBox";
    }

    public static String wikiVersionHeader() {
        return "wikiVersionHeader";
    }

    public static String highlighting() {
        return "highlighting";
    }

    public static String inlinePanel() {
        return INLINE_PANEL;
    }

    public static String headingBoxTextColor() {
        return HEADING_BOX_TEXT_COLOR;
    }

    /**
     * Deprecated. Despite its name, this method returns the heading-box background class
     * 'headingBoxBackgroundColor', and no other accessor exposes that constant.
     */
    @Deprecated
    public static String innerBackgroundColor() {
        return HEADING_BOX_BACKGROUND_COLOR;
    }

    public static String buttonBackgroundColor() {
        return BUTTON_BACKGROUND_COLOR;
    }

    public static String subheadingBoxTextColor() {
        return SUBHEADING_BOX_TEXT_COLOR;
    }

    public static String buttonTextColor() {
        return BUTTON_TEXT_COLOR;
    }

    public static String textColor() {
        return TEXT_COLOR;
    }

    public static String albumHorizontalElement() {
        return ALBUM_HORIZONTAL_ELEMENT;
    }

    public static String albumVerticalElement() {
        return ALBUM_VERTICAL_ELEMENT;
    }

    public static String entitySettingsSeperator() {
        return ENTITY_SETTINGS_SEPERATOR;
    }

    public static String teaserElement() {
        return TEASER_ELEMENT;
    }

    public static String teaserElementName() {
        return TEASER_ELEMENT_NAME;
    }

    public static String badgeImageNew() {
        return BADGE_IMAGE_NEW;
    }

    public static String invitePopup() {
        return INVITE_POPUP;
    }

    public static String memberTeaser() {
        return MEMBER_TEASER;
    }

    public static String oneMember() {
        return ONE_MEMBER;
    }

    public static String componentDragArea() {
        return COMPONENT_DRAG_AREA;
    }

    /**
     * pagerContent is literal-only, while the top and bottom pager names below come from private
     * constants.
     */
    public static String pagerContent() {
        return "pagerContent";
    }

    public static String pagerTop() {
        return PAGER_TOP;
    }

    public static String pagerBottom() {
        return PAGER_BOTTOM;
    }

    public static String pagerTopActions() {
        return PAGER_TOP_ACTIONS;
    }

    public static String pagerBottomActions() {
        return PAGER_BOTTOM_ACTIONS;
    }

    public static String clickable() {
        return CLICKABLE;
    }

    public static String largeTextBox() {
        return LARGE_TEXT_BOX;
    }

    public static String subheadingBox() {
        return SUBHEADING_BOX;
    }

    public static String value() {
        return "value";
    }

    public static String description() {
        return "description";
    }

    public static String actions() {
        return ACTIONS;
    }

    public static String nowrap() {
        return "nowrap";
    }

    public static String gray() {
        return "gray";
    }

    public static String infobox() {
        return "infobox";
    }

    /**
     * The infobox header and label use the short 'ib_' prefix rather than the wording of their
     * method names.
     */
    public static String infoboxHeader() {
        return "ib_header";
    }

    public static String infoboxLabel() {
        return "ib_label";
    }

    public static String clearfix() {
        return CLEARFIX;
    }

    /**
     * Returns 'jcContainer', not 'container'.
     */
    public static String container() {
        return "jcContainer";
    }

    public static String calendarViewInfoPopupPanel() {
        return "calendarViewInfoPopupPanel";
    }

    /**
     * A literal-only name with no constant.
     */
    public static String collapsed() {
        return "collapsed";
    }
}
