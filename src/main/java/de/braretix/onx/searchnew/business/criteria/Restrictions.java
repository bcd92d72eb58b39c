package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Factory of the query criteria. Values are used as they are (so "*" and range syntax work); callers escape
 * user input.
 */
public final class Restrictions {

  static final String MATCH_ALL = "*:*";

  /**
   * All documents minus all documents, a query that always matches nothing.
   */
  static final String MATCH_NONE = "(*:* -*:*)";

  private Restrictions() {
    // factory
  }

  /**
   * field:value
   */
  @Nonnull
  public static Criterion eq(@Nonnull final String field, @Nonnull final String value) {
    return new SimpleCriterion(field + ":" + value);
  }

  /**
   * field:value^boost
   */
  @Nonnull
  public static Criterion eq(@Nonnull final String field, @Nonnull final String value, @Nullable final Float boost) {
    // A null boost gives the unboosted form, e.g. title:x instead of title:x^2.0.
    return boost != null ? new SimpleCriterion(field + ":" + value + "^" + boost) : eq(field, value);
  }

  /**
   * field:(v1 OR v2 ...) for the values converted by the function; matches nothing without values.
   */
  @Nonnull
  public static <T> Criterion eq(@Nonnull final String field, @Nonnull final Iterable<? extends T> values,
      @Nonnull final Function<? super T, String> toValue) {
    final StringBuilder result = new StringBuilder();
    for (final T value : values) {
      // Null values, and values the function maps to null, are left out.
      final String stringValue = value != null ? toValue.apply(value) : null;
      if (stringValue != null) {
        result.append(result.length() == 0 ? "" : " OR ").append(stringValue);
      }
    }
    // With no values left, field:() would be invalid syntax, so the criterion matches nothing
    // instead.
    return result.length() == 0 ? new SimpleCriterion(MATCH_NONE) : new SimpleCriterion(field + ":(" + result + ")");
  }

  /**
   * field:"value" with the value quoted and escaped, for values given by users.
   */
  @Nonnull
  public static Criterion eqEscaped(@Nonnull final String field, @Nonnull final String value) {
    return eq(field, quote(value));
  }

  /**
   * Documents whose field has none of the values.
   */
  @Nonnull
  public static Criterion not(@Nonnull final String field, @Nonnull final Iterable<String> values) {
    final Criterion in = eq(field, values, new Function<String, String>() {
      @Override
      public String apply(final String input) {
        return input;
      }
    });
    // With no values the inner criterion matches nothing, so this matches every document.
    return not(in);
  }

  /**
   * Documents not matching the criterion.
   */
  @Nonnull
  public static Criterion not(@Nonnull final Criterion criterion) {
    // A purely negative clause inside a nested query matches nothing in Lucene, so the exclusion
    // is taken from match-all.
    return new SimpleCriterion("(" + MATCH_ALL + " -" + criterion.toSolrQuery() + ")");
  }

  /**
   * field:[from TO to]; null bounds are open (*), the bounds are inclusive.
   */
  @Nonnull
  public static Criterion range(@Nonnull final String field, @Nullable final String from, @Nullable final String to) {
    // E.g. range("size", null, "5") gives size:[* TO 5].
    return new SimpleCriterion(field + ":[" + (from != null ? from : "*") + " TO " + (to != null ? to : "*") + "]");
  }

  /**
   * Documents that have a value in the field.
   */
  @Nonnull
  public static Criterion exists(@Nonnull final String field) {
    return new SimpleCriterion(field + ":*");
  }

  @Nonnull
  public static Criterion matchAll() {
    return new SimpleCriterion(MATCH_ALL);
  }

  @Nonnull
  public static AndExpression and(@Nonnull final Criterion... criteria) {
    // The constructor copies the array's elements, so later changes to the array do not reach the
    // expression.
    return new AndExpression(Arrays.asList(criteria));
  }

  @Nonnull
  public static OrExpression or(@Nonnull final Criterion... criteria) {
    return new OrExpression(Arrays.asList(criteria));
  }

  @Nonnull
  public static OrExpression or(@Nonnull final Iterable<? extends Criterion> criteria) {
    // The criteria are copied, so later changes to the given iterable do not reach the expression.
    return new OrExpression(ImmutableList.copyOf(criteria));
  }

  /**
   * The value quoted as phrase with the characters special inside a phrase escaped.
   */
  @Nonnull
  public static String quote(@Nonnull final String value) {
    // Escaping keeps a value from ending the phrase or adding operators, e.g. a"b becomes "a\"b".
    return "\"" + ClientUtils.escapeQueryChars(value) + "\"";
  }

  /**
   * A criterion given as query string.
   */
  private static final class SimpleCriterion implements Criterion {

    private final String _query;

    private SimpleCriterion(@Nonnull final String query) {
      _query = query;
    }

    @Override
    public String toSolrQuery() {
      return _query;
    }

    @Override
    public String toString() {
      return _query;
    }
  }
}
