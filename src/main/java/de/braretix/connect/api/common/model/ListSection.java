/*
 * One page of a larger list, together with the total size of that list.
 */
package de.braretix.connect.api.common.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ListSection<T> {

  private final ImmutableList<T> _subList;
  private final int _totalSize;

  public ListSection(@Nonnull final Iterable<T> subList, final int totalSize) {
    // Copied into an immutable list, so later changes to the source do not show; Guava's copy
    // rejects null elements.
    _subList = ImmutableList.copyOf(subList);
    _totalSize = totalSize;
  }

  @Nonnull
  public ImmutableList<T> getSubList() {
    return _subList;
  }

  public int getTotalSize() {
    return _totalSize;
  }

  @Nonnull
  public static <T> ListSection<T> from(@Nullable final List<T> parent, final int offset, final int max)
  {
    if (parent == null) {
      return emptySection();
    }
    final int size = parent.size();
    // max is used as the end index, not as a count, and both bounds are clamped to the size. With
    // 10 items, offset 2 and max 5 give items 2 to 4 with a total of 10. Offset 12 and max 20 give
    // an empty page. offset must not be negative or exceed max, or subList throws.
    return new ListSection<>(parent.subList(Math.min(offset, size), Math.min(max, size)), size);
  }

  @Nonnull
  public static <T> ListSection<T> emptySection()
  {
    return new ListSection<>(ImmutableList.<T>of(), 0);
  }
}
