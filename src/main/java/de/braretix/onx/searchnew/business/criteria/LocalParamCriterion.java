package de.braretix.onx.searchnew.business.criteria;

import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A query of another query parser: {!type param=value ... v=value}, or {!type param=value}value when the
 * value is not passed as local parameter.
 */
public final class LocalParamCriterion implements Criterion {

  private final String _type;

  private final String _value;

  private final boolean _valueAsLocalParam;

  private final List<LocalParam> _localParams = Lists.newArrayList();

  /**
   * @param type the query parser, e.g. "edismax" or "join"
   * @param value the query; may dereference a request parameter ("$param")
   * @param valueAsLocalParam true to pass the value as local parameter "v", false to append it
   */
  public LocalParamCriterion(@Nonnull final String type, @Nonnull final String value, final boolean valueAsLocalParam) {
    _type = type;
    _value = value;
    _valueAsLocalParam = valueAsLocalParam;
  }

  @Nonnull
  public LocalParamCriterion addLocalParam(@Nonnull final LocalParam localParam) {
    _localParams.add(localParam);
    return this;
  }

  @Override
  public String toSolrQuery() {
    // For example, type join with from=a, to=b and value x:y gives {!join from=a to=b}x:y, or
    // {!join from=a to=b v='x:y'} style quoting when the value needs it.
    final StringBuilder result = new StringBuilder("{!").append(_type);
    for (final LocalParam localParam : _localParams) {
      result.append(' ').append(localParam.toSolrQuery());
    }
    // As local parameter v the value is quoted when needed, so spaces and braces stay inside the
    // block. An appended value is the rest of the query and is not quoted.
    if (_valueAsLocalParam) {
      return result.append(' ').append(new LocalParam("v", _value).toSolrQuery()).append('}').toString();
    }
    return result.append('}').append(_value).toString();
  }

  @Override
  public String toString() {
    return toSolrQuery();
  }
}
