package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the persons who are admins of the entity through a parent entity.
 */
public class InheritAdminSubFilter extends AbstractEntitySubFilter {

  private static final long serialVersionUID = 1L;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  InheritAdminSubFilter() {
    super();
  }

  public InheritAdminSubFilter(@Nonnull final EntityId entityId) {
    super(entityId);
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    // Each subclass dispatches to its own visitor method; the entity id is passed to the
    // superclass constructor.
    return visitor.visitInheritAdminSubFilter(this);
  }
}
