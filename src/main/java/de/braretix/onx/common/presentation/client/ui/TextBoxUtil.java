package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.TextBox;
import com.google.gwt.core.shared.GWT;

import javax.annotation.Nonnull;

/**
 * Utility class to handle certain text box issues
 */
public final class TextBoxUtil {

  /**
   * Creates a new {@link TextBox} with given placeholder text
   *
   * @param placeholder The placeholder text that should be displayed when the text is empty.
   * @return A text box with set placeholder
   */
  public static TextBox createTextBoxWithPlaceholder(@Nonnull final String placeholder) {
    // GWT.create allows deferred binding to supply the TextBox implementation.
    final TextBox result = (TextBox) GWT.create(TextBox.class);
    // Uses the native placeholder attribute instead of writing the text into the value.
    result.setPlaceholder(placeholder);
    return result;
  }
}
