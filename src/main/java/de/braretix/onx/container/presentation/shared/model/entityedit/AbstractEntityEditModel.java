/*
 * Holds the data shared by the models used to edit an entity: its type, its name and the set of
 * tabs to show. It also provides a visitor hook through which each concrete model routes itself to
 * the matching visit overload. Subclasses pass the three shared values up through this
 * constructor. They extend superToStringHelper so that their toString lists the shared fields
 * first and their own fields after.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractEntityEditModel implements Serializable {

  /**
   * Adding a model subclass needs a new overload here, and every implementation of this interface
   * must then handle it.
   */
  @ParametersAreNonnullByDefault
  public interface Visitor<T> {

    @Nonnull
    T visit(BaseEntityEditModel model);

    @Nonnull
    T visit(ComponentConfigurationEntityEditModel model);

    @Nonnull
    T visit(ImageEntityEditModel model);

    @Nonnull
    T visit(MemberEntityEditModel model);

    @Nonnull
    T visit(PrivacyEntityEditModel model);

  }

  private static final long serialVersionUID = 1L;

  private EntityType            _entityType;

  private String                _entityName;


  private ImmutableSet<EditEntityHistoryTokenTabName> _visibleTabs;


  /**
   * Leaves all fields null, so the getters return null on an instance built this way.
   */
  @Deprecated
  public AbstractEntityEditModel() {
  }

  public AbstractEntityEditModel(EntityType entityType, String entityName,
                                 ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs) {

    _entityType = entityType;
    _entityName = entityName;
    _visibleTabs = visibleTabs;

  }


  @Nonnull
  public EntityType getEntityType() {

    return _entityType;
  }

  @Nonnull
  public String getEntityName() {

    return _entityName;
  }

  @Nonnull
  public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleTabs() {

    return _visibleTabs;
  }

  /**
   * Each subclass implements this as visitor.visit(this), and the static type of this picks the
   * overload.
   */
  @Nonnull
  public abstract <T> T accept(Visitor<T> visitor);

  @Nonnull
  protected MoreObjects.ToStringHelper superToStringHelper() {

    return MoreObjects.toStringHelper(this).add("visibleTabs", _visibleTabs)
                      .add("entityName", _entityName)
                      .add("entityType", _entityType);
  }


  @Override
  public String toString() {

    return superToStringHelper().toString();
  }

}
