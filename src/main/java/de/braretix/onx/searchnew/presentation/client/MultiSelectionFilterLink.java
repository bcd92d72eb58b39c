/*
 * Immutable entry for a multi-select filter list: a selected value, its label, whether it is
 * currently chosen, and an optional facet count. The static predicate and functions let callers
 * filter and project collections of links with Guava. For example, a caller can keep the chosen
 * links with IS_SELECTED, then map them to labels with TO_LABEL or to their values with
 * getSelectionFunction.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MultiSelectionFilterLink<T> {
    
    /**
     * Reads isSelected, so Iterables.filter(links, IS_SELECTED) keeps only the links that were
     * marked as chosen at construction.
     */
    public static final Predicate<? super MultiSelectionFilterLink<?>> IS_SELECTED = new NullIsFalsePredicate<MultiSelectionFilterLink<?>>() {
        @Override
        public boolean applySafe(final MultiSelectionFilterLink<?> input) {
            return input.isSelected();
        }
    };
    
    public static final Function<MultiSelectionFilterLink<?>, String> TO_LABEL = new NullPermeableFunction<MultiSelectionFilterLink<?>, String>() {
        @Override
        public String applySafe(final MultiSelectionFilterLink<?> input) {
            return input.getLabel();
        }
    };
    
    private final T _selection;
    private final boolean _currentlySelected;
    private final String _label;
    /**
     * Boxed so it can be null; getFacetCount then returns null, and callers must check for it.
     */
    private final Long _facetCount;
    
    public MultiSelectionFilterLink(@Nonnull final T selection,
                                    @Nonnull final String label,
                                    final boolean currentlySelected,
                                    @Nullable final Long facetCount) {
        _selection = selection;
        _label = label;
        _currentlySelected = currentlySelected;
        _facetCount = facetCount;
    }
    
    @Nonnull
    public String getLabel() {
        return _label;
    }
    
    public boolean isSelected() {
        return _currentlySelected;
    }
    
    @Nonnull
    public static <T> Function<MultiSelectionFilterLink<T>, T> getSelectionFunction() {
        // A new function is built on each call so its type parameter matches the caller's link
        // type; it returns each link's selection value.
        return new NullPermeableFunction<MultiSelectionFilterLink<T>, T>() {

            @Override
            protected T applySafe(final MultiSelectionFilterLink<T> input) {
                return input.getSelection();
            }
            
        };
    }

    @Nonnull
    public T getSelection() {
        return _selection;
    }

    @CheckForNull
    public Long getFacetCount() {
        return _facetCount;
    }
    
    
}
