/*
 * Time ranges a query can be limited to. Each one dispatches to the matching method of a visitor
 * that returns a value.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public enum DurationFilter {
  ALL {
    @Override
    public <T> T accept(@Nonnull final DurationFilterVisitor<T> visitor) {
      return visitor.visitALL();
    }
  },
  PAST {
    @Override
    public <T> T accept(@Nonnull final DurationFilterVisitor<T> visitor) {
      return visitor.visitPast();
    }
  },
  FUTURE {
    @Override
    public <T> T accept(@Nonnull final DurationFilterVisitor<T> visitor) {
      return visitor.visitFuture();
    }
  };

  /**
   * The result may be null because visitors may return null, as DurationFilterToSubFilterVisitor
   * does for ALL.
   */
  @CheckForNull
  public abstract <T> T accept(@Nonnull final DurationFilterVisitor<T> visitor);

  public interface DurationFilterVisitor<T> {

    @CheckForNull
    T visitALL();

    @CheckForNull
    T visitPast();

    @CheckForNull
    T visitFuture();
  }
}
