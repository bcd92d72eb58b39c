/*
 * Adapts the server's entity configuration, general configuration and person role services to
 * SearchConfigurationProvider. Each answer is fetched from those services at call time. Every
 * method delegates directly, except the person role check, which tests for visible roles, and the
 * archived filter default for documents, which is fixed.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The search configuration on the server, read from the configuration services at every call (so it
 * follows configuration changes).
 */
@Component
public class ServerSearchConfigurationProvider implements SearchConfigurationProvider {

  private final EntityConfigService _entityConfigService;

  private final ConfigService _configService;

  private final PersonRoleService _personRoleService;

  @Autowired
  public ServerSearchConfigurationProvider(@Nonnull final EntityConfigService entityConfigService,
      @Nonnull final ConfigService configService, @Nonnull final PersonRoleService personRoleService) {
    _entityConfigService = entityConfigService;
    _configService = configService;
    _personRoleService = personRoleService;
  }

  @Override
  public ImmutableList<EntityType> getActiveOrderedEntityTypes() {
    // Copies the ordered activated types into an immutable list, keeping their order.
    return ImmutableList.copyOf(_entityConfigService.getOrderedActivatedEntityTypes());
  }

  @Override
  public EntityDurationTimeOption getDurationTimeOption(final EntityType entityType) {
    return _entityConfigService.getDurationTimeOption(entityType);
  }

  @Override
  public boolean isShowArchivedSearchFilter(final EntityType entityType) {
    // The archived search filter is shown per entity type as the entity configuration says.
    return _entityConfigService.showArchiveSearchFilter(entityType);
  }

  @Override
  public boolean isShowTagSearchFilterForEntities(final EntityType entityType) {
    // The tag filter for an entity type is shown exactly when tags are enabled for that type.
    return _entityConfigService.tagsEnabled(entityType);
  }

  @Override
  public boolean isShowTagSearchFilterForDocuments() {
    // Documents use one global tag switch from the general configuration rather than a per-type
    // setting.
    return _configService.isTagsForDocumentsEnabled();
  }

  @Override
  public boolean isShowPersonRoleFilter() {
    // The role filter is shown only when at least one role name is visible.
    return !_personRoleService.getVisibleRoleNames().isEmpty();
  }

  @Override
  public boolean useDefaultArchivedFilterForDocuments() {
    // Documents always use the default archived filter, whatever the configuration.
    return true;
  }
}
