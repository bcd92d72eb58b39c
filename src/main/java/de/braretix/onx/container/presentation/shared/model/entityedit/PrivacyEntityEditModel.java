/*
 * Edit model for an entity's privacy settings. Alongside the shared type, name and tabs, it holds
 * the chosen strings for each privacy type. It also holds one linked-entity privacy record for
 * each linked entity type. The type and name come in as plain arguments, and nothing here checks
 * that they match the privacy data.
 */
package de.braretix.onx.container.presentation.shared.model.entityedit;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class PrivacyEntityEditModel extends AbstractEntityEditModel {


  private static final long serialVersionUID = 1L;

  /**
   * Several strings may share one privacy type, and a repeated type-string pair is stored only
   * once.
   */
  private ImmutableSetMultimap<DBPrivacyType, String> _privacySelections;

  /**
   * Holds at most one privacy record per linked entity type.
   */
  private ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy>   _entityLinkedPrivacies;


  @Deprecated
  public PrivacyEntityEditModel() {
  }

  @ParametersAreNonnullByDefault
  public PrivacyEntityEditModel(EntityType entityType,
                                String entityName,
                                ImmutableSetMultimap<DBPrivacyType, String> privacySelections,
                                ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacies,
                                ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs) {
    // Both collections are stored as passed, and their Guava immutability lets the model share
    // them with the caller without copying.
    super(entityType, entityName, visibleTabs);

    _privacySelections = privacySelections;
    _entityLinkedPrivacies = entityLinkedPrivacies;
  }


  @Override
  public <T> T accept(Visitor<T> visitor) {

    return visitor.visit(this);
  }


  @Nonnull
  public ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelections() {

    return _privacySelections;
  }

  @Nonnull
  public ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> getEntityLinkedPrivacies() {

    return _entityLinkedPrivacies;
  }


  @Override
  public String toString() {

    return superToStringHelper().add("privacySelections", _privacySelections)
                                .add("entityLinkedPrivacies", _entityLinkedPrivacies)
                                .toString();
  }

}
