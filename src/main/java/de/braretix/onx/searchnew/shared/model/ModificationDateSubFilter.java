package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;

import javax.annotation.CheckForNull;

/**
 * Restricts to items modified within the given time span before now.
 */
public enum ModificationDateSubFilter implements SubFilter {
  /**
   * Constants are looked up by name through FROM_NAME, so renaming one makes the old name resolve
   * to null.
   */
  LAST_HOUR,
  LAST_24HOURS,
  LAST_WEEK,
  LAST_MONTH,
  LAST_YEAR;

  /**
   * Constant of the given name; null or an unknown name give null.
   */
  public static final Function<String, ModificationDateSubFilter> FROM_NAME = new Function<String, ModificationDateSubFilter>() {
    @Override
    @CheckForNull
    public ModificationDateSubFilter apply(@CheckForNull final String input) {
      // Matching is exact and case-sensitive; unlike valueOf, an unknown name gives null instead
      // of throwing.
      if (input == null) {
        return null;
      }
      for (final ModificationDateSubFilter value : values()) {
        if (value.name().equals(input)) {
          return value;
        }
      }
      return null;
    }
  };

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitModificationDate(this);
  }
}
