/*
 * Search page header with a breadcrumb back link and an embedded search panel, whose input and
 * filter containers it exposes. On each attach it registers a window scroll handler. Past the
 * small header's height it adds "out-of-view", and past the full header's height it adds "fixed".
 * Both heights are measured lazily on scroll, once the header is laid out. On detach the handler
 * is removed and both classes are cleared.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Hyperlink;

import de.braretix.onx.common.presentation.client.ui.BreadCrumbWidget;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewImpl;

import javax.annotation.Nonnull;

public class SearchHeaderViewImpl extends SmallHeaderViewImpl implements SearchHeaderView {

  private static final String CSS_CLASS_FIXED = "fixed";

  private static final String CSS_CLASS_OUT_OF_VIEW = "out-of-view";

  /**
   * Kept so that detaching can unregister the scroll handler; it is null while detached.
   */
  private HandlerRegistration _scrollHandlerRegistration = null;

  private final SearchPanelView _searchPanelView;

  private final Hyperlink _backlink;

  public SearchHeaderViewImpl(@Nonnull final String entryToken) {
    addStyleName("search-header");
    BreadCrumbWidget breadcrumb = new BreadCrumbWidget();
    // The back link starts at entryToken; setBackLinkToken can retarget it later.
    _backlink = new Hyperlink(I18nMediator.BASIC_CONSTANTS.back(), entryToken);
    breadcrumb.add(_backlink);
    breadcrumb.add(I18nMediator.SEARCH_MESSAGES.pageTitleNoKeyword());
    setBreadcrumb(breadcrumb);
    _searchPanelView = new SearchPanelViewImpl();
    addToHeader(_searchPanelView.asWidget());
    initScrollHandler();
  }

  /**
   * Handles scrolling behavior once the view has been attached to the page.
   */
  private void initScrollHandler() {
    addAttachHandler(new AttachEvent.Handler() {

      @Override
      public void onAttachOrDetach(final AttachEvent attachEvent) {
        if (attachEvent.isAttached()) {
          // Every attach registers a new handler with fresh zero heights, so a re-attached header
          // measures itself again.
          _scrollHandlerRegistration = Window.addWindowScrollHandler(new Window.ScrollHandler() {

            private int _headerHeight = 0;

            private int _smallHeaderHeight = 0;

            @Override
            public void onWindowScroll(final Window.ScrollEvent event) {
              initHeightsWhenNeeded();
              // For example, with a small header height of 40, a full height of 120 and scrollTop
              // 80, "out-of-view" is set and "fixed" is not.
              setStyleName(CSS_CLASS_OUT_OF_VIEW, event.getScrollTop() > _smallHeaderHeight);
              setStyleName(CSS_CLASS_FIXED, event.getScrollTop() > _headerHeight);
            }

            private void initHeightsWhenNeeded() {
              // Zero means not yet measured, so a height that measures as 0 is measured again on
              // the next scroll event.
              if (_headerHeight == 0) {
                _headerHeight = getOffsetHeight();
              }
              if (_smallHeaderHeight == 0) {
                _smallHeaderHeight = getSmallHeaderOffsetHeight();
              }
            }
          });
        }
        else {
          // Clearing both classes on detach means a re-attached header starts in its normal,
          // unfixed state.
          removeStyleName(CSS_CLASS_OUT_OF_VIEW);
          removeStyleName(CSS_CLASS_FIXED);
          if (_scrollHandlerRegistration != null) {
            _scrollHandlerRegistration.removeHandler();
            _scrollHandlerRegistration = null;
          }
        }
      }
    });
  }


  @Override
  public HasWidgets.ForIsWidget getSearchFilterWidget() {
    return _searchPanelView.getSearchFilter();
  }

  @Override
  public HasWidgets.ForIsWidget getSearchInputWidget() {
    return _searchPanelView.getSearchInput();
  }

  @Override
  public void setBackLinkToken(final String token) {
    _backlink.setTargetHistoryToken(token);
  }


}
