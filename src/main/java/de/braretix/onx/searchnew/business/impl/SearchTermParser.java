/*
 * Splits a search string into terms and maps a "name:" prefix to a search field. parseSearchTerm
 * scans the characters while tracking quote and backslash state, and cuts a term at each
 * whitespace outside quotes. addTerm strips leading markers, drops empty terms and asks findField
 * about the text before the first unescaped colon. findField tries the common fields, then the
 * profile and multiwiki prefixes, then the searchable entity dynamic attributes.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.DynamicSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.SearchTermModel;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Splits a search string into its terms (separated by white space outside of quotes) and finds the field a
 * term names ("field:text"). Prefixes that are no known field name are part of the text.
 */
public final class SearchTermParser {

  private SearchTermParser() {
    // utility class
  }

  /**
   * The terms of the search string; null for a blank string.
   */
  @CheckForNull
  public static ImmutableList<SearchTermModel> parseSearchTerm(@Nullable final String searchString,
      @Nullable final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableDynamicAttributes) {
    if (searchString == null || searchString.trim().isEmpty()) {
      return null;
    }
    final ImmutableList.Builder<SearchTermModel> result = ImmutableList.builder();
    final StringBuilder term = new StringBuilder();
    boolean inQuotes = false;
    boolean escaped = false;
    // Quotes stay in the term text, and only an unescaped quote toggles inQuotes. For example, a
    // "b c" d gives the terms a, "b c" and d.
    for (int i = 0; i < searchString.length(); i++) {
      final char c = searchString.charAt(i);
      if (!escaped && c == '"') {
        inQuotes = !inQuotes;
      }
      // Consecutive whitespace produces empty terms, which addTerm drops.
      if (!inQuotes && Character.isWhitespace(c)) {
        addTerm(result, term.toString(), searchableDynamicAttributes);
        term.setLength(0);
      } else {
        term.append(c);
      }
      // A backslash escapes only the next character, and an escaped backslash escapes nothing. So
      // two backslashes before a quote leave that quote unescaped, and it still toggles.
      escaped = !escaped && c == '\\';
    }
    // Flushes the last term. An unclosed quote simply keeps the rest of the string in that term.
    addTerm(result, term.toString(), searchableDynamicAttributes);
    return result.build();
  }

  private static void addTerm(@Nonnull final ImmutableList.Builder<SearchTermModel> result, @Nonnull final String rawTerm,
      @Nullable final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableDynamicAttributes) {
    String term = rawTerm;
    // Leading +, - and ( are removed in any mix and count, so "+(-title:x" becomes "title:x".
    // Trailing characters such as ) are kept.
    while (term.startsWith("+") || term.startsWith("-") || term.startsWith("(")) {
      term = term.substring(1);
    }
    if (term.isEmpty()) {
      return;
    }
    final int colon = indexOfUnescapedColon(term);
    // colon > 0 requires a non-empty name, so a term starting with a colon stays plain text.
    if (colon > 0) {
      final SearchField field = findField(term.substring(0, colon), searchableDynamicAttributes);
      if (field != null) {
        result.add(new SearchTermModel(field, term.substring(colon + 1)));
        return;
      }
    }
    // An unknown name keeps the whole term, colon included, as text with no field.
    result.add(new SearchTermModel(null, term));
  }

  /**
   * Returns the first colon not preceded by a backslash, since the escape step skips the next
   * character. Reaching a quote first returns -1, so a colon inside or after a quoted part never
   * names a field.
   */
  private static int indexOfUnescapedColon(@Nonnull final String term) {
    for (int i = 0; i < term.length(); i++) {
      final char c = term.charAt(i);
      if (c == '\\') {
        i++;
      } else if (c == '"') {
        return -1;
      } else if (c == ':') {
        return i;
      }
    }
    return -1;
  }

  @CheckForNull
  private static SearchField findField(@Nonnull final String fieldName,
      @Nullable final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableDynamicAttributes) {
    // Common fields are checked first and must match exactly, including case.
    for (final CommonSearchFields field : CommonSearchFields.values()) {
      if (field.getFieldName().equals(fieldName)) {
        return field;
      }
    }
    // A bare prefix with nothing after it names no field. The text after the prefix becomes the
    // field's name.
    if (fieldName.startsWith(CommonSearchModel.PROFILE_DYNAMIC_PREFIX) && fieldName.length() > CommonSearchModel.PROFILE_DYNAMIC_PREFIX.length()) {
      return new DynamicSearchFieldModel(fieldName.substring(CommonSearchModel.PROFILE_DYNAMIC_PREFIX.length()));
    }
    if (fieldName.startsWith(CommonSearchModel.MULTIWIKI_FOR_ROLE_PREFIX)
        && fieldName.length() > CommonSearchModel.MULTIWIKI_FOR_ROLE_PREFIX.length()) {
      return new MultiWikiSearchFieldModel(fieldName.substring(CommonSearchModel.MULTIWIKI_FOR_ROLE_PREFIX.length()));
    }
    // Each searchable (type, attribute) pair builds its field name and is compared with the given
    // name. The first match in multimap order wins, and without that multimap no entity dynamic
    // field is recognized.
    if (searchableDynamicAttributes != null && fieldName.startsWith(CommonSearchModel.ENTITY_DYNAMIC_PREFIX)) {
      for (final Map.Entry<EntityType, DynamicAttributeConfig> attribute : searchableDynamicAttributes.entries()) {
        if (EntityDynamicAttributesUtil.toSearchFieldName(attribute.getValue().getId(), attribute.getKey()).equals(fieldName)) {
          return new DynamicEntityAttributeSearchFieldModel(attribute.getValue().getId(), attribute.getKey());
        }
      }
    }
    return null;
  }
}
