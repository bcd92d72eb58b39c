/*
 * Resolves the author of a workstream message to the author's full name for the author field.
 * collectIds registers each author's person id so the person is preloaded, and visit then looks
 * that person up. The value is null when the message has no author, the person was not preloaded,
 * or the item is not a message.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

/**
 * Fills the full name of the author of workstream messages.
 */
final class AuthorLoader extends AbstractItemBasedSolrDataLoader<String> {

  static final AuthorLoader INSTANCE = new AuthorLoader();

  private AuthorLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final WorkstreamItem message : ids.getItems(WorkstreamItem.class)) {
      // Messages without an author id register nothing here and get null in visit.
      if (message.getMessage().getAuthorId() != null) {
        idsCollector._additionalPersons.add(message.getMessage().getAuthorId().asPersonId());
      }
    }
  }

  @Override
  protected String visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final WorkstreamItem item) {
    if (item.getMessage().getAuthorId() == null) {
      return null;
    }
    final Optional<DBPerson> author = preloadedData._additionalPersons.get(item.getMessage().getAuthorId().asPersonId());
    // An absent Optional means no person was preloaded for that id; the field value is then null.
    return author.isPresent() ? author.get().getFullName() : null;
  }

  @Override
  protected String visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return null;
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final String value) {
    doc.addField(CommonSearchFields.AUTHOR, value);
  }
}
