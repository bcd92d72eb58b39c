/*
 * Turns the comma-separated tag text of entities and profiles into a set of tags for the tags
 * field; every other item gets an empty set. Entity tags come from the entity and profile tags
 * from the profile's person, and both pass through the same splitter.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fills the tags of entities and profiles (stored as comma separated text); the schema copies them into the
 * facet field tags_for_facet_search.
 */
final class TagsLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>> {

  static final TagsLoader INSTANCE = new TagsLoader();

  /**
   * Example: " a, b,,a " splits into " a", " b", "", "a ", trims to a, b, "", a, drops the empty
   * part, and split's copyOf then yields {a, b}.
   */
  private static final Splitter TAG_SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();

  private TagsLoader() {}

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final EntityItem item) {
    return split(item.getEntity().getTags());
  }

  @Override
  protected ImmutableSet<String> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    return split(item.getPerson().getTags());
  }

  @Override
  protected ImmutableSet<String> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    // Items that are neither entities nor profiles carry no tags.
    return ImmutableSet.of();
  }

  @Nonnull
  private static ImmutableSet<String> split(@Nullable final String tags) {
    // Null tag text gives an empty set instead of reaching the splitter.
    return tags != null ? ImmutableSet.copyOf(TAG_SPLITTER.split(tags)) : ImmutableSet.<String>of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableSet<String> value) {
    doc.addField(CommonSearchFields.TAGS, value);
  }
}
