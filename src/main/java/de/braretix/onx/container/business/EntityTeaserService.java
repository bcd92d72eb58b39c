package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The teasers of entities for the lists of child entities.
 */
public interface EntityTeaserService {

    /**
     * @return the teasers of the existing entities, in the order of the ids; entities the user may
     *         not see get a teaser that is not visible
     */
    @Nonnull
    ImmutableList<EntityTeaser> getTeasersByIds(@Nonnull TeaserType teaserType, @Nonnull List<EntityId> ids,
            @Nonnull AuthorizationContext authorizationContext);

    /**
     * @return the teaser texts of the entities for the teaser type; entities without text have no
     *         entry
     */
    @Nonnull
    ImmutableMap<EntityId, String> getTeaserTexts(@Nonnull TeaserType teaserType, @Nonnull Map<EntityId, DBEntity> entities,
            @Nonnull AuthorizationCheckContext authorizationContext);
}
