package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * The Interface EntityConfigController.
 */
@RemoteServiceRelativePath("/entityConfig")
public interface EntityConfigController extends RemoteService {

  /**
   * The Constant URL.
   */
  public static final String URL = "/entityConfig";

  /**
   * Gets the dynamic attributes config for entity type.
   *
   * @param entityType
   *          the entity type
   * @return the dynamic attributes config for entity type
   */
  @Nonnull
  ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfigForEntityType(@Nonnull final EntityType entityType);

}
