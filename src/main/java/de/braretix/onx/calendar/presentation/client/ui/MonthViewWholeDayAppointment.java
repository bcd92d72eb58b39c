/*
 * Lays out one multi-day appointment on the month grid as absolutely positioned bars, one per grid
 * row it crosses. The public method walks forward from the start date; each step collects the
 * consecutive displayed day cells on one grid row, reserves the lowest slot free in all of them,
 * registers the appointment with each cell and, if that slot is displayable, adds a bar spanning
 * those cells. All bars are kept in one list, so hovering any segment restyles every segment
 * together. Day cells come from the map by formatted date key, so a day without a cell ends the
 * layout.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityBadge;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class MonthViewWholeDayAppointment {

	private final EntityBadge _appointment;

	private final Date _startDate;

	private final List<WholeDayAppointmentWidget> _wholeDayAppointmentWidgets;

	private final CalendarViewHandler _calendarViewHandler;

	public MonthViewWholeDayAppointment(
			final Date startDate,
			final EntityBadge appointment,
			final CalendarViewHandler calendarViewHandler) {
		super();
		this._startDate = Dates.clone(startDate);
		this._appointment = appointment;
		this._calendarViewHandler = calendarViewHandler;
		_wholeDayAppointmentWidgets = new ArrayList<WholeDayAppointmentWidget>();
	}

	public void createWholeDayAppointmentToAbsolutePanel(
			final AbsolutePanel panel,
			final Map<String, MonthViewDayCell> displayedDayWidgets) {
		if (_startDate == null) {
			return;
		}
		final DateWithoutTimezone endAt = _appointment.getEndAt();
		final DateWithoutTimezone startAt = _appointment.getStartAt();

		if (startAt == null || endAt == null) {
			return;
		}

		Date startDate = _startDate;
		// The count is inclusive of both ends: a difference of 2 days gives 3 days to lay out.
		int dayCount = Dates.differenceInDays(endAt, startDate) + 1;

		while (dayCount > 0) {
			// Only the segment that begins on the appointment's own start day may show the time;
			// later segments show just the name.
			final boolean displayTime =
				Dates.areOnTheSameDay(startAt, startDate) && !Dates.isWholeDay(startAt, endAt);

			final int days = createWholeDayAppointmentSingleWeek(
				startDate,
				panel,
				displayedDayWidgets,
				displayTime,
				startAt,
				endAt);
			// A non-positive result means the start day has no cell, and stopping here keeps the
			// loop from repeating forever.
			if (days <= 0) {
				break;
			}
			dayCount -= days;
			// Moves past the days just placed; for example, a segment starting Friday that holds 3
			// cells makes the next segment start 3 days later.
			startDate = Dates.addDay(startDate, days);
		}

	}

	/**
	 * Returns the number of cells in the segment, at least 1, or -1 when the start day has no
	 * cell.
	 */
	@SuppressWarnings("PMD")
	private int createWholeDayAppointmentSingleWeek(
			final Date startDate,
			final AbsolutePanel panel,
			final Map<String, MonthViewDayCell> displayedDayWidgets,
			final boolean displayTime,
			@Nonnull final Date eventStartDate,
			@Nonnull final Date eventEndDate) {

		// try to find all widgets of the week
		Date date = startDate;
		// The key must be formatted the same way as the keys of the displayed-day map.
		MonthViewDayCell dayWidget = displayedDayWidgets.get(CalendarView.DATE_KEY_FORMATTER.format(date));
		if (dayWidget == null) {
			return -1;
		}
		final MonthViewDayCell startDayWidget = dayWidget;
		final List<MonthViewDayCell> week = new ArrayList<MonthViewDayCell>(7);
		week.add(startDayWidget);
		int currentRow = startDayWidget.getGridY();
		int row;
		final int width = startDayWidget.getWidth();
		// Stops at the first day that is past the appointment end, has no cell or lies on another
		// grid row; that day is not added, and date keeps it for the border check below.
		do {
			date = Dates.getNextDay(date);
			final DateWithoutTimezone endAt = _appointment.getEndAt();
			if (endAt == null || date.getTime() > endAt.getTime()) {
				break;
			}

			dayWidget = displayedDayWidgets.get(CalendarView.DATE_KEY_FORMATTER.format(date));

			if (dayWidget == null) {
				break;
			}
			row = dayWidget.getGridY();

			if (currentRow == row) {
				week.add(dayWidget);
			}
		}
		while (currentRow == row);
		// find the first free slot of all widgets

		final int nextFreeSlot = getNextFreeSlot(week);

		// register the appointment for all days of the week
		for (final MonthViewDayCell day : week) {
			// Each cell learns of the appointment even when no bar is drawn because the slot
			// exceeds the displayable maximum.
			day.addMutliDayAppointment(_appointment);
		}

		// try to create a widget for an appointment.

		if (nextFreeSlot <= startDayWidget.getMaxDisplayabeSlot()) {
			// Cells are equally wide, so gridX 3 with width 100 places the bar at x 300.
			final int left = startDayWidget.getGridX() * width;
			// Row offset plus 55px of header and padding plus 21px per earlier slot; gridY 2,
			// height 120 and slot 2 give 120 + 55 + 21 = 196.
			final int top = (startDayWidget.getGridY() - 1)
					* startDayWidget.getHeight()
					+ 30
					+ 20
					// padding to the day
					+ 5
					// space between appointments
					+ (nextFreeSlot - 1)
					* 21;

			// The bar spans every collected cell; border-left marks a segment starting after the
			// event start, border-right an end still before the event end.
			final WholeDayAppointmentWidget w = new WholeDayAppointmentWidget(
				_appointment,
				_calendarViewHandler,
				width * week.size(),
				width,
				displayTime,
				true,
				CalendarViewInfoPopupPanel.PopupPriority.PRIMARY,
				startDate.after(eventStartDate),
				date.before(eventEndDate));
			w.addMouseOverHandler(new WholeDayAppointmentMouseOverHandler());
			w.addMouseOutHandler(new WholeDayAppointmentMouseOutHandler());
			_wholeDayAppointmentWidgets.add(w);

			panel.add(w, left, top);
			// Fixes both panel and label at 20px, one less than the 21px slot pitch used for top.
			w.setHeight(20);
		}
		return week.size();
	}

	/**
	 * Iterates the shared list, so leaving any segment clears hover and pointer styles on all
	 * segments of this appointment.
	 */
	private final class WholeDayAppointmentMouseOutHandler implements MouseOutHandler {

		@Override
		public void onMouseOut(final MouseOutEvent mouseoutevent) {
			for (final WholeDayAppointmentWidget appWidget : _wholeDayAppointmentWidgets) {
				appWidget.removeStyleName("monthViewMultidayAppointment-over");
				appWidget.removeStyleName("cursorPointer");
			}
		}
	}

	private final class WholeDayAppointmentMouseOverHandler implements MouseOverHandler {

		@Override
		public void onMouseOver(final MouseOverEvent mouseoverevent) {

			for (final WholeDayAppointmentWidget appWidget : _wholeDayAppointmentWidgets) {
				appWidget.addStyleName("monthViewMultidayAppointment-over");
				appWidget.addStyleName("cursorPointer");
			}
		}

	}

	/**
	 * Finds the lowest slot from 1 up that is free in every cell, then marks it used in each;
	 * cells using {1} and {1, 2} yield slot 3, and a second call would reserve yet another slot.
	 */
	@SuppressWarnings("PMD")
	private final int getNextFreeSlot(final List<MonthViewDayCell> week) {
		int freeSlot = 0;
		boolean inUse = true;
		while (inUse) {
			freeSlot++;
			inUse = false;
			for (final MonthViewDayCell day : week) {
				if (day.isSlotUsed(freeSlot)) {
					inUse = true;
					break;
				}
			}
		}
		for (final MonthViewDayCell day : week) {
			day.useSlot(freeSlot);
		}
		return freeSlot;
	}
}
