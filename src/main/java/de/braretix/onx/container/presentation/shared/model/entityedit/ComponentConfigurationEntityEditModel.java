/*
 * Edit model for configuring which component types an entity may hold. Alongside the shared type,
 * name and tabs, it carries the permitted actions and a map from each component type to its
 * position setting. Unlike the models built from an entity object, it takes the type and name as
 * separate arguments.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class ComponentConfigurationEntityEditModel extends AbstractEntityEditModel {

  private static final long serialVersionUID = 1L;

  /**
   * Keyed by component type, so each type has at most one position config.
   */
  private ImmutableMap<ComponentType, ComponentPositionConfig> _allowedComponents;

  private ImmutableSet<Action> _permissions;


  @Deprecated
  public ComponentConfigurationEntityEditModel() {
  }

  @ParametersAreNonnullByDefault
  public ComponentConfigurationEntityEditModel(EntityType entityType,
                                               String entityName,
                                               ImmutableSet<Action> permissions,
                                               ImmutableMap<ComponentType, ComponentPositionConfig> allowedComponents,
                                               ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs) {
    super(entityType, entityName, visibleTabs);

    // Stored as given with no null check, because the nonnull annotation on the constructor is not
    // enforced at runtime.
    _permissions = permissions;
    _allowedComponents = allowedComponents;
  }


  @Override
  public <T> T accept(Visitor<T> visitor) {

    return visitor.visit(this);
  }


  @Nonnull
  public ImmutableMap<ComponentType, ComponentPositionConfig> getAllowedComponents() {

    return _allowedComponents;
  }

  @Nonnull
  public ImmutableSet<Action> getPermissions() {

    return _permissions;
  }


  @Override
  public String toString() {

    // The output lists the shared fields first, then allowedComponents and permissions.
    return superToStringHelper().add("allowedComponents", _allowedComponents)
                                .add("permissions", _permissions)
                                .toString();

  }

}
