/*
 * Builds the contents of a popup that lists all appointments of one day in the month view, as a
 * header with the formatted date followed by rows in the content panel. The constructor does all
 * the work in a fixed order: multi-day rows first, then timed rows, then either a "no entries"
 * label when neither set has elements or nothing, and last an optional create button. Rows open a
 * detail popup of secondary priority at the click position, converted to page coordinates with the
 * window scroll offsets. The client factory is kept only for the create button's title and its
 * click action.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.JCDateTimeFormat;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class MonthViewDayDetailedPopupContent extends Composite {

	/**
	 * One binder, created through GWT deferred binding, is shared by every instance of this popup
	 * content.
	 */
	private static final MonthViewDayDetailedPopupContentUIBinder BINDER = GWT
			.create(MonthViewDayDetailedPopupContentUIBinder.class);

	/**
	 * Built once from the localized full-month pattern and used only for the header text.
	 */
	private static final JCDateTimeFormat DATE_FORMAT = JCDateTimeFormat
			.forPattern(I18nMediator.BASIC_CONSTANTS.dateFormatFullMonth());

	@UiTemplate("templates/MonthViewDayDetailedPopupContent.ui.xml")
	interface MonthViewDayDetailedPopupContentUIBinder
			extends UiBinder<HTMLPanel, MonthViewDayDetailedPopupContent> {
		//
	}

	/**
	 * Every row, the empty label and the create button are appended here, so they appear in the
	 * order the constructor adds them.
	 */
	@UiField
	FlowPanel _contentPanel;

	@UiField
	FlowPanel _header;

	@UiField
	Label _title;

	private final ClientFactory _clientFactory;

	@ParametersAreNonnullByDefault
	public MonthViewDayDetailedPopupContent(
			final Date day,
			final Set<EntityBadge> timedAppointments,
			final Set<EntityBadge> multiDayAppointments,
			@Nullable final CalendarViewHandler calendarViewHandler,
			final int width,
			final boolean mayCreateAppointment,
			final EntityType type,
			final ClientFactory clientFactory) {
		super();
		this._clientFactory = clientFactory;

		// Must come before initHeader and the add methods, because the @UiField fields they use
		// stay null until createAndBindUi fills them.
		initWidget(BINDER.createAndBindUi(this));

		initHeader(day);

		// Counts the sizes of both sets, not the widgets drawn, so a multi-day entry that is later
		// skipped for a missing start or end still suppresses the "no entries" label.
		int count = 0;

		if (!CollectionUtil.isEmpty(multiDayAppointments)) {
			count += multiDayAppointments.size();
			addWholeDayAppointmentWidgets(day, multiDayAppointments, calendarViewHandler, width);
		}

		if (!CollectionUtil.isEmpty(timedAppointments)) {
			count += timedAppointments.size();
			addTimedAppointmentWidgets(timedAppointments, calendarViewHandler, width);
		}
		if (count == 0) {
			final FlowPanel panel = new FlowPanel();
			panel.addStyleName("month-view-day-detailed-popup-content-no-entries");
			_contentPanel.add(panel);
			final Label noEventsLabel = new Label(I18nMediator.BASIC_CONSTANTS.noEntries());
			panel.add(noEventsLabel);
		}
		// Added after every row, so the button always sits at the bottom of the content panel.
		if (mayCreateAppointment) {
			addCreateButton(_contentPanel, day, calendarViewHandler, type, width);
		}
	}

	/**
	 * Adds one TimedAppointmentWidget per badge at the given width, with secondary priority for
	 * any popup opened from it.
	 */
	private void addTimedAppointmentWidgets(
			@Nonnull final Set<EntityBadge> timedAppointments,
			final @Nullable CalendarViewHandler calendarViewHandler,
			final int width) {
		for (final EntityBadge app : timedAppointments) {
			final TimedAppointmentWidget widget =
				new TimedAppointmentWidget(app, calendarViewHandler,
					CalendarViewInfoPopupPanel.PopupPriority.SECONDARY, width);
			widget.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					// Client coordinates plus scroll offsets give page coordinates, for example
					// clientY 100 with scrollTop 300 places the popup at y 400.
					CalendarViewInfoPopupPanel.show(
						event.getClientX() + Window.getScrollLeft(),
						event.getClientY() + Window.getScrollTop(),
						new CalendarViewAppointmentBadgePopupContent(app, calendarViewHandler, width),
						CalendarViewInfoPopupPanel.PopupPriority.SECONDARY);
				}
			});
			_contentPanel.add(widget);
		}
	}

	/**
	 * Works on a clone, so the caller's date is not changed, and sets only hours and minutes, so a
	 * day at 00:00:00 becomes 23:59:00 with its seconds and milliseconds kept.
	 */
	@Nonnull
	private Date getEndOfDay(@Nonnull final Date day) {
		final Date endOfDay = (Date) day.clone();
		endOfDay.setHours(23);
		endOfDay.setMinutes(59);
		return endOfDay;
	}

	/**
	 * Each multi-day appointment becomes a one-cell-wide bar; badges lacking a start or end are
	 * skipped without a row.
	 */
	private void addWholeDayAppointmentWidgets(
			@Nonnull final Date day,
			@Nonnull final Set<EntityBadge> multiDayAppointments,
			final @Nullable CalendarViewHandler calendarViewHandler,
			final int width) {
		for (final EntityBadge app : multiDayAppointments) {
			final DateWithoutTimezone startAt = app.getStartAt();
			final DateWithoutTimezone endAt = app.getEndAt();

			if (startAt == null || endAt == null) {
				continue;
			}

			// A start time is shown only on the appointment's first day, and only when
			// Dates.isWholeDay says the span is not whole-day.
			final boolean displayTime =
				Dates.areOnTheSameDay(day, startAt) && !Dates.isWholeDay(startAt, app.getEndAt());

			// Total and cell width are both the popup width because this bar covers one day; the
			// last two flags add border styles when the appointment began before this day or ends
			// after 23:59 of it.
			final WholeDayAppointmentWidget w = new WholeDayAppointmentWidget(
				app,
				calendarViewHandler,
				width,
				width,
				displayTime,
				false,
				CalendarViewInfoPopupPanel.PopupPriority.SECONDARY,
				day.after(startAt),
				getEndOfDay(day).before(endAt));
			w.addStyleName("cursorPointer");
			// Hover styling touches only this single bar, since the popup shows one row per
			// appointment.
			w.addMouseOverHandler(new MouseOverHandler() {

				@Override
				public void onMouseOver(final MouseOverEvent event) {
					w.addStyleName("monthViewMultidayAppointment-over");
				}
			});
			w.addMouseOutHandler(new MouseOutHandler() {

				@Override
				public void onMouseOut(final MouseOutEvent mouseoutevent) {
					w.removeStyleName("monthViewMultidayAppointment-over");

				}
			});
			w.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					CalendarViewInfoPopupPanel.show(
						event.getClientX() + Window.getScrollLeft(),
						event.getClientY() + Window.getScrollTop(),
						new CalendarViewAppointmentBadgePopupContent(app, calendarViewHandler, width),
						CalendarViewInfoPopupPanel.PopupPriority.SECONDARY);
				}
			});
			_contentPanel.add(w);
		}
	}

	private void initHeader(@Nonnull final Date day) {
		final String dayAsString = DATE_FORMAT.format(day);
		_title.setText(dayAsString);
		// The same string is used as the tooltip.
		_title.setTitle(dayAsString);
	}

	private void addCreateButton(
			@Nonnull final Panel panel,
			@Nonnull final Date day,
			final @Nullable CalendarViewHandler calendarViewHandler,
			@Nonnull final EntityType type,
			final int width) {
		// A copy with its time cleared by Dates.resetTime becomes the default date of the create
		// popup, leaving the passed day unchanged.
		final Date defaultDate = (Date) day.clone();
		Dates.resetTime(defaultDate);
		final FlowPanel btnGroup = new FlowPanel();
		btnGroup.addStyleName("calendar-create-actions");
		// The button group is at least as wide as the popup width passed in.
		btnGroup.getElement().getStyle().setProperty("min-width", width + "px");
		panel.add(btnGroup);

		final JCButton createButton = new JCButton();
		createButton.setTitle(_clientFactory.localizedMessages().entityConstants(type).createEntity());
		createButton.setIcon(IconType.PLUS);
		createButton.addStyleName("calendar-create-button");
		createButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent clickevent) {
				// The handler is optional and is notified before the create popup opens; without
				// it, only the popup opens.
				if (calendarViewHandler != null) {
					calendarViewHandler.onCreateAppointment();
				}
				EntityCreatePopup.show(_clientFactory, type, defaultDate, "calendar_day_detail");
			}
		});
		btnGroup.add(createButton);
	}
}
