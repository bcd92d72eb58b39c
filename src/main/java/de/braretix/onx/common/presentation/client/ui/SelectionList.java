package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A list (ul) whose selectable entries can be walked with the arrow keys and triggered with Enter;
 * other entries (separators, hints) are skipped. The current entry has the style "active".
 */
public class SelectionList extends Composite {

    /**
     * An entry that can be selected; Enter on it runs its action.
     */
    public interface Selectable extends IsWidget {
        void onDoItemAction();
    }

    private static final String STYLE = "selection-list";
    private static final String SELECTED_STYLE = "active";

    private final FlowPanel _list = new FlowPanel("ul");
    /**
     * Key events reach only a focusable element, so the list sits inside a FocusPanel.
     */
    private final FocusPanel _focusPanel = new FocusPanel(_list);
    private final List<Selectable> _selectables = new ArrayList<>();
    /**
     * -1 means nothing is selected. Otherwise it is an index into _selectables, not into the list
     * children, which also hold non-selectable entries.
     */
    private int _selectedIndex = -1;
    @CheckForNull
    private Focusable _moveUpOutOfRangeFocusable = null;

    public SelectionList() {
        initWidget(_focusPanel);
        setStyleName(STYLE);
        _focusPanel.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(final KeyDownEvent event) {
                switch (event.getNativeKeyCode()) {
                case KeyCodes.KEY_DOWN:
                    moveSelectionDown();
                    break;
                case KeyCodes.KEY_UP:
                    moveSelectionUp();
                    break;
                case KeyCodes.KEY_ENTER:
                    doActionOnCurrentSelection();
                    break;
                default:
                    // Other keys return before preventDefault, so typing and Tab keep their normal
                    // behaviour.
                    return;
                }
                // Handled keys must not scroll the page or reach outer handlers.
                event.preventDefault();
                event.stopPropagation();
            }
        });
    }

    /**
     * Adds an entry that cannot be selected.
     */
    public void add(@Nonnull final Widget widget) {
        _list.add(widget);
    }

    public void addSelectable(@Nonnull final Selectable selectable) {
        _selectables.add(selectable);
        _list.add(selectable.asWidget());
    }

    public void clear() {
        _list.clear();
        _selectables.clear();
        // The old index would point into the emptied list, so the selection is cleared with it.
        _selectedIndex = -1;
    }

    /**
     * Selects the next entry and focuses the list; stays on the last entry.
     */
    public void moveSelectionDown() {
        // From -1 the first Down selects index 0. On an empty list nothing is selected, but the
        // list still takes the focus.
        if (_selectedIndex + 1 < _selectables.size()) {
            select(_selectedIndex + 1);
        }
        focus();
    }

    /**
     * Selects the previous entry; above the first entry the selection is removed and the focus goes
     * to the widget set by {@link #setMoveUpOutOfRangeFocusable(Focusable)}.
     */
    public void moveSelectionUp() {
        if (_selectedIndex > 0) {
            select(_selectedIndex - 1);
        } else {
            // With no focusable set, the selection is removed and the focus stays where it is.
            select(-1);
            if (_moveUpOutOfRangeFocusable != null) {
                _moveUpOutOfRangeFocusable.setFocus(true);
            }
        }
    }

    public void doActionOnCurrentSelection() {
        // The range check also covers -1, so Enter without a selection does nothing.
        if (_selectedIndex >= 0 && _selectedIndex < _selectables.size()) {
            _selectables.get(_selectedIndex).onDoItemAction();
        }
    }

    public void focus() {
        _focusPanel.setFocus(true);
    }

    public void setMoveUpOutOfRangeFocusable(@CheckForNull final Focusable focusable) {
        _moveUpOutOfRangeFocusable = focusable;
    }

    private void select(final int index) {
        // Only the previously selected entry loses the style, so at most one entry is active.
        if (_selectedIndex >= 0 && _selectedIndex < _selectables.size()) {
            _selectables.get(_selectedIndex).asWidget().removeStyleName(SELECTED_STYLE);
        }
        _selectedIndex = index;
        // select(-1) only clears. Any other index must be within _selectables, or get throws.
        if (index >= 0) {
            final Widget selected = _selectables.get(index).asWidget();
            selected.addStyleName(SELECTED_STYLE);
            // Scrolling keeps the active entry visible while the keys move through a long list.
            selected.getElement().scrollIntoView();
        }
    }
}
