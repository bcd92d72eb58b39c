/*
 * Shows one appointment as a start-time label and a name label from a UiBinder template at a fixed
 * pixel width. The constructor installs a click handler that opens a
 * CalendarViewAppointmentBadgePopupContent at the click's page position with the priority the
 * caller passes. Because addClickHandler attaches DOM click handlers to the root, handlers that
 * callers add run in addition to that one.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.shared.model.EntityBadge;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class TimedAppointmentWidget extends Composite implements HasClickHandlers {

	private final static TimedAppointmentWidgetUIBinder BINDER = GWT
			.create(TimedAppointmentWidgetUIBinder.class);

	@UiField
	Label _time;

	@UiField
	Label _name;

	@UiTemplate("templates/TimedAppointmentWidget.ui.xml")
	interface TimedAppointmentWidgetUIBinder extends UiBinder<HTMLPanel, TimedAppointmentWidget> {
		//
	}

	@ParametersAreNonnullByDefault
	public TimedAppointmentWidget(
			final EntityBadge entity,
			final CalendarViewHandler calendarViewHandler,
			final CalendarViewInfoPopupPanel.PopupPriority childPopupPriority,
			final int width) {

		// Must precede initData, since the labels it fills are null until createAndBindUi binds
		// them.
		initWidget(BINDER.createAndBindUi(this));

		initData(entity);

		setWidth(width + "px");

		addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				CalendarViewInfoPopupPanel.show(
					event.getClientX() + Window.getScrollLeft(),
					event.getClientY() + Window.getScrollTop(),
					new CalendarViewAppointmentBadgePopupContent(entity, calendarViewHandler, width),
					childPopupPriority);
			}
		});

	}

	/**
	 * Without a start the time is empty, so the tooltip becomes a leading space followed by the
	 * name, for example " Meeting".
	 */
	private void initData(@Nonnull final EntityBadge entity) {
		final DateWithoutTimezone startAt = entity.getStartAt();
		final String time;
		if (startAt != null) {
			time = ClientFactoryImpl.INSTANCE.dateFormatter().formatTime(startAt);
		}
		else {
			time = "";
		}
		_time.setText(time);
		_name.setText(entity.getName());
		setTitle(time + " " + entity.getName());
	}

	/**
	 * Registers on the widget's own DOM element, which makes the plain Composite clickable for
	 * callers.
	 */
	@Override
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		return addDomHandler(handler, ClickEvent.getType());
	}

}
