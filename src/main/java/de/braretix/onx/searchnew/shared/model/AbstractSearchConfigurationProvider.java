package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;




import javax.annotation.Nonnull;

/**
 * Base of the search configuration providers: holds the activated entity types; documents get the default
 * archive filter.
 */
public abstract class AbstractSearchConfigurationProvider implements SearchConfigurationProvider {

  private final ImmutableList<EntityType> _activeOrderedEntityTypes;

  protected AbstractSearchConfigurationProvider(@Nonnull final Iterable<EntityType> activeOrderedEntityTypes) {
    // Copied once in order, so later changes to the given iterable have no effect. ImmutableList
    // rejects null elements.
    _activeOrderedEntityTypes = ImmutableList.copyOf(activeOrderedEntityTypes);
  }

  @Override
  public ImmutableList<EntityType> getActiveOrderedEntityTypes() {
    return _activeOrderedEntityTypes;
  }

  @Override
  public boolean useDefaultArchivedFilterForDocuments() {
    // Subclasses may override this to turn off the default archive filter for documents.
    return true;
  }
}
