/*
 * Draws the filter list as a bootstrap Nav of sub-filter widgets followed by one anchor. The
 * anchor's text and chevron icon follow the expansion state, and its clicks go to the presenter.
 * The container methods all delegate to the Nav.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.Nav;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconPosition;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.searchnew.presentation.client.ui.ExpansionState.Visitor;

import java.util.Iterator;

import javax.annotation.Nonnull;

public class SearchFilterListViewImpl implements SearchFilterListView {

  /**
   * The text names the action the link will perform: in SHOW_MORE it offers fewer filters, in
   * SHOW_LESS more.
   */
  private static final Visitor<String> TEXT_VISITOR = new Visitor<String>() {

    @Override
    public String visitShowMore() {
      return I18nMediator.SEARCH.showLessFilters();
    }

    @Override
    public String visitShowLess() {
      return I18nMediator.SEARCH.showMoreFilters();
    }

  };
  
  /**
   * Chevron up for SHOW_MORE and down for SHOW_LESS, matching the link text.
   */
  private static final Visitor<IconType> ICON_VISITOR = new Visitor<IconType>() {

    @Override
    public IconType visitShowMore() {
      return IconType.CHEVRON_UP;
    }

    @Override
    public IconType visitShowLess() {
      return IconType.CHEVRON_DOWN;
    }

  };

  private final Nav _nav = new Nav();

  private final IconAnchor _anchor = new IconAnchor();

  /**
   * The anchor is set up here but not added; allSubfiltersAdded appends it. It has no text or icon
   * until setToggleLinkState runs.
   */
  public SearchFilterListViewImpl(@Nonnull final Presenter presenter) {
    _nav.addStyleName("search-filter");
    _anchor.setIconPosition(IconPosition.RIGHT);
    _anchor.addStyleName("show-more-link");
    _anchor.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(final ClickEvent event) {
        presenter.onToggleExpansion();
        // Removes keyboard focus from the link after each toggle.
        _anchor.setFocus(false);
      }
    });
  }

  @Override
  public void setToggleLinkState(final ExpansionState state) {
    _anchor.setText(state.accept(TEXT_VISITOR));
    _anchor.setIcon(state.accept(ICON_VISITOR));
  }

  @Override
  public Widget asWidget() {
    return _nav;
  }

  @Override
  public void allSubfiltersAdded() {
    // Appending the anchor here places it after every sub-filter widget added before this call.
    _nav.add(_anchor);
  }

  @Override
  public void setToggleLinkVisible(final boolean toggleLinkVisible) {
    _anchor.setVisible(toggleLinkVisible);
  }

  @Override
  public void add(Widget w) {
    _nav.add(w);
  }

  @Override
  public void clear() {
    _nav.clear();
  }

  @Override
  public Iterator<Widget> iterator() {
    return _nav.iterator();
  }

  @Override
  public boolean remove(Widget w) {
    return _nav.remove(w);
  }

  /**
   * Unwraps the widget and reuses the Widget overload, so both forms act on the Nav.
   */
  @Override
  public void add(IsWidget w) {
    add(w.asWidget());
  }

  @Override
  public boolean remove(IsWidget w) {
    return remove(w.asWidget());
  }

  @Override
  public void showFilterList(boolean show) {
    // Hides or shows the whole Nav, toggle link included; this is the same widget that asWidget
    // returns.
    _nav.setVisible(show);
  }

}
