package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Der Hinweistext wird bei leerem Wert angezeigt. Leere Werte liefert {@link #getText()} als leeren String
 * zurueck, auch wenn der Hinweistext angezeigt wird.
 */
public class TextBoxWithDescription extends TextBox {

  private boolean _empty = true;

  /**
   * Tracks focus so setText and setDescriptionText do not put the hint into a box being edited.
   */
  private boolean _focus = false;

  private String _descriptionText;

  /**
   * Creates a TextBox with no Hinweis
   */
  public TextBoxWithDescription() {
    super();
    initHandlers();
  }

  protected void initHandlers() {
    addFocusHandler(event -> {
      _focus = true;
      if (_empty) {
        // Calls super so the hint text is not treated as user input.
        super.setText("");
      }
    });

    addBlurHandler(event -> {
      _focus = false;
      if (_empty) {
        super.setText(_descriptionText);
      }
    });

    addChangeHandler(event -> updateEmpty());

    addKeyPressHandler(event -> updateEmpty());
  }

  private void updateEmpty() {
    final String text = super.getText();
    // Whitespace-only counts as empty; may lag one key behind on key press.
    _empty = text == null || text.trim().length() <= 0;
  }

  /**
   * @param descriptionText Text fuer Hinweis
   */
  public void setDescriptionText(final String descriptionText) {
    this._descriptionText = descriptionText;
    if (_empty && !_focus) {
      super.setText(descriptionText);
    }
  }

  /**
   * @return gibt text fuer Hinweis zurueck
   */
  public String getDescriptionText() {
    return _descriptionText;
  }

  @Override
  public void setText(final String text) {
    // While focused, blank text is stored as real (non-empty) text instead of the hint.
    if (!_focus && (text == null || text.trim().length() <= 0)) {
      _empty = true;
      super.setText(_descriptionText);
    } else {
      _empty = false;
      super.setText(text);
    }
  }

  @Override
  public String getText() {
    if (_empty) {
      return "";
    }
    return super.getText();
  }

}
