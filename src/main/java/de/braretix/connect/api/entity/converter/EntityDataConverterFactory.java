/*
 * Declares how to build a function that turns an entity's dynamic attribute client model into a
 * Connect DynamicEntityAttribute. The function is built for one entity type and uses the caller's
 * authorization context and a filter over attribute configurations.
 */
package de.braretix.connect.api.entity.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityDataConverterFactory {

    @Nonnull
    Function<EntityDynamicAttributeClientModel, DynamicEntityAttribute> converter(EntityType entityType, AuthorizationContext authContext,
            Predicate<DynamicAttributeConfig> attributeFilter);

}
