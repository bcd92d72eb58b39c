/*
 * Wraps a single TimedAppointmentWidget in a 20px-high panel styled "monthViewAppointment",
 * passing through the handler and width; popups opened from the inner widget use primary priority,
 * unlike the secondary priority used inside the day popup.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.container.shared.model.EntityBadge;

public class MonthViewTimedAppointmentWidget extends Composite {

	private final FlowPanel _contentPanel = new FlowPanel();

	public MonthViewTimedAppointmentWidget(
			final EntityBadge app,
			final CalendarViewHandler calendarViewHandler,
			final int width) {
		_contentPanel.addStyleName("monthViewAppointment");

		initWidget(_contentPanel);

		_contentPanel.setHeight("20px");
		final TimedAppointmentWidget widget =
			new TimedAppointmentWidget(
				app,
				calendarViewHandler,
				CalendarViewInfoPopupPanel.PopupPriority.PRIMARY,
				width);
		_contentPanel.add(widget);
	}
}
