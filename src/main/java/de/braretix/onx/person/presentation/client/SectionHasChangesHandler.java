/*
 * Marks a section as changed on any value change event, without looking at the new value. It never
 * clears the flag, so changing a value back to its old state still counts as a change.
 */
package de.braretix.onx.person.presentation.client;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;

public class SectionHasChangesHandler<T> implements ValueChangeHandler<T> {
  private final AccountSettingsSection _section;

  public SectionHasChangesHandler(final AccountSettingsSection section) {
    this._section = section;
  }

  @Override
  public void onValueChange(final ValueChangeEvent<T> event) {
    _section.hasChanges(true);
  }

}
