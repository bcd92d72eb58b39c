/*
 * Collects the comment texts for an item from the comment and attachment maps in the preloaded
 * data it was built with. visitDefault takes only the item's own comments. The workstream message
 * visit takes those first, then adds the comments of each of the message's attachments. Texts keep
 * the order of the preloaded lists, and comments whose text is null are dropped.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

/**
 * The texts of the comments on an item; for workstream messages also the comments on their attachments, as
 * far as these were preloaded. Reads the preloaded data only when visiting.
 */
final class CommentVisitor extends ItemVisitor.DefaultItemVisitor<ImmutableList<String>> {

  /**
   * Kept for the visitor's whole life; its maps are read on each visit, so they must already be
   * filled when an item is visited.
   */
  private final SearchDataServiceImpl.SearchPreloadedData _preloadedData;

  CommentVisitor(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData) {
    _preloadedData = preloadedData;
  }

  @Override
  protected ImmutableList<String> visitDefault(final Item<?> item) {
    final ImmutableList.Builder<String> result = ImmutableList.builder();
    addComments(result, item.getId());
    return result.build();
  }

  @Override
  public ImmutableList<String> visit(final WorkstreamItem item) {
    final ImmutableList.Builder<String> result = ImmutableList.builder();
    addComments(result, item.getId());
    // Attachments are read only if the message id is among the preloaded attachment keys. Each
    // attachment is included only if it has an id and its comments were preloaded; otherwise that
    // part is skipped.
    if (_preloadedData._attachments._keys.contains(item.getId())) {
      for (final Attachment attachment : _preloadedData._attachments.get(item.getId())) {
        final ItemId attachmentId = attachment.getId();
        if (attachmentId != null && _preloadedData._allComments._keys.contains(attachmentId)) {
          addComments(result, attachmentId);
        }
      }
    }
    return result.build();
  }

  private void addComments(@Nonnull final ImmutableList.Builder<String> result, @Nonnull final ItemId itemId) {
    for (final DBComment comment : _preloadedData._allComments.get(itemId)) {
      if (comment.getText() != null) {
        result.add(comment.getText());
      }
    }
  }
}
