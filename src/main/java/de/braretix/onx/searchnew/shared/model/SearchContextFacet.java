/*
 * A facet that counts hits in one search context. forContext is the only way code outside this
 * class builds one, and it decides which id is kept for each kind of context. The facet key comes
 * from the context name. The facet applies under every filter type and also without one. Equality
 * covers the context and both ids.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Counts the hits in one search context: for the entity contexts within the given entity, for the "my
 * content" contexts among the content of the given person.
 */
public class SearchContextFacet implements SearchFacet {

  private static final long serialVersionUID = 1L;

  /**
   * When built through forContext, at most one of the two ids below is set, and ENTIRE_PLATFORM
   * keeps neither.
   */
  private SearchContext _searchContext;

  private EntityId _entityId;

  private PersonId _personId;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchContextFacet() {
    super();
  }

  /**
   * Private, so every instance made in code goes through forContext and follows its rule on which
   * id belongs to which context.
   */
  private SearchContextFacet(@Nonnull final SearchContext searchContext, @Nullable final EntityId entityId,
      @Nullable final PersonId personId) {
    _searchContext = searchContext;
    _entityId = entityId;
    _personId = personId;
  }

  /**
   * The facet of the given context; absent if the context needs an entity or a person that is not given.
   */
  @Nonnull
  public static Optional<SearchContextFacet> forContext(@Nonnull final SearchContext context, @Nullable final EntityId entityId,
      @Nullable final PersonId personId) {
    // Checked first and drops both ids, so forContext(ENTIRE_PLATFORM, e, p) equals
    // forContext(ENTIRE_PLATFORM, null, null).
    if (context == SearchContext.ENTIRE_PLATFORM) {
      return Optional.of(new SearchContextFacet(context, null, null));
    }
    if (context.isMyContentContext()) {
      // MY_CONTENT, ADMIN, MEMBER and SUBSCRIPTION keep only the person id and drop any entity id.
      // Without a person id they give absent.
      return personId != null ? Optional.of(new SearchContextFacet(context, null, personId)) : Optional.<SearchContextFacet>absent();
    }
    // The remaining contexts, ENTITY and ENTITY_AND_SUBENTITIES, keep only the entity id. A null
    // entity id gives absent.
    return entityId != null ? Optional.of(new SearchContextFacet(context, entityId, null)) : Optional.<SearchContextFacet>absent();
  }

  /**
   * {@link #forContext(SearchContext, EntityId, PersonId)} as function; contexts without facet give null.
   */
  @Nonnull
  public static Function<SearchContext, SearchFacet> forContextFunction(@Nullable final EntityId entityId,
      @Nullable final PersonId personId) {
    return new Function<SearchContext, SearchFacet>() {
      @Override
      @CheckForNull
      public SearchFacet apply(@CheckForNull final SearchContext input) {
        // A null context gives null instead of throwing, and an absent facet becomes null through
        // orNull. Callers that transform a list of contexts must therefore drop nulls themselves.
        return input != null ? forContext(input, entityId, personId).orNull() : null;
      }
    };
  }

  @Nonnull
  public SearchContext getSearchContext() {
    return _searchContext;
  }

  @CheckForNull
  public EntityId getEntityId() {
    return _entityId;
  }

  @CheckForNull
  public PersonId getPersonId() {
    return _personId;
  }

  @Override
  public String getFacetName() {
    // The key is "context_" plus the constant name, for example "context_MY_CONTENT". The ids are
    // not part of it, so two facets of the same context with different entities share one key
    // while being unequal.
    return "context_" + _searchContext.name();
  }

  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    // Applies for every filter type, whatever the configuration.
    return Predicates.alwaysTrue();
  }

  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return true;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_searchContext, _entityId, _personId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SearchContextFacet)) {
      return false;
    }
    final SearchContextFacet other = (SearchContextFacet) obj;
    // Contexts are compared with ==, which is enough for enum constants. The ids use Objects.equal
    // because either may be null.
    return _searchContext == other._searchContext && Objects.equal(_entityId, other._entityId)
        && Objects.equal(_personId, other._personId);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("searchContext", _searchContext).add("entityId", _entityId)
        .add("personId", _personId).toString();
  }
}
