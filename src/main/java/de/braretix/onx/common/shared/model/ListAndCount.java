package de.braretix.onx.common.shared.model;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * One page of a longer result list, together with the number of elements of the whole result
 * ({@link #getMaxCount()}).
 *
 * @param <T> the type of the elements
 */
public class ListAndCount<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /**
     * The number of elements of the whole result.
     */
    private int _maxCount;

    /**
     * An empty page of an empty result.
     */
    public ListAndCount() {
        super();
    }

    /**
     * An empty page (to be filled by {@link #add(Object)}) of a result of the given size.
     *
     * @param maxCount the number of elements of the whole result
     */
    public ListAndCount(final int maxCount) {
        super();
        _maxCount = maxCount;
    }

    /**
     * @param maxCount the number of elements of the whole result
     * @param page the elements of this page
     */
    public ListAndCount(final int maxCount, @Nonnull final Iterable<? extends T> page) {
        super();
        for (final T t : page) {
            add(t);
        }
        _maxCount = maxCount;
    }

    /**
     * Cuts one page out of a complete result list.
     *
     * @param all the whole result
     * @param offset the index of the first element of the page
     * @param limit the maximum number of elements of the page
     */
    public ListAndCount(@Nonnull final List<? extends T> all, final int offset, final int limit) {
        super();
        // The count is the size of the whole list, whatever page is cut out.
        _maxCount = all.size();
        // The offset is clamped to 0..size: a negative offset starts at 0, one past the end gives
        // an empty page.
        final int from = Math.max(0, Math.min(offset, all.size()));
        // A negative limit takes the rest of the list. The sum is done in long so a large limit
        // cannot overflow; e.g. size 10, offset 8, limit 5 gives from 8, to 10, a page of 2.
        final int to = limit < 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
        // addAll copies the elements, so the page does not keep the subList view of the source.
        addAll(all.subList(from, to));
    }

    /**
     * @return a new empty page of an empty result
     */
    @Nonnull
    public static <T> ListAndCount<T> emptyListAndCount() {
        return new ListAndCount<T>();
    }

    /**
     * @return the number of elements of the whole result
     */
    public int getMaxCount() {
        return _maxCount;
    }

    /**
     * @param maxCount the number of elements of the whole result
     */
    public void setMaxCount(final int maxCount) {
        _maxCount = maxCount;
    }

    @Override
    public boolean equals(final Object o) {
        // ArrayList equality compares elements with any List; the instanceof check adds the count,
        // so a ListAndCount never equals a plain list.
        return super.equals(o) && o instanceof ListAndCount && ((ListAndCount<?>) o)._maxCount == _maxCount;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + _maxCount;
    }

    @Override
    public String toString() {
        return "ListAndCount[maxCount=" + _maxCount + ", " + super.toString() + "]";
    }
}
