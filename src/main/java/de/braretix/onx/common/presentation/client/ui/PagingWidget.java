package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.ClearFloatPanel;
import com.ellebex.toro.common.presentation.ui.HorizontalRule;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ListAndCount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagingWidget<T> extends FlowPanel implements Mediated {
	public interface PageChangedListener<K> {
		void onPageChanged(PagingWidget<K> w);
	}

	public interface PagingWidgetCreatePage<K> {
		/**
		 * Creates a widget for a data set. Is for display only.
		 * 
		 * @param dataInput
		 *            data for the new Widget, may be null
		 * @param offset
		 * @return Widget
		 */
		Widget createWidget(K dataInput, int offset);

		/**
		 * this method should obtain the list and the maxCount
		 * 
		 * @param offset
		 * @param limit
		 */
		void getListAndCount(int offset, int limit,
				AsyncCallback<ListAndCount<K>> callback);
	}

	public interface PageChangeRequestedCallback<K> {
		void onPageChangeRequested(PagingWidget<K> w, int offset);
	}

	protected int _itemsPerPage;

	protected int _currentPage = 1;
	private final HorizontalPanel _navigationPanelTop = new HorizontalPanel();
	private final HorizontalPanel _navigationPanelBottom = new HorizontalPanel();
	private final Panel _widgetListPanel;
	private final HorizontalPanel _headingPagingPanel = new HorizontalPanel();
	private final SimplePanel _subHeaderPanel = new SimplePanel();
	private final HorizontalPanel _bottomPagingPanel = new HorizontalPanel();
	private boolean _showBottomPager;

	private final PagingWidgetCreatePage<T> _createPage;
	private int _dataCount;
	private final Widget _title;
	private int _pageRange = DEFAULT_PAGE_RANGE;
	private int _lastPage;
	private boolean _isNavidetached;
	private Widget _noEntryWidget = new Label(BASIC.noEntries());
	private String _additionalLastStyle;

	private boolean _breakLineMiddle;
	private boolean _breakLineTop;
	private boolean _breakLineBottom;
	private boolean _showSimplePager;
	private boolean _showTopPager = true;
	private Panel _actionPanel = null;
	private boolean _showHeaderIfNoEntries = false;

	/**
	 * Whether a {@link ClearFloatPanel} is added after the last entry, e.g.
	 * for floating boxes.
	 */
	private boolean _insertClearPanel;
	private List<PageChangedListener<T>> _pageChangedListeners;
	private PageChangeRequestedCallback<T> _pageChangeRequestedCallback;
	private final BuildPagerCallback _buildPagerCallback = new BuildPagerCallback();

	public PagingWidget(final int itemsPerPage, final String title,
			final PagingWidgetCreatePage<T> createPage) {
		this(itemsPerPage, title, new FlowPanel(), createPage);
	}

	/**
	 * This constructor takes the Panel that holds the list entries.
	 * 
	 * @param itemsPerPage
	 * @param title
	 * @param listPanel
	 * @param createPage
	 *            see {@link #createWidget(int, Object, boolean)}
	 */
	public PagingWidget(final int itemsPerPage, final String title,
			final Panel listPanel, final PagingWidgetCreatePage<T> createPage) {
		this(itemsPerPage, (title == null) ? null : new Label(title),
				listPanel, createPage);
	}

	/**
	 * @param itemsPerPage
	 * @param headerWidget
	 * @param listPanel
	 * @param createPage
	 *            see {@link #createWidget(int, Object, boolean)}
	 */
	public PagingWidget(final int itemsPerPage, final Widget headerWidget,
			final Panel listPanel, final PagingWidgetCreatePage<T> createPage) {
		_itemsPerPage = itemsPerPage;
		_title = headerWidget;
		_createPage = createPage;

		_widgetListPanel = listPanel;
		_additionalLastStyle = LAST;

		_headingPagingPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		_widgetListPanel.setStyleName(LIST_CONTAINER);

		// the subheader is empty and not visible by default
		_subHeaderPanel.setVisible(false);
	}

	public void addListContainerStyleName(final String stlyename) {
		_widgetListPanel.addStyleName(stlyename);
	}

	public void setListContainerStyleName(final String stlyename) {
		_widgetListPanel.setStyleName(stlyename);
	}

	public void addPageChangedListener(final PageChangedListener<T> listener) {
		if (_pageChangedListeners == null)
			_pageChangedListeners = new ArrayList<PageChangedListener<T>>();
		_pageChangedListeners.add(listener);
	}

	public void removePageChangedListener(final PageChangedListener<T> listener) {
		// Throws a NullPointerException if no listener was ever added, since the list is created
		// lazily.
		_pageChangedListeners.remove(listener);
	}

	public int getPageRange() {
		return _pageRange;
	}

	public void setPageRange(final int pageRange) {
		_pageRange = pageRange;
	}

	/**
	 * @return the total number of entries reported by the last result
	 */
	public int getDataCount() {
		return _dataCount;
	}

	public int getCurrentPage() {
		return _currentPage;
	}

	public void setCurrentPage(final int page) {
		_currentPage = page;
		updateAfterPageSet();
	}

	/**
	 * HasVerticalAlignment.ALIGN_BOTTOM is the default value
	 * 
	 * @param vertical
	 * @see HasVerticalAlignment
	 */
	public void setHeadingPagingPanelVerticalAlignment(
			final HasVerticalAlignment.VerticalAlignmentConstant vertical) {
		_headingPagingPanel.setVerticalAlignment(vertical);
	}

	@Override
	public final void update() {
		updatePagingWidget();
	}

	public void updatePagingWidget() {
		buildCurrentPage();
	}

	/**
	 * die Daten werden nicht bezogen der Aufruf dient zur Darstellung dieser
	 * Daten. Die Methode löst den Druck der Anzeige aus.
	 * 
	 * @param page
	 * @param pageData
	 */
	public void updateWithExternalData(final int page, final ListAndCount<T> pageData) {
		// Renders data supplied from outside through the same path as a fetched result, so an
		// empty page past the end still triggers the jump to the last page.
		_currentPage = page;
		_buildPagerCallback.onSuccess(pageData);
	}

	private void buildCurrentPage() {
		final int offset = getOffset();
		_createPage.getListAndCount(offset, _itemsPerPage, _buildPagerCallback);
	}

	public int getOffset() {
		// Offset of the first entry of the 1-based current page. Example: page 3 at 10 per page
		// gives 20.
		return (_currentPage - 1) * _itemsPerPage;
	}

	public int getItemsPerPage() {
		return _itemsPerPage;
	}

	public void setItemsPerPage(final int perPage) {
		_itemsPerPage = perPage;
	}

	public int getLastPage() {
		return _lastPage;
	}

	public Panel getWidgetListPanel() {
		return _widgetListPanel;
	}

	public boolean isShowBottomPager() {
		return _showBottomPager;
	}

	public void setShowBottomPager(final boolean bottomPager) {
		_showBottomPager = bottomPager;
	}

	/**
	 * @return the top navigation bar, removed from its parent
	 * 
	 */
	public Widget detachTopNavBar() {
		// Detaching twice is harmless: the panel is removed from its parent only once, and later
		// rebuilds no longer add it.
		if (!_isNavidetached) {
			_isNavidetached = true;
			_headingPagingPanel.removeFromParent();
		}
		return _headingPagingPanel;
	}

	/**
	 * @return the widget shown when there are no entries
	 */
	public Widget getNoEntryWidget() {
		return _noEntryWidget;
	}

	/**
	 * If a widget as noEntryText is not set (no callback when empty set) a
	 * Label with the text BasicConstants.noEntries() is shown. If set to null
	 * nothing will be shown.
	 * 
	 * @param noEntryWidget
	 * @see BasicConstants#noEntries()
	 */
	public void setNoEntryWidget(final Widget noEntryWidget) {
		_noEntryWidget = noEntryWidget;
	}

	/**
	 * Sets the widget shown in the subheader area.
	 * 
	 * @param subHeader
	 *            is the subtitle shown under the pager and pagerball
	 * @param showSubHeader
	 *            defines if the subtitle is shown at all
	 */
	public void setSubheader(final Widget subHeader, final boolean showSubHeader) {
		_subHeaderPanel.clear();
		_subHeaderPanel.setVisible(showSubHeader);
		if (subHeader != null) {
			_subHeaderPanel.add(subHeader);
		}
	}

	/**
	 * Show subHeader-area under the pager and pager bar. This switches the
	 * header style from {@value #PAGING_PANEL_HEADER} to its "NoMargin" variant.
	 * 
	 * @see #hideSubheader()
	 */
	public void showSubheader() {
		// always without margin
		_headingPagingPanel.setStyleName(PAGING_PANEL_HEADER + "NoMargin");
		_subHeaderPanel.setVisible(true);
	}

	/**
	 * Hide subHeader-area under the pager and pager bar. This restores the
	 * header style {@value #PAGING_PANEL_HEADER}.
	 * 
	 * @see #showSubheader()
	 */
	public void hideSubheader() {
		// always with margin
		_headingPagingPanel.setStyleName(PAGING_PANEL_HEADER);
		_subHeaderPanel.setVisible(false);
	}

	/**
	 * If set to true a {@link HorizontalRule} is inserted between each entry.
	 * 
	 * @return
	 * @see #setBreakLineMiddle(boolean)
	 */
	public boolean isBreakLineMiddle() {
		return _breakLineMiddle;
	}

	/**
	 * If set to true a {@link HorizontalRule} is inserted between each entry.
	 * 
	 * @param lineMiddle
	 */
	public void setBreakLineMiddle(final boolean lineMiddle) {
		_breakLineMiddle = lineMiddle;
	}

	/**
	 * If set to true a {@link HorizontalRule} is inserted before the first
	 * entry.
	 * 
	 * @return
	 * @see #setBreakLineTop(boolean)
	 */
	public boolean isBreakLineTop() {
		return _breakLineTop;
	}

	/**
	 * If set to true a {@link HorizontalRule} is inserted before the first
	 * entry.
	 * 
	 * @param lineTop
	 */
	public void setBreakLineTop(final boolean lineTop) {
		_breakLineTop = lineTop;
	}

	/**
	 * If set to true a {@link HorizontalRule} is inserted after the last
	 * entry.
	 * 
	 * @return
	 * @see #setBreakLineBottom(boolean)
	 */
	public boolean isBreakLineBottom() {
		return _breakLineBottom;
	}

	/**
	 * If set to true a {@link HorizontalRule} is inserted after the last
	 * entry. So you have a clear content separation.
	 * 
	 * @param lineBottom defaults to false
	 */
	public void setBreakLineBottom(final boolean lineBottom) {
		_breakLineBottom = lineBottom;
	}

	public boolean isInsertClearPanel() {
		return _insertClearPanel;
	}

	/**
	 * If set to true a {@link ClearFloatPanel} is inserted after the last
	 * entry. So you have a clear content separation.
	 * 
	 * @param clearPanel defaults to false
	 */
	public void setInsertClearPanel(final boolean clearPanel) {
		_insertClearPanel = clearPanel;
	}

	public boolean isShowSimplePager() {
		return _showSimplePager;
	}

	public void setShowSimplePager(final boolean showSimplePager) {
		_showSimplePager = showSimplePager;
	}

	public boolean isShowTopPager() {
		return _showTopPager;
	}

	public void setShowTopPager(final boolean showTopPager) {
		_showTopPager = showTopPager;
	}

	/**
	 * Set the title of the pager
	 * 
	 * @param title
	 * @return true if success and on label
	 */
	public boolean setPagerTitle(final String title) {
		// Only a Label title can be retitled; for any other header widget this returns false and
		// changes nothing.
		if ((_title != null) && _title instanceof Label) {
			((Label) _title).setText(title);
			return true;
		}
		return false;
	}

	private final class BuildPagerCallback extends
			ErrorHandlingAsyncCallback<ListAndCount<T>> {

		@Override
		public void handleSuccess(final ListAndCount<T> listAndCount) {
			// Rebuilding from scratch: all children and the heading contents are removed before
			// navigation and the page are laid out again.
			clear();
			_headingPagingPanel.clear();
			_headingPagingPanel.setStyleName(PAGING_PANEL_HEADER);

			if (listAndCount != null) {
				_dataCount = listAndCount.getMaxCount();
			} else {
				_dataCount = 0;
			}

			LoggingUtil.info(this, "datacount has arrived: " + _dataCount);
			LoggingUtil.info(
					this,
					"currentDate size is: "
							+ (listAndCount == null ? null : listAndCount
									.size()));
			// The page > 1 guard keeps an empty first page from looping: with no page to fall back
			// to, the empty view is drawn below.
			if ((_dataCount > 0)
					&& ((listAndCount == null) || (listAndCount.size() == 0))
					&& (_currentPage > 1)) {
				// A page past the end came back empty while entries still exist, so jump to the
				// last page that has data and fetch again instead of drawing an empty page.
				// Example: 23 entries, 10 per page, requested page 5 becomes 23 / 10 = 2, plus one
				// for the remainder, so page 3.
				_currentPage = _dataCount / _itemsPerPage;
				if ((_dataCount % _itemsPerPage) != 0) {
					_currentPage++;
				}
				updateAfterPageSet();
				return;
			}

			buildNavigation();
			buildPage(listAndCount);
		}

		private void buildNavigation() {
			// the heading shows the title and/or the pager
			if (_showTopPager || (_title != null)) {
				updatePager(_headingPagingPanel, _navigationPanelTop, true,
						_showTopPager);
				// A detached heading is placed by the caller, so it must not be re-added here.
				// Without a title, it only appears when there is more than one page.
				if (!_isNavidetached
						&& ((_lastPage > 1) || (_title != null))) {
					add(WidgetUtil
							.layoutFixWrapPanelInFlowPanel(_headingPagingPanel));
				}
			}

			// add subheader before the paging widget view
			add(_subHeaderPanel);

			add(_widgetListPanel);

			if (_showBottomPager) {
				_bottomPagingPanel.clear();
				_bottomPagingPanel.setStyleName(BOTTOM_PAGER_TABLE);
				updatePager(_bottomPagingPanel, _navigationPanelBottom, false,
						true);
				if (_lastPage > 1) {
					add(_bottomPagingPanel);
				}
			}
		}

		private void buildPage(final List<T> pageDataobject) {
			LoggingUtil.info(this, "results have arrived: " + pageDataobject);

			_widgetListPanel.clear();
			if ((pageDataobject == null) || (pageDataobject.size() <= 0)) {
				if (_noEntryWidget != null) {
					if (_breakLineTop) {
						_widgetListPanel.add(new HorizontalRule());
					}
					final FlexTable container = new FlexTable();
					container.setWidget(0, 0, _noEntryWidget);
					_widgetListPanel.add(container);
					if (_breakLineBottom) {
						_widgetListPanel.add(new HorizontalRule());
					}
				} else {
					// With the no-entry widget set to null, an empty result hides the list panel
					// entirely; updatePager makes it visible again once data exists.
					_widgetListPanel.setVisible(false);
				}
			} else {
				if (_actionPanel != null) {
					if (_breakLineTop) {
						_widgetListPanel.add(new HorizontalRule());
					}
					_widgetListPanel.add(_actionPanel);
					if (_breakLineBottom) {
						_widgetListPanel.add(new HorizontalRule());
					}
				}
				// Absolute index of the first entry on this page, passed to the item factory; it
				// matches getOffset().
				int index = (_currentPage - 1) * _itemsPerPage;
				for (final Iterator<T> it = pageDataobject.iterator(); it
						.hasNext();) {
					final T next = it.next();
					Widget widget = null;
					// A failing factory is logged and the entry is added as null instead of
					// aborting the rest of the page.
					try {
						widget = createWidget(index, next, !it.hasNext());
					} catch (final RuntimeException e) {
						LoggingUtil.error(
								this,
								"index is: " + index + " object is: " + next
										+ " last: " + !it.hasNext());
						LoggingUtil.error(this,
								"creating widget failed: " + e.toString() + ", " + e.getMessage());
					}

					index++;
					// After the increment, index % _itemsPerPage == 1 holds for the first entry of
					// the page only when the page starts at a multiple of the page size. With the
					// page size set to 1 it never holds, so no top rule is added.
					if (((index % _itemsPerPage) == 1) && _breakLineTop) {
						_widgetListPanel.add(new HorizontalRule());
					}
					_widgetListPanel.add(widget);
					if ((it.hasNext() && _breakLineMiddle)
							|| (!it.hasNext() && _breakLineBottom)) {
						_widgetListPanel.add(new HorizontalRule());
					}
					if (!it.hasNext() && _insertClearPanel) {
						_widgetListPanel.add(new ClearFloatPanel());
					}
				}
			}
		}

		private void updatePager(final HorizontalPanel navPanel,
				final HorizontalPanel navPanelContent, final boolean showTitle,
				final boolean showPager) {
			// Reset first so every early return leaves _lastPage at 0, which makes the later
			// "_lastPage > 1" checks hide the pager.
			_lastPage = 0;

			if ((_dataCount > 0) || _showHeaderIfNoEntries) {
				_widgetListPanel.setVisible(true);

				if ((_title != null) && showTitle) {
					_title.addStyleName(TITLE);
					navPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
					navPanel.add(_title);
				}
				navPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
				navPanel.add(navPanelContent);
				// The bar stays visible when it carries the title, or when there are more entries
				// than fit on one page.
				final boolean showNavPanel = (_title != null) && showTitle
						|| _dataCount > _itemsPerPage;
				navPanel.setVisible(showNavPanel);
				add(_widgetListPanel);

				if (!showPager) {
					return;
				}

				// Dividing by zero items per page would throw, so a zero page size hides the pager
				// and leaves _lastPage at 0.
				if (_itemsPerPage == 0) {
					navPanel.setVisible(false);
					return;
				}
				navPanelContent.clear();
				navPanelContent.setStyleName(NAVIGATION_PANEL);
				navPanelContent.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

				// Ceiling division gives the page count. Example: 25 entries at 10 per page give 2
				// full pages plus one for the remainder, so _lastPage is 3; 20 entries give
				// exactly 2.
				_lastPage = _dataCount / _itemsPerPage;
				if ((_dataCount % _itemsPerPage) != 0) {
					_lastPage++;
				}
				LoggingUtil.debug(this, "updatePager: lastPage " + _lastPage
						+ " dataCount " + _dataCount + " itemsPerPage "
						+ _itemsPerPage);
				if (1 < _lastPage) {
					navPanelContent.add(createPageBackButton());
					// A shrunken result set can leave the current page beyond the end; it is
					// clamped here before the page links and the forward button are built from it.
					if (_lastPage < _currentPage) {
						_currentPage = _lastPage;
					}
					if (!_showSimplePager) {
						// Page links cover the current page plus or minus _pageRange, clipped to
						// 1.._lastPage, with "..." where pages are skipped. Example: page 7 of 20,
						// range 3 shows ... 4 5 6 7 8 9 10 ...
						if (1 < (_currentPage - _pageRange)) {
							navPanelContent.add(createFurtherPagesButton());
						}
						final int pageLinkMin = Math.max((_currentPage - _pageRange), 1);
						final int pageLinkMax = Math.min((_currentPage + _pageRange), _lastPage);
						for (int i = pageLinkMin; i <= pageLinkMax; i++)
						{
							navPanelContent.add(createPageButton(i));
						}
						if ((_currentPage + _pageRange) < _lastPage) {
							navPanelContent.add(createFurtherPagesButton());
						}
					}
					navPanelContent.add(createPageForwardButton());
				}
			}
		}

		private Widget createPageButton(final int i) {
			Widget page;
			if (i == _currentPage) {
				page = new FlowPanel();
				((Panel) page).add(new Label(String.valueOf(i)));
			} else {
				final NoHistoryHyperlink link = new NoHistoryHyperlink(String.valueOf(i));
				link.addClickHandler(new PageClickHandler(i));
				page = link;
			}
			page.setStyleName(NAVI_BUTTON_SELECTABLE);
			page.addStyleName(PAGE_NAVI_BUTTON);
			return page;
		}

		private Widget createFurtherPagesButton() {
			final Panel button = new FlowPanel();
			button.add(new Label("..."));
			button.setStyleName(NAVI_BUTTON_NOTSELECTABLE);
			button.addStyleName(FURTHER_NAVI_BUTTON);
			return button;
		}

		private Widget createPageBackButton() {
			final Panel button = new FlowPanel();
			button.addStyleName(BACK_NAVI_BUTTON);
			// Back is rendered disabled on the first page, forward on the last, so their handlers
			// never target a page outside 1.._lastPage.
			button.add(createPageStepButton(BASIC.pagerZurueck(), _currentPage <= 1,
					new PageClickHandler(_currentPage - 1)));
			return button;
		}

		private Widget createPageForwardButton() {
			final Panel button = new FlowPanel();
			button.addStyleName(FORWARD_NAVI_BUTTON);
			LoggingUtil.debug(this, "createForwardButton: currentPage " + _currentPage + " lastPage " + _lastPage);
			button.add(createPageStepButton(BASIC.pagerVor(), _currentPage >= _lastPage,
					new PageClickHandler(_currentPage + 1)));
			return button;
		}

		private Widget createPageStepButton(final String text, final boolean disabled,
				final ClickHandler clickHandler) {
			final HTML button = new HTML();
			if (disabled) {
				button.setStyleName(NAVI_BUTTON_NOTSELECTABLE);
				DOM.appendChild(button.getElement(),
						new Label(text).getElement());
			} else {
				button.setStyleName(NAVI_BUTTON_SELECTABLE);
				button.addClickHandler(clickHandler);
				DOM.appendChild(button.getElement(),
						new NoHistoryHyperlink(text).getElement());
			}
			return button;
		}
	}

	/**
	 * The item factory takes its arguments as (data, index); the entry at the end of the page also
	 * gets _additionalLastStyle.
	 */
	protected Widget createWidget(final int index, final T next, final boolean last) {
		final Widget w = _createPage.createWidget(next, index);
		if (last) {
			w.addStyleName(_additionalLastStyle);
		}
		return w;
	}

	public void setPageChangeRequestedCallback(
			final PageChangeRequestedCallback<T> callback) {
		_pageChangeRequestedCallback = callback;
	}

	private void updateAfterPageSet() {
		// A registered callback takes over loading: it gets the new offset and is expected to
		// supply the data, for example through updateWithExternalData. Otherwise the widget
		// fetches the data itself.
		if (_pageChangeRequestedCallback != null) {
			_pageChangeRequestedCallback.onPageChangeRequested(this,
					(_currentPage - 1) * _itemsPerPage);
		} else {
			updatePagingWidget();
		}
	}

	private class PageClickHandler implements ClickHandler {
		private final int _page;

		public PageClickHandler(final int page) {
			_page = page;
		}

		@Override
		public void onClick(final ClickEvent event) {
			// Listeners hear only about real page changes, and only if any were registered. The
			// rebuild below runs even when the same page is clicked.
			if ((_currentPage != _page) && (_pageChangedListeners != null)) {
				_currentPage = _page;
				for (final PageChangedListener<T> pageChangedListener : _pageChangedListeners) {
					pageChangedListener.onPageChanged(PagingWidget.this);
				}
			} else {
				_currentPage = _page;
			}
			updateAfterPageSet();
		}
	}

	public void setNoEntryText(final String noEntryText) {
		_noEntryWidget = new Label(noEntryText);
	}

	public void setAdditionalLastStyle(final String additionalLastStyle) {
		_additionalLastStyle = additionalLastStyle;
	}

	public String getAdditionalLastStyle() {
		return _additionalLastStyle;
	}

	public void addActionWidget(final Widget action) {
		if (_actionPanel == null) {
			_actionPanel = new HorizontalPanel();
			_actionPanel.addStyleName("actions");
		}
		_actionPanel.add(action);
	}

	public void clearActions() {
		// Throws a NullPointerException if no action widget was added since the last clear.
		_actionPanel.clear();
		_actionPanel = null;
	}

	public void setShowHeaderIfNoEntries(final boolean showHeaderIfNoEntries) {
		_showHeaderIfNoEntries = showHeaderIfNoEntries;
	}

	public boolean isShowHeaderIfNoEntries() {
		return _showHeaderIfNoEntries;
	}

	private static final BasicConstants BASIC = I18nMediator.BASIC;

	private static final String NAVI_BUTTON_SELECTABLE = "selectableNaviButton";

	private static final String NAVI_BUTTON_NOTSELECTABLE = "notSelectableNaviButton";

	private static final String NAVIGATION_PANEL = "navigationPanel";

	private static final String PAGE_NAVI_BUTTON = "pageNaviButton";

	private static final String FURTHER_NAVI_BUTTON = "furtherNaviButton";

	private static final String FORWARD_NAVI_BUTTON = "forwardNaviButton";

	private static final String BACK_NAVI_BUTTON = "backNaviButton";

	private static final String TITLE = "title";

	private static final String PAGING_PANEL_HEADER = "pagingPanelHeader";

	private static final String BOTTOM_PAGER_TABLE = "bottomPagerTable";

	private static final int DEFAULT_PAGE_RANGE = 3;

	private static final String LAST = "last";

	/**
	 * The style className for the table.
	 */
	private static final String LIST_CONTAINER = "listContainer";
}
