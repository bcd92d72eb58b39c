/*
 * Turns an item into one document field value by double dispatch: the final set makes the item
 * accept an anonymous searchable-item visitor, each visit of which forwards to this loader's
 * protected visit overload for that item kind, and the result goes to the subclass's set(doc,
 * value). Every overload falls back to visitDefault, so a subclass overrides only the kinds it
 * handles. Items the visitor treats as not searchable also end in visitDefault. collectIds
 * requests nothing here, so a subclass that reads preloaded data must override it, as the direct
 * members loader does.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.container.shared.server.model.AbstractSearchableItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

/**
 * A loader whose value depends on the indexed item itself: one visit method per searchable item kind, all
 * falling back to {@link #visitDefault}. By default it needs no preloaded data.
 *
 * @param <T> type of the value set into the document
 */
abstract class AbstractItemBasedSolrDataLoader<T> implements SolrDataLoader {

  /**
   * Left empty on purpose; a subclass whose visit methods read SearchPreloadedData must override
   * this, or the data it reads was never requested by this loader.
   */
  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    // needs no preloaded data
  }

  /**
   * Final so subclasses cannot skip the dispatch; they customize only through the visit overloads,
   * visitDefault and set(doc, value). The visited value is always handed to set, whatever the item
   * kind.
   */
  @Override
  public final void set(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item, final Item<?> rootParent,
      final JucoSolrInputDocument doc) {
    set(doc, item.accept(new AbstractSearchableItemVisitor<T>() {

      // Items outside the listed searchable kinds get the same value as kinds a subclass did not
      // override.
      @Override
      protected T visitNotSearchableItem(final Item<?> notSearchable) {
        return visitDefault(preloadedData, notSearchable);
      }

      @Override
      public T visit(final EntityItem entityItem) {
        // The qualified this is needed: inside the anonymous class, the name visit resolves to the
        // visitor's own one-argument methods, so an unqualified two-argument call would not
        // compile rather than reach the loader's overload.
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, entityItem);
      }

      @Override
      public T visit(final ProfileItem profileItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, profileItem);
      }

      @Override
      public T visit(final WorkstreamItem workstreamItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, workstreamItem);
      }

      @Override
      public T visit(final ChatItem chatItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, chatItem);
      }

      @Override
      public T visit(final NewsPostItem newsPostItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, newsPostItem);
      }

      @Override
      public T visit(final NewsChannelItem newsChannelItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, newsChannelItem);
      }

      @Override
      public T visit(final DriveDocumentItem driveDocumentItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, driveDocumentItem);
      }

      @Override
      public T visit(final WikiItem wikiItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, wikiItem);
      }

      @Override
      public T visit(final ChapterItem chapterItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, chapterItem);
      }

      @Override
      public T visit(final ArticleItem articleItem) {
        return AbstractItemBasedSolrDataLoader.this.visit(preloadedData, articleItem);
      }
    }));
  }

  /**
   * Each overload defaults to visitDefault. For example, the direct members loader overrides only
   * the entity overload, so a ProfileItem passes through the profile overload here into its
   * visitDefault and gets an empty set.
   */
  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final EntityItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final ProfileItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final WorkstreamItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final ChatItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final NewsPostItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final NewsChannelItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final DriveDocumentItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final WikiItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final ChapterItem item) {
    return visitDefault(preloadedData, item);
  }

  protected T visit(@Nonnull final SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull final ArticleItem item) {
    return visitDefault(preloadedData, item);
  }

  /**
   * The value for items without a visit method of their own.
   */
  protected abstract T visitDefault(@Nonnull SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull Item<?> item);

  /**
   * Sets the value into the document.
   */
  protected abstract void set(@Nonnull JucoSolrInputDocument doc, T value);
}
