package de.braretix.onx.container;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;

import javax.annotation.Nonnull;

/**
 * The entities of the current user shown in the menu.
 */
public interface MyContentsService {

    /**
     * The visible entities of the given types in which the user has member rights (member, admin,
     * co-admin, event participant), by type and sorted by name.
     */
    @Nonnull
    ImmutableListMultimap<EntityType, MyContentEntity> getMyContents(@Nonnull ImmutableSet<EntityType> entityTypes,
            @Nonnull AuthorizationContext authorizationContext);

    /**
     * The visible entities of the given type the user subscribed, sorted by name.
     */
    @Nonnull
    ImmutableList<MyContentEntity> getMySubscribedPages(@Nonnull EntityType entityType,
            @Nonnull AuthorizationContext authorizationContext);
}
