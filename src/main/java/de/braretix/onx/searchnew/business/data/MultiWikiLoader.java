/*
 * For entity items, gathers the currently published multi-wiki sections and spreads each section's
 * headline and text into one dynamic field per role allowed to read it. collectIds registers the
 * entity ids, so _currentPublishedSections is preloaded. visit looks up the roles each section
 * needs for the multi-wiki section actions and keeps the static ones via RolesSearchServiceImpl.
 * It maps each role name to a field name through MultiWikiSearchFieldModel. Other item kinds give
 * an empty map, and set passes only a non-empty map to addWildcardField.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.impl.RolesSearchServiceImpl;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import java.util.Collection;
import java.util.Map;

/**
 * Fills the published multi-wiki sections of entities, each into the fields of the roles that may read it
 * (multiwiki_for_role_ROLE), so a user only finds the sections of his roles.
 */
final class MultiWikiLoader extends AbstractItemBasedSolrDataLoader<ImmutableMap<String, Collection<String>>> {

  static final MultiWikiLoader INSTANCE = new MultiWikiLoader();

  private MultiWikiLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    for (final EntityItem entity : ids.getItems(EntityItem.class)) {
      idsCollector._currentPublishedSectionsEntityIds.add(entity.getId());
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected ImmutableMap<String, Collection<String>> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final EntityItem item) {
    // LinkedListMultimap keeps insertion order per key and allows repeated values, so identical
    // texts from two sections both stay in the field.
    final ListMultimap<String, String> result = LinkedListMultimap.create();
    for (final MultiWikiVersionSection section : preloadedData._currentPublishedSections.get(item.getId())) {
      // An empty multimap replaces a missing entry, so getStaticRoles never receives null for a
      // section without needed roles.
      final ImmutableSetMultimap<Action, Role> neededRoles = MoreObjects.firstNonNull(
          preloadedData._neededRolesForActions.get(section.getId()),
          ImmutableSetMultimap.<Action, Role>of());
      for (final String role : AuthorityUtil.names(
          RolesSearchServiceImpl.getStaticRoles(neededRoles, SearchDataServiceImpl.MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS))) {
        final String field = MultiWikiSearchFieldModel.fieldNameFromRole(role);
        // Null headline or text is skipped. Example: a section with headline H, null text and
        // roles A and B adds H once to A's field and once to B's field.
        if (section.getHeadline() != null) {
          result.put(field, section.getHeadline());
        }
        if (section.getText() != null) {
          result.put(field, section.getText());
        }
      }
    }
    return ImmutableMap.copyOf(result.asMap());
  }

  @Override
  protected ImmutableMap<String, Collection<String>> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final Item<?> item) {
    return ImmutableMap.of();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final ImmutableMap<String, Collection<String>> value) {
    if (!value.isEmpty()) {
      doc.addWildcardField((Map<String, ?>) value);
    }
  }
}
