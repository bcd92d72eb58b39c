/*
 * Draws one day of the month grid as a fixed-size absolute panel with a date label, a click area
 * the size of the cell and stacked widgets for timed appointments. Appointments take numbered
 * vertical slots starting at 1. Only slots up to a limit derived from the cell height get a
 * widget; the rest are only recorded. Once all appointments are in, addMoreLinkIfNessesary adds a
 * link that counts the entries not shown. Both that link and a click on the cell open the PRIMARY
 * popup, which lists the day's timed and multi-day entries.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;

public class MonthViewDayCell extends Composite {

    private final Date _day;
    private final Label _dayLabel;
    private final int _width;
    private final int _height;
    private final AbsolutePanel _dayContentPanel;

    private final Set<EntityBadge> _timedAppointments = new LinkedHashSet<>();
    private final Set<EntityBadge> _multiDayAppointments = new LinkedHashSet<>();
    /**
     * Slot numbers already taken; slot n sits n - 1 appointment heights below the date label.
     */
    private final Set<Integer> _usedSlots;
    /**
     * Highest slot taken so far, not the number of slots; there can be gaps below it when slots
     * are reserved through useSlot.
     */
    private int _lastSlotInUse = 0;

    private final int _gridX;
    private final int _gridY;
    private final int _maxDisplayableSlot;

    private final EntityType _entityType;
    private final CalendarViewHandler _calendarViewHandler;

    private final FocusPanel _clickPanel;
    private final boolean _mayCreateAppointment;
    private final ClientFactory _clientFactory;

    public MonthViewDayCell(
        final Date day, final Date anyDateInMonth, final boolean displayMonth, final int width, final int height, final int gridX, final int gridY,
        final EntityType entityType, final CalendarViewHandler calendarViewHandler, final boolean mayCreateAppointment, final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        _dayContentPanel = new AbsolutePanel();
        _mayCreateAppointment = mayCreateAppointment;
        // initWidget must run before the style names are set on this composite further down.
        initWidget(_dayContentPanel);

        _clickPanel = new FocusPanel();
        _clickPanel.setWidth(width + "px");
        _clickPanel.setHeight(height + "px");

        // The click panel is sized to the whole cell and added first, before the label and the
        // appointment widgets.
        _dayContentPanel.add(_clickPanel, 0, 0);

        _gridY = gridY;
        _gridX = gridX;
        _calendarViewHandler = calendarViewHandler;

        _usedSlots = new HashSet<>();

        _day = Dates.clone(day);

        _width = width;
        _height = height;

        _entityType = entityType;

        _dayContentPanel.setWidth(_width + "px");
        _dayContentPanel.setHeight(_height + "px");

        // Appointments have a fixed height
        final int appHeight = MonthView.APPOINTMENT_HEIGHT + MonthView.APPOINTMENT_PADDING;

        // Each appointment row takes 21px, and one row is kept back for the more link. Example: a
        // 100px cell gives (100 - 20 - 1) / 21 - 1 = 2 displayable slots.
        _maxDisplayableSlot = (_height - MonthView.DATEDAY_LABEL_HEIGHT - MonthView.APPOINTMENT_PADDING) / appHeight - 1;

        final StringBuilder strDateLabel = new StringBuilder().append(_day.getDate());
        if (displayMonth) {
            // getMonth is zero-based, so one is added before asking for the short month name.
            strDateLabel.append(" ").append(I18nMediator.getMonthShortName(_day.getMonth() + 1));
        }

        setStyleName("monthViewDay");

        _dayLabel = new Label(strDateLabel.toString());
        _dayLabel.setStyleName("monthViewDayHeader");
        _dayLabel.setHeight(MonthView.DATEDAY_LABEL_HEIGHT + "px");

        final boolean isToday = Dates.areOnTheSameDay(day, new Date());

        if (isToday) {
            _dayLabel.addStyleName("monthViewDayHeader-today");
            addStyleName("monthViewDay-today");
        }

        // anyDateInMonth marks the month being viewed; leading and trailing days from neighbouring
        // months get the otherMonth styles.
        if (anyDateInMonth.getMonth() != day.getMonth()) {
            _dayLabel.addStyleName("monthViewDayHeader-otherMonth");
            addStyleName("monthViewDay-otherMonth");
        }

        _dayContentPanel.add(_dayLabel);

        // Enables the mouse-over and mouse-out events handled in onBrowserEvent.
        sinkEvents(Event.ONMOUSEOVER | Event.ONMOUSEOUT);

        _clickPanel.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // Client coordinates plus the window scroll offsets give the page position of the
                // click, which is where the PRIMARY popup is placed.
                CalendarViewInfoPopupPanel.show(event.getClientX() + Window.getScrollLeft(), event.getClientY() + Window.getScrollTop(),
                    new MonthViewDayDetailedPopupContent(_day, _timedAppointments, _multiDayAppointments, _calendarViewHandler, _width, _mayCreateAppointment,
                        _entityType,
                        _clientFactory),
                    CalendarViewInfoPopupPanel.PopupPriority.PRIMARY);
            }
        });
    }

    // Highlights the cell while the mouse is over it
    @Override
    public void onBrowserEvent(final Event event) {
        // Mouse over and mouse out only toggle the selected styles and are not passed on; any
        // other event goes to the default handling.
        switch (DOM.eventGetType(event)) {
            case Event.ONMOUSEOVER: {
                _dayLabel.addStyleName("monthViewDayHeader-selected");
                addStyleName("monthViewDay-selected");
                break;
            }
            case Event.ONMOUSEOUT: {
                _dayLabel.removeStyleName("monthViewDayHeader-selected");
                removeStyleName("monthViewDay-selected");
                break;
            }
            default: {
                super.onBrowserEvent(event);
            }
        }
    }

    public void addTimedAppointments(@Nonnull final Iterable<? extends EntityBadge> dayAppointments) {
        for (final EntityBadge app : dayAppointments) {
            addTimedAppointment(app);
        }
    }

    /**
     * Uses the slot after the last slot in use
     *
     * @param appointment
     */

    public void addTimedAppointment(final EntityBadge appointment) {
        // A duplicate appointment is ignored because the set rejects it, so it never takes a
        // second slot.
        if (_timedAppointments.add(appointment)) {
            // A timed appointment always goes below the highest slot in use, even when lower slots
            // are free. With two displayable slots, the third appointment takes slot 3 and is
            // counted, but gets no widget.
            final int slot = getLastSlotInUsed() + 1;
            useSlot(slot);

            if (getMaxDisplayabeSlot() >= slot) {
                // The top offset is the label height, plus 21px for each earlier slot, plus 3px,
                // so slot 1 sits at 23px and slot 2 at 44px.
                _dayContentPanel.add(new MonthViewTimedAppointmentWidget(appointment, _calendarViewHandler, _width), 0,
                    MonthView.DATEDAY_LABEL_HEIGHT + (slot - 1) * (MonthView.APPOINTMENT_HEIGHT + MonthView.APPOINTMENT_PADDING)
                        + 3);
            }
        }
    }

    public void addMutliDayAppointment(final EntityBadge multiDayAppointment) {
        // Multi-day entries only join the set used by the popup and the hidden count; no widget or
        // slot is added here.
        _multiDayAppointments.add(multiDayAppointment);
    }

    public int getMaxDisplayabeSlot() {
        return _maxDisplayableSlot;
    }

    public boolean isSlotUsed(final int slot) {
        return _usedSlots.contains(slot);
    }

    public void useSlot(final int slot) throws IllegalArgumentException {
        // Slots are 1-based, and reusing a slot throws, so a caller that reserves slots must check
        // isSlotUsed first.
        if (slot < 1) {
            throw new IllegalArgumentException("Slot must bigger than 0");
        }
        if (isSlotUsed(slot)) {
            throw new IllegalArgumentException("Slot " + slot + " already in use");
        }

        _lastSlotInUse = Math.max(_lastSlotInUse, slot);
        _usedSlots.add(slot);
    }

    public int getLastSlotInUsed() {
        return _lastSlotInUse;
    }

    public int getGridX() {
        return _gridX;
    }

    public int getGridY() {
        return _gridY;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public void addMoreLinkIfNessesary() {
        final int lastSlotInUsed = getLastSlotInUsed();

        // Nothing is added while every used slot fits; the link is needed only once a slot beyond
        // the limit has been taken.
        if (lastSlotInUsed > getMaxDisplayabeSlot()) {
            // Not all appointments fit, so a link to the rest is shown
            int displayedApps = 0;
            final int appsTotal = _timedAppointments.size() + _multiDayAppointments.size();

            // Counts the used slots from 1 up to the limit, which are the ones drawn or reserved
            // inside the cell. Example: with a limit of 2, four timed appointments in slots 1 to 4
            // and no multi-day ones, 4 - 2 = 2 are counted as more.
            for (int i = getMaxDisplayabeSlot(); i > 0; i--) {
                if (isSlotUsed(i)) {
                    displayedApps++;
                }
            }

            final int more = appsTotal - displayedApps;

            if (more > 0) {
                final FlowPanel moreDiv = new FlowPanel();
                moreDiv.setHeight(MonthView.APPOINTMENT_HEIGHT + "px");
                moreDiv.setWidth(_width + "px");
                moreDiv.setStyleName("monthViewMoreAppointmentsLink");
                final Anchor moreLink = new Anchor(I18nMediator.BASIC_MESSAGES.xMore(more));

                moreDiv.add(moreLink);

                moreLink.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(final ClickEvent event) {
                        CalendarViewInfoPopupPanel.show(event.getClientX() + Window.getScrollLeft(), event.getClientY() + Window.getScrollTop(),
                            new MonthViewDayDetailedPopupContent(
                                _day, _timedAppointments, _multiDayAppointments, _calendarViewHandler, _width, _mayCreateAppointment, _entityType, _clientFactory),
                            CalendarViewInfoPopupPanel.PopupPriority.PRIMARY);
                    }
                });

                // The link goes into the last 21px of the cell, the row that _maxDisplayableSlot
                // keeps free; each call adds another link without removing an earlier one.
                final int top = _height - MonthView.APPOINTMENT_HEIGHT - MonthView.APPOINTMENT_PADDING;
                _dayContentPanel.add(moreDiv, 0, top);
            }
        }
    }
}
