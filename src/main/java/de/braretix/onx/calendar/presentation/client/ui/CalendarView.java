/*
 * Abstract base for a calendar widget drawn on a fixed-size absolute panel. Subclasses supply the
 * date range, the view setup and the painting of each day's appointments. updateView sets up the
 * view, loads appointments for that range through the calendar's data provider, and groups the
 * result by day key. It then hands subclasses all whole-day groups first and all timed groups
 * second, each sorted, and finally calls afterAddAppointments.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableListMultimap.Builder;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

public abstract class CalendarView extends Composite {

    /**
     * Format of the grouping keys; the same pattern both formats and parses them, so a key turns
     * back into a date for its day, with the time of day lost.
     */
    public static final DateTimeFormat DATE_KEY_FORMATTER = DateTimeFormat.getFormat("dd.MM.yyyy");

    /**
     * Null-safe and the exact complement of TIMED_ENTITIES_PREDICATE, so each non-null badge lands
     * in exactly one of the two drawing passes.
     */
    private static final Predicate<EntityBadge> WHOLE_DAY_ENTITIES_PREDICATE = new Predicate<EntityBadge>() {
        @Override
        public boolean apply(final EntityBadge input) {
            return input != null && CalendarView.isWholeDay(input);
        }
    };

    private static final Predicate<EntityBadge> TIMED_ENTITIES_PREDICATE = new Predicate<EntityBadge>() {
        @Override
        public boolean apply(final EntityBadge input) {
            return input != null && !CalendarView.isWholeDay(input);
        }
    };

    /**
     * Sorts by start ascending and, for equal starts, by end descending, so the longer of two
     * appointments starting together comes first.
     */
    private static final Ordering<EntityBadge> SORT_BY_START_AND_END_DATE = Ordering.natural()
            .onResultOf(EntityBadge.GET_START_AT)
            .compound(Ordering.natural().onResultOf(EntityBadge.GET_END_AT).reverse());

    protected int _viewWidth;
    protected int _viewHeight;
    protected AbsolutePanel _absoluteContentPanel;

    protected final boolean _mayCreate;
    protected final EntityType _entityType;

    /**
     * The panel is sized in pixels from the given dimensions and must be passed to initWidget
     * before the Composite is used.
     */
    public CalendarView(final int viewWidht, final int viewHeight,
            final boolean mayCreate, final EntityType type) {
        super();
        _viewHeight = viewHeight;
        _viewWidth = viewWidht;

        _absoluteContentPanel = new AbsolutePanel();
        _absoluteContentPanel.setWidth(_viewWidth + "px");
        _absoluteContentPanel.setHeight(_viewHeight + "px");
        initWidget(_absoluteContentPanel);
        _entityType = type;
        _mayCreate = mayCreate;
    }

    protected void clear() {
        _absoluteContentPanel.clear();
    }

    protected void addToContent(final Widget w, final int left, final int top) {
        _absoluteContentPanel.add(w, left, top);
    }

    public int getViewHeight() {
        return _viewHeight;
    }

    public int getViewWidth() {
        return _viewWidth;
    }

    /**
     * The loading flag is set before the asynchronous request and cleared on both success and
     * failure. The range is read once, so the success handler groups against the same start that
     * was requested.
     */
    public void updateView(final Calendar calendar) {
        initView(calendar);
        calendar.setDataLoadingInProgress(true);
        final Date start = getCurrentStartDate(calendar);
        final Date end = getCurrentEndDate(calendar);
        calendar
                .getDataProvider()
                .getAppointments(start, end,
                        new ErrorHandlingAsyncCallback<Iterable<? extends EntityBadge>>() {

                            @Override
                            public void handleSuccess(final Iterable<? extends EntityBadge> result) {
                                calendar.setDataLoadingInProgress(false);
                                handleAfterRetrieveAppointments(start, result, calendar);
                            }

                            @Override
                            public void handleFailure(final Throwable cause) {
                                calendar.setDataLoadingInProgress(false);
                                super.handleFailure(cause);
                            }
                        });

    }

    /**
     * An appointment counts as whole-day either when Dates reports it as such or when it spans
     * more than one calendar day, so multi-day timed appointments are drawn with the whole-day
     * ones.
     */
    private static boolean isWholeDay(final EntityBadge input) {
        final DateWithoutTimezone start = input.getStartAt();
        final DateWithoutTimezone end = input.getEndAt();

        return Dates.isWholeDay(start, end) || !Dates.areOnTheSameDay(start, end);
    }

    /**
     * The grouped entries are walked twice so that every day's whole-day badges are added before
     * any timed badges. Days whose filtered list is empty are skipped in each pass. Keys come in
     * the multimap's insertion order, which is the order in which days first appeared in the
     * result, not calendar order.
     */
    private void handleAfterRetrieveAppointments(final Date startDate, final Iterable<? extends EntityBadge> result,
            final Calendar calendar) {
        final ImmutableSet<Entry<String, Collection<EntityBadge>>> appointments = convertAppointmentToMap(startDate,
                result).asMap().entrySet();
        for (final Iterator<Entry<String, Collection<EntityBadge>>> wholeDayIterator = appointments.iterator(); wholeDayIterator
                .hasNext();) {
            final Entry<String, Collection<EntityBadge>> apps = wholeDayIterator.next();
            final ImmutableList<EntityBadge> entityBadges = SORT_BY_START_AND_END_DATE
                    .immutableSortedCopy(Iterables.filter(apps.getValue(), WHOLE_DAY_ENTITIES_PREDICATE));
            if (!entityBadges.isEmpty()) {
                addWholeDaysAppointmentsToView(DATE_KEY_FORMATTER.parse(apps.getKey()), entityBadges, calendar);
            }
        }
        for (final Iterator<Entry<String, Collection<EntityBadge>>> timedIterator = appointments.iterator(); timedIterator
                .hasNext();) {
            final Entry<String, Collection<EntityBadge>> apps = timedIterator.next();
            final ImmutableList<EntityBadge> entityBadges = SORT_BY_START_AND_END_DATE.immutableSortedCopy(Iterables
                    .filter(apps.getValue(), TIMED_ENTITIES_PREDICATE));
            if (!entityBadges.isEmpty()) {
                addTimedAppointmentsToView(DATE_KEY_FORMATTER.parse(apps.getKey()), entityBadges, calendar);
            }
        }
        afterAddAppointments();
    }

    /**
     * Each appointment is put under a single day key. Appointments without a start or end are
     * dropped. One that ends on or before the view start is also dropped. One that begins earlier
     * but reaches into the range is clamped to the view start.
     */
    private static void addAppointment(final Builder<String, EntityBadge> appointments, final EntityBadge appointment,
            final Date startDate) {
        if (appointment == null || appointment.getStartAt() == null || appointment.getEndAt() == null) {
            return;
        }
        Date startAt = appointment.getStartAt();
        final Date endAt = appointment.getEndAt();
        if (startAt.before(startDate)) {
            if (endAt == null || !(endAt.after(startDate))) {
                return;
            }
            // Works on a copy, so the loop variable is not the caller's startDate instance.
            startAt = (Date) startDate.clone();
        }

        // After clamping, startAt is never before startDate, so the first iteration keys the
        // appointment under its start day and returns. For example, an appointment from the 27th
        // of the previous month to the 3rd, viewed from the 1st, is keyed only under the 1st. If
        // differenceInDays comes out negative, the loop never runs and nothing is added.
        final int differenceInDays = Dates.differenceInDays(endAt, startAt);
        Date date = startAt;
        for (int i = 0; i <= differenceInDays; i++) {
            if (date.before(startDate)) {
                date = Dates.getNextDay(date);
                continue;
            }
            final String strKey = DATE_KEY_FORMATTER.format(date);
            appointments.put(strKey, appointment);
            return;
        }
    }

    /**
     * A null iterable yields an empty multimap, and then no view methods are called before
     * afterAddAppointments.
     */
    private static ImmutableListMultimap<String, EntityBadge> convertAppointmentToMap(final Date startDate,
            final Iterable<? extends EntityBadge> appointments) {
        final Builder<String, EntityBadge> result = ImmutableListMultimap.builder();
        if (appointments != null) {
            for (final EntityBadge app : appointments) {
                addAppointment(result, app, startDate);
            }
        }
        return result.build();
    }

    protected abstract Date getCurrentStartDate(Calendar calendar);

    protected abstract Date getCurrentEndDate(Calendar calendar);

    protected abstract void initView(Calendar calendar);

    protected abstract void addWholeDaysAppointmentsToView(Date date, @Nonnull Iterable<? extends EntityBadge> list,
            final Calendar calendar);

    protected abstract void addTimedAppointmentsToView(Date date, @Nonnull Iterable<? extends EntityBadge> appointments,
            final Calendar calendar);

    protected abstract String getViewTitle(Calendar calendar);

    /**
     * Hook run once after both drawing passes, including when no appointments were added.
     */
    protected void afterAddAppointments() {
        // by default nothing to do here
    }

    protected boolean isMayCreateAppointment() {
        return _mayCreate;
    }

}
