package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the persons who are (co-)admins of the entity itself.
 */
public class CoadminSubFilter extends AbstractEntitySubFilter {

  private static final long serialVersionUID = 1L;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  CoadminSubFilter() {
    super();
  }

  /**
   * The entity whose (co-)admins are kept; it must not be null.
   */
  public CoadminSubFilter(@Nonnull final EntityId entityId) {
    super(entityId);
  }

  /**
   * Dispatches to the co-admin case of the visitor.
   */
  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitCoadminSubFilter(this);
  }
}
