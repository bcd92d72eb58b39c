package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Ordering;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One suggestion of the built-in search: id, type and name of the suggested item, and the name with the
 * matched text highlighted.
 *
 * @param <ID> id type of the suggested item
 * @param <TYPE> type of the suggested item
 */
public abstract class SuggestModel<ID, TYPE> implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The name of a suggestion; null stays null.
   */
  public static final Function<SuggestModel<?, ?>, String> NAME = new Function<SuggestModel<?, ?>, String>() {
    @Override
    @CheckForNull
    public String apply(@CheckForNull final SuggestModel<?, ?> input) {
      return input != null ? input.getName() : null;
    }
  };

  /**
   * The suggestion if it is an entity suggestion, else null.
   */
  public static final Function<SuggestModel<?, ?>, EntitySuggest> ENTITY_SUGGEST = new Function<SuggestModel<?, ?>, EntitySuggest>() {
    @Override
    @CheckForNull
    public EntitySuggest apply(@CheckForNull final SuggestModel<?, ?> input) {
      // instanceof is false for null, so a null input also yields null without a separate check.
      return input instanceof EntitySuggest ? (EntitySuggest) input : null;
    }
  };

  /**
   * The suggestion if it is a person suggestion, else null.
   */
  public static final Function<SuggestModel<?, ?>, PersonSuggest> PERSON_SUGGEST = new Function<SuggestModel<?, ?>, PersonSuggest>() {
    @Override
    @CheckForNull
    public PersonSuggest apply(@CheckForNull final SuggestModel<?, ?> input) {
      return input instanceof PersonSuggest ? (PersonSuggest) input : null;
    }
  };

  /**
   * Orders suggestions by name, ignoring case; suggestions without name come first.
   */
  public static final Ordering<SuggestModel<?, ?>> SUGGEST_NAME_ORDERING = new Ordering<SuggestModel<?, ?>>() {
    @Override
    public int compare(final SuggestModel<?, ?> left, final SuggestModel<?, ?> right) {
      // The suggestions themselves must not be null. Only their names may be.
      final String leftName = left.getName();
      final String rightName = right.getName();
      if (leftName == null || rightName == null) {
        // Both names null gives 0. Only the left null gives -1 (left first). Only the right null
        // gives 1.
        return leftName == null ? rightName == null ? 0 : -1 : 1;
      }
      final int result = leftName.compareToIgnoreCase(rightName);
      // Names equal apart from case are ordered case-sensitively, so "Abc" sorts before "abc" and
      // 0 means the names are really equal.
      return result != 0 ? result : leftName.compareTo(rightName);
    }
  };

  private ID _id;

  private TYPE _type;

  private String _name;

  private String _htmlHighlightedName;

  protected SuggestModel() {
    super();
  }

  /**
   * Each subclass dispatches to its own visitor method. For example, WikiSuggest calls visitWiki
   * and WorkstreamSuggest calls visitWorkstream.
   */
  public abstract <T> T visit(@Nonnull SearchSuggestModelVisitor<T> visitor);

  public ID getId() {
    return _id;
  }

  public void setId(@Nonnull final ID id) {
    _id = id;
  }

  public TYPE getType() {
    return _type;
  }

  public void setType(@Nullable final TYPE type) {
    _type = type;
  }

  @CheckForNull
  public String getName() {
    return _name;
  }

  public void setName(@Nullable final String name) {
    _name = name;
  }

  /**
   * The name with the matched text marked; the plain name if nothing was highlighted.
   */
  @CheckForNull
  public String getHtmlHighlightedName() {
    return _htmlHighlightedName != null ? _htmlHighlightedName : _name;
  }

  public void setHtmlHighlightedName(@Nullable final String htmlHighlightedName) {
    _htmlHighlightedName = htmlHighlightedName;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("type", _type).add("name", _name).toString();
  }
}
