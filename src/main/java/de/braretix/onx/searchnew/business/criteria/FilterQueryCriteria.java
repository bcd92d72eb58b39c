package de.braretix.onx.searchnew.business.criteria;

import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A Solr filter query (parameter "fq"): the conjunction of its criteria, with local parameters (e.g. a tag
 * to exclude it from facets, or a join).
 */
public final class FilterQueryCriteria {

  private static final String PARAMETER_NAME = "fq";

  private final List<Criterion> _criteria = Lists.newArrayList();

  private final List<LocalParam> _localParams = Lists.newArrayList();

  public FilterQueryCriteria() {
    super();
  }

  public FilterQueryCriteria(@Nonnull final Criterion criterion) {
    _criteria.add(criterion);
  }

  @Nonnull
  public FilterQueryCriteria add(@Nonnull final Criterion criterion) {
    _criteria.add(criterion);
    return this;
  }

  @Nonnull
  public FilterQueryCriteria addLocalParam(@Nonnull final LocalParam localParam) {
    _localParams.add(localParam);
    return this;
  }

  /**
   * The name of the Solr request parameter this criteria is sent in.
   */
  @Nonnull
  public String getParameterName() {
    return PARAMETER_NAME;
  }

  @Nonnull
  public String toSolrQuery() {
    // A single criterion is sent without the AndExpression parentheses. No criteria at all give
    // the match-all query.
    final String query = _criteria.size() == 1
        ? _criteria.get(0).toSolrQuery()
        : new AndExpression(_criteria).toSolrQuery();
    // Local parameters must lead the query, e.g. {!tag=t}field:v for a tag t. Without parameters
    // the query is sent bare.
    return LocalParam.toSolrQuery(_localParams) + query;
  }

  @Override
  public String toString() {
    return toSolrQuery();
  }
}
