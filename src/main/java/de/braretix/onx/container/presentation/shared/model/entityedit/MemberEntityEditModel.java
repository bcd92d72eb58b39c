/*
 * Edit model for the members of an entity. It keeps the entity info, which supplies the type and
 * name, and the set of permitted actions. It also exposes the member workflow held by that info.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class MemberEntityEditModel extends AbstractEntityEditModel {

  private static final long serialVersionUID = 1L;

  private EntityInfo        _entityInfo;

  private ImmutableSet<Action> _permissions;


  @Deprecated
  public MemberEntityEditModel() {
  }

  /**
   * In this constructor visibleTabs comes before permissions, unlike in
   * ComponentConfigurationEntityEditModel.
   */
  @ParametersAreNonnullByDefault
  public MemberEntityEditModel(EntityInfo entityInfo,
                               ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs,
                               ImmutableSet<Action> permissions) {
    // A null entityInfo fails here with a NullPointerException.
    super(entityInfo.getType(), entityInfo.getName(), visibleTabs);

    _entityInfo = entityInfo;
    _permissions = permissions;
  }


  @Override
  public <T> T accept(Visitor<T> visitor) {

    return visitor.visit(this);
  }


  @Nonnull
  public EntityInfo getEntityInfo() {

    return _entityInfo;
  }

  /**
   * Not stored in this model: each call reads the workflow from the held entity info, so it
   * follows whatever that object returns at the time.
   */
  @Nonnull
  public EntityMemberWorkflow getMemberWorkflow() {

    return _entityInfo.getMemberWorkflow();
  }


  @Nonnull
  public ImmutableSet<Action> getPermissions() {

    return _permissions;
  }


  @Override
  public String toString() {

    return superToStringHelper().add("entityInfo", _entityInfo)
                                .add("permissions", _permissions)
                                .toString();
  }

}
