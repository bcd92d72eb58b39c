package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Matches when at least one of its criteria matches; without criteria it matches nothing. Criteria may be
 * added after it was combined with other criteria.
 */
public final class OrExpression implements Criterion {

  private final List<Criterion> _criteria = Lists.newArrayList();

  OrExpression(@Nonnull final Iterable<? extends Criterion> criteria) {
    for (final Criterion criterion : criteria) {
      _criteria.add(criterion);
    }
  }

  @Nonnull
  public OrExpression add(@Nonnull final Criterion criterion) {
    _criteria.add(criterion);
    return this;
  }

  /**
   * True if the expression would match nothing.
   */
  public boolean isEmpty() {
    return _criteria.isEmpty();
  }

  @Override
  public String toSolrQuery() {
    // An empty disjunction matches nothing, so it never widens a query.
    if (_criteria.isEmpty()) {
      return Restrictions.MATCH_NONE;
    }
    final List<String> queries = Lists.newArrayListWithCapacity(_criteria.size());
    for (final Criterion criterion : _criteria) {
      queries.add(criterion.toSolrQuery());
    }
    // The parentheses keep the disjunction together inside an AND or after a minus sign.
    return "(" + Joiner.on(" OR ").join(queries) + ")";
  }

  @Override
  public String toString() {
    return toSolrQuery();
  }
}
