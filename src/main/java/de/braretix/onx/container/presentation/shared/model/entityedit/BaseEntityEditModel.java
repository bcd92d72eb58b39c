/*
 * Edit model for an entity backed by a stored database record. Besides the shared fields, it
 * carries the record, its linked entities, the privacy selections, the allowed actions and an
 * optional tenant name. The entity type and name are read from the record when the model is built,
 * so they reflect the record as it was at construction.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class BaseEntityEditModel extends AbstractEntityEditModel {

  private static final long serialVersionUID = 1L;

  private DBEntity          _entity;

  private ImmutableList<EntityInfo> _linkedEntities;

  /**
   * A set multimap: several strings may sit under one privacy type, but each type-string pair is
   * held only once.
   */
  private ImmutableSetMultimap<DBPrivacyType, String> _privacySelections;

  private ImmutableSet<Action> _permissions;

  /**
   * May be null, as the constructor parameter is marked, and it is the only field that a setter
   * can change after construction.
   */
  private String _tenantName;


  @Deprecated
  public BaseEntityEditModel() {
  }

  @ParametersAreNonnullByDefault
  public BaseEntityEditModel(DBEntity entity,
                             ImmutableList<EntityInfo> linkedEntities,
                             ImmutableSet<Action> permissions,
                             ImmutableSetMultimap<DBPrivacyType, String> privacySelections,
                             ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs,
                             @Nullable String tenantName) {
    // Dereferences entity, so a null entity fails here with a NullPointerException before any
    // field is set.
    super(entity.getType(), entity.getName(), visibleTabs);

    _entity = entity;
    _linkedEntities = linkedEntities;
    _permissions = permissions;
    _privacySelections = privacySelections;
    _tenantName = tenantName;
  }


  @Override
  public <T> T accept(Visitor<T> visitor) {

    return visitor.visit(this);
  }


  @Nonnull
  public DBEntity getDBEntity() {

    return _entity;
  }

  @Nonnull
  public ImmutableList<EntityInfo> getLinkedEntities() {

    return _linkedEntities;
  }

  @Nonnull
  public ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelections() {

    return _privacySelections;
  }

  @Nonnull
  public ImmutableSet<Action> getPermissions() {

    return _permissions;
  }


  public String getTenantName() {

    return _tenantName;
  }

  public void setTenanwtName(String tenantName) {

    _tenantName = tenantName;
  }


  @Override
  public String toString() {

    // Appends the subclass fields after the shared ones, giving for example
    // BaseEntityEditModel{visibleTabs=..., entityName=..., entityType=..., entity=...,
    // linkedEntities=..., ...}.
    return superToStringHelper().add("entity", _entity)
                                .add("linkedEntities", _linkedEntities)
                                .add("privacySelections", _privacySelections)
                                .add("permissions", _permissions)
                                .add("tenantName", _tenantName)
                                .toString();
  }

}
