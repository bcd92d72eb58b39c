package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;

/**
 * Restricts profiles to the ones that are not blocked or to the blocked ones.
 */
public enum BlockSubFilter implements SubFilter {
  NON_BLOCKED,
  BLOCKED;

  /**
   * Constant of the given name; null or an unknown name give null.
   */
  public static final Function<String, BlockSubFilter> FROM_NAME = new Function<String, BlockSubFilter>() {
    @Override
    @CheckForNull
    public BlockSubFilter apply(@CheckForNull final String input) {
      if (input == null) {
        return null;
      }
      // Exact, case-sensitive match, so "blocked" gives null rather than BLOCKED; an unknown name
      // gives null instead of the exception valueOf would throw.
      for (final BlockSubFilter value : values()) {
        if (value.name().equals(input)) {
          return value;
        }
      }
      return null;
    }
  };

  /**
   * Dispatches to the blocked case of the visitor.
   */
  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitBlockedSubFilter(this);
  }
}
