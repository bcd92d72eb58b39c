/*
 * Lays out one month of the calendar as a grid of whole weeks. A header row of weekday names comes
 * first, followed by one row per week, and each cell is a MonthViewDayCell for one date. The shown
 * range is widened from the selected date's month to full weeks, starting on the weekday set in
 * the calendar constants. Cells are stored by their formatted date key so that a day's
 * appointments reach the matching cell. After all appointments are added, each cell decides
 * whether it needs a link to hidden entries.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.JCDateTimeFormat;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class MonthView extends CalendarView {
    public final static int DATEDAY_LABEL_HEIGHT = 20;
    public final static int APPOINTMENT_HEIGHT = 20;
    public final static int APPOINTMENT_PADDING = 1;
    public final static int DAYS_IN_A_WEEK = 7;
    public final static int WEEKDAY_LABEL_HEIGHT = 30;
    public final static int PADDING = 5;

    private final static CalendarConstants CALENDAR_CONSTANTS = I18nMediator.CALENDAR;
    private final static JCDateTimeFormat TITLE_FORMAT = JCDateTimeFormat.forPattern("MMMM yyyy");

    private final FlowPanel _viewPanel;
    private FlexTable _monthViewTable;
    /**
     * Kept in date order and keyed by DATE_KEY_FORMATTER output; it is rebuilt on every initView
     * and used to find the cell for an appointment's day.
     */
    private final Map<String, MonthViewDayCell> _dayWidgets;
    private final ClientFactory _clientFactory;

    public MonthView(final int viewWidht, final int viewHeight, final boolean mayCreate, final EntityType type, final ClientFactory clientFactory) {
        super(viewWidht, viewHeight, mayCreate, type);
        _clientFactory = clientFactory;
        _viewPanel = new FlowPanel();
        _viewPanel.setStyleName("monthView");
        _dayWidgets = new LinkedHashMap<>();
        addToContent(_viewPanel, 0, 0);
    }

    private static int getFirstDayOfWeek() {
        final String strFirstDayOfWeek = CALENDAR_CONSTANTS.firstDayOfWeek();

        int firstDayOfWeek;
        try {
            firstDayOfWeek = Integer.parseInt(strFirstDayOfWeek);
        } catch (final NumberFormatException e) {
            LoggingUtil.warn("MonthView", "Cannot parse firstDayOfWeek in CalendarConstants to a number, we will set the first day in month to monday");
            firstDayOfWeek = 1; // Set first day in month to Monday if we cannot parse it
        }
        // Values follow Date.getDay numbering, where 0 is Sunday and 6 is Saturday; an unparsable
        // value or one outside this range falls back to 1 (Monday).
        if (firstDayOfWeek < 0 || firstDayOfWeek > 6) {
            LoggingUtil.warn("MonthView",
                "Cannot parse firstDayOfWeek in CalendarConstants is not between 0 to 6. We will set the first day in month to monday");
            firstDayOfWeek = 1; // Set first day in month to Monday if it is outside of the range
        }
        return firstDayOfWeek;
    }

    private static Date firstDateShownInAMonthView(final Date dayInMonth, final int firstDayOfWeek) {
        final Date date = resetTime(Dates.firstOfTheMonth(dayInMonth));
        // Steps back to the configured first weekday of the week that holds the start date.
        // Example: with Monday first (1) and a month that starts on Wednesday the 1st (getDay 3),
        // 1 + 1 - 3 = -1, and setDate(-1) rolls back into the previous month to the Monday two
        // days earlier.
        final int firstDayOffset = firstDayOfWeek + date.getDate() - date.getDay();

        date.setDate(firstDayOffset);
        // If the result still lies after the 1st of the same month, the 1st fell earlier in the
        // week than the first weekday, so a full week is taken off. Example: with Monday first and
        // a month starting on Sunday, offset 2 lands on Monday the 2nd, so -5 is used, which is
        // the Monday six days before.
        if (Dates.areOnTheSameMonth(date, dayInMonth) && date.getDate() > 1) {
            date.setDate(firstDayOffset - 7);
        }
        return date;
    }

    @Nonnull
    private static Date resetTime(@Nonnull final Date day) {
        return new Date(day.getYear(), day.getMonth(), day.getDate());
    }

    private static Date lastDateShownInAMonthView(final Date dayInMonth, final int firstDayOfWeek) {
        final Date date = resetTime(Dates.lastOfTheMonth(dayInMonth));
        final int lastDayOfMonth = date.getDate();
        // Aims at the day before the next first weekday, which is the last day of its week.
        // Example: with Monday first and a last day L on a Tuesday (getDay 2), offset L - 2 is the
        // Sunday before, still inside the month, so seven days are added to reach the following
        // Sunday. A last day that is already a Sunday gives offset L, which is kept.
        final int lastDayOffset = firstDayOfWeek + lastDayOfMonth - date.getDay() - 1;

        date.setDate(lastDayOffset);
        if (Dates.areOnTheSameMonth(date, dayInMonth) && date.getDate() < lastDayOfMonth) {
            date.setDate(lastDayOffset + 7);
        }
        return date;
    }

    @Override
    protected void initView(final Calendar calendar) {
        // On a rebuild the previous grid is torn down, and the view panel is added back after
        // clear(), before a fresh grid is built.
        if (_monthViewTable != null) {
            _monthViewTable.clear();
            _monthViewTable.removeFromParent();
            _viewPanel.clear();
            clear();
            addToContent(_viewPanel, 0, 0);
        }
        _viewPanel.setHeight(getViewHeight() - 10 + "px");
        _viewPanel.setWidth(getViewWidth() - 10 + "px");
        _dayWidgets.clear();

        _monthViewTable = new FlexTable();
        _monthViewTable.setStyleName("monthViewGrid");
        _viewPanel.add(_monthViewTable);

        final int firstDayOfWeek = getFirstDayOfWeek();

        final Date firstDateDisplayed = getCurrentStartDate(calendar);
        final Date lastDateDisplayed = getCurrentEndDate(calendar);

        // Reset time
        final Date today = new Date();
        Dates.resetTime(today);

        final String[] weekdayShortNameArray = I18nMediator.getWeekdayShortNameArray();
        for (int i = 0; i < DAYS_IN_A_WEEK; i++) {
            // Row 0 holds the weekday names rotated by the first weekday; with Monday first,
            // column 0 takes entry 1 and column 6 wraps to entry 0.
            _monthViewTable.setText(0, i, weekdayShortNameArray[(i + firstDayOfWeek) % 7]);
            _monthViewTable.getCellFormatter().setStyleName(0, i, "monthViewWeekdayLabel");
        }

        Date date = (Date) firstDateDisplayed.clone();

        int monthGridRowIndex = 0;
        int dayOfWeekIndex = 0;

        // Both ends line up with whole weeks, so the count is a multiple of seven and dividing
        // gives the number of week rows, e.g. 42 days give 6 rows.
        final int countOfDays = Dates.differenceInDays(lastDateDisplayed, firstDateDisplayed) + 1;
        final int maxMonthGridRowIndex = countOfDays / DAYS_IN_A_WEEK;

        // Example: a view 650px high with 6 week rows gives cells of (650 - 50) / 6 = 100px.
        final int cellHeight = (getViewHeight() - 50) / maxMonthGridRowIndex;
        final int cellWidht = (getViewWidth() - 10 - 8) / DAYS_IN_A_WEEK;

        for (int i = 0; i < countOfDays; i++) {
            dayOfWeekIndex = i % DAYS_IN_A_WEEK;
            // The row index starts at 0 and goes up on each week's first day, so week rows start
            // at 1, below the weekday header.
            if (dayOfWeekIndex == 0) {
                monthGridRowIndex++;
            }

            // The month name is shown in the first cell and on each 1st, so a change of month
            // inside the grid is visible.
            final MonthViewDayCell dayWidget = new MonthViewDayCell(
                date, calendar.getSelectedDate(), i == 0 || date.getDate() == 1, cellWidht, cellHeight, dayOfWeekIndex,
                monthGridRowIndex, _entityType, calendar.getCalendarViewHandler(), isMayCreateAppointment(), _clientFactory);

            _dayWidgets.put(DATE_KEY_FORMATTER.format(date), dayWidget);
            _monthViewTable.setWidget(monthGridRowIndex, dayOfWeekIndex, dayWidget);
            _monthViewTable.getCellFormatter().setStyleName(monthGridRowIndex, dayOfWeekIndex, "monthViewCell");
            _monthViewTable.getCellFormatter().setWidth(monthGridRowIndex, dayOfWeekIndex, cellWidht + "px");
            _monthViewTable.getCellFormatter().setHeight(monthGridRowIndex, dayOfWeekIndex, cellHeight + "px");
            _monthViewTable.getRowFormatter().setStyleName(monthGridRowIndex, "monthViewRow");
            date = Dates.getNextDay(date);
        }
    }

    @Override
    protected Date getCurrentStartDate(final Calendar calendar) {
        return firstDateShownInAMonthView(calendar.getSelectedDate(), getFirstDayOfWeek());
    }

    @Override
    protected Date getCurrentEndDate(final Calendar calendar) {
        return lastDateShownInAMonthView(calendar.getSelectedDate(), getFirstDayOfWeek());
    }

    @Override
    protected String getViewTitle(final Calendar calendar) {
        return TITLE_FORMAT.format(calendar.getSelectedDate());
    }

    @Override
    protected void addWholeDaysAppointmentsToView(
        final Date day, final Iterable<? extends EntityBadge> dayAppointments, final Calendar calendar) {
        for (final EntityBadge app : dayAppointments) {
            final MonthViewWholeDayAppointment wholeDayAppointment =
                new MonthViewWholeDayAppointment(day, app, calendar.getCalendarViewHandler());
            wholeDayAppointment.createWholeDayAppointmentToAbsolutePanel(_absoluteContentPanel, _dayWidgets);
        }
    }

    @Override
    protected void addTimedAppointmentsToView(
        final Date day, final Iterable<? extends EntityBadge> timedAppointments, final Calendar calendar) {
        // Days outside the shown range have no cell, and their timed appointments are ignored.
        final MonthViewDayCell dayWidget = _dayWidgets.get(DATE_KEY_FORMATTER.format(day));
        if (dayWidget != null) {
            dayWidget.addTimedAppointments(timedAppointments);
        }
    }

    @Override
    protected void afterAddAppointments() {
        // Runs after every appointment has been placed, because a cell can only count its hidden
        // entries once all its slots are taken.
        for (final Map.Entry<String, MonthViewDayCell> entry : _dayWidgets.entrySet()) {
            entry.getValue().addMoreLinkIfNessesary();
        }
    }
}
