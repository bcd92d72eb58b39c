package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Matches when all its criteria match; without criteria it matches everything. Criteria may be added
 * after it was combined with other criteria.
 */
public final class AndExpression implements Criterion {

  /**
   * Mutable, so add also changes every expression that already holds this one.
   */
  private final List<Criterion> _criteria = Lists.newArrayList();

  AndExpression(@Nonnull final Iterable<? extends Criterion> criteria) {
    for (final Criterion criterion : criteria) {
      _criteria.add(criterion);
    }
  }

  @Nonnull
  public AndExpression add(@Nonnull final Criterion criterion) {
    _criteria.add(criterion);
    return this;
  }

  @Override
  public String toSolrQuery() {
    // An empty conjunction matches everything, so it never narrows a query.
    if (_criteria.isEmpty()) {
      return Restrictions.MATCH_ALL;
    }
    final List<String> queries = Lists.newArrayListWithCapacity(_criteria.size());
    for (final Criterion criterion : _criteria) {
      queries.add(criterion.toSolrQuery());
    }
    // The parentheses keep the conjunction together inside an OR or after a minus sign.
    return "(" + Joiner.on(" AND ").join(queries) + ")";
  }

  @Override
  public String toString() {
    return toSolrQuery();
  }
}
