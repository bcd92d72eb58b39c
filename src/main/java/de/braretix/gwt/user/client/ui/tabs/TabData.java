/*
 * Describes one tab. The history token, title, CSS classes and optional select handler are fixed
 * at construction, while the active, visible and item-count state can change later. Equality and
 * hash code use only the four fixed values, so marking a tab active or giving it a count never
 * changes how it compares or where it hashes. IS_ACTIVE lets callers pick the active tab, as
 * TabbedViewImpl does with firstMatch.
 */
package de.braretix.gwt.user.client.ui.tabs;

import com.github.gwtbootstrap.client.ui.TabPane;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class TabData {

    /**
     * A null element yields false instead of throwing, so firstMatch can scan lists that contain
     * nulls.
     */
    public static final Predicate<TabData> IS_ACTIVE = new Predicate<TabData>() {

        @Override
        public boolean apply(TabData input) {
            return input != null && input.isActive();
        }
    };

    private final String _tabToken;

    private final String _tabTitle;

    private final TabSelectHandler _tabSelectHandler;

    private final ImmutableSet<String> _cssClasses;

    private boolean _active;

    /**
     * Null means no count was ever set, and TabbedViewImpl then gives the link no count label.
     */
    private Long _itemCount = null;

    private boolean _visible = false;

    @ParametersAreNonnullByDefault
    public TabData(final String tabHistoryToken, final String tabTitle, final ImmutableSet<String> cssClasses,
            @Nullable final TabSelectHandler tabSelectHandler) {
        _tabToken = tabHistoryToken;
        _tabTitle = tabTitle;
        _cssClasses = cssClasses;
        _tabSelectHandler = tabSelectHandler;
    }

    @Nonnull
    public String getTabToken() {
        return _tabToken;
    }

    @CheckForNull
    public TabSelectHandler getTabSelectHandler() {
        return _tabSelectHandler;
    }

    @Nonnull
    public ImmutableSet<String> getCSSClass() {
        return _cssClasses;
    }

    @Nonnull
    public String getTabTitle() {
        return _tabTitle;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) {
        _active = active;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }

    @CheckForNull
    public Long getItemCount() {
        return _itemCount;
    }

    public void setItemCount(long itemCount) {
        _itemCount = itemCount;
    }

    /**
     * Arrays.equals and Arrays.hashCode compare these four values position by position, so equals
     * and hashCode stay consistent with each other.
     */
    @Nonnull
    private Object[] hashObjects() {
        return new Object[] { _tabToken, _tabTitle, _cssClasses, _tabSelectHandler };
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || ((obj instanceof TabData) && Arrays.equals(hashObjects(), ((TabData) obj).hashObjects()));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("tabToken", _tabToken).add("tabTitle", _tabTitle)
                .add("cssClasses", _cssClasses).add("tabSelectHandler", _tabSelectHandler).toString();
    }

    public interface TabSelectHandler {

        /**
         * Receives the pane of the tab being activated. TabbedViewImpl calls it only when a render
         * is asked to load data.
         */
        void handleTabSelection(@Nonnull TabPane tabPane);
    }
}
