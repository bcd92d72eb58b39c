package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;

/**
 * Restricts to the items that are not archived (expired) or to the archived ones.
 */
public enum ArchiveSubFilter implements SubFilter {
  NON_ARCHIVED,
  ARCHIVED;

  /**
   * Constant of the given name; null or an unknown name give null.
   */
  public static final Function<String, ArchiveSubFilter> FROM_NAME = new Function<String, ArchiveSubFilter>() {
    @Override
    @CheckForNull
    public ArchiveSubFilter apply(@CheckForNull final String input) {
      if (input == null) {
        return null;
      }
      for (final ArchiveSubFilter value : values()) {
        // Exact, case-sensitive match on name(). Unlike valueOf, this never throws.
        if (value.name().equals(input)) {
          return value;
        }
      }
      return null;
    }
  };

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    // Double dispatch: the visitor learns that this is the archive filter.
    return visitor.visitArchiveSubFilter(this);
  }
}
