package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

/**
 * True for the fields a user may search in by naming them ("field:text"): the text fields of the index
 * and the searchable dynamic attributes; false for ids, visibilities and other technical fields.
 */
public final class AllowedFieldSearchVisitor extends DefaultHandlerSearchFieldVisitor<Boolean> {

  /**
   * The visitor holds no state, so this one shared instance serves all callers.
   */
  public static final AllowedFieldSearchVisitor INSTANCE = new AllowedFieldSearchVisitor();

  private AllowedFieldSearchVisitor() {
    super();
  }

  /**
   * The free text (query) fields may be named.
   */
  @Override
  protected Boolean handleDefault(final SearchField searchField) {
    // A field without its own override here is allowed only if it is a query field.
    return Boolean.valueOf(searchField.isQueryField());
  }

  @Override
  public Boolean visitFirstname(final SearchField searchField) {
    // Name fields are allowed regardless of isQueryField.
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitLastname(final SearchField searchField) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitDynamicAttributes(final SearchField searchField) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitMultiWikiSection(final MultiWikiSearchFieldModel multiWikiSearchFieldModel) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visitDynamicEntityAttributes(final DynamicEntityAttributeSearchFieldModel searchField) {
    return Boolean.TRUE;
  }
}
