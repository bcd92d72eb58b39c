package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Focusable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A TextBox with icons on the left and right side.
 */
@ParametersAreNonnullByDefault
public class TextBoxWithIcons extends Composite implements Focusable, HasFocusHandlers, HasBlurHandlers {

  /**
   * The main panel
   */
  private final FlowPanel _panel = new FlowPanel();
  /**
   * The text box
   */
  private final TextBox _textBox;
  /**
   * The icon on the right side
   */
  private final Icon _rightIcon;
  /**
   * The icon on the left side
   */
  private final Icon _leftIcon;

  /**
   * Creates a text box with no icons
   */
  public TextBoxWithIcons() {
    // CSS class for the container; the left-visible and right-visible classes below are toggled on
    // it.
    _panel.addStyleName("text-box-with-icon");

    // The inner text box is the target of text, focus, tab and key handling.
    _textBox = new TextBox();

    _leftIcon = new Icon();
    _leftIcon.addStyleName("left-icon");
    // The icon must sink click events, or the click handlers added later never fire.
    _leftIcon.sinkEvents(Event.ONCLICK);

    // The order left icon, text box, right icon sets the DOM order of the three parts.
    _panel.add(_leftIcon);
    _panel.add(_textBox);

    _rightIcon = new Icon();
    _rightIcon.addStyleName("right-icon");
    // Same as the left icon: without sinking clicks, right icon handlers get no events.
    _rightIcon.sinkEvents(Event.ONCLICK);
    _panel.add(_rightIcon);

    initWidget(_panel);
  }

  /**
   * Creates a new Text Box with icons.
   *
   * @param left  The type of icon to display on the left side (can be {@code null})
   * @param right The type of icon to display on the right side (can be {@code null})
   */
  public TextBoxWithIcons(@Nullable final IconType left, @Nullable final IconType right) {
    // Runs the no-arg constructor first so the panel and icons exist before the types are set.
    this();
    // A null type leaves that icon's visible class unset on the panel.
    if (left != null) {
      setLeftIconType(left);
    }
    if (right != null) {
      setRightIconType(right);
    }
  }

  /**
   * @return The entered text
   */
  @Nonnull
  public String getText() {
    // Returns only the text box content, never icon content.
    return _textBox.getText();
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  public HandlerRegistration addKeyUpHandler(final KeyUpHandler handler) {
    return _textBox.addKeyUpHandler(handler);
  }

  /**
   * {@inheritDoc}
   */
  @Nonnull
  public HandlerRegistration addKeyDownHandler(final KeyDownHandler handler) {
    return _textBox.addKeyDownHandler(handler);
  }


  /**
   * Sets the text in the box
   *
   * @param text The text to set
   */
  public void setText(final String text) {
    _textBox.setText(text);
  }

  /**
   * Sets the placeholder text shown when the box is empty.
   *
   * @param placeholder The placeholder text to set
   */
  public void setPlaceholder(final String placeholder) {
    _textBox.setPlaceholder(placeholder);
  }

  /**
   * Sets the icon type on the left side
   *
   * @param type The type of icon to set (can be {@code null})
   */
  public void setLeftIconType(final IconType type) {
    _leftIcon.setIcon(type);
    // Setting a type always makes the icon visible, even when the type is null.
    setLeftIconVisible(true);
  }

  /**
   * Sets the icon type of right side
   *
   * @param type The type if icon to set (can be {@code null})
   */
  public void setRightIconType(final IconType type) {
    _rightIcon.setIcon(type);
    setRightIconVisible(true);
  }

  /**
   * Sets the size of the icon on the left side.
   *
   * @param size The size to set (can be {@code null} to reset)
   */
  public void setLeftIconSize(final IconSize size) {
    _leftIcon.setIconSize(size);
  }

  /**
   * Sets the size of the icon on the right side.
   *
   * @param size The size to set (can be {@code null} to reset).
   */
  public void setRightIconSize(final IconSize size) {
    _rightIcon.setIconSize(size);
  }


  /**
   * Shows/Hides the left icon
   *
   * @param visible {@code true} to show, {@code false} to hide the icon.
   */
  public void setLeftIconVisible(final boolean visible) {
    // Visibility is controlled only by a style class on the panel, so it depends on the
    // stylesheet.
    _panel.setStyleName("left-visible", visible);
  }

  /**
   * Shows/Hides the right icon
   *
   * @param visible {@code true} to show, {@code false} to hide the icon.
   */
  public void setRightIconVisible(final boolean visible) {
    _panel.setStyleName("right-visible", visible);
  }

  /**
   * Adds a click handler to the icon on the left side.
   *
   * @param clickHandler The handler to add
   * @return A handler registration for removing
   */
  @Nonnull
  public HandlerRegistration addLeftIconClickHandler(final ClickHandler clickHandler) {
    // Registers on the icon widget, so clicks on the text box do not reach it.
    return _leftIcon.addHandler(clickHandler, ClickEvent.getType());
  }

  /**
   * Adds a click handler to the icon on the right side.
   *
   * @param clickHandler The handler to add
   * @return A handler registration for removing
   */
  @Nonnull
  public HandlerRegistration addRightIconClickHandler(final ClickHandler clickHandler) {
    return _rightIcon.addHandler(clickHandler, ClickEvent.getType());
  }

  /**
   * @return the tab index of the text box
   * @see com.google.gwt.dom.client.Element#getTabIndex()
   */
  public int getTabIndex() {
    return _textBox.getTabIndex();
  }

  /**
   * @param key The access key to set
   * @see com.google.gwt.dom.client.Element#setAccessKey(char)
   */
  public void setAccessKey(final char key) {
    _textBox.setAccessKey(key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFocus(final boolean focused) {
    _textBox.setFocus(focused);
  }

  /**
   * @param index the new tab index
   * @see com.google.gwt.dom.client.Element#setTabIndex(int)
   */
  public void setTabIndex(final int index) {
    _textBox.setTabIndex(index);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public HandlerRegistration addFocusHandler(final FocusHandler handler) {
    // Focus and blur come only from the inner text box, not from the icons.
    return _textBox.addFocusHandler(handler);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public HandlerRegistration addBlurHandler(final BlurHandler handler) {
    return _textBox.addBlurHandler(handler);
  }
}
