package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * A local parameter of a Solr query ({!key=value}); several values are joined with commas (e.g. tag lists).
 */
public final class LocalParam {

  private final String _key;

  private final String _value;

  public LocalParam(@Nonnull final String key, @Nonnull final String value) {
    _key = key;
    _value = value;
  }

  public LocalParam(@Nonnull final String key, @Nonnull final Iterable<String> values) {
    // Null values are skipped. With no values the value is empty, which toSolrQuery quotes as ''.
    this(key, Joiner.on(',').skipNulls().join(values));
  }

  @Nonnull
  public String getKey() {
    return _key;
  }

  @Nonnull
  public String getValue() {
    return _value;
  }

  /**
   * key=value; values with white space or quotes are quoted.
   */
  @Nonnull
  public String toSolrQuery() {
    // White space, quotes or a closing brace would end the value or the block early, and an empty
    // value would leave key= dangling. Such values are single-quoted with backslashes and single
    // quotes escaped, e.g. a b becomes key='a b'.
    if (_value.isEmpty() || _value.matches(".*[\\s'\"}].*")) {
      return _key + "='" + _value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
    return _key + "=" + _value;
  }

  /**
   * The local parameters block {!a=b c=d} of the given parameters; empty for none.
   */
  @Nonnull
  static String toSolrQuery(@Nonnull final Iterable<LocalParam> localParams) {
    final StringBuilder result = new StringBuilder();
    for (final LocalParam localParam : localParams) {
      // The first parameter opens the block and later ones follow after a space, e.g. {!a=b c=d}.
      result.append(result.length() == 0 ? "{!" : " ").append(localParam.toSolrQuery());
    }
    return result.length() == 0 ? "" : result.append('}').toString();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("key", _key).add("value", _value).toString();
  }
}
