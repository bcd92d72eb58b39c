/*
 * Works out which queued index types become redundant once a given type has been processed.
 * getTypesToDelete dispatches through the type's visitor, and each visit method hands its own
 * constant to coveredBy. coveredBy compares loader sets obtained from
 * SearchDataServiceImpl.SolrDataLoaderForIndexTypeVisitor. A type is returned when every loader it
 * needs is among the loaders of the processed type, so the processed type is always part of its
 * own result.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.business.model.SearchIndexType;

import javax.annotation.Nonnull;

/**
 * The queued index types that processing an index type makes redundant: all types whose loaders are a
 * subset of the loaders of the processed type (so processing ALL covers every type).
 */
public enum SearchIndexTypesToDeleteVisitor implements SearchIndexType.Visitor<ImmutableSet<SearchIndexType>> {

  /**
   * The only instance; the visitor holds no fields, so every call can share it.
   */
  INSTANCE;

  @Nonnull
  public static ImmutableSet<SearchIndexType> getTypesToDelete(@Nonnull final SearchIndexType processedType) {
    return processedType.accept(INSTANCE);
  }

  @Nonnull
  private static ImmutableSet<SearchIndexType> coveredBy(@Nonnull final SearchIndexType processedType) {
    // Computed once before the loop rather than once for each candidate type.
    final ImmutableSet<SolrDataLoader> processedLoaders = loadersOf(processedType);
    final ImmutableSet.Builder<SearchIndexType> result = ImmutableSet.builder();
    for (final SearchIndexType type : SearchIndexType.values()) {
      // Subset test: if PATH needs {A} and ALL needs {A, B, C}, then PATH lands in ALL's result
      // but not the other way round; a type whose loader set is empty is contained in every
      // result.
      if (processedLoaders.containsAll(loadersOf(type))) {
        result.add(type);
      }
    }
    return result.build();
  }

  @Nonnull
  private static ImmutableSet<SolrDataLoader> loadersOf(@Nonnull final SearchIndexType type) {
    // Copying into an ImmutableSet makes containsAll a pure set comparison, whatever order or
    // duplicates the visitor's collection has.
    return ImmutableSet.copyOf(type.accept(SearchDataServiceImpl.SolrDataLoaderForIndexTypeVisitor.INSTANCE));
  }

  @Override
  public ImmutableSet<SearchIndexType> visitAll() {
    return coveredBy(SearchIndexType.ALL);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitVisibilities() {
    return coveredBy(SearchIndexType.VISIBILITIES);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitParents() {
    return coveredBy(SearchIndexType.PARENTS);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitEntitiesMembership() {
    return coveredBy(SearchIndexType.ENTITIES_MEMBERSHIP);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitEntitiesAdmin() {
    return coveredBy(SearchIndexType.ENTITIES_ADMIN);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitComments() {
    return coveredBy(SearchIndexType.COMMENTS);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitSubscribers() {
    return coveredBy(SearchIndexType.SUBSCRIBERS);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitExpiration() {
    return coveredBy(SearchIndexType.EXPIRATION);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitModifyDate() {
    return coveredBy(SearchIndexType.MODIFY_DATE);
  }

  @Override
  public ImmutableSet<SearchIndexType> visitPath() {
    return coveredBy(SearchIndexType.PATH);
  }
}
