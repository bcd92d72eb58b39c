package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Visitor over the filter types; every visit method falls back to {@link #visitDefault()} unless overridden.
 *
 * @param <T> result type
 */
public interface FilterTypeVisitor<T> {

  /**
   * The only abstract method: every visit method that is not overridden returns this value.
   */
  T visitDefault();

  default T visitAll() {
    return visitDefault();
  }

  default T visitNewsPosts() {
    return visitDefault();
  }

  default T visitNewsChannels() {
    return visitDefault();
  }

  default T visitProfiles() {
    return visitDefault();
  }

  /**
   * The entity type is passed in so one override can handle all entity filter types.
   */
  default T visitEntity(@Nonnull final EntityType entityType) {
    return visitDefault();
  }

  default T visitMicroblogs() {
    return visitDefault();
  }

  default T visitChats() {
    return visitDefault();
  }

  default T visitDocuments() {
    return visitDefault();
  }

  default T visitWiki() {
    return visitDefault();
  }

  default T visitChapter() {
    return visitDefault();
  }

  default T visitArticle() {
    return visitDefault();
  }

  /**
   * A visitor usable as function: applying it to a filter type visits that type; null stays null.
   */
  abstract class FilterTypeVisitorFunction<T> implements FilterTypeVisitor<T>, Function<FilterType, T> {

    @Override
    @CheckForNull
    public T apply(@CheckForNull final FilterType input) {
      // Null input returns null without visiting, so a null result can come from either the input
      // or the visit.
      return input != null ? input.accept(this) : null;
    }
  }

  /**
   * A visitor usable as predicate: a null filter type or a null visit result counts as false.
   */
  abstract class FilterTypeVisitorPredicate implements FilterTypeVisitor<Boolean>, Predicate<FilterType> {

    @Override
    public boolean apply(@CheckForNull final FilterType input) {
      if (input == null) {
        return false;
      }
      // A visit may return a null Boolean; it counts as false rather than failing on unboxing.
      final Boolean result = input.accept(this);
      return result != null && result.booleanValue();
    }
  }
}
