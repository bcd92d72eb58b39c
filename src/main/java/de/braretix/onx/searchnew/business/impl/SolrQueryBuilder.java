package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;

import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.criteria.FilterQueryCriteria;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Helpers to build Solr queries.
 */
public final class SolrQueryBuilder {

  /**
   * Tag of the filter query on the filter types, excluded when counting the filter types.
   */
  public static final String FILTER_TYPE_TAG = "filterType";

  /**
   * Escapes the characters with a meaning in the Solr query syntax; null stays null.
   */
  public static final Function<String, String> ESCAPE_QUERY_CHARS = new Function<String, String>() {
    @Override
    @CheckForNull
    public String apply(@CheckForNull final String input) {
      // Null passes through unchanged instead of failing in the escaping.
      return input != null ? ClientUtils.escapeQueryChars(input) : null;
    }
  };

  private SolrQueryBuilder() {
    // utility class
  }

  /**
   * The filter query restricting the documents to the given filter types (by their type name in the given
   * field), tagged with {@link #FILTER_TYPE_TAG}; null if there is no restriction (no filter types, or ALL).
   */
  @CheckForNull
  public static FilterQueryCriteria createFilterTypeFilterQuery(@Nullable final Iterable<? extends FilterType> filterTypes,
      @Nonnull final String field) {
    if (filterTypes == null) {
      return null;
    }
    final List<String> typeNames = new ArrayList<>();
    for (final FilterType filterType : filterTypes) {
      // ALL anywhere in the types lifts the restriction, even when mixed with other types.
      if (filterType == StaticFilterType.ALL) {
        return null;
      }
      // The filter matches the enum constant name of the type in the given field.
      typeNames.add(filterType.getType().name());
    }
    // No types gives no filter query, rather than one matching nothing.
    if (typeNames.isEmpty()) {
      return null;
    }
    final FilterQueryCriteria result = new FilterQueryCriteria(Restrictions.eq(field, typeNames, ESCAPE_QUERY_CHARS));
    // The tag lets facet counts on the filter types exclude this filter query, so the other types
    // keep their counts.
    result.addLocalParam(new LocalParam("tag", FILTER_TYPE_TAG));
    return result;
  }

  /**
   * Returns all values of the facets, not only the first 100.
   */
  public static void setUnlimitedFacet(@Nonnull final SolrQuery query) {
    query.setFacet(true);
    // A limit of -1 means no limit in Solr.
    query.setFacetLimit(-1);
  }

  public static void addFacetFields(@Nonnull final SolrQuery query, @Nonnull final String... fields) {
    query.addFacetField(fields);
  }

  /**
   * Turns the filter query into a join: it then matches the documents whose "to" field holds a value of the
   * "from" field of the documents matching the query.
   */
  public static void addJoinQuery(@Nonnull final FilterQueryCriteria filterQuery, @Nonnull final SearchField from,
      @Nonnull final SearchField to) {
    // These local params turn the filter query into a Solr join, using the field names of the
    // search fields.
    filterQuery.addLocalParam(new LocalParam("type", "join"));
    filterQuery.addLocalParam(new LocalParam("from", from.getFieldName()));
    filterQuery.addLocalParam(new LocalParam("to", to.getFieldName()));
  }
}
