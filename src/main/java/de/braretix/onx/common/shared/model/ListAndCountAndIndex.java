package de.braretix.onx.common.shared.model;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * A {@link ListAndCount} that also tells the index of its first element within the whole result.
 *
 * @param <T> the type of the elements
 */
public class ListAndCountAndIndex<T> extends ListAndCount<T> {

    private static final long serialVersionUID = 1L;

    /**
     * The index of the first element of this page within the whole result.
     */
    private int _index;

    /**
     * Constructor for serialization.
     */
    protected ListAndCountAndIndex() {
        super();
    }

    /**
     * @param maxCount the number of elements of the whole result
     * @param page the elements of this page
     * @param index the index of the first element of this page within the whole result
     */
    public ListAndCountAndIndex(final int maxCount, @Nonnull final Collection<? extends T> page, final int index) {
        super(maxCount, page);
        // The index is not checked against the count or the page size.
        _index = index;
    }

    /**
     * @return the index of the first element of this page within the whole result
     */
    public int getIndex() {
        return _index;
    }

    @Override
    public boolean equals(final Object o) {
        // Adds the index to the inherited comparison, so pages with the same elements and count
        // but different start indexes are not equal.
        return super.equals(o) && o instanceof ListAndCountAndIndex && ((ListAndCountAndIndex<?>) o)._index == _index;
    }

    @Override
    public int hashCode() {
        // Mixed in like the count, so equal pages hash alike.
        return 31 * super.hashCode() + _index;
    }
}
