package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.ListBox;

import de.braretix.onx.common.shared.model.TimeZone;

/**
 * Dropdown for choosing a time zone.
 */
public class TimeZoneListBox extends CompositePanelWithValue<TimeZone> implements Validatable {

  /**
   * Placeholder entry at index 0 that stands for no time zone.
   */
  private static final String NO_SELECTION_NAME = "---";
  /**
   * Cannot clash with a time zone, since the other item values are enum names.
   */
  private static final String NO_SELECTION_VALUE = "-1";
  protected final static BasicMessages BASIC_MESSAGES = I18nMediator.BASIC_MESSAGES;

  private final ListBox _listBox;
  private boolean _mandatory;
  private String _fieldName;

  public TimeZoneListBox() {
    this("");
  }

  public TimeZoneListBox(final String fieldname) {
    this(fieldname, false);
  }

  public TimeZoneListBox(final String fieldname, final boolean mandatory) {
    this._fieldName = fieldname;
    this._mandatory = mandatory;

    _listBox = new ListBox();

    add(_listBox);

    // The placeholder is added first, so index 0 always means no selection.
    _listBox.addItem(NO_SELECTION_NAME, NO_SELECTION_VALUE);
    for (final TimeZone item : TimeZone.values()) {
      // The item value is the enum name, so valueOf in the change handler turns it back into the
      // constant.
      _listBox.addItem(item.getDisplayString(), item.name());
    }

    _listBox.addChangeHandler(new ChangeHandler() {

      @Override
      public void onChange(final ChangeEvent event) {
        final int selectedIndex = _listBox.getSelectedIndex();
        final String value = _listBox.getValue(selectedIndex);
        if (NO_SELECTION_VALUE.equals(value)) {
          // Choosing the placeholder sets null and fires a change event.
          setValue(null, true);
        } else {
          setValue(TimeZone.valueOf(value), true);
        }
      }
    });
  }

  /**
   * Checks that a time zone is selected. <br/>
   * In mandatory fields, a time zone has to be selected, otherwise a
   * {@link ValidationException} is thrown <br/>
   */
  @Override
  public void validate() throws ValidationException {
    // Only a null value fails, which is the placeholder or nothing set.
    if (_mandatory && this.getValue() == null) {
      throw new ValidationException(BASIC_MESSAGES.fillFieldx(_fieldName));
    }
  }

  /**
   * Checks if this field is mandatory. <br/>
   * Doesn't validate!
   *
   * @return if this is a mandatory field
   */
  public boolean isMandatory() {
    return _mandatory;
  }

  /**
   * Sets the mandatory state for this field <br/>
   * Doesn't revalidate!
   *
   * @param mandatory Flag if this field is mandatory
   */
  public void setMandatory(final boolean mandatory) {
    _mandatory = mandatory;
  }

  /**
   * Sets the selection
   */
  @Override
  public void setValue(final TimeZone value, final boolean fireEvents) {
    // Null maps to the placeholder value, so clearing selects "---".
    final String stringValue = (value != null) ? value.name() : NO_SELECTION_VALUE;
    // change state of the ListBox, but avoid fire event for ChangeHandler
    for (int i = 0; i < _listBox.getItemCount(); i++) {
      if (stringValue.equals(_listBox.getValue(i))) {
        // Setting the index from code does not fire a DOM change event, so this avoids calling
        // setValue again.
        _listBox.setSelectedIndex(i);
      }
    }
    super.setValue(value, fireEvents);
  }

  public String getFieldName() {
    return _fieldName;
  }

  public void setFieldName(final String fieldName) {
    this._fieldName = fieldName;
  }
}
