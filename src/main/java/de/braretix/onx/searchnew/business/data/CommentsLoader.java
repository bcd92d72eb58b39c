/*
 * Fills the comments field by handing every item to the shared CommentVisitor kept in the
 * preloaded data, which picks the handling per item kind. collectIds registers every item for
 * comment loading, and workstream messages also for attachment loading, which the visitor needs in
 * order to reach attachment comments.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

/**
 * Fills the texts of the comments on the item (for workstream messages also on their attachments).
 */
final class CommentsLoader extends AbstractItemBasedSolrDataLoader<ImmutableList<String>> {

  static final CommentsLoader INSTANCE = new CommentsLoader();

  private CommentsLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final Item<?> item : ids.getItems()) {
      idsCollector._allCommentsParentIdsItemIds.add(item.getId());
    }
    for (final WorkstreamItem message : ids.getItems(WorkstreamItem.class)) {
      idsCollector._attachmentWorkstreamMessageIds.add(message.getId());
    }
  }

  @Override
  protected ImmutableList<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    // One visitDefault covers all item kinds because the visitor does the per-kind dispatch
    // itself.
    return item.accept(preloadedData._commentVisitor);
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableList<String> value) {
    doc.addField(CommonSearchFields.COMMENTS, value);
  }
}
