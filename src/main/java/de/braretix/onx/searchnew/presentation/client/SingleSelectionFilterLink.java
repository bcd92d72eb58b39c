/*
 * Immutable description of one option in a single-selection filter: its icon, its label, the
 * selection value of type S it stands for, whether it is the active option and whether it is the
 * default. The two static predicates let collections of links be filtered or searched for the
 * active or the default option.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Predicate;

import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.Nonnull;

/**
 * A selection of a filter which does either apply (by changing the current query) or remove
 * (adding new subfilter) another subfilter.
 *
 * Is used for simple selection filter links
 */
public class SingleSelectionFilterLink<S> {
    /**
     * Matches the link whose filter is currently active by delegating to isSelected.
     */
    public static final Predicate<? super SingleSelectionFilterLink<?>> IS_SELECTED =
            new NullIsFalsePredicate<SingleSelectionFilterLink<?>>() {
                @Override
                public boolean applySafe(final SingleSelectionFilterLink<?> input) {
                    return input.isSelected();
                }
            };
    /**
     * Matches links marked as the default option, whether or not they are active.
     */
    public static final Predicate<? super SingleSelectionFilterLink<?>> IS_DEFAULT =
            new NullIsFalsePredicate<SingleSelectionFilterLink<?>>() {
                @Override
                public boolean applySafe(final SingleSelectionFilterLink<?> input) {
                    return input.isDefaultSelection();
                }
            };

    private final IconType _icon;

    /**
     * Whether this option is active now. It is fixed at construction, so a changed selection needs
     * new link objects.
     */
    private final boolean _currentlySelected;

    private final S _selection;

    private final String _label;

    /**
     * Whether this option is the default choice. It is kept separate from _currentlySelected, so a
     * link can be the default without being active.
     */
    private final boolean _defaultSelection;

    public SingleSelectionFilterLink(@Nonnull final IconType icon, @Nonnull final String label,
            final boolean currentlySelected, @Nonnull final S selection, final boolean defaultSelection) {
        this._icon = icon;
        this._label = label;
        this._currentlySelected = currentlySelected;
        this._selection = selection;
        this._defaultSelection = defaultSelection;
    }

    @Nonnull
    public String getLabel() {
        return this._label;
    }

    /**
     * @return true if the filter, this selection represents, is currently active, false otherwise.
     */
    public boolean isSelected() {
        return this._currentlySelected;
    }

    @Nonnull
    public IconType getIconType() {
        return this._icon;
    }

    @Nonnull
    public S getSelection() {
        return _selection;
    }

    public boolean isDefaultSelection() {
        return _defaultSelection;
    }
}
