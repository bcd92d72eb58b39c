package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.searchnew.shared.model.AbstractSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the handlers that turn search hits of one kind into badges and suggestions.
 *
 * @param <ID> id type of the items the handler handles
 * @param <TYPE> type of these items
 */
public abstract class AbstractSearchHandler<ID, TYPE> {

  /**
   * The id of the item of a hit, parsed from the hit's compound id.
   */
  protected final NullPermeableFunction<CommonSearchResultModel, ID> _getId = new NullPermeableFunction<CommonSearchResultModel, ID>() {
    @Override
    protected ID applySafe(final CommonSearchResultModel input) {
      // Calls createId of the concrete handler, so this function, built when the field is
      // initialised, still dispatches to the subclass.
      return createId(input.getId());
    }
  };

  /**
   * The id of the item from the compound id of its document ("TYPE,id").
   */
  protected abstract ID createId(@Nonnull String stringId);

  /**
   * Whether this handler is responsible for items of the given type.
   */
  protected abstract boolean canHandle(@Nonnull Type type);

  /**
   * Fills id, type and (highlighted) name of the suggestion from the hit.
   */
  protected void applySearchData(@Nonnull final CommonSearchResultModel searchResultModel, @Nonnull final TYPE type,
      @Nonnull final SuggestModel<ID, TYPE> suggest) {
    // Only a TYPE that is a Type is checked; any other TYPE passes unchecked. A Type this handler
    // cannot handle throws IllegalArgumentException naming the handler class and the type.
    Preconditions.checkArgument(!(type instanceof Type) || canHandle((Type) type), "%s cannot handle type %s", getClass(), type);
    suggest.setId(createId(searchResultModel.getId()));
    suggest.setType(type);
    suggest.setName(searchResultModel.getName());
    suggest.setHtmlHighlightedName(searchResultModel.getNameSubstring());
  }

  /**
   * Adds the highlighted snippets of the field of the hit, joined with the delimiter, as found-in field of
   * the badge; nothing if the field has no highlighting.
   */
  protected static void addFoundInField(@Nonnull final String fieldName, @Nonnull final AbstractSearchResultBadgeModel<?, ?> badge,
      @Nonnull final CommonSearchResultModel searchResultModel, @Nonnull final String delimiter) {
    final Map<String, List<String>> highlightedFields = searchResultModel.getHighlightedFields();
    if (highlightedFields == null) {
      return;
    }
    final List<String> snippets = highlightedFields.get(fieldName);
    // A missing or empty snippet list adds nothing and leaves any earlier found-in field of that
    // name in place.
    if (!CollectionUtil.isEmpty(snippets)) {
      // Null snippets are skipped in the join, e.g. "a", null, "b" with delimiter " ... " give "a
      // ... b". Append is false, so this replaces an earlier field of the same name.
      addFoundInField(fieldName, Joiner.on(delimiter).skipNulls().join(snippets), badge, false);
    }
  }

  /**
   * Adds the content as found-in field of the badge; with append the content is added to an existing field
   * of the same name (separated by a comma), else it replaces that field. Empty content is ignored.
   */
  protected static void addFoundInField(@Nonnull final String fieldName, @Nullable final String content,
      @Nonnull final AbstractSearchResultBadgeModel<?, ?> badge, final boolean append) {
    // Null or empty content leaves the badge untouched, even when append is false, so an existing
    // field is then not removed.
    if (content == null || content.isEmpty()) {
      return;
    }
    // With append, the contents of every existing field of that name are copied in their order and
    // the new content comes last, e.g. existing "x" plus "y" gives the list "x", "y".
    final ImmutableList.Builder<String> contents = ImmutableList.builder();
    if (append) {
      for (final BadgeField existing : badge.getFoundInFields()) {
        if (fieldName.equals(existing.getName())) {
          contents.addAll(existing.getContentList());
        }
      }
    }
    contents.add(content);
    badge.removeFoundInField(fieldName);
    badge.addFoundInField(new BadgeField(fieldName, BadgeFieldType.VALUES, contents.build()));
  }
}
