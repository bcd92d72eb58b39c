package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the persons who are members of the entity through a parent entity.
 */
public class InheritMemberSubFilter extends AbstractEntitySubFilter {

  private static final long serialVersionUID = 1L;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  InheritMemberSubFilter() {
    super();
  }

  public InheritMemberSubFilter(@Nonnull final EntityId entityId) {
    super(entityId);
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    // Each subclass dispatches to its own visitor method; the entity id is passed to the
    // superclass constructor.
    return visitor.visitInheritMemberSubFilter(this);
  }
}
