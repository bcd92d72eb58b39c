package de.braretix.onx.common.business.components;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ChildEntitiesTeaserModuleData;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The module that shows teasers of the child entities of a type (component CHILD_ENTITIES(type)): its data
 * is how many teasers it shows and in which order, as configured for the component on the entity's page
 * (settings AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW and CHILD_ENTITY_TEASER_SORT_ORDER). The teasers themselves
 * are searched by the client.
 */
@Component
public class TeaserModuleHandler implements EntityModuleHandler {

    private final ConfigFileService _configFileService;

    @Autowired
    public TeaserModuleHandler(@Nonnull final ConfigFileService configFileService) {
        _configFileService = configFileService;
    }

    @Override
    public void create(@Nonnull final ComponentType componentType, @Nonnull final Iterable<DBEntity> entities,
            @Nonnull final ServerEventCollector eventCollector) {
        // the module keeps no data of its own: the child entities are there already
    }

    @Nonnull
    @Override
    public ModuleData getModuleData(@Nonnull final SearchAuthorizationCheckContext authorizationContext, @Nonnull final EntityItem entity,
            @Nonnull final ComponentType componentType) {
        // The configuration is fetched on every call rather than in the constructor, so a reloaded
        // file takes effect on the next request.
        final ConfFile confFile = _configFileService.getConfigFile();
        // The place is the entity followed by the component type, so a block for this component on
        // this entity overrides broader blocks. The default value of the setting applies if no
        // block sets it.
        final Path path = Path.builder().add(entity).add(componentType).build();
        // getConfigurationFor is @Nonnull and falls back to the default, so the unboxing below
        // needs no null check.
        final Long amount = confFile.getConfigurationFor(path, OptionName.AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW);
        // intValue keeps only the low 32 bits, so a configured amount beyond the int range turns
        // into a different number.
        return new ChildEntitiesTeaserModuleData(amount.intValue(),
                confFile.getConfigurationFor(path, OptionName.CHILD_ENTITY_TEASER_SORT_ORDER));
    }
}
