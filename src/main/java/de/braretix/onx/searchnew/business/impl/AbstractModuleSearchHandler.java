package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Base of the handlers of items that live in a component (module) of an entity or a profile.
 *
 * @param <ID> id type of the items the handler handles
 */
public abstract class AbstractModuleSearchHandler<ID> extends AbstractSearchHandler<ID, ComponentType> {

  protected final EntityService _entityService;

  private final ComponentType _componentType;

  protected AbstractModuleSearchHandler(@Nonnull final ComponentType componentType, @Nonnull final EntityService entityService) {
    _componentType = componentType;
    _entityService = entityService;
  }

  /**
   * The component the handled items live in.
   */
  @Nonnull
  protected ComponentType getComponentType() {
    return _componentType;
  }

  @Override
  protected boolean canHandle(final Type type) {
    // Equality with the one component type given at construction, so each handler answers for
    // exactly one component type.
    return _componentType.equals(type);
  }

  /**
   * The entity the item of the hit lies in directly: the first direct parent that is an entity; null for
   * items of profiles.
   */
  @CheckForNull
  protected static EntityId getIdOfNextEntityParent(@Nonnull final CommonSearchResultModel searchResultModel) {
    final Iterable<String> directParentIds = searchResultModel.getDirectParentIds();
    if (directParentIds == null) {
      return null;
    }
    // The first direct parent that parses as an EntityId wins, so the order of the direct parent
    // ids decides between several entity parents. Ids of other types parse to null and are passed
    // over.
    for (final String parentId : directParentIds) {
      final EntityId entityId = CompoundId.parseToGlobalIdWithExpectedType(parentId, EntityId.class);
      if (entityId != null) {
        return entityId;
      }
    }
    return null;
  }
}
