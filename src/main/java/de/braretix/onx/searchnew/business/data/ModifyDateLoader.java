/*
 * Computes each item's modification date as the later of its own modify date and the newest edit
 * or post time among its preloaded comments. collectIds registers every item's id, so _allComments
 * is filled before visit runs. Entity, profile and workstream items start from their own modify
 * date; other items start from null and depend on comments alone. Only a present result is
 * written, so an absent date leaves addField uncalled.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fills the modification date: the latest of the item's own modification and its latest comment. For items
 * of other applications without a comment the field is left as it is.
 */
final class ModifyDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>> {

  static final ModifyDateLoader INSTANCE = new ModifyDateLoader();

  private ModifyDateLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final Item<?> item : ids.getItems()) {
      // Items of every kind are registered, not only entities, because visitDefault reads comments
      // too.
      idsCollector._allCommentsParentIdsItemIds.add(item.getId());
    }
  }

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    return latest(item.getEntity().getModifyDate(), preloadedData, item);
  }

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    return latest(item.getPerson().getModifyDate(), preloadedData, item);
  }

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final WorkstreamItem item) {
    return latest(item.getMessage().getModifyDate(), preloadedData, item);
  }

  @Override
  protected Optional<Date> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return latest(null, preloadedData, item);
  }

  @Nonnull
  private static Optional<Date> latest(@Nullable final Date modifyDate, @Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      @Nonnull final Item<?> item) {
    Date result = modifyDate;
    for (final DBComment comment : preloadedData._allComments.get(item.getId())) {
      // A comment's edit time takes precedence over its post time. Example: modify time 10 and a
      // comment posted at 12 and edited at 15 give 15.
      result = later(result, comment.getEditedAt() != null ? comment.getEditedAt() : comment.getPostedAt());
    }
    return Optional.fromNullable(result);
  }

  @CheckForNull
  private static Date later(@Nullable final Date first, @Nullable final Date second) {
    // A null first value takes the second as is, so the result is null only when both are null. On
    // equal times the first is kept, because after() is strict.
    if (first == null) {
      return second;
    }
    return second != null && second.after(first) ? second : first;
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
    if (value.isPresent()) {
      doc.addField(CommonSearchFields.MODIFY_DATE, value);
    }
  }
}
