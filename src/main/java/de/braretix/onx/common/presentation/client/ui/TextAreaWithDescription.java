/*
 * Text area that shows a description text with an extra style while it holds no real input, and
 * reports that state as an empty string. The focus and blur handlers swap the description out and
 * back in. The change and key-press handlers recompute the empty flag from the raw text. setText
 * and getText read and write the same flag, so callers never receive the displayed description as
 * a value.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.TextArea;

/**
 * @see TextBoxWithDescription
 */
public class TextAreaWithDescription extends TextArea {
  public static final String DESCRIPTION_TEXT_ADDITONAL_STYLE = "gwt-TextArea-DescriptionText";

  /**
   * Starts true, so a new box counts as empty until typed input or setText says otherwise; the
   * description appears only after setDescriptionText or a blur.
   */
  private boolean _empty = true;

  private String _descriptionText;

  private boolean _focused;

  public TextAreaWithDescription() {
    super();
    initHandlers();
  }

  public TextAreaWithDescription(final Element element) {
    super(element);
    initHandlers();
  }

  protected void initHandlers() {
    addFocusHandler(new FocusHandler() {
      @Override
      public void onFocus(final FocusEvent event) {
        _focused = true;
        if (_empty) {
          // Uses the inherited setter so the override's emptiness and focus logic is skipped and
          // the empty flag stays as it is.
          TextAreaWithDescription.super.setText("");
          removeStyleName(DESCRIPTION_TEXT_ADDITONAL_STYLE);
        }
      }
    });

    addBlurHandler(new BlurHandler() {
      @Override
      public void onBlur(final BlurEvent event) {
        _focused = false;
        if (_empty) {
          TextAreaWithDescription.super.setText(_descriptionText);
          addStyleName(DESCRIPTION_TEXT_ADDITONAL_STYLE);
        }
      }
    });

    addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(final ChangeEvent event) {
        updateEmpty();
      }
    });

    addKeyPressHandler(new KeyPressHandler() {
      @Override
      public void onKeyPress(final KeyPressEvent event) {
        updateEmpty();
      }
    });
  }

  private void updateEmpty() {
    final String text = super.getText();
    // Whitespace-only text counts as empty; for example, three spaces trim to length 0.
    if (text == null || text.trim().length() <= 0) {
      _empty = true;
    } else {
      _empty = false;
    }
  }

  public void setDescriptionText(final String descriptionText) {
    this._descriptionText = descriptionText;
    if (_empty) {
      super.setText(descriptionText);
      addStyleName(DESCRIPTION_TEXT_ADDITONAL_STYLE);
    }
  }

  public String getDescriptionText() {
    return _descriptionText;
  }

  @Override
  public void setText(final String text) {
    // Null or blank input marks the box empty and shows the hint unless the box has focus.
    if (text == null || text.trim().length() <= 0) {
      _empty = true;
      if (_focused) {
        super.setText("");
        removeStyleName(DESCRIPTION_TEXT_ADDITONAL_STYLE);
      } else {
        super.setText(_descriptionText);
        addStyleName(DESCRIPTION_TEXT_ADDITONAL_STYLE);
      }
    } else {
      _empty = false;
      super.setText(text);
      removeStyleName(DESCRIPTION_TEXT_ADDITONAL_STYLE);
    }
  }

  @Override
  public String getText() {
    // While empty, the box may be displaying the description, so callers get "" instead of that
    // text.
    if (_empty) {
      return "";
    }
    return super.getText();
  }
}
