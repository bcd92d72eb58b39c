package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.shared.model.TimePeriod;

import java.util.Date;

/**
 * Encapsulates timestamp boxes for starttime and endtime. Returns a {@link TimePeriod} value object on
 * {@link #extractTimePeriod()};
 */
public class TimePeriodBox extends CompositePanelWithValue<TimePeriod> implements Validatable {

  /**
   * Shortcuts to the shared i18n constants and messages used for labels and errors.
   */
  protected final static BasicConstants BASIC = I18nMediator.BASIC;

  protected final static BasicMessages BASIC_MESSAGES = I18nMediator.BASIC_MESSAGES;

  protected final TimestampBox _startTimestamp;
  protected final TimestampBox _endTimestamp;
  protected final Label _tillLabel;
  protected final InlineCheckBox _isWholeDay;
  protected String _fieldName;
  /**
   * Without time, whole-day is forced on and its checkbox is hidden.
   */
  protected boolean _hasTime;
  protected boolean _mandatory;
  /**
   * Remembers the enabled state so the whole-day toggle does not re-enable time fields of a
   * disabled widget.
   */
  protected boolean _enabled = true;// default value

  /**
   * Creates a field without any caption for validation messages.
   */
  public TimePeriodBox() {
    this("");
  }

  /**
   * Creates a field with the specified caption for validation messages.<br/>
   * Doesn't validate.
   *
   * @param fieldname The caption to display on validating errors
   * @see #TimePeriodBox(String, boolean)
   */
  public TimePeriodBox(final String fieldname) {
    this(fieldname, false);
  }

  /**
   * Creates a time period box with caption for message and validating mode.
   *
   * @param fieldname The caption to display on validating errors
   * @param mandatory Flag if this field is mandatory
   */
  public TimePeriodBox(final String fieldname, final boolean mandatory) {
    super(new FlowPanel());

    _fieldName = fieldname;

    _startTimestamp = new TimestampBox(BASIC.startAt(), mandatory);
    _endTimestamp = new TimestampBox(BASIC.endAt(), mandatory);

    // The end-time popup is refreshed with the current start, so its time list can depend on the
    // start.
    _endTimestamp.getTimeBox().setUpdatePopupCommand(new TimestampBox.UpdatePopupCommand() {

      @Override
      public void updatePopup(final Date time) {
        _endTimestamp.getTimeBox().refreshTimeListValue(time, _startTimestamp.getValue());

      }
    });

    _tillLabel = new Label(BASIC.bis());

    _isWholeDay = new InlineCheckBox();
    _isWholeDay.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
      @Override
      public void onValueChange(final ValueChangeEvent<Boolean> event) {
        final boolean value = Boolean.TRUE.equals(event.getValue());
        // Time fields are editable only when whole-day is off and the widget is enabled.
        _startTimestamp.setTimeEnabled(!value && _enabled);
        _endTimestamp.setTimeEnabled(!value && _enabled);

        if (value) {
          Date startTime = _startTimestamp.getValue();
          if (startTime == null) {
            startTime = new Date();
          }
          // Mutates the Date returned by the box before setting it back; a null start becomes
          // today.
          startTime.setHours(0);
          startTime.setMinutes(0);
          startTime.setSeconds(0);
          _startTimestamp.setValue(startTime);
          // Updated before the end is set, so the start-change handler does not also shift the
          // end.
          _lastStart = startTime;

          Date endTime = _endTimestamp.getValue();
          if (endTime == null) {
            endTime = new Date();
          }
          // Whole day ends at 23:59:00, e.g. a start of 00:00:00 and an end of 23:59:00 on the
          // same days.
          endTime.setHours(23);
          endTime.setMinutes(59);
          endTime.setSeconds(0);
          _endTimestamp.setValue(endTime);
        }

      }
    });

    _mandatory = mandatory;


    add(_startTimestamp);
    add(_tillLabel);
    add(_endTimestamp);
    add(_isWholeDay);

    _isWholeDay.setText(I18nMediator.BASIC.wholeDay());

    setStyleName("timePeriodBox");
    _tillLabel.addStyleName("tillLabel");
    // Called after all children exist, since it touches both timestamp boxes and the checkbox.
    setHasTime(true);

    _startTimestamp.addValueChangeHandler(new ValueChangeHandler<Date>() {
      @Override
      public void onValueChange(final ValueChangeEvent<Date> e) {
        final Date newStart = e.getValue();
        final Date end = _endTimestamp.getValue();
        // Moving the start shifts the end by the same amount, e.g. start +2h gives end +2h,
        // keeping the length.
        if (_lastStart != null && newStart != null && end != null) {
          final long diff = newStart.getTime() - _lastStart.getTime();
          final Date newEnd = new Date(end.getTime() + diff);
          _endTimestamp.setValue(newEnd);
        }
        _lastStart = newStart;
      }
    });
  }

  public void setHasTime(final boolean hasTime) {
    _hasTime = hasTime;
    _endTimestamp.setHasTime(_hasTime);
    _startTimestamp.setHasTime(_hasTime);
    if (!hasTime) {
      // Fires events, so the handler above also clamps the times to 00:00 and 23:59.
      _isWholeDay.setValue(true, true);
    }
    _isWholeDay.setVisible(_hasTime);
  }

  public boolean isHasTime() {
    return _hasTime;
  }

  /**
   * Sets the name for this textbox<br/>
   * Used as caption for errors
   *
   * @param fieldname The name to display on erros
   */
  public void setFieldName(final String fieldname) {
    _fieldName = fieldname;
  }

  /**
   * @return the name of the field
   */
  public String getFieldName() {
    return _fieldName;
  }

  /**
   * Checks for correct startAt and endAt time.<br/>
   * In mandatory fields, both fields have to have a value, otherwise the is a {@link ValidationException}
   * thrown<br/>
   */
  @Override
  public void validate() throws ValidationException {
    final TimePeriod timePeriod = extractTimePeriod();

    // A mandatory field needs both ends; an optional one may leave either or both empty.
    if (_mandatory && (timePeriod == null || timePeriod.getStartTimestamp() == null || timePeriod.getEndTimestamp() == null)) {
      throw new ValidationException(BASIC_MESSAGES.fillFieldx(_fieldName));
    }
    // Equal start and end are allowed; only a start strictly after the end fails.
    if (timePeriod != null && timePeriod.getStartTimestamp() != null && timePeriod.getEndTimestamp() != null
        && timePeriod.getStartTimestamp().after(timePeriod.getEndTimestamp())) {
      throw new ValidationException(BASIC_MESSAGES.startAfterEndTime(_fieldName));

    }
  }

  /**
   * Composes the selected values to a {@link TimePeriod}
   *
   * @return {@link TimePeriod} object or <code>null</code> if both fields are empty.
   * @throws ValidationException if one of the fields didn't contain parseable values.
   */
  public TimePeriod extractTimePeriod() throws ValidationException {
    try {
      final Date start = _startTimestamp.extractTimestamp();
      final Date end = _endTimestamp.extractTimestamp();
      // Only both ends empty gives null; a single empty end gives a period with a null side.
      if (start == null && end == null) {
        return null;
      }

      return new TimePeriod(start, end);
    } catch (final ValidationException e) {
      // Any parse error from either box is reported under this field's own name.
      throw new ValidationException(BASIC_MESSAGES.fieldInvalidData(_fieldName));
    }
  }

  /**
   * Checks if this field is mandatory.<br/>
   * Doesn't validate!
   *
   * @return if this is a mandatory field
   */
  public boolean isMandatory() {
    return _mandatory;
  }

  /**
   * Sets the mandatory state for this field<br/>
   * Doesn't revalidate!
   *
   * @param mandatory Flag if this field is mandatory
   */
  public void setMandatory(final boolean mandatory) {
    _mandatory = mandatory;
    _endTimestamp.setMandatory(mandatory);
    _startTimestamp.setMandatory(mandatory);
  }

  private Date _lastStart = null;

  /**
   * Sets the value for the two boxes to the value specified in the <code>value</code> argument. <br/>
   * i.e. it calls <br/>
   * {@link TimestampBox#setValue(java.util.Date)} on both timestamps in this box with startTimestamp and
   * endTimestamp of the <code>value</code> <br/>
   */
  @Override
  public void setValue(final TimePeriod value, final boolean fireEvents) {
    if (value == null) {
      _endTimestamp.setValue(null);
      _startTimestamp.setValue(null);
      _lastStart = null;
    } else {
      // The end is set before the start, so the start handler does not shift the end using an old
      // _lastStart.
      _endTimestamp.setValue(value.getEndTimestamp());
      _startTimestamp.setValue(value.getStartTimestamp());
      // Fires events, which also resets the time fields' enabled state and clamps times when whole
      // day is true.
      _isWholeDay.setValue(value.isWholeDay(), true);
      // Keeps the shift base at the new start, so the next start edit is measured from here.
      _lastStart = value.getStartTimestamp();
    }
    super.setValue(value, fireEvents);
  }

  /**
   * Returns a TimePeriod extracted from the two timestamps, see {@link #extractTimePeriod()}.
   */
  @Override
  public TimePeriod getValue() {
    try {
      return extractTimePeriod();
    } catch (final ValidationException e) {
      // Unparseable input reads as null; use extractTimePeriod to get the error.
      return null;
    }
  }

  /**
   * enables or disables the widget
   *
   * @param enabled true to enable the widget, false to disable it
   */
  public void setEnabled(final boolean enabled) {
    _enabled = enabled;
    _endTimestamp.setEnabled(enabled);
    // Time fields stay disabled while whole day is checked, even when enabling.
    _endTimestamp.setTimeEnabled(enabled && !Boolean.TRUE.equals(_isWholeDay.getValue()));
    _startTimestamp.setEnabled(enabled);
    _startTimestamp.setTimeEnabled(enabled && !Boolean.TRUE.equals(_isWholeDay.getValue()));
    _isWholeDay.setEnabled(enabled);
  }

}
