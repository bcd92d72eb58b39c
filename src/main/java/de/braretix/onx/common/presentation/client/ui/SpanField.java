package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.dom.client.Element;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class acts as a readonly (span) textfield.<br/>
 * Uses getInnerText() or setInnerText(..) to avoid malicious html content.<br/>
 * Use setHTML(..) to set html data!
 *
 */
@Deprecated
public class SpanField extends Widget {

  /**
   * The span is the widget's root element, so every text or HTML change below lands directly in
   * the DOM.
   */
  private final Element _span = DOM.createSpan();

  /**
   * Shown whenever a null, blank or empty value is set; defaults to no visible text.
   */
  private String _emptyText = "";

  // flag for the emptyText display
  private boolean _isEmpty;

  public SpanField() {
    this("");
  }

  public SpanField(final String text) {
    setElement(_span);
    setText(text);
  }

  /**
   * Takes the .toString() of the parameter object and displays it like the
   * setText method. A null object shows the empty text instead.
   *
   * @param textObject text to set
   */
  public void setObject(final Object textObject) {
    // Null shows the empty text rather than the string "null".
    if (textObject == null) {
      setEmtpty();
      return;
    }
    _span.setInnerText(textObject.toString());
    _isEmpty = false;
  }

  public void setText(final String text) {
    // Null or blank text falls back to the empty text, so getText() then returns the empty text,
    // not the input.
    if (!ClientStringUtil.hasText(text)) {
      setEmtpty();
      return;
    }
    _span.setInnerText(text);
    _isEmpty = false;
  }

  public String getText() {
    return _span.getInnerText();
  }

  public void setDateText(final Date date) {
    if (date == null) {
      setEmtpty();
      return;
    }
    // The format pattern comes from the shared basic constants, so output follows the active
    // locale.
    final DateTimeFormat dateFormat = DateTimeFormat.getFormat(I18nMediator.BASIC.datumsFormat());
    setText(dateFormat.format(date));
  }

  public void setTimeText(final Date time) {
    if (time == null) {
      setEmtpty();
      return;
    }
    final DateTimeFormat timeFormat = DateTimeFormat.getFormat(I18nMediator.BASIC.zeitFormat());
    setText(timeFormat.format(time));

  }

  public void setDateTimeText(final Date dateTime) {
    if (dateTime == null) {
      setEmtpty();
      return;
    }
    final DateTimeFormat dateFormat = DateTimeFormat.getFormat(I18nMediator.BASIC.datumsFormat());
    final DateTimeFormat timeFormat = DateTimeFormat.getFormat(I18nMediator.BASIC.zeitFormat());
    // Date and time are joined with " | ", e.g. a date part, then " | ", then a time part.
    setText(dateFormat.format(dateTime) + " | " + timeFormat.format(dateTime));
  }

  public void setHTML(@Nullable final String html) {
    if (!ClientStringUtil.hasText(html)) {
      setEmtpty();
      return;
    }
    // Unlike setText, this sets markup, so the caller decides what HTML reaches the page.
    _span.setInnerHTML(html);
    _isEmpty = false;
  }

  public void setHTML(@Nonnull final SafeHtml html) {
    setHTML(html.asString());
  }

  public void setEmptyText(final String emptyText) {
    this._emptyText = emptyText;

    // Only repaints when the empty text is currently shown; a real value stays untouched.
    if (_isEmpty) {
      _span.setInnerText(_emptyText);
    }
  }

  public String getEmptyText() {
    return _emptyText;
  }

  /**
   * Keeps _isEmpty in step with what the span shows, so a later setEmptyText can replace it.
   */
  private void setEmtpty() {
    _span.setInnerText(_emptyText);
    _isEmpty = true;
  }

  /**
   * Displays the integer value as text.
   *
   * @param value the integer value
   */
  public void setInt(final int value) {
    // Zero is shown as "0", not as the empty text, because "0" has text.
    setText(String.valueOf(value));
  }

}
