/*
 * Produces the content field as a list of texts. For entities it is the text of the current
 * version of the visible wiki, for workstream messages the non-blank values of the message
 * attributes, and for other items an empty list. collectIds registers entity ids so the editor
 * lookup finds preloaded entries; the version is then found through the editor's id, in a two-step
 * lookup.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Map;

/**
 * Fills the content: the current text of the visible wiki of entities, the text attributes of workstream
 * messages.
 */
final class ContentLoader extends AbstractItemBasedSolrDataLoader<ImmutableList<String>> {

  static final ContentLoader INSTANCE = new ContentLoader();

  private ContentLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem entity : ids.getItems(EntityItem.class)) {
      idsCollector._visibleWikiEditorsMappedEntities.add(entity.getId());
    }
  }

  @Override
  protected ImmutableList<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    final Optional<DBWikiEditor> wikiEditor = preloadedData._visibleWikiEditors.get(item.getId());
    // An entity with no visible wiki editor gets no content.
    if (!wikiEditor.isPresent()) {
      return ImmutableList.of();
    }
    final DBWikiVersion version = preloadedData._visibleWikiVersions.get(wikiEditor.get().getId());
    // A missing version or text gives an empty list rather than null, so the field always receives
    // a list.
    return version != null && version.getText() != null ? ImmutableList.of(version.getText()) : ImmutableList.<String>of();
  }

  @Override
  protected ImmutableList<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final WorkstreamItem item) {
    final ImmutableList.Builder<String> result = ImmutableList.builder();
    final Map<String, String> attributes = item.getMessage().getAttributes();
    if (attributes != null) {
      for (final String value : attributes.values()) {
        // Null or whitespace-only values are dropped, but kept values are stored untrimmed: {a:
        // "Hi ", b: "  "} gives ["Hi "]. Order follows the attribute map's iteration.
        if (value != null && !value.trim().isEmpty()) {
          result.add(value);
        }
      }
    }
    return result.build();
  }

  @Override
  protected ImmutableList<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return ImmutableList.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableList<String> value) {
    doc.addField(CommonSearchFields.CONTENT, value);
  }
}
