package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.EntityType;

/**
 * True for the filter types the suggest request handler can return: everything but the pseudo type ALL.
 */
public final class SupportsSuggestFilterTypeVisitor extends FilterTypeVisitor.FilterTypeVisitorPredicate {

  /**
   * The visitor holds no state, so this one shared instance serves every caller. The private
   * constructor keeps it the only one.
   */
  public static final SupportsSuggestFilterTypeVisitor INSTANCE = new SupportsSuggestFilterTypeVisitor();

  private SupportsSuggestFilterTypeVisitor() {
    super();
  }

  @Override
  public Boolean visitDefault() {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitAll() {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visitEntity(final EntityType entityType) {
    return Boolean.TRUE;
  }
}
