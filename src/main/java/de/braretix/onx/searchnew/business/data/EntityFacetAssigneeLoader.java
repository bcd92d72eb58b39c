/*
 * Yields the assignee's person id as a Long for entity items. Entities without an assignee, and
 * every other item kind, yield absent. set then writes that Optional into the assignee facet field
 * of the Solr document.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the assignee (person id) of entities, for the assignee facet.
 */
final class EntityFacetAssigneeLoader extends AbstractItemBasedSolrDataLoader<Optional<Long>> {

  static final EntityFacetAssigneeLoader INSTANCE = new EntityFacetAssigneeLoader();

  private EntityFacetAssigneeLoader() {}

  @Override
  protected Optional<Long> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final PersonId assignee = item.getEntity().getAssignee();
    // A null assignee maps to absent, so getId() is never called on null. Otherwise the id is
    // boxed: person id 42 becomes Optional.of(42L).
    return assignee != null ? Optional.of(Long.valueOf(assignee.getId())) : Optional.<Long>absent();
  }

  @Override
  protected Optional<Long> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Long> value) {
    doc.addField(CommonSearchFields.ENTITY_FACET_ASSIGNEE, value);
  }
}
