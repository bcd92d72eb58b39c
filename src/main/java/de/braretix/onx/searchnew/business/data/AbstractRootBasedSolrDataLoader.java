package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import javax.annotation.Nonnull;

/**
 * A loader whose value depends on the root parent (entity, profile or start page) the indexed item lies in.
 * Items that are their own root without being an entity, profile or start page go to
 * {@link #visitNonRootItem}; roots of other kinds to {@link #visitUnsupportedRootItem}.
 *
 * @param <T> type of the value set into the document
 */
abstract class AbstractRootBasedSolrDataLoader<T> implements SolrDataLoader {

  /**
   * Dispatch is on the root parent, not on the item. The indexed item is passed along so a
   * subclass can tell whether it is indexing the root itself or content below it.
   */
  @Override
  public final void set(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item, final Item<?> rootParent,
      final JucoSolrInputDocument doc) {
    set(doc, rootParent.accept(new ItemVisitor.DefaultItemVisitor<T>() {

      @Override
      protected T visitDefault(final Item<?> root) {
        // This is a reference comparison. A root that is the item itself but not an entity,
        // profile or start page counts as a non-root item; any other root of such a kind is
        // unsupported.
        return root == item ? visitNonRootItem(preloadedData, root, item) : visitUnsupportedRootItem(preloadedData, root, item);
      }

      @Override
      public T visit(final EntityItem root) {
        return AbstractRootBasedSolrDataLoader.this.visit(preloadedData, root, item);
      }

      @Override
      public T visit(final ProfileItem root) {
        return AbstractRootBasedSolrDataLoader.this.visit(preloadedData, root, item);
      }

      @Override
      public T visit(final StartpageItem root) {
        return AbstractRootBasedSolrDataLoader.this.visit(preloadedData, root, item);
      }
    }));
  }

  /**
   * Unless overridden, every root kind goes to visitUnsupportedRootItem.
   */
  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final EntityItem entityItem,
      @Nonnull final Item<?> item) {
    return visitUnsupportedRootItem(preloadedData, entityItem, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final ProfileItem profileItem,
      @Nonnull final Item<?> item) {
    return visitUnsupportedRootItem(preloadedData, profileItem, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final StartpageItem startPageItem,
      @Nonnull final Item<?> item) {
    return visitUnsupportedRootItem(preloadedData, startPageItem, item);
  }

  /**
   * The value for an item that is its own root without being an entity, profile or start page.
   */
  protected abstract T visitNonRootItem(@Nonnull SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull Item<?> nonRootItem,
      @Nonnull Item<?> item);

  /**
   * The value for an item whose root is of a kind this loader does not support.
   */
  protected abstract T visitUnsupportedRootItem(@Nonnull SearchDataServiceImpl.SearchPreloadedData preloadedData,
      @Nonnull Item<?> rootItem, @Nonnull Item<?> item);

  /**
   * Sets the value into the document.
   */
  protected abstract void set(@Nonnull JucoSolrInputDocument doc, T value);
}
