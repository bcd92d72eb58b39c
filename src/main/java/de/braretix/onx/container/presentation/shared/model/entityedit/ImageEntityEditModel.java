/*
 * Edit model for an image entity, built from a single entity info object that also supplies the
 * type and name. It adds no data beyond that object.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class ImageEntityEditModel extends AbstractEntityEditModel {


  private static final long serialVersionUID = 1L;

  private EntityInfo        _entityInfo;


  @Deprecated
  public ImageEntityEditModel() {
  }

  @ParametersAreNonnullByDefault
  public ImageEntityEditModel(EntityInfo entityInfo, ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs) {
    // entityInfo is dereferenced here, so a null argument throws before any field is assigned.
    super(entityInfo.getType(), entityInfo.getName(), visibleTabs);

    _entityInfo = entityInfo;
  }


  /**
   * Routes to the ImageEntityEditModel overload of the visitor.
   */
  @Override
  public <T> T accept(Visitor<T> visitor) {

    return visitor.visit(this);
  }


  @Nonnull
  public EntityInfo getEntityInfo() {

    return _entityInfo;
  }


  @Override
  public String toString() {

    return superToStringHelper().add("entityInfo", _entityInfo)
                                .toString();

  }

}
