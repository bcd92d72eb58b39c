/*
 * A GWT dropdown filter that offers multiple selection through checkboxes, with a search box above
 * the entries and a row of selected entries that each have a remove icon. Every user action is
 * forwarded to the presenter, and the presenter rebuilds the view through clearDropdown, the
 * dropdownAdd methods and setSelectedFilter. A PopupCloseHelper reports clicks outside the header
 * and the menu. It is registered in onLoad and onUnload and switched by setDropdownOpen. Arrow
 * down and Enter in the search box move through the SelectionList or act on its current entry, and
 * Escape anywhere inside the menu asks the presenter to close it.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableCollection;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.PopupCloseHelper;
import de.braretix.onx.common.presentation.client.ui.SelectionList;
import de.braretix.onx.common.presentation.client.ui.TextBoxWithIcons;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;

import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultipleSelectionFilterViewImpl<T> extends Composite implements MultipleSelectionFilterView<T> {

   @UiTemplate("templates/MultipleSelectionFilterViewImpl.ui.xml")
   interface MultipleSelectionFilterViewImplUIBinder extends UiBinder<HTMLPanel, MultipleSelectionFilterViewImpl<?>> {
   }

   private static final MultipleSelectionFilterViewImplUIBinder UI_BINDER =
      GWT.create(MultipleSelectionFilterViewImplUIBinder.class);

   /**
    * Header element. Clicks are passed to the presenter.
    */
   @UiField
   AnchorPanel _filterHeader;
   /**
    * Text part of header.
    */
   @UiField
   InlineLabel _filterHeaderText;
   /**
    * Wrapper for filter elements in dropdown.
    */
   @UiField
   FlowPanel _dropdownMenu;
   /**
    * Element having the filter entries in it.
    */
   @UiField
   SelectionList _filterLinks;
   /**
    * Contains current selection.
    */
   @UiField
   FlowPanel _selectedFilter;
   /**
    * Search text box of filter.
    */
   @UiField
   TextBoxWithIcons _searchBox;

   /**
    * Receives every click, key and selection event from this view; the view keeps no selection
    * state of its own.
    */
   private final MultipleSelectionFilterView.Presenter<T> _presenter;
   /**
    * Link that is responsible for showing the filter dropdown. Also hosts the label sub element.
    */
   @CheckForNull
   private Anchor _filterHeaderAnchor;
   /**
    * Calls the ClosePopupClickHandler set in onLoad whenever a click it does not ignore happens
    * while it is registered.
    */
   private final PopupCloseHelper _popupCloseHelper;
   /**
    * Entry for clearing the selected filters. Value is set on call to dropdownAddClearLink().
    */
   private FlowPanel _clearLink;

   public MultipleSelectionFilterViewImpl(final Presenter<T> presenter,
                                          final CommonClientFactory commonClientFactory) {
      _presenter = presenter;
      _popupCloseHelper = commonClientFactory.newPopupCloseHelper();
      _popupCloseHelper.setHistoryMode(PopupCloseHelper.HistoyMode.IGNORE_HISTORY_CHANGE);
      // Must run before the lines below, because they dereference _dropdownMenu, _filterHeader and
      // _searchBox, which only exist after binding.
      initWidget(UI_BINDER.createAndBindUi(this));
      // Registered on the menu wrapper, so an Escape key that bubbles up from any focused element
      // inside the menu reaches ClosePopupKeyDownHandler.
      _dropdownMenu.addDomHandler(new ClosePopupKeyDownHandler(), KeyDownEvent.getType());
      // The header and the menu are excluded from the close helper, so clicking the header or an
      // entry is not reported as a click outside the popup.
      _popupCloseHelper.ignoreElement(_filterHeader.getElement());
      _popupCloseHelper.ignoreElement(_dropdownMenu.getElement());

      _searchBox.setPlaceholder(I18nMediator.SEARCH.facetTypeaheadPlaceholder());
      // The right icon of the search box acts as a clear button; the presenter decides what
      // clearing means and whether the icon stays visible.
      _searchBox.addRightIconClickHandler(new ClickHandler() {
         @Override
         public void onClick(final ClickEvent event) {
            _presenter.onClearSearchText();
         }
      });
      // Arrow down and Enter typed in the search box drive the entry list rather than the text
      // field.
      _searchBox.addKeyDownHandler(new SelectFilterLinkKeyDownHandler());

      // Moving up past the first list entry hands focus back to the search box, which closes the
      // keyboard loop between box and list.
      _filterLinks.setMoveUpOutOfRangeFocusable(_searchBox);
   }

   @Override
   protected void onLoad() {
      // Set on every attach; together with onUnload this keeps the helper from reacting while the
      // widget is detached.
      _popupCloseHelper.setHandler(new PopupCloseHelper.ClosePopupClickHandler() {
         @Override
         public void onClick() {
            _presenter.onDropdownCloseClick();
         }
      });
      _popupCloseHelper.registerHandler();
   }

   @Override
   protected void onUnload() {
      _popupCloseHelper.unregisterHandler();
   }

   @Override
   public void setFilterHeader(final String filterHeader) {
      // The trailing space keeps the header text apart from whatever follows it inline in the
      // header.
      _filterHeaderText.setText(filterHeader + " ");
   }

   /**
    * Builds one chip for a selected entry. Clicking its remove icon tells the presenter and
    * removes the chip at once, without waiting for the presenter to call setSelectedFilter again.
    */
   private void addSelectedFilter(final MultiSelectionFilterLink<T> facetLink) {
      final FlowPanel selectedFilterPanel = new FlowPanel();
      selectedFilterPanel.add(new InlineLabel(facetLink.getLabel()));
      JCIconOnlyAnchor removeIcon = new JCIconOnlyAnchor(IconType.REMOVE, new ClickHandler() {
         @Override
         public void onClick(final ClickEvent event) {
            _presenter.onDeselected(facetLink.getSelection());
            selectedFilterPanel.removeFromParent();
         }
      });

      removeIcon.addStyleName("remove-filter-icon");
      selectedFilterPanel.add(removeIcon);
      _selectedFilter.add(selectedFilterPanel);
   }

   @Override
   public void clearDropdown() {
      // Removes every entry, including the separator, the no-hits line and the clear entry;
      // _clearLink still refers to the removed panel until dropdownAddClearLink runs again.
      _filterLinks.clear();
   }

   /**
    * With highlight true each label goes through HTMLUtil.highlightedHtmlEscape and is set as
    * HTML; with false it is set as plain text.
    */
   @Override
   public void dropdownAddFilterLinks(final ImmutableCollection<MultiSelectionFilterLink<T>> links,
                                      final boolean highlight) {
      for (final MultiSelectionFilterLink<T> facetlink : links) {
         addCheckbox(facetlink, highlight);
      }
   }

   /**
    * Both a mouse click on the anchor and the keyboard action from the SelectionList call
    * onClearFilterLinks. Each call creates a new panel and replaces the reference in _clearLink.
    */
   @Override
   public void dropdownAddClearLink() {

      _clearLink = new FlowPanel("li");

      Anchor clearAnchor = new Anchor(I18nMediator.SEARCH.removeSelectedFilters());
      _clearLink.add(clearAnchor);
      clearAnchor.addClickHandler(new ClickHandler() {
         @Override
         public void onClick(final ClickEvent event) {
            _presenter.onClearFilterLinks();
         }
      });
      _filterLinks.addSelectable(new SelectionList.Selectable() {
         @Override
         public Widget asWidget() {
            return _clearLink;
         }

         @Override
         public void onDoItemAction() {
            _presenter.onClearFilterLinks();
         }
      });
   }

   /**
    * The separator and the no-hits line are added with add rather than addSelectable, so they get
    * no item action.
    */
   @Override
   public void dropdownAddSeparator() {
      final FlowPanel hLine = new FlowPanel("li");
      hLine.addStyleName("separator");
      _filterLinks.add(hLine);
   }

   @Override
   public void dropdownAddNoHits() {
      final FlowPanel p = new FlowPanel("li");
      p.add(new Label(I18nMediator.SEARCH.noFacetTypeaheadHits()));
      _filterLinks.add(p);
   }

   /**
    * Replaces the whole chip row; an empty collection leaves the row empty, whereas
    * setNoFilterSelected shows the "all" label instead.
    */
   @Override
   public void setSelectedFilter(final ImmutableCollection<MultiSelectionFilterLink<T>> facetLinks) {
      _selectedFilter.clear();
      for (final MultiSelectionFilterLink<T> facetlink : facetLinks) {
         addSelectedFilter(facetlink);
      }
   }

   @Override
   public void setNoFilterSelected() {
      // Shows one label with no remove icon, because there is nothing to deselect.
      _selectedFilter.clear();
      final FlowPanel selectedFilterPanel = new FlowPanel();
      selectedFilterPanel.add(new InlineLabel(I18nMediator.BASIC_CONSTANTS.all()));
      _selectedFilter.add(selectedFilterPanel);
   }

   @Override
   public void setFilterEnabled(final boolean enabled) {
      // Only the "disabled" CSS class on the root changes here; all handlers stay attached.
      setStyleName("disabled", !enabled);
   }

   /**
    * Maps the new checkbox state to the matching presenter call, so a checked box selects and an
    * unchecked box deselects.
    */
   private void toggleLinkSelection(final MultiSelectionFilterLink<T> link, final boolean selected) {
      if (selected) {
         _presenter.onSelected(link.getSelection());
      } else {
         _presenter.onDeselected(link.getSelection());
      }
   }

   private void addCheckbox(final MultiSelectionFilterLink<T> link, final boolean highlight) {
      final FlowPanel li = new FlowPanel("li");
      final NavCheckbox checkbox = new NavCheckbox();
      checkbox.addClickHandler(new ClickHandler() {
         @Override
         public void onClick(final ClickEvent event) {
            // Don't toggle after click, checkbox has already taken care of that.
            event.stopPropagation();
            // When a click event arrives the checkbox has already flipped, so getValue gives the
            // new state.
            toggleLinkSelection(link, checkbox.getValue());
         }
      });
      if (highlight) {
         checkbox.setHTML(HTMLUtil.highlightedHtmlEscape(link.getLabel() + " "));
      } else {
         checkbox.setText(link.getLabel() + " ");
      }
      // Passing false fires no ValueChangeEvent, so the initial state does not reach the presenter
      // as a user change.
      checkbox.setValue(link.isSelected(), false);
      // A null count leaves the checkbox without a count label.
      final Long count = link.getFacetCount();
      if (count != null) {
         checkbox.setCount(count.longValue());
      }
      li.add(checkbox);
      // Keyboard path: the checkbox has not changed yet, so its value is flipped by hand. For
      // example, Enter on an unchecked entry sets selected to true and calls onSelected.
      _filterLinks.addSelectable(new SelectionList.Selectable() {
         @Override
         public Widget asWidget() {
            return li;
         }

         @Override
         public void onDoItemAction() {
            boolean selected = !checkbox.getValue();
            checkbox.setValue(selected);
            toggleLinkSelection(link, selected);
         }
      });
   }

   /**
    * A CheckBox that can show a count inside its label element. The count label is created on the
    * first setCount call and reused after that, so setCount(12) followed by setCount(7) shows only
    * "7".
    */
   public static class NavCheckbox extends CheckBox {

      private InlineLabel _countLabel;

      public final void setCount(final long count) {
         if (_countLabel == null) {
            _countLabel = new InlineLabel();
            _countLabel.addStyleName("nav-count");
            asLabel().appendChild(_countLabel.asWidget().getElement());
         }
         _countLabel.setText(String.valueOf(count));
      }
   }

   @Override
   public void showByToggler(final boolean show) {
      // The widget is hidden through the CSS class "search-filter-hidden" rather than through
      // setVisible.
      setStyleName("search-filter-hidden", !show);
   }

   @UiHandler("_filterHeader")
   void onFilterHeaderClick(final ClickEvent clickEvent) {
      // The presenter decides whether this click opens or closes the menu and then calls
      // setDropdownOpen.
      _presenter.onFilterHeaderClick();
   }

   @UiHandler("_searchBox")
   void onSearchBoxKeyUp(final KeyUpEvent event) {
      // Fires on every key release, arrow keys included; the presenter reads the text back through
      // getSearchText.
      _presenter.onSearchTextChanged();
   }

   @Override
   public void setDropdownOpen(final boolean open) {
      // The "open" class shows the menu, and the close helper listens only while the menu is open.
      setStyleName("open", open);
      if (open) {
         _popupCloseHelper.registerHandler();
      } else {
         _popupCloseHelper.unregisterHandler();
      }
   }

   @Override
   public void setSearchBoxVisible(final boolean visible) {
      _searchBox.setVisible(visible);
   }

   @Override
   public void setClearSearchBoxVisible(final boolean visible) {
      _searchBox.setRightIconVisible(visible);
   }

   @Override
   public void setClearFilterLinksVisible(final boolean visible) {
      // _clearLink is null until dropdownAddClearLink has run; before that this call does nothing.
      if (_clearLink != null) {
         _clearLink.setVisible(visible);
      }
   }

   @Override
   public String getSearchText() {
      return _searchBox.getText();
   }

   @Override
   public void setSearchText(final String text) {
      _searchBox.setText(text);
   }

   @Override
   public void setFocusOnSearchBox() {
      _searchBox.setFocus(true);
   }

   @ParametersAreNonnullByDefault
   private final class SelectFilterLinkKeyDownHandler implements KeyDownHandler {
      @Override
      public void onKeyDown(final KeyDownEvent event) {
         // Any other key passes through unchanged, so normal typing still reaches the text box.
         switch (event.getNativeKeyCode()) {
            case KeyCodes.KEY_DOWN:
               _filterLinks.moveSelectionDown();
               eatEvent(event);
               break;
            case KeyCodes.KEY_ENTER:
               _filterLinks.doActionOnCurrentSelection();
               eatEvent(event);
               break;
            default:
               break;
         }
      }

      private void eatEvent(final KeyDownEvent event) {
         // Don't close also.
         event.stopPropagation();
         // Don't submit page or change cursor position.
         event.preventDefault();
      }
   }

   private final class ClosePopupKeyDownHandler implements KeyDownHandler {
      @Override
      public void onKeyDown(final KeyDownEvent event) {
         switch (event.getNativeKeyCode()) {
            case KeyCodes.KEY_ESCAPE:
               _presenter.onDropdownCloseClick();
               break;
            default:
               break;
         }
      }
   }

   @Override
   public void setFocusOnFilterList() {
      _filterLinks.focus();
   }
}
