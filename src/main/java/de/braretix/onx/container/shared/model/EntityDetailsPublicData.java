package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * What the user may know of an entity even if its details are not visible to him: its info, the
 * actions he may do, his subscription and his membership.
 */
public interface EntityDetailsPublicData extends EntityInfo {

    /**
     * @return the actions the user may do on the entity
     */
    @Nonnull
    ImmutableSet<Action> getMay();

    /**
     * This may be null, so callers must check it before use.
     */
    @CheckForNull
    SubscriptionStatus getSubscriptionStatus();

    /**
     * This may be null as well, and needs the same check.
     */
    @CheckForNull
    MyMemberStatus getMyMemberStatus();
}
