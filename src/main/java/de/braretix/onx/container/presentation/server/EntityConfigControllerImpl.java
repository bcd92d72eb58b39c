/*
 * Answers the client's request for the dynamic attribute configuration of an entity type by
 * passing it to the injected EntityConfigService and returning that service's immutable list
 * unchanged.
 */
package de.braretix.onx.container.presentation.server;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.presentation.shared.EntityConfigController;
import de.braretix.onx.container.shared.model.EntityType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityConfigControllerImpl
    implements EntityConfigController
{

    private final EntityConfigService _entityConfigService;


    /**
     * Constructor injection lets the dependency be final, so the service reference stays fixed for
     * the life of the bean.
     */
    @Autowired
    public EntityConfigControllerImpl(
        final EntityConfigService entityConfigService)
    {
        _entityConfigService = entityConfigService;
    }

    @Override
    public ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfigForEntityType(
        final EntityType entityType)
    {
        return _entityConfigService.getDynamicAttributesForType(entityType);
    }
}
