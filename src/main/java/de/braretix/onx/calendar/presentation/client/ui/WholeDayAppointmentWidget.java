/*
 * Renders a multi-day appointment bar: a label with an optional start-time prefix and the name
 * with highlight markup removed by HTMLUtil, inside a panel totalWidth pixels wide, so one bar can
 * span several day cells. Border style names mark that the bar continues from an earlier day or
 * into a later one. A click opens the detail popup sized to one cell width at the caller's
 * priority, and the mouse and click registration methods let callers add their own hover styling.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.shared.model.EntityBadge;

public class WholeDayAppointmentWidget extends Composite implements HasMouseOutHandlers,
		HasMouseOverHandlers, HasClickHandlers {

	private final FlowPanel _wholeDayAppointmentPanel = new FlowPanel();

	private final Label _appointmentLabel;

	public WholeDayAppointmentWidget(
			final EntityBadge appointmentBadge,
			final CalendarViewHandler calendarViewHandler,
			final int totalWidth,
			final int cellWidth,
			final boolean displayTime,
			final boolean fixedHeight,
			final CalendarViewInfoPopupPanel.PopupPriority childPopupPriority,
			final boolean isAfterStartDate,
			final boolean isBeforeEndDate) {
		final DateWithoutTimezone startAt = appointmentBadge.getStartAt();
		// The time is prefixed only when requested and a start exists, for example "10:00 " before
		// the name.
		final String prefix =
			displayTime && startAt != null ?
			ClientFactoryImpl.INSTANCE.dateFormatter().formatTime(startAt) + " " :
			"";
		final String label =
			prefix
					+ HTMLUtil.removeHighlightTag(appointmentBadge.getName());

		_appointmentLabel = new Label(label);
		// The full label is set as the panel tooltip.
		_wholeDayAppointmentPanel.setTitle(label);
		_appointmentLabel.setStyleName("monthViewMultidayAppointmentLabel");
		// With fixedHeight false the label's height is left unset; the month grid passes true, the
		// day popup false.
		if (fixedHeight) {
			_appointmentLabel.setHeight("20px");
		}

		_wholeDayAppointmentPanel.add(_appointmentLabel);
		_wholeDayAppointmentPanel.setWidth(totalWidth + "px");
		initWidget(_wholeDayAppointmentPanel);
		// setStyleName replaces all class names on the element, so it must run before the border
		// styles are added.
		setStyleName("monthViewMultidayAppointment");
		if (isAfterStartDate) {
			addStyleName("border-left");
		}
		if (isBeforeEndDate) {
			addStyleName("border-right");
		}

		// Enables browser dispatch of mouse-out, mouse-over and click events on this widget's
		// element.
		sinkEvents(Event.ONMOUSEOUT | Event.ONMOUSEOVER | Event.ONCLICK);
		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				CalendarViewInfoPopupPanel.show(
					event.getClientX() + Window.getScrollLeft(),
					event.getClientY() + Window.getScrollTop(),
					new CalendarViewAppointmentBadgePopupContent(appointmentBadge, calendarViewHandler, cellWidth),
					childPopupPriority);
			}
		});
	}

	/**
	 * Sizes both panel and label in pixels, unlike the inherited String setHeight, which sizes
	 * only the outer element.
	 */
	public void setHeight(final int heightInPixel) {
		_wholeDayAppointmentPanel.setHeight(heightInPixel + "px");
		_appointmentLabel.setHeight(heightInPixel + "px");
	}

	@Override
	public HandlerRegistration addMouseOutHandler(final MouseOutHandler handler) {
		return addDomHandler(handler, MouseOutEvent.getType());
	}

	@Override
	public HandlerRegistration addMouseOverHandler(final MouseOverHandler handler) {
		return addDomHandler(handler, MouseOverEvent.getType());
	}

	@Override
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		return addDomHandler(handler, ClickEvent.getType());
	}
}
