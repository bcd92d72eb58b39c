/*
 * A combined input for a date with an optional time of day. It is built from a DateBox, which has
 * its own month header and weekday names, and a time text box whose popup lists half-hour slots.
 * getValue does not return a stored value: getValue, validate and both change handlers parse the
 * current texts, and each successful parse writes the text back in the configured format. The box
 * fires its own value-change event when either part changes and the combined value parses. Leaving
 * a part parses it at once. Bounds for validate come from the minimum and maximum years in the
 * host properties.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.CenterPanel;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.CalendarModel;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.google.gwt.user.datepicker.client.DefaultCalendarView;
import com.google.gwt.user.datepicker.client.MonthSelector;

import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TimestampBox extends CompositePanelWithValue<Date> implements Validatable {

    /**
     * Listens to the date part for both picker or DateBox value changes and text blur, and passes
     * changes on as a value change of the whole box.
     */
    private static class DateValueChangeHandler implements ValueChangeHandler<Date>, BlurHandler {
        private final TimestampBox _instance;

        public DateValueChangeHandler(@Nonnull final TimestampBox instance) {
            _instance = instance;
        }

        /**
         * The full timestamp is re-read instead of using the event's date, so the time part is
         * merged in. A null result (empty or unparsable text) fires nothing.
         */
        public void onValueChange(final ValueChangeEvent<Date> event) {
            Date v = _instance.getValue();
            if (v != null) {
                ValueChangeEvent.fire(_instance, v);
            }
        }

        /**
         * Besides flagging bad input, a successful parse rewrites the date text in the configured
         * date format.
         */
        public void onBlur(final BlurEvent event) {
            try {
                // Implizites Parsing des Datums, damit ein invalides Datum die saveFunktion
                // blockiert wenn die box verlassen wurde
                _instance.extractJustDate();
            } catch (final ValidationException e) {
                // Wird im Form validate gefangen
            }
        }

    }

    /**
     * Same role as the date handler, for the time text box: typed changes, popup selections and
     * blur.
     */
    private static class TimeValueChangeHandler implements ValueChangeHandler<String>, BlurHandler {
        private final TimestampBox _instance;

        public TimeValueChangeHandler(@Nonnull final TimestampBox instance) {
            _instance = instance;
        }

        /**
         * Fires only when the combined date and time parse; an empty date part suppresses the
         * event even if the time is valid.
         */
        public void onValueChange(final ValueChangeEvent<String> event) {
            Date v = _instance.getValue();
            if (v != null) {
                ValueChangeEvent.fire(_instance, v);
            }
        }

        public void onBlur(final BlurEvent event) {
            try {
                // Implizites Parsing der uhrzeit, damit ein invalider Wert die saveFunktion
                // blockiert wenn die box verlassen wurde
                _instance.extractJustTime();
            } catch (final ValidationException e) {
                // Wird im Form validate gefangen
            }
        }
    }

    protected static final BasicConstants BASIC = I18nMediator.BASIC;

    protected static final BasicMessages BASIC_MESSAGES = I18nMediator.BASIC_MESSAGES;

    protected static final de.braretix.onx.common.shared.i18n.BasicConstants BASIC_CONST = I18nMediator.BASIC_CONSTANTS;

    /**
     * Date part; the text of its inner TextBox is what extractJustDate parses, so that text is the
     * real source of the date.
     */
    protected final DateBox _date;

    /**
     * Time part; its raw text is parsed with _timeFormat, and its popup offers time slots.
     */
    protected final TimeTextBoxWithPopup _time;

    /**
     * Used only to name the field in validation messages.
     */
    protected String _fieldName;

    protected boolean _mandatory;

    /**
     * Chooses whether the time text is combined into the value; setHasTime also shows or hides the
     * time box to match.
     */
    protected boolean _hasTime = true;

    /**
     * Null when the host properties give no minimum year; validate then skips the lower bound.
     */
    private final Date _minDate;

    /**
     * Null when the host properties give no maximum year; validate then skips the upper bound.
     */
    private final Date _maxDate;

    /**
     * Both formats come from the locale constants and are used both for parsing input and for
     * writing canonical text back.
     */
    private final DateTimeFormat _dateFormat;

    private final DateTimeFormat _timeFormat;

    public TimestampBox() {
        this("");
    }

    public TimestampBox(@Nonnull final String fieldname) {
        this(fieldname, false);
    }

    /**
     * _date and _time must exist before they are added and before getDateTextBox is called, which
     * is why they are created first. _hasTime is already true from its initializer, so the time
     * box starts visible.
     */
    public TimestampBox(@Nonnull final String fieldname, final boolean mandatory) {
        super(new FlowPanel());
        _fieldName = fieldname;

        // initialize date
        _dateFormat = DateTimeFormat.getFormat(BASIC.datumsFormat());
        _timeFormat = DateTimeFormat.getFormat(BASIC.zeitFormat());
        // The DateBox gets the custom picker and format; it starts with no date.
        _date = new DateBox(new TimestampBoxDatePicker(), null, new TimestampDateFormat(_dateFormat));

        // initialize time
        _time = new TimeTextBoxWithPopup();
        _time.setMaxLength(8);

        _mandatory = mandatory;

        // Each bound becomes 1 January 00:00 of the configured year, or null when no year is
        // configured.
        final HostPropertiesBean props = HostPropertiesMediator.getHostPropertiesBean();
        _minDate = getDateByYear(props.getSystemMinDateYear());
        _maxDate = getDateByYear(props.getSystemMaxDateYear());

        // Register widgets
        add(_date);
        add(_time);

        setStyleName("timestampBox");

        _date.setStyleName("gwt-TextBox");
        _date.addStyleName("dateBox");

        _time.addStyleName("timeBox");
        _time.setVisible(_hasTime);

        // Register events
        final DateValueChangeHandler dateListener = new DateValueChangeHandler(this);
        _date.addValueChangeHandler(dateListener);
        final TextBox dateTextBox = getDateTextBox();
        if (dateTextBox != null) {
            dateTextBox.addBlurHandler(dateListener);
        }
        final TimeValueChangeHandler timeListener = new TimeValueChangeHandler(this);
        _time.addValueChangeHandler(timeListener);
        _time.addBlurHandler(timeListener);
    }

    /**
     * Builds midnight on 1 January of the given calendar year; Date.setYear expects years since
     * 1900, so for 2000 it passes 100.
     */
    private Date getDateByYear(final Integer year) {
        if (year == null) {
            return null;
        } else {
            final Date result = new Date();
            result.setHours(0);
            result.setMinutes(0);
            result.setSeconds(0);
            result.setDate(1);
            result.setMonth(0);
            result.setYear(year.intValue() - 1900);
            return result;
        }
    }

    /**
     * Checks run in this order: unparsable text throws first, then an empty mandatory field, then
     * the bounds. Example with minimum year 2000: a date-only value of 1 January 2000 is midnight,
     * which is not after the bound, so it is rejected; 2 January passes.
     */
    @Override
    public void validate() throws ValidationException {
        // check is date valid
        final Date timestamp = extractTimestamp();

        // check mandatory
        if (timestamp == null && _mandatory) {
            throw new ValidationException(BASIC_MESSAGES.fillFieldx(_fieldName));
        }

        // Datum prüfen, wenn es verwendet werden soll, um auch invalide daten außerhalb
        // des Minimalen oder Maximalen Datums zurückzugeben
        if (timestamp != null) {
            // Rejects a timestamp at or before the minimum or after the maximum; an unset bound is
            // not checked.
            if ((_minDate != null && !timestamp.after(_minDate)) || (_maxDate != null && timestamp.after(_maxDate))) {
                final String minDateString = _minDate != null ? _dateFormat.format(_minDate) : "";
                // The message needs both bounds; an unset bound is shown as empty text.
                final String maxDateString = _maxDate != null ? _dateFormat.format(_maxDate) : "";
                throw new ValidationException(BASIC_MESSAGES.dateNotBetweenXAndY(_fieldName, minDateString,
                        maxDateString));
            }
        }
    }

    /**
     * Returns null when the date text is empty and throws ValidationException for unparsable text.
     * Hiding the time with setTimeVisible does not change _hasTime, so hidden time text still
     * counts.
     */
    @CheckForNull
    public Date extractTimestamp() throws ValidationException {
        return _hasTime
                ? extractTimeAndDate()
                : extractJustDate();
    }

    @CheckForNull
    private Date extractTimeAndDate() throws ValidationException {
        // The epoch placeholder lets the time still be parsed, and its box reformatted, when the
        // date part failed.
        Date result = new Date(0);
        ValidationException error = null;
        try {
            final Date date = extractJustDate();
            // An empty date yields null without reading the time, so time text alone never
            // produces a value.
            if (date == null) {
                return null;
            }
            // Only year, month and day are copied, so seconds and milliseconds start at zero.
            result = new Date(date.getYear(), date.getMonth(), date.getDate());
        } catch (final ValidationException e) {
            error = e;
        }
        try {
            final Date time = extractJustTime();
            if (time != null) {
                result.setHours(time.getHours());
                result.setMinutes(time.getMinutes());
            } else {
                // An empty time takes the current hour and minute. For example, date 3 May with an
                // empty time, read at 14:07, gives 3 May 14:07.
                final Date now = new Date();
                result.setHours(now.getHours());
                result.setMinutes(now.getMinutes());
            }
        } catch (final ValidationException e) {
            // If the date also failed, the time's own exception replaces the date error. If only
            // the time failed, a message about date and time is used.
            error = error != null
                    ? e
                    : new ValidationException(BASIC_MESSAGES.enteredDateAndTimeInvalid(_fieldName));
        }
        if (error != null) {
            throw error;
        }
        return result;
    }

    @CheckForNull
    private Date extractJustTime() throws ValidationException {
        final String timeAsText = _time.getText();
        try {
            final Date result = !StringUtil.isEmpty(timeAsText)
                    ? _timeFormat.parse(timeAsText)
                    : null;
            if (result != null) {
                result.setDate(1);
                result.setMonth(0);
                // Date counts years from 1900, so -1900 means year 0.
                result.setYear(-1900);
            }
            updateJustTime(result);
            return result;
        } catch (final IllegalArgumentException e) {
            throw new ValidationException(BASIC_MESSAGES.enteredTimeInvalid(_fieldName));
        }
    }

    @CheckForNull
    private Date extractJustDate() throws ValidationException {
        final TextBox dateTextBox = getDateTextBox();
        final String dateText = dateTextBox != null
                ? dateTextBox.getValue()
                : null;
        try {
            final Date result = !StringUtil.isEmpty(dateText)
                    ? _dateFormat.parse(dateText)
                    : null;
            if (result != null) {
                final int year = 1900 + result.getYear();
                // Rejects implausible years such as 202 from a typo; the thrown exception is
                // turned into the date-invalid ValidationException by the catch below.
                if (year < 1000 || year > 3000) {
                    throw new IllegalArgumentException("year is not between 1000 and 3000");
                }
                result.setHours(0);
                result.setMinutes(0);
                result.setSeconds(0);
            }
            // Writes the parsed date back, which normalises the text or clears it when empty.
            updateJustDate(result);
            return result;
        } catch (final IllegalArgumentException e) {
            throw new ValidationException(BASIC_MESSAGES.enteredDateInvalid(_fieldName));
        }
    }

    /**
     * This method sets all sub components corresponding to the given timestamp. Components are: date box and
     * time box.
     */
    private void updateFieldByTimestamp(@Nullable final Date date) {
        // The time box is written even when _hasTime is false.
        updateJustDate(date);
        updateJustTime(date);
    }

    /**
     * Clears the time text for null, otherwise writes the time formatted with _timeFormat.
     */
    private void updateJustTime(@Nullable final Date date) {
        if (date == null) {
            getTimeBox().setText("");
        } else {
            final TimeTextBoxWithPopup timeBox = getTimeBox();
            if (timeBox != null) {
                timeBox.setValue(_timeFormat.format(date));
            }
        }
    }

    /**
     * Clears the date text for null, otherwise writes the date formatted with _dateFormat.
     */
    private void updateJustDate(@Nullable final Date date) {
        final TextBox dateTextBox = getDateTextBox();
        if (dateTextBox != null) {
            if (date == null) {
                dateTextBox.setValue("");
            } else {
                dateTextBox.setValue(_dateFormat.format(date));
            }
        }
    }

    public void setTimeEnabled(final boolean enabled) {
        _time.setEnabled(enabled);
    }

    /**
     * Only hides the box; unlike setHasTime it leaves _hasTime unchanged, so the time still takes
     * part in parsing.
     */
    public void setTimeVisible(final boolean visible) {
        _time.setVisible(visible);
    }

    public boolean isMandatory() {
        return _mandatory;
    }

    public void setMandatory(final boolean mandatory) {
        _mandatory = mandatory;
    }

    @Override
    public void setValue(final Date value, final boolean fireEvents) {
        updateFieldByTimestamp(value);
        super.setValue(value, fireEvents);
    }

    @Override
    public Date getValue() {
        try {
            return extractTimestamp();
        } catch (final ValidationException e) {
            // FIXME
            // Wenn wir hier eine Validierung durchführen können wir die meisten
            // imlementierungen sparen :-)
            return null;
        }
    }

    /**
     * Switches between date-only values at midnight and date-plus-time values, and shows or hides
     * the time box to match.
     */
    public void setHasTime(final boolean hasTime) {
        _hasTime = hasTime;
        _time.setVisible(_hasTime);
    }

    public boolean isHasTime() {
        return _hasTime;
    }

    /**
     * Conversion the DateBox uses for its own value, for example when a day is picked; empty text
     * parses to null and null formats to empty text.
     */
    private static class TimestampDateFormat implements DateBox.Format {

        private final DateTimeFormat _dateTimeFormat;

        public TimestampDateFormat(@Nonnull final DateTimeFormat dateTimeFormat) {
            _dateTimeFormat = dateTimeFormat;
        }

        public String format(final DateBox box, final Date date) {
            if (date == null) {
                return "";
            }
            return _dateTimeFormat.format(date);
        }

        public void reset(final DateBox dateBox, final boolean abandon) {
        }

        /**
         * Years that parse as 0 to 99 are moved to 2000 to 2099. For example, a parsed year 5
         * becomes 2005 because setYear adds 2000 to the years since 1900.
         */
        public Date parse(final DateBox dateBox, final String dateText, final boolean reportError)
                throws IllegalArgumentException {

            Date date = null;
            if (dateText.length() > 0) {
                try {
                    date = _dateTimeFormat.parse(dateText);
                    final int year = date.getYear() + 1900;
                    // two-digit years are mapped to 2000-2099
                    if (0 <= year && year <= 99) {
                        date.setYear(date.getYear() + 2000);
                    }
                } catch (final IllegalArgumentException e) {
                    throw e;
                }
            }
            return date;
        }
    }

    /**
     * Enables or disables the TimeStampBox.
     */
    public void setEnabled(final boolean enabled) {
        _date.setEnabled(enabled);
        _time.setEnabled(enabled);
        if (enabled) {
            _date.removeStyleName("disabled");
            _time.removeStyleName("disabled");
        } else {
            _date.addStyleName("disabled");
            _time.addStyleName("disabled");
        }
    }

    public DateBox getDateBox() {
        return _date;
    }

    public TimeTextBoxWithPopup getTimeBox() {
        return _time;
    }

    /**
     * Picker header with previous and next month buttons, a label showing the current month and a
     * button that picks today.
     */
    private static class TimestampBoxMonthSelector extends MonthSelector {
        private PushButton _backwards;

        private PushButton _forwards;

        private Label _month;

        private PushButton _today;

        public TimestampBoxMonthSelector() {
        }

        @Override
        protected void refresh() {
            // Update the text on the current month button
            final Date currentMonth = getModel().getCurrentMonth();
            // Date months are 0-based, so May (4) becomes 5 before looking up the short name; the
            // label then reads that name followed by the full year, such as 2024.
            final int month = currentMonth.getMonth() + 1;
            final int year = currentMonth.getYear() + 1900;
            final String formattedMonth = I18nMediator.getMonthShortName(month) + " " + year;
            _month.setText(formattedMonth);
        }

        @Override
        protected void setup() {
            // Lays out row 0 as back, month label and forward, and row 1 with the today button
            // under the label; the buttons shift the model by one month.
            _backwards = new PushButton();
            _backwards.addClickHandler(new ClickHandler() {
                @SuppressWarnings("synthetic-access")
                public void onClick(final ClickEvent event) {
                    addMonths(-1);
                }
            });
            _backwards.getUpFace().setHTML("&lt;&lt;");
            _backwards.setStyleName("datePickerPreviousButton");

            _forwards = new PushButton();
            _forwards.getUpFace().setHTML("&gt;&gt;");
            _forwards.setStyleName("datePickerNextButton");
            _forwards.addClickHandler(new ClickHandler() {
                @SuppressWarnings("synthetic-access")
                public void onClick(final ClickEvent event) {
                    addMonths(1);
                }
            });

            _month = new Label();
            _month.setStyleName("datePickerMonth");

            final FlexTable table = new FlexTable();
            table.setStyleName("wIDTH100");

            final CenterPanel centerPanel = new CenterPanel(table);
            centerPanel.setStyleName("datePickerMonthSelector");

            table.setWidget(0, 0, _backwards);
            table.setWidget(0, 1, _month);
            table.getFlexCellFormatter().setStyleName(0, 1, "center");
            table.setWidget(0, 2, _forwards);

            // add todays Date Button
            _today = new PushButton(BASIC_CONST.today());
            _today.addClickHandler(new ClickHandler() {

                public void onClick(final ClickEvent event) {
                    // Picks the current date and fires events, so the DateBox receives it like any
                    // other picked day.
                    getDatePicker().setValue(new Date(), true);
                }
            });
            table.setWidget(1, 1, _today);
            _today.addStyleName("cursorPointer");
            table.getFlexCellFormatter().setStyleName(1, 1, "center");

            initWidget(centerPanel);
        }
    }

    /**
     * Standard picker with the custom month header; weekday column headers use the narrow weekday
     * names from the app's date-time format info, indexed by dayInWeek.
     */
    private static class TimestampBoxDatePicker extends DatePicker {
        public TimestampBoxDatePicker() {
            super(new TimestampBoxMonthSelector(), new DefaultCalendarView(), new CalendarModel() {

                public String formatDayOfWeek(final int dayInWeek) {
                    return I18nMediator.getDynamicI18nDateTimeFormatInfo().weekdaysNarrow()[dayInWeek];
                }
            });
        }
    }

    // --------------------------------------------- //
    // TODO: Extract Class? (Instance Inner Class)
    public class TimeTextBoxWithPopup extends AbstractTextBoxWithPopup {

        private ListBox _timeListBox;

        private UpdatePopupCommand _updatePopupCommand;

        public void setUpdatePopupCommand(final UpdatePopupCommand updatePopupCommand) {
            _updatePopupCommand = updatePopupCommand;
        }

        public UpdatePopupCommand getUpdatePopupCommand() {
            return _updatePopupCommand;
        }

        @Override
        protected void setupPopup(final PopupPanel popup) {

            _timeListBox = new ListBox();
            _timeListBox.setMultipleSelect(true);
            _timeListBox.addStyleName("timeBoxTimeList");
            _timeListBox.addChangeHandler(new ChangeHandler() {

                @SuppressWarnings("synthetic-access")
                public void onChange(final ChangeEvent event) {
                    onPopupValueChange();
                }

            });

            _updatePopupCommand = new UpdatePopupCommand() {
                public void updatePopup(final Date time) {
                    refreshTimeListValue(time, null);
                }
            };

            final FlowPanel panel = new FlowPanel();
            panel.setStyleName("timePickerPopupPanel");
            panel.add(_timeListBox);
            refreshTimeListValue(null, null);
            popup.setWidget(panel);
        }

        /**
         * Lists 30-minute slots from midnight of initialDate's day, or of today, until the day
         * changes. A time lying strictly between two slots is inserted after the earlier slot and
         * selected. For example, 10:15 yields 10:00, 10:15 and 10:30 with 10:15 selected. An exact
         * slot match is selected in place.
         */
        public void refreshTimeListValue(final Date initialDate, final Date compareDate) {
            _timeListBox.clear();

            int selectedIndex = -1;
            final int step = 30;
            Date currentStep;
            if (initialDate != null) {
                currentStep = CalendarUtil.copyDate(initialDate);
            } else {
                currentStep = new Date();
            }
            currentStep.setHours(0);
            currentStep.setMinutes(0);
            currentStep.setSeconds(0);
            // currentStep is later reassigned to fresh copies, so this reference keeps the
            // starting midnight for the loop test.
            final Date currentDate = currentStep;

            Date nextStep = getNextStepDate(step, currentStep);

            int index = 0;
            while (CalendarUtil.isSameDate(currentStep, currentDate)) {
                // Date.equals compares milliseconds, so only an exact match on a slot counts;
                // timestamps built here have zero seconds and milliseconds.
                final boolean equals = initialDate != null && initialDate.equals(currentStep);
                final boolean added = addItemToList(compareDate, currentStep, equals);
                if (equals) {
                    selectedIndex = index;
                } else {
                    if (initialDate != null
                            && (initialDate.after(currentStep) && initialDate.before(nextStep) && addItemToList(
                                compareDate, initialDate, true))) {
                        if (added) {
                            index++;
                        }
                        selectedIndex = index;
                    }
                }
                if (added) {
                    index++;
                }
                currentStep = nextStep;
                nextStep = getNextStepDate(step, currentStep);
            }
            if (selectedIndex >= 0) {
                _timeListBox.setSelectedIndex(selectedIndex);
            }

        }

        /**
         * Adds a slot whose text is the formatted time and whose value is the same plain time. A
         * slot on the same day as compareDate gets the elapsed time appended; a slot before
         * compareDate is dropped unless forced. Returns whether an item was added, which the
         * caller uses to keep indexes in step.
         */
        private boolean addItemToList(final Date compareDate, final Date currentStep, final boolean forceAdding) {
            final String value = _timeFormat.format(currentStep);
            String item = value;
            boolean add = true;
            if (compareDate != null && CalendarUtil.isSameDate(compareDate, currentStep)) {
                final String diffString = getTimeDiffString(compareDate, currentStep);
                if (diffString != null) {
                    item = item + " (" + diffString + ")";
                    add = true;
                } else {
                    add = forceAdding;
                }
            }
            if (add) {
                _timeListBox.addItem(item, value);
                return true;
            }
            return false;
        }

        /**
         * Formats end minus start as days, then minutes below an hour or decimal hours. For
         * example, 08:00 to 10:45 is 165 minutes, which gives 2 hours and 45*100/60 = 75, written
         * as "2" + decimal character + "75" + " " + hours. Returns null when start is after end.
         */
        private String getTimeDiffString(final Date start, final Date end) {
            if (start.after(end)) {
                return null;
            }
            final StringBuffer result = new StringBuffer();
            final long startTimeInMinutes = getTimeInMinutes(start);
            final long endTimeInMinutes = getTimeInMinutes(end);
            long minutesDif = endTimeInMinutes - startTimeInMinutes;

            // diff days
            final long dayDiff = minutesDif / (60 * 24);
            if (dayDiff > 0) {
                result.append(dayDiff).append(" ").append(BASIC.days());

                minutesDif = minutesDif % (60 * 24);
            }
            // diff minutes
            if (Math.abs(minutesDif) < 60) {
                result.append(" ").append(minutesDif).append(" ").append(BASIC.minutes());
            } else {
                // diff hours
                result.append(" ");
                if (minutesDif < 0) {
                    minutesDif = -minutesDif;
                    result.append("-");
                }

                final long hours = minutesDif / 60;

                // The remaining minutes become hundredths of an hour, truncated: 30 gives 50, 20
                // gives 33.
                final long minutes = ((minutesDif % 60) * 100) / 60;

                result.append(hours);
                if (minutes != 0) {
                    // A trailing zero is dropped, so 50 prints as 5, giving for example 2.5 hours.
                    if (minutes % 10 == 0) {
                        result.append(BASIC.decimalCharacter()).append(minutes / 10);
                    } else {
                        result.append(BASIC.decimalCharacter()).append(minutes);
                    }
                }
                result.append(" ").append(BASIC.hours());
            }

            // Trimming removes the leading space left when there is no day part.
            return result.toString().trim();
        }

        private long getTimeInMinutes(final Date time) {
            // Whole minutes since the epoch, so sub-minute differences are ignored.
            return time.getTime() / (1000 * 60);
        }

        private Date getNextStepDate(final int stepInMinutes, final Date currentStep) {
            final Date nextStep = CalendarUtil.copyDate(currentStep);
            // Minutes past 59 roll over into the next hour and, after 23:30, into the next day,
            // which ends the slot loop.
            nextStep.setMinutes(nextStep.getMinutes() + stepInMinutes);
            return nextStep;
        }

        @Override
        public void updatePopup() {
            if (_updatePopupCommand != null) {
                _updatePopupCommand.updatePopup(TimestampBox.this.getValue());
            }
        }

        @Override
        public void updateTextBox() {
            final int selectedIndex = _timeListBox.getSelectedIndex();
            if (selectedIndex >= 0) {
                super.setValue(_timeListBox.getValue(selectedIndex), true);
            }

        }
    }

    /**
     * Hook that refreshes the popup list for a given timestamp, which may be null.
     */
    public interface UpdatePopupCommand {
        public void updatePopup(Date time);
    }

    // --------------------------------------------- //

    public void setFieldName(@Nonnull final String fieldName) {
        _fieldName = fieldName;
    }

    @Nonnull
    public String getFieldName() {
        return _fieldName;
    }

    @CheckForNull
    private TextBox getDateTextBox() {

        return _date != null
                ? _date.getTextBox()
                : null;
    }

    /**
     * The handler is registered on the date text only; time text changes do not reach it.
     */
    public void addTextValueChangeHandler(@Nonnull final ValueChangeHandler<String> handler) {
        final TextBox dateTextBox = getDateTextBox();
        if (dateTextBox != null) {
            dateTextBox.addValueChangeHandler(handler);
        }

    }

}
