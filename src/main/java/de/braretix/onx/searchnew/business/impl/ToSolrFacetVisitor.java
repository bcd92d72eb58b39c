/*
 * Turns each visited search facet into a Solr facet on one shared SolrQuery and returns the facet
 * parameter string it added. It returns an empty string when a navigator search skips a filter
 * type. Fixed conditions become facet queries whose criteria mostly come from feeding a matching
 * sub filter through SubFilterToSearchCriterionVisitor. Value lists become facet fields with
 * per-field settings. Every facet string begins with local params: the facet name as key plus the
 * filter query tags to ignore. The constructor resolves the sub filter tags once, and every visit
 * only adds to the query.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.criteria.AndExpression;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.BlockSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * Adds the Solr facet of each visited search facet to the query and returns the facet parameter added.
 * Single counts become facet queries, value counts facet fields; every facet excludes the filter queries
 * of its own sub filter kind, the filter type facets also the filter type and the given sub filters (and
 * in "my content" contexts the context, which they apply themselves).
 */
public final class ToSolrFacetVisitor implements SearchFacet.Visitor<String> {

  /**
   * Excluded by every context facet, and by filter type counts restricted to a person inside a
   * my-content context. It takes effect only if the context filter query carries this tag.
   */
  private static final String CONTEXT_TAG = "context";

  /**
   * Mutated by every visit, so one instance belongs to exactly one query.
   */
  private final SolrQuery _query;

  private final SearchConfigurationProvider _searchConfigurationProvider;

  /**
   * When null, addFacetField sets no contains parameters and facet values are not filtered.
   */
  private final String _facetContainsString;

  /**
   * Tags of the search's sub filters. Only the filter type counts exclude them.
   */
  private final ImmutableList<String> _subFilterTags;

  private final SubFilterToSearchCriterionVisitor _subFilterToCriterion;

  private final PersonId _currentUserId;

  private final SearchContextModel _searchContext;

  private final boolean _isNavigatorSearch;

  private final Set<? extends FilterType> _navigatorAllowedFilterTypes;

  /**
   * @param facetContainsString if set, the facet fields only return values containing it
   * @param subfilter the sub filters of the search, ignored by the filter type counts
   * @param navigatorAllowedFilterTypes in navigator searches the filter types that are counted
   */
  public ToSolrFacetVisitor(@Nonnull final SolrQuery query, @Nonnull final SearchConfigurationProvider searchConfigurationProvider,
      @Nullable final String facetContainsString, @Nonnull final Iterable<? extends SubFilter> subfilter,
      @Nonnull final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableDynamicAttributes,
      @Nullable final PersonId currentUserId, @Nullable final SearchContextModel searchContext, final boolean isNavigatorSearch,
      @Nullable final Set<? extends FilterType> navigatorAllowedFilterTypes) {
    _query = query;
    _searchConfigurationProvider = searchConfigurationProvider;
    _facetContainsString = facetContainsString;
    // Resolved once here so that every filter type facet reuses the same tag list.
    _subFilterTags = FilterTagResolver.INSTANCE.getSubFilterTags(subfilter);
    _subFilterToCriterion = new SubFilterToSearchCriterionVisitor(searchableDynamicAttributes);
    _currentUserId = currentUserId;
    _searchContext = searchContext;
    _isNavigatorSearch = isNavigatorSearch;
    _navigatorAllowedFilterTypes = navigatorAllowedFilterTypes;
  }

  @Override
  public String visit(final StaticSearchFacet facet) {
    // The tag of the facet's own kind is excluded. The count then ignores the user's current
    // selection for that facet, and the other options keep showing their numbers.
    final String tag = FilterTagResolver.INSTANCE.getStaticFacetTag(facet);
    switch (facet) {
      case PERSON_ROLE:
        // Roles are counted on the field without hidden roles. The role sub filter filters on the
        // plain ROLES field.
        return addFacetField(facet, CommonSearchFields.ROLES_NOT_HIDDEN.getFieldName(), tag);
      case TAG:
        return addFacetField(facet, CommonSearchModel.TAGS_FOR_FACET_SEARCH, tag);
      case DRIVE_DOCUMENT_TYPE:
        return addFacetField(facet, CommonSearchModel.DRIVE_DOCUMENT_TYPE, tag);
      case DATE_ALL:
      case ARCHIVE_ALL:
      case BLOCK_ALL:
      case MODIFY_DATE_ALL:
        // The ALL facets count every document left after the other filters. They use a match-all
        // query with their own tag excluded.
        return addFacetQuery(facet, ImmutableList.of(tag), Restrictions.matchAll());
      default:
        // Other static facets count one option. Example: ARCHIVE_ARCHIVED maps to
        // ArchiveSubFilter.ARCHIVED, which becomes the expiration range up to NOW. A facet without
        // a mapping throws in toSubFilter.
        return addFacetQuery(facet, ImmutableList.of(tag), toSubFilter(facet).accept(_subFilterToCriterion));
    }
  }

  /**
   * The sub filter whose documents a single count static facet counts.
   */
  @Nonnull
  private static SubFilter toSubFilter(@Nonnull final StaticSearchFacet facet) {
    switch (facet) {
      case DATE_FUTURE:
        return DateSubFilter.FUTURE;
      case DATE_PAST:
        return DateSubFilter.PAST;
      case ARCHIVE_NON_ARCHIVED:
        return ArchiveSubFilter.NON_ARCHIVED;
      case ARCHIVE_ARCHIVED:
        return ArchiveSubFilter.ARCHIVED;
      case BLOCK_NON_BLOCKED:
        return BlockSubFilter.NON_BLOCKED;
      case BLOCK_BLOCKED:
        return BlockSubFilter.BLOCKED;
      case MODIFY_DATE_LAST_HOUR:
        return ModificationDateSubFilter.LAST_HOUR;
      case MODIFY_DATE_LAST_24HOURS:
        return ModificationDateSubFilter.LAST_24HOURS;
      case MODIFY_DATE_LAST_WEEK:
        return ModificationDateSubFilter.LAST_WEEK;
      case MODIFY_DATE_LAST_MONTH:
        return ModificationDateSubFilter.LAST_MONTH;
      case MODIFY_DATE_LAST_YEAR:
        return ModificationDateSubFilter.LAST_YEAR;
      default:
        throw new IllegalArgumentException("facet " + facet + " counts no sub filter");
    }
  }

  @Override
  public String visit(final SearchContextFacet facet) {
    // Every context facet excludes the same tag, so each counts as if no context were selected.
    return addFacetQuery(facet, ImmutableList.of(CONTEXT_TAG), contextCriterion(facet));
  }

  @Nonnull
  private Criterion contextCriterion(@Nonnull final SearchContextFacet facet) {
    final EntityId entityId = facet.getEntityId();
    final PersonId personId = facet.getPersonId();
    switch (facet.getSearchContext()) {
      case ENTITY:
        // ENTITY matches only direct children. ENTITY_AND_SUBENTITIES matches anything with the
        // entity among its parents.
        return Restrictions.eq(CommonSearchFields.DIRECT_PARENT_IDS.getFieldName(), escapedId(entityId));
      case ENTITY_AND_SUBENTITIES:
        return Restrictions.eq(CommonSearchFields.PARENT_IDS.getFieldName(), escapedId(entityId));
      case MY_CONTENT:
        // The own-content field is used for the current user and the user-content field for anyone
        // else. A null person fails in escapedId with IllegalArgumentException.
        return Restrictions.eq(personId != null && personId.equals(_currentUserId) ? CommonSearchModel.MY_CONTENT_PERSON_IDS
            : CommonSearchModel.USER_CONTENT_PERSON_IDS, escapedId(personId));
      case ADMIN:
        return Restrictions.eq(CommonSearchModel.ADMIN_IDS, escapedId(personId));
      case MEMBER:
        return Restrictions.eq(CommonSearchModel.MEMBER_IDS, escapedId(personId));
      case SUBSCRIPTION:
        return Restrictions.eq(CommonSearchModel.SUBSCRIBER_IDS, escapedId(personId));
      default:
        // Any other context counts all documents.
        return Restrictions.matchAll();
    }
  }

  @Nonnull
  private static String escapedId(@Nullable final Object id) {
    // Null or any other id type falls through to the exception below.
    if (id instanceof EntityId) {
      return SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(CompoundId.of((EntityId) id).toSearchString());
    }
    if (id instanceof PersonId) {
      return SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(CompoundId.of((PersonId) id).toSearchString());
    }
    throw new IllegalArgumentException("no search context id: " + id);
  }

  @Override
  public String visit(final CommonFilterTypeSearchFacet facet) {
    // The empty string signals that no facet was added for this filter type.
    if (isSkippedInNavigator(facet.getFilterType())) {
      return "";
    }
    final AndExpression criterion = filterTypeCriterion(facet.getFilterType(), facet.getRestrictedMyContextUser());
    // Document counts get the non-archived criterion only when the provider enables the default
    // archived filter for documents.
    if (StaticFilterType.DOCUMENTS.equals(facet.getFilterType())
        && _searchConfigurationProvider.useDefaultArchivedFilterForDocuments()) {
      criterion.add(ArchiveSubFilter.NON_ARCHIVED.accept(_subFilterToCriterion));
    }
    return addFacetQuery(facet, filterTypeExcludeTags(facet.getRestrictedMyContextUser()), criterion);
  }

  @Override
  public String visit(final EntityFilterTypeSearchFacet facet) {
    if (isSkippedInNavigator(facet.getFilterType())) {
      return "";
    }
    final AndExpression criterion = filterTypeCriterion(facet.getFilterType(), facet.getRestrictedMyContextUser());
    // PAST and FUTURE count types add the date condition. Any other count type counts without it.
    if (facet.getCountType() == FilterTypeCountType.PAST) {
      criterion.add(DateSubFilter.PAST.accept(_subFilterToCriterion));
    } else if (facet.getCountType() == FilterTypeCountType.FUTURE) {
      criterion.add(DateSubFilter.FUTURE.accept(_subFilterToCriterion));
    }
    return addFacetQuery(facet, filterTypeExcludeTags(facet.getRestrictedMyContextUser()), criterion);
  }

  private boolean isSkippedInNavigator(@Nonnull final FilterType filterType) {
    // Skips happen only in navigator searches with an allowed set. A null set lets all filter
    // types be counted.
    return _isNavigatorSearch && _navigatorAllowedFilterTypes != null && !_navigatorAllowedFilterTypes.contains(filterType);
  }

  @Nonnull
  private AndExpression filterTypeCriterion(@Nonnull final FilterType filterType, @Nullable final PersonId restrictedMyContextUser) {
    final AndExpression result = Restrictions.and();
    // ALL leaves the type unrestricted.
    if (filterType != StaticFilterType.ALL) {
      result.add(Restrictions.eq(CommonSearchFields.TYPE.getFieldName(),
          SolrQueryBuilder.ESCAPE_QUERY_CHARS.apply(filterType.getType().name())));
    }
    if (restrictedMyContextUser != null) {
      // The same own-content versus user-content choice as the MY_CONTENT context.
      result.add(Restrictions.eq(restrictedMyContextUser.equals(_currentUserId) ? CommonSearchModel.MY_CONTENT_PERSON_IDS
          : CommonSearchModel.USER_CONTENT_PERSON_IDS, escapedId(restrictedMyContextUser)));
    }
    return result;
  }

  /**
   * Filter type counts ignore the filter type and the sub filters of the search; when they are restricted
   * to the content of a person they also ignore the (narrower) context.
   */
  @Nonnull
  private ImmutableList<String> filterTypeExcludeTags(@Nullable final PersonId restrictedMyContextUser) {
    // The set builder drops duplicate tags, and asList keeps the order of insertion.
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    result.add(SolrQueryBuilder.FILTER_TYPE_TAG);
    result.addAll(_subFilterTags);
    // The context tag is dropped only when the count carries its own person restriction and the
    // selected context is a my-content one. Otherwise the context filter still narrows the count.
    if (restrictedMyContextUser != null && _searchContext != null && _searchContext.getSelectedContext().isMyContentContext()) {
      result.add(CONTEXT_TAG);
    }
    return result.build().asList();
  }

  @Override
  public String visit(final EntityDynamicAttributeSearchFacet facet) {
    // Dynamic and profile attribute facets use the facet name as both the field and the exclusion
    // tag. Their filter queries must be tagged with that name for the exclusion to take effect.
    return addFacetField(facet, facet.getFacetName(), facet.getFacetName());
  }

  @Override
  public String visit(final EntityStatusSearchFacet facet) {
    // All status facets share one field, but each excludes only its own facet name tag.
    return addFacetField(facet, CommonSearchModel.ENTITY_FACET_STATUS, facet.getFacetName());
  }

  @Override
  public String visit(final ProfileAttributeSearchFacet facet) {
    return addFacetField(facet, facet.getFacetName(), facet.getFacetName());
  }

  @Nonnull
  private String addFacetQuery(@Nonnull final SearchFacet facet, @Nonnull final List<String> excludeTags,
      @Nonnull final Criterion criterion) {
    // The local-param prefix from localParams, followed by the criterion's query text. The same
    // string is added to the query and returned.
    final String facetQuery = localParams(facet, excludeTags) + criterion.toSolrQuery();
    _query.setFacet(true);
    _query.addFacetQuery(facetQuery);
    return facetQuery;
  }

  @Nonnull
  private String addFacetField(@Nonnull final SearchFacet facet, @Nonnull final String field, @Nonnull final String excludeTag) {
    final String facetField = localParams(facet, ImmutableList.of(excludeTag)) + field;
    _query.addFacetField(facetField);
    // Per-field parameters are keyed by the plain field name, not by the prefixed facet string. A
    // minimum count of 1 hides values with no matches.
    _query.set("f." + field + ".facet.mincount", 1);
    if (_facetContainsString != null) {
      // Restricts facet values to those containing the string, ignoring case.
      _query.set("f." + field + ".facet.contains", _facetContainsString);
      _query.set("f." + field + ".facet.contains.ignoreCase", true);
    }
    return facetField;
  }

  @Nonnull
  private static String localParams(@Nonnull final SearchFacet facet, @Nonnull final List<String> excludeTags) {
    // The key names the facet in the response after the facet, so counts can be mapped back even
    // when several facets share one field.
    final List<LocalParam> params = Lists.newArrayList(new LocalParam("key", facet.getFacetName()));
    if (!excludeTags.isEmpty()) {
      // Every caller here passes at least one tag, so ex is always present.
      params.add(new LocalParam("ex", excludeTags));
    }
    final StringBuilder result = new StringBuilder("{!");
    for (int i = 0; i < params.size(); i++) {
      // Parameters follow "{!" separated by single spaces, and the closing brace ends the prefix.
      result.append(i == 0 ? "" : " ").append(params.get(i).toSolrQuery());
    }
    return result.append('}').toString();
  }
}
