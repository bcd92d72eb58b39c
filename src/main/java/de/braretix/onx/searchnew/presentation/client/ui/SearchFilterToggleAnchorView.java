/*
 * Presents the filter toggle as a plain GWT Anchor. It adds the shared toggle CSS class plus hover
 * and border colour classes, and passes text, visibility and click handling straight to the
 * anchor.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Widget;

public class SearchFilterToggleAnchorView implements SearchFilterToggleView {

  private final Anchor _link = new Anchor();

  public SearchFilterToggleAnchorView() {
    _link.addStyleName(CSS_CLASS_NAME);
    _link.addStyleName("app-hover-color");
    _link.addStyleName("app-border-color");
  }

  @Override
  public Widget asWidget() {
    return _link;
  }

  @Override
  public void setVisible(boolean visible) {
    _link.setVisible(visible);
  }

  @Override
  public void setText(String text) {
    _link.setText(text);
  }

  @Override
  public String getText() {
    return _link.getText();
  }

  @Override
  public boolean isVisible() {
    return _link.isVisible();
  }

  @Override
  public void addClickHandler(final ClickHandler clickHandler) {
    _link.addClickHandler(clickHandler);
  }
}
