package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The Interface EntityConfigControllerAsync.
 */
@ParametersAreNonnullByDefault
public interface EntityConfigControllerAsync {

  /**
   * Gets the dynamic attributes config for entity type.
   *
   * @param entityType
   *          the entity type
   * @param callback
   *          the callback
   */
  void getDynamicAttributesConfigForEntityType(
    final EntityType entityType,
    final AsyncCallback<ImmutableList<DynamicAttributeConfig>> callback);

}
