/*
 * Contract between a filter toggle widget and its presenter. The view exposes text, visibility and
 * click registration, and the presenter owns toggling, enabling and the label text.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchFilterToggleView extends IsWidget{
  /**
   * CSS class that both toggle view implementations add to their widget.
   */
  static final String CSS_CLASS_NAME = "show-filter-link";

  void setVisible(final boolean visible);

  void setText(final String text);

  @Nonnull
  String getText();

  boolean isVisible();

  void addClickHandler(ClickHandler clickHandler);

  public static interface Presenter {

    void toggleFilter();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    IsWidget getView();

    String getToggleText();

  }
}
