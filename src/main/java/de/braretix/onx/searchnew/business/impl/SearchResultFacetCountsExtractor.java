/*
 * Turns a Solr QueryResponse into counts per requested search facet. getFacetCounts runs one
 * ExtractingVisitor over all facets, and each visit chooses by facet type between a single facet
 * query count, per-value facet field counts, counts reordered by the configured entity states, or
 * person teaser counts. Selections come from the sub filters passed in, and the optional facet
 * contains text drives highlighting. Configuration, states and person teasers are fetched through
 * FacetDataAccessor, and facets with no count to report are left out of the result.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.shared.model.CommonFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSubFilter;
import de.braretix.onx.searchnew.shared.model.ModelBasedSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.PersonModelSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;

/**
 * Reads the counts of the search facets from a Solr response. Facet queries give one count keyed by the
 * facet name; facet fields give the counts per value, where the values selected in the sub filters are kept
 * (with count 0) so they can be deselected, and values containing the facet contains text get that text
 * marked ([hl]...[/hl]). Person valued dynamic attributes are resolved to the persons.
 */
public final class SearchResultFacetCountsExtractor {

  /**
   * These markers wrap each case-insensitive match of the facet contains text in highlight.
   */
  private static final String HIGHLIGHT_START = "[hl]";

  private static final String HIGHLIGHT_END = "[/hl]";

  /**
   * The data the extraction needs beyond the Solr response.
   */
  public interface FacetDataAccessor {

    /**
     * Called once per person-valued facet with all numeric values of that facet. Persons missing
     * from the returned map get a null model.
     */
    @Nonnull
    ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserByIds(@Nonnull Set<PersonId> personIds);

    /**
     * The iteration order of this set defines the order of the status facet. States not returned
     * here are dropped from its counts.
     */
    @Nonnull
    ImmutableSet<EntityStatus> getEntityStatus(@Nonnull EntityType entityType);

    /**
     * A present config with a PersonSuggestInput switches a dynamic attribute facet to person
     * counts.
     */
    @Nonnull
    Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(@Nonnull EntityType entityType,
        @Nonnull DynamicAttributeId entityAttributeId);
  }

  private SearchResultFacetCountsExtractor() {
    // utility class
  }

  @Nonnull
  public static ImmutableMap<SearchFacet, SearchFacetCounts> getFacetCounts(@Nonnull final QueryResponse response,
      @Nonnull final ImmutableSet<SearchFacet> searchFacets, @Nullable final Iterable<? extends SubFilter> additionalFilter,
      @Nonnull final Optional<String> highlightingFacetString, @Nonnull final FacetDataAccessor facetDataAccessor) {
    // A null additionalFilter means that nothing is selected.
    final ImmutableSet<SubFilter> subFilters = additionalFilter != null ? ImmutableSet.copyOf(additionalFilter) : ImmutableSet.<SubFilter>of();
    final ImmutableMap.Builder<SearchFacet, SearchFacetCounts> result = ImmutableMap.builder();
    final ExtractingVisitor visitor = new ExtractingVisitor(response, subFilters, highlightingFacetString, facetDataAccessor);
    for (final SearchFacet facet : searchFacets) {
      // The builder requires distinct keys, and searchFacets is a set, so each facet is put at
      // most once.
      final SearchFacetCounts counts = facet.accept(visitor);
      // A null result, which comes from a facet query missing in the response, leaves the facet
      // out, because ImmutableMap cannot hold null values.
      if (counts != null) {
        result.put(facet, counts);
      }
    }
    return result.build();
  }

  /**
   * The value counts of the facet field with the given key; the selected values are kept with count 0.
   */
  @Nonnull
  public static SimpleSearchFacetCounts createSimpleSearchFacetCountsFor(@Nonnull final QueryResponse response,
      @Nonnull final String facetKey, @Nonnull final Set<String> selectedValues, @Nonnull final Optional<String> highlightingFacetString) {
    // The counts keep Solr's order, with selected values that Solr did not return appended.
    // Highlighting runs over all these keys, including the appended ones, and the result is marked
    // as sorted by counts.
    final LinkedHashMap<String, Long> counts = readFieldCounts(response, facetKey, selectedValues);
    return new SimpleSearchFacetCounts(counts, highlight(counts.keySet(), highlightingFacetString),
        SearchFacetCounts.FacetSortType.COUNTS);
  }

  @Nonnull
  private static LinkedHashMap<String, Long> readFieldCounts(@Nonnull final QueryResponse response, @Nonnull final String facetKey,
      @Nonnull final Set<String> selectedValues) {
    final LinkedHashMap<String, Long> counts = new LinkedHashMap<>();
    // A facet key absent from the response gives null here, but the selected values still get
    // entries below.
    final FacetField facetField = response.getFacetField(facetKey);
    if (facetField != null && facetField.getValues() != null) {
      for (final FacetField.Count count : facetField.getValues()) {
        // Values without a name are skipped.
        if (count.getName() != null) {
          counts.put(count.getName(), Long.valueOf(count.getCount()));
        }
      }
    }
    // Selected values that Solr did not return are appended with 0 so a selection stays visible.
    // For example, Solr [a=5, b=2] with the selection {c, a} gives a=5, b=2, c=0.
    for (final String selected : selectedValues) {
      if (!counts.containsKey(selected)) {
        counts.put(selected, Long.valueOf(0L));
      }
    }
    return counts;
  }

  /**
   * The values containing the text (ignoring case), with the text marked.
   */
  @Nonnull
  private static ImmutableMap<String, String> highlight(@Nonnull final Iterable<String> values, @Nonnull final Optional<String> text) {
    // An absent or empty text means no highlighting. An empty text would match at every index
    // without advancing, and the loop below would never end.
    if (!text.isPresent() || text.get().isEmpty()) {
      return ImmutableMap.of();
    }
    final String lowerText = text.get().toLowerCase(Locale.ROOT);
    final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    for (final String value : values) {
      // Matching uses lower-cased copies, while the output copies the original characters at the
      // matched positions, so the original case is kept inside the markers.
      final String lowerValue = value.toLowerCase(Locale.ROOT);
      int from = lowerValue.indexOf(lowerText);
      // Values without a match are left out of the map, so only matching values get a highlighted
      // form.
      if (from < 0) {
        continue;
      }
      final StringBuilder highlighted = new StringBuilder();
      int last = 0;
      // Searching resumes after the end of each match, so matches never overlap. For example, the
      // value "TagTag" with the text "tag" matches at 0 and 3 and gives
      // "[hl]Tag[/hl][hl]Tag[/hl]".
      while (from >= 0) {
        highlighted.append(value, last, from).append(HIGHLIGHT_START).append(value, from, from + lowerText.length())
            .append(HIGHLIGHT_END);
        last = from + lowerText.length();
        from = lowerValue.indexOf(lowerText, last);
      }
      // The rest of the value after the last match is appended unmarked.
      result.put(value, highlighted.append(value.substring(last)).toString());
    }
    return result.build();
  }

  @CheckForNull
  private static SimpleSearchFacetCounts readQueryCount(@Nonnull final QueryResponse response, @Nonnull final SearchFacet facet) {
    // Facet query counts are looked up by the facet's name. A missing query map or a missing entry
    // returns null, which drops the facet.
    final Map<String, Integer> facetQueries = response.getFacetQuery();
    final Integer count = facetQueries != null ? facetQueries.get(facet.getFacetName()) : null;
    // The single count is keyed by the facet name itself. For example, a query count 7 for the
    // facet name f becomes {f=7}.
    return count != null ? new SimpleSearchFacetCounts(ImmutableMap.of(facet.getFacetName(), Long.valueOf(count.longValue()))) : null;
  }

  /**
   * Holds the response, selections, contains text and accessor for one getFacetCounts call, and
   * returns one counts object, or null, per facet type.
   */
  private static final class ExtractingVisitor implements SearchFacet.Visitor<SearchFacetCounts> {

    private final QueryResponse _response;

    private final ImmutableSet<SubFilter> _subFilters;

    private final Optional<String> _highlightingFacetString;

    private final FacetDataAccessor _facetDataAccessor;

    private ExtractingVisitor(@Nonnull final QueryResponse response, @Nonnull final ImmutableSet<SubFilter> subFilters,
        @Nonnull final Optional<String> highlightingFacetString, @Nonnull final FacetDataAccessor facetDataAccessor) {
      _response = response;
      _subFilters = subFilters;
      _highlightingFacetString = highlightingFacetString;
      _facetDataAccessor = facetDataAccessor;
    }

    @Override
    public SearchFacetCounts visit(final StaticSearchFacet facet) {
      // Person role and tag facets take their sub filter's values as the selection, and drive
      // document type has none. Every other static facet is read as a facet query.
      switch (facet) {
        case PERSON_ROLE:
          final PersonRoleSubFilter roles = (PersonRoleSubFilter) SubFilterSelector.skipAll().selectPersonRoleSubFilter()
              .first(_subFilters, null);
          // When no person role sub filter is returned, the selection is empty.
          return fieldCounts(facet, roles != null ? roles.getFilterValues() : ImmutableSet.<String>of());
        case TAG:
          final TagSubFilter tags = (TagSubFilter) SubFilterSelector.skipAll().selectTagSubFilter().first(_subFilters, null);
          return fieldCounts(facet, tags != null ? tags.getFilterValues() : ImmutableSet.<String>of());
        case DRIVE_DOCUMENT_TYPE:
          return fieldCounts(facet, ImmutableSet.<String>of());
        default:
          return readQueryCount(_response, facet);
      }
    }

    @Override
    public SearchFacetCounts visit(final SearchContextFacet facet) {
      // Search context facets are single facet query counts, as are both filter type facets below.
      return readQueryCount(_response, facet);
    }

    @Override
    public SearchFacetCounts visit(final CommonFilterTypeSearchFacet facet) {
      return readQueryCount(_response, facet);
    }

    @Override
    public SearchFacetCounts visit(final EntityFilterTypeSearchFacet facet) {
      return readQueryCount(_response, facet);
    }

    @Override
    public SearchFacetCounts visit(final EntityDynamicAttributeSearchFacet facet) {
      // The sub filter is selected by this facet's attribute id, so selections of other dynamic
      // attributes do not add values here.
      final EntityDynamicAttributeSubFilter selection = (EntityDynamicAttributeSubFilter) SubFilterSelector.skipAll()
          .selectEntityDynamicAttributeSubFilter(facet.getAttributeId()).first(_subFilters, null);
      final ImmutableSet<String> selected = selection != null ? selection.getFilterValues() : ImmutableSet.<String>of();
      final Optional<DynamicAttributeConfig> config =
          _facetDataAccessor.getEntityDynamicAttributeConfig(facet.getEntityType(), facet.getAttributeId());
      // Person-valued attributes return teaser-based counts without highlighting. All other
      // inputs, and a missing config, fall back to plain field counts.
      if (config.isPresent() && config.get().getInput() instanceof PersonSuggestInput) {
        return personCounts(readFieldCounts(_response, facet.getFacetName(), selected));
      }
      return fieldCounts(facet, selected);
    }

    /**
     * Counts of the states of the entity type, in the configured order of the states.
     */
    @Override
    public SearchFacetCounts visit(final EntityStatusSearchFacet facet) {
      final EntityStatusSubFilter selection = (EntityStatusSubFilter) SubFilterSelector.skipAll().selectEntityStatusSubFilter()
          .first(_subFilters, null);
      final ImmutableSet.Builder<String> selected = ImmutableSet.builder();
      // Selected status ids count only when the sub filter is for this facet's entity type. A
      // status selection for another type is ignored.
      if (selection != null && selection.getEntityType().equals(facet.getEntityType())) {
        selection.getStatusIds().forEach(id -> selected.add(String.valueOf(id.getId())));
      }
      final LinkedHashMap<String, Long> counts = readFieldCounts(_response, facet.getFacetName(), selected.build());
      final LinkedHashMap<String, Long> ordered = new LinkedHashMap<>();
      // The map is rebuilt in the configured state order, leaving out states with neither a count
      // nor a selection, and Solr values that are no configured state. For example, states
      // [1,2,3], Solr {3=4, 9=1} and the selection {1} give 1=0, 3=4.
      for (final EntityStatus status : _facetDataAccessor.getEntityStatus(facet.getEntityType())) {
        final String statusId = String.valueOf(status.getId().getId());
        final Long count = counts.get(statusId);
        if (count != null) {
          ordered.put(statusId, count);
        }
      }
      // INDEX sort is used with no highlighting, because the order above is already the configured
      // one.
      return new SimpleSearchFacetCounts(ordered, ImmutableMap.<String, String>of(), SearchFacetCounts.FacetSortType.INDEX);
    }

    @Override
    public SearchFacetCounts visit(final ProfileAttributeSearchFacet facet) {
      final ProfileAttributeSubFilter selection = (ProfileAttributeSubFilter) SubFilterSelector.skipAll()
          .selectProfileAttributeSubFilter(facet.getName()).first(_subFilters, null);
      // Profile attribute selections are found by the facet's name.
      return fieldCounts(facet, selection != null ? selection.getFilterValues() : ImmutableSet.<String>of());
    }

    @Nonnull
    private SimpleSearchFacetCounts fieldCounts(@Nonnull final SearchFacet facet, @Nonnull final Set<String> selected) {
      // All plain field facets share the visitor's contains text for highlighting.
      return createSimpleSearchFacetCountsFor(_response, facet.getFacetName(), selected, _highlightingFacetString);
    }

    /**
     * Counts of person ids (as stored in the facet values) with the teasers of the persons.
     */
    @Nonnull
    private PersonModelSearchFacetCounts personCounts(@Nonnull final LinkedHashMap<String, Long> counts) {
      // Values that parse as a long become person ids, and all others stay in the counts with a
      // null model. For example, counts {"12"=3, "x"=1} look up only id 12 and give the entries
      // (teaser of 12, 3) and (null, 1).
      final Map<String, PersonId> personIds = new LinkedHashMap<>();
      for (final String value : counts.keySet()) {
        try {
          personIds.put(value, new PersonId(Long.parseLong(value)));
        } catch (final NumberFormatException e) {
          // not a person id: no model, the count is kept
        }
      }
      final ImmutableMap<PersonId, PersonTeaserModel> teasers =
          _facetDataAccessor.getPersonTeaserByIds(ImmutableSet.copyOf(personIds.values()));
      final ImmutableList.Builder<ModelBasedSearchFacetCounts.SearchFacetCountEntry<PersonTeaserModel>> entries =
          ImmutableList.builder();
      // Entries follow the order of the counts. A person id that the accessor did not return also
      // yields a null model.
      for (final Map.Entry<String, Long> count : counts.entrySet()) {
        final PersonId personId = personIds.get(count.getKey());
        entries.add(new ModelBasedSearchFacetCounts.SearchFacetCountEntry<>(personId != null ? teasers.get(personId) : null,
            count.getValue()));
      }
      return new PersonModelSearchFacetCounts(entries.build(), SearchFacetCounts.FacetSortType.COUNTS);
    }
  }
}
